/*
 * Drives the lobby with the MIDlet's keys while bob is connected on a raw socket. Each step waits
 * until the MIDlet's lobby screen and bob's last lobby packet list the same rows.
 */
package dune.ui;

import static dune.ui.Harness.*;
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import unnamed.CreateGameScreen;
import unnamed.GameListScreen;
import unnamed.ReadyMenu;

public class LobbyTest {
    private Peer bob;

    /** Presses a key in the lobby; the MIDlet's lobby screen and bob's lobby packets then both show the rows. */
    private void expect(String rows, int... keys) throws InterruptedException {
        press(keys);
        // Both sides must agree, so a change that reaches only one of them fails the wait.
        await("lobby " + rows, () -> rows.equals(lobby()) && rows.equals(bob.lobby()));
    }

    @Test
    public void bothPlayersPickHouseTeamAndReadyThenLeaveAndJoinAgain() throws Exception {
        login("alice");
        bob = new Peer("bob", "pw").login();
        press(SOFT_LEFT);
        awaitScreen(CreateGameScreen.class);
        press(SOFT_LEFT);
        awaitScreen(ReadyMenu.class);
        // Packet 3 with game number 0 puts bob in the lobby; each row reads name, house, team,
        // ready.
        bob.send(3, 0);
        expect("alice 0 0 false, bob 1 1 false");
        expect("alice 1 0 false, bob 1 1 false", RIGHT);
        expect("alice 2 0 false, bob 1 1 false", RIGHT);
        expect("alice 1 0 false, bob 1 1 false", LEFT);
        expect("alice 1 1 false, bob 1 1 false", UP);
        expect("alice 1 0 false, bob 1 1 false", DOWN);
        expect("alice 1 0 true, bob 1 1 false", SOFT_RIGHT);
        expect("alice 1 0 false, bob 1 1 false", SOFT_RIGHT);

        press(SOFT_LEFT);
        awaitScreen(GameListScreen.class);
        // Once alice has left, bob's lobby holds only his row, and the game list still shows the
        // game as alice's with 1/2.
        await("alice left", () -> bob.lobby().equals("bob 1 1 false"));
        assertArrayEquals(new String[]{"alice|1/2"}, ((GameListScreen) screen()).games);
        press(FIRE);
        awaitScreen(ReadyMenu.class);
        expect("bob 1 1 false, alice 1 1 false");
    }
}
