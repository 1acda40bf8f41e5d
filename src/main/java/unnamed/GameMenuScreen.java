/*
 * Draws a two-item menu, with each label centred on its own line and a box around the selected
 * one. handleKey moves the selection and, on FIRE, starts a game or exits. paint pulls the
 * selection back into range before drawing.
 */
package unnamed;

import dune.ui.Resources;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * This class is used to display the main menu, which only has 2 items
 */

public final class GameMenuScreen extends GameCanvas2 {
    private String[] labels = new String[]{"Создать игру", "Выход"};
    private int selection;

    /**
     * UP and DOWN change the selection without bounds, and paint clamps it. FIRE acts on the
     * current value, and an out-of-range value does nothing.
     */
    public final void handleKey(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                --selection;
                return;
            case Canvas.DOWN:
                ++selection;
                return;
            case Canvas.FIRE:
                switch (selection) {
                    case 0:
                        game.createGame();
                        return;
                    case 1:
                        game.exit();
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    public final void paint(Graphics g) {
        try {
            // Clamping happens only here. For example, three UP presses from 0 leave -3, which
            // becomes 0 at the next paint; a FIRE before that repaint matches no case.
            if (selection < 0) {
                selection = 0;
            }

            if (selection >= labels.length) {
                selection = labels.length - 1;
            }

            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.setColor(16746496);

            for (int i = 0; i < labels.length; ++i) {
                Resources.fontRenderer.draw(g, labels[i], width / 2 - Resources.fontRenderer.getTextWidth(labels[i]) / 2, Resources.fontRenderer.getLineHeight() * i);
            }

            // The box uses the same centred x and row y as the label, so it surrounds the selected
            // label exactly.
            g.drawRect(width / 2 - Resources.fontRenderer.getTextWidth(labels[selection]) / 2, Resources.fontRenderer.getLineHeight() * selection, Resources.fontRenderer.getTextWidth(labels[selection]), Resources.fontRenderer.getLineHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void unload() {
    }

    public final void loadResources() {
    }
}
