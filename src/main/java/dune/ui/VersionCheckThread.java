/*
 * Opens a new server connection on its own thread and keeps its input with the game. It sends the
 * integers 13 and DuneOnline.VERSION, then shows a progress message. On any failure it sets an
 * error message and switches to the status screen.
 */
package dune.ui;

import unnamed.PacketWriter;
import unnamed.ServerConnection;

final class VersionCheckThread extends Thread {

    private final DuneOnline game;

    VersionCheckThread(DuneOnline game) {
        this.game = game;
    }

    public final void run() {
        // Cleared first, so if the constructor throws, the game holds null rather than the earlier
        // connection.
        DuneOnline.setConnection(game, null);
        try {
            DuneOnline.setConnection(game, new ServerConnection());
            DuneOnline.setInput(game, DuneOnline.getConnection(game).getInput());
            PacketWriter writer = new PacketWriter();
            writer.writeInt(13);
            writer.writeInt(DuneOnline.VERSION);
            DuneOnline.getConnection(game).send(writer);
            DuneOnline.getStatusScreen(game).setMessage("Проверка версии...");
        } catch (Exception e) {
        	DuneOnline.getStatusScreen(game).setMessage("Communication Error");
        	game.setDisplay(DuneOnline.getStatusScreen(game));
        }
    }
}
