/*
 * Three-item vertical menu: UP and DOWN move a selection kept between 0 and 2, FIRE hands the
 * chosen action to the game, and paint centres each label horizontally on its own line with a box
 * around the selected one. Keys that map to no game action are ignored.
 */
package unnamed;

import dune.ui.Resources;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The first screen: log in, register or exit.
 */
public final class MainMenuScreen extends GameCanvas2 {
    private String[] labels = new String[]{"Вход", "Регистрация", "Выход"};
    private int selection;

    public final void handleKey(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                if (selection > 0) {
                    --selection;
                }
                return;
            case Canvas.DOWN:
                if (selection < labels.length - 1) {
                    ++selection;
                }
                return;
            case Canvas.FIRE:
                // Index 0 logs in, 1 registers, and any other index exits.
                if (selection == 0) {
                    game.enter();
                } else if (selection == 1) {
                    game.register();
                } else {
                    game.exit();
                }
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(16746496);
        for (int i = 0; i < labels.length; ++i) {
            // Centred by subtracting half the text width from half the screen width; label i sits
            // at i line heights from the top.
            Resources.fontRenderer.draw(g, labels[i], width / 2 - Resources.fontRenderer.getTextWidth(labels[i]) / 2, Resources.fontRenderer.getLineHeight() * i);
        }
        // Uses the same centring and line as the selected label, so the box fits it exactly.
        g.drawRect(width / 2 - Resources.fontRenderer.getTextWidth(labels[selection]) / 2, Resources.fontRenderer.getLineHeight() * selection, Resources.fontRenderer.getTextWidth(labels[selection]), Resources.fontRenderer.getLineHeight());
    }

    public final void unload() {
    }

    public final void loadResources() {
    }
}
