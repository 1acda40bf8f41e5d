/*
 * Lobby screen: its public fields are filled from outside, and paint draws the two counter lines,
 * the game names from the fourth line down, and the two soft-key labels on the last line.
 * handleKey moves a selection index within the names and hands it to the game on FIRE.
 */
package unnamed;

import dune.ui.Resources;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The list of open games with the server's counters. FIRE joins the selected game, the left soft
 * key creates one and the right one opens the chat.
 */
public final class GameListScreen extends GameCanvas2 {
    public String[] games = new String[0];
    public int[] gameIds = new int[0];
    public int maxGames;
    public int activeGames;
    public int onlinePlayers;
    public int maxPlayers;
    private int selection;

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            // The soft keys are matched on the raw key code before game actions, so they act
            // whatever the selection.
            case -6:
                game.createGame();
                return;
            case -7:
                game.seeChat();
                return;
        }
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                if (selection > 0) {
                    --selection;
                }
                break;
            case Canvas.DOWN:
                // Keeps selection at most games.length - 1; with an empty list it stays 0, and
                // FIRE still passes 0.
                if (selection < games.length - 1) {
                    ++selection;
                }
                break;
            case Canvas.FIRE:
                game.selectGame(selection);
        }
    }

    public final void paint(Graphics g) {
        FontRenderer font = Resources.fontRenderer;
        int line = font.getLineHeight();
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(16746496);
        font.draw(g, "Игры: " + activeGames + "/" + maxGames, 0, 0);
        font.draw(g, "Онлайн: " + onlinePlayers + "/" + maxPlayers, 0, line);
        String[] list = games;
        for (int i = 0; i < list.length; ++i) {
            font.draw(g, list[i], 0, line * (i + 3));
        }
        // The box is skipped when the selection is past the end, as with an empty list or one that
        // shrank below the selection.
        if (selection < list.length) {
            g.drawRect(0, line * (selection + 3), font.getTextWidth(list[selection]), line);
        }
        font.draw(g, "Создать", 0, height - line);
        // Right-aligned by subtracting its text width from the screen width.
        font.draw(g, "Чат", width - font.getTextWidth("Чат"), height - line);
    }

    public final void unload() {
    }

    public final void loadResources() {
    }
}
