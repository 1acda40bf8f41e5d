/*
 * Checks that the game menu's second item ends the MIDlet and that the server then logs alice as
 * dropped.
 */
package dune.ui;

import static dune.ui.Harness.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.CreateGameScreen;
import unnamed.GameMenuScreen;

public class ExitTest {
    @Test
    public void exitInTheGameMenuClosesTheMidletAndLeavesTheServer() throws Exception {
        login("alice");
        press(SOFT_LEFT);
        awaitScreen(CreateGameScreen.class);
        press(SOFT_RIGHT);
        awaitScreen(GameMenuScreen.class);
        // DOWN then FIRE picks the second menu item.
        press(DOWN, FIRE);
        // The emulator no longer reports this MIDlet as current.
        await("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        await("alice dropped", () -> serverSaid("dropped alice"));
    }
}
