/*
 * Shows chat messages as one scrolling block of text, with exit and write labels on the bottom
 * line. addMessage appends to messages[0] and trims it to the 25 newest. paint joins those texts
 * with newlines, counts the wrapped lines and shifts the text up so the newest lines fill the
 * page. handleKey forwards two key codes to the game. loadResources must run before paint, because
 * it sets charsPerLine and linesPerPage from the screen size and the font.
 */
package unnamed;

import dune.ui.Resources;

import javax.microedition.lcdui.Graphics;

/**
 * This class is used to display the chat tab of the game screen
 */

public final class ChatScreen extends GameCanvas2 {
    public static final int[] colorCodes = new int[]{3, 2, 1, 8, 4, 9, 6};
    private String exitLabel = "Выход";
    private String writeLabel = "Написать";

    /**
     * Four lists are created, but addMessage and paint read and write only messages[0].
     */
    private ObjectList[] messages;
    private int charsPerLine;
    private int linesPerPage;

    public ChatScreen() {
        try {
            messages = new ObjectList[4];
            messages[0] = new ObjectList();
            messages[1] = new ObjectList();
            messages[2] = new ObjectList();
            messages[3] = new ObjectList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            // Key code -7 opens message entry; key code -6 leaves the chat.
            case -7:
                game.enterMsg();
                break;
            case -6:
                game.exitFromChat();
                return;
        }
    }

    public final void paint(Graphics g) {
        try {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            ObjectList msgSet = messages[0];
            String fullText = "";
            for (int j = 0; j < msgSet.count(); ++j) {
                PlayerLabel msg = (PlayerLabel) msgSet.get(j);

                fullText += msg.text;
                if (j != msgSet.count() - 1) {
                    fullText += "\n";
                }
            }

            // Wrapping is counted with the same charsPerLine and wrap flag that drawText is given,
            // so the scroll amount matches what is drawn.
            int lineCount = FontRenderer.countLines(fullText, 1000, 1000, charsPerLine, true);
            int skipped = 0;

            // scroll so that the newest lines stay visible
            if (lineCount > linesPerPage) {
                // With 20 wrapped lines and 13 per page, skipped is 7. With a line height of 13,
                // drawing then starts at y = -7*13 + 13 = -78, which leaves the first line on
                // screen blank.
                skipped = lineCount - linesPerPage;
            }

            Resources.fontRenderer.drawText(g, fullText, 0, -skipped * Resources.fontRenderer.getLineHeight() + Resources.fontRenderer.getLineHeight(), 1000, lineCount, charsPerLine, true, lineCount - linesPerPage);

            Resources.fontRenderer.draw(g, exitLabel, 0, height - Resources.fontRenderer.getLineHeight());
            Resources.fontRenderer.draw(g, writeLabel, width - Resources.fontRenderer.getTextWidth(writeLabel), height - Resources.fontRenderer.getLineHeight());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void unload() {
    }

    public final void loadResources() {
        // The character count comes from the width of "x". For example, a width of 176 and an "x"
        // 6 pixels wide give 29 characters per line.
        charsPerLine = width / Resources.fontRenderer.getTextWidth("x");
        // Three line heights are held back from the page. With a height of 208 and a line height
        // of 13, this gives (208 - 39) / 13 = 13 lines.
        linesPerPage = (height - Resources.fontRenderer.getLineHeight() * 3) / Resources.fontRenderer.getLineHeight();
    }

    public static PlayerLabel createMessage(String text, int color) {
        return new PlayerLabel(text, color);
    }

    /**
     * type does not affect where the message goes.
     */
    public final void addMessage(PlayerLabel msg, int type) {

        try {
            messages[0].add(msg);
            // keep at most 25 messages
            if (messages[0].count() > 25) {
                // Removing from index 0 drops the oldest messages first; with 27 messages, the
                // first two are removed.
                int toDrop = messages[0].count() - 25;
                for (int i = 0; i < toDrop; ++i) {
                    messages[0].removeAt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
