/*
 * Black screen with one message drawn a line above the vertical middle; setMessage replaces the
 * text and keys are ignored.
 */
package unnamed;

import dune.ui.Resources;

import javax.microedition.lcdui.Graphics;

/**
 * Shows the status of the connection while the client waits for the server.
 */
public final class WaitScreen extends GameCanvas2 {
    private String message = "";

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void handleKey(int keyCode) {
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        // Characters per line, from the width of "x": e.g. 240 pixels and a 6-pixel "x" give 40.
        int chars = width / Resources.fontRenderer.getTextWidth("x");
        Resources.fontRenderer.drawText(g, message, 0, height / 2 - Resources.fontRenderer.getLineHeight(), -1, -1, chars, true, 0);
    }

    public final void unload() {
    }

    public final void loadResources() {
    }
}
