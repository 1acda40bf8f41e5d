/*
 * Opens a fresh server connection on its own thread and stores its input with the game. It then
 * sends the integers 13 and DuneOnline.VERSION and sets the status message. On failure it prints
 * the trace and sets an error message, but leaves the display unchanged.
 */
package dune.ui;

import unnamed.PacketWriter;
import unnamed.ServerConnection;

final class VersionCheckRetryThread extends Thread {

    private final DuneOnline game;

    VersionCheckRetryThread(DuneOnline game) {
        this.game = game;
    }

    public final void run() {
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
            e.printStackTrace();
            DuneOnline.getStatusScreen(game).setMessage("Communication Error");
        }
    }
}
