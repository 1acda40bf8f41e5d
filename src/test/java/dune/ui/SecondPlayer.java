package dune.ui;

import static dune.ui.Harness.*;
import static dune.ui.MatchSupport.digest;
import static dune.ui.MatchSupport.endTurn;
import static dune.ui.MatchSupport.ready;

import org.microemu.MIDletBridge;

import unnamed.GameListScreen;
import unnamed.ReadyMenu;

/**
 * The second player of TwoPlayerTest, in a JVM of its own: args port, login, turns. It logs in,
 * joins the first open game, gets ready, ends each turn and prints "DIGEST turn world" after it.
 */
public final class SecondPlayer {
    public static void main(String[] args) throws Exception {
        Harness.port = Integer.parseInt(args[0]);
        System.setProperty("dune.server", "127.0.0.1:" + args[0]);
        org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "dune.ui.DuneOnline"});
        await("MIDlet started", () -> MIDletBridge.getCurrentMIDlet() instanceof DuneOnline);
        midlet = (DuneOnline) MIDletBridge.getCurrentMIDlet();
        login(args[1]);
        await("the game listed", () -> screen() instanceof GameListScreen && ((GameListScreen) screen()).games.length > 0);
        press(FIRE);
        awaitScreen(ReadyMenu.class);
        GameMap map = ready();
        for (int t = 0; t < Integer.parseInt(args[2]); t++) {
            endTurn();
            System.out.println("DIGEST " + t + " " + digest(map));
        }
        System.exit(0);
    }
}
