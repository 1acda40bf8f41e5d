package dune.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class GameCanvasBase extends GameCanvas implements Runnable {

    protected Graphics graphics;

    protected int screenWidth;

    protected int screenHeight;

    private Thread renderThread;
    private Font font;

    public GameCanvasBase() {
    	// Passing false keeps normal key event delivery.
    	super(false);
    	font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        setFullScreenMode(true);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.graphics = this.getGraphics();
        this.graphics.setFont(font);
    }

    /**
     * Rendering starts when the canvas is first shown, so run never sees unset subclass fields.
     */
    protected void showNotify() {
        if (this.renderThread == null) {
            this.renderThread = new Thread(this);
            this.renderThread.start();
        }
    }

    public abstract void onEnter();

    public abstract void onExit();
}
