package unnamed;

import dune.ui.DuneOnline;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * This class is the parent class of the screens shown on the canvas
 */

public abstract class GameCanvas2 {
    /**
     * Not set here; subclasses read them in paint and loadResources.
     */
    protected int width;
    protected int height;
    protected DuneOnline game;

    protected Canvas canvas;

    public abstract void handleKey(int keyCode);

    public abstract void paint(Graphics g);

    /**
     * Delegates to the canvas, so canvas must be set before any key is handled.
     */
    public final int getGameAction(int keyCode) {
        return canvas.getGameAction(keyCode);
    }

    public abstract void unload();

    public abstract void loadResources();
}
