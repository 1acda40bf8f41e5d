/*
 * Plays a two-seat match in which the MIDlet hosts and a Peer guest sends packet 7 for each turn
 * on cue. The client must reconnect twice: once after GAME_B, and once after its socket is closed
 * in the match. Each time the turn must not advance until the guest's turn arrives.
 */
package dune.ui;

import static dune.ui.Harness.*;
import static dune.ui.MatchSupport.awaitLong;
import static dune.ui.MatchSupport.createGame;
import static dune.ui.MatchSupport.moveTo;
import static dune.ui.MatchSupport.ready;
import static dune.ui.MatchSupport.turn;
import static org.junit.Assert.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;


import unnamed.CombatUnit;

/** Reconnect: a two-seat match, the second seat a raw client that sends its turns when told. */
public class ReconnectTest {
    @Test
    public void silentServerReconnectsAndTheMatchGoesOn() throws Exception {
        start();
        login("host");
        createGame(2);
        Peer guest = new Peer("guest", "pw").login();
        // The guest joins with packet 3, which needs the game's number, read from the server log's
        // creation line.
        Matcher game = Pattern.compile("game created: #(\\d+)").matcher(serverLog);
        assertTrue(game.find());
        guest.send(3, Integer.parseInt(game.group(1)));
        guest.send(6);
        GameMap map = ready();
        guest.await(6);
        CombatUnit mcv = (CombatUnit) map.world.getObjectAt(10, 10);

        press(GAME_C);
        guest.send(7, 0, 0);
        awaitLong("turn 0 animated", () -> turn() == 1 && map.state == 2);

        // Turn 1: a move order, the turn acknowledged (14), then key 3 makes the server look silent.
        press(FIRE);
        moveTo(12, 10);
        press(FIRE, FIRE);
        press(GAME_C);
        // GAME_B is pressed only after reconnectState reaches 1, so the reconnect follows an
        // acknowledged turn that the server can resend.
        await("turn 1 acknowledged", () -> midlet.reconnectState == 1);
        press(GAME_B);
        await("reconnected", () -> serverSaid("reconnect host (packet 15)"));
        assertTrue(serverSaid("resent last turn packet to host"));
        Thread.sleep(500);
        // The 500 ms pause lets the resent packet arrive; the turn staying at 1 shows that it was
        // not counted again.
        assertEquals("the resent old turn is not applied again", 1, turn());
        guest.send(7, 1, 0);
        awaitLong("turn 1 applied after the reconnect", () -> turn() == 2 && map.state == 2);
        assertEquals(12, mcv.getCell().getX());

        press(GAME_C);
        guest.send(7, 2, 0);
        awaitLong("turn 2 applied", () -> turn() == 3);
        // Splitting the log on the phrase gives one more part than there are occurrences, hence
        // the minus 1.
        await("three turns acknowledged (14)", () -> serverLog.toString().split("host applied a turn").length - 1 == 3);

        // The stream fails in the match: it is read no more, the map stays, and the ping timeout (key 3) reconnects.
        awaitLong("turn 2 animated", () -> map.state == 2);
        press(GAME_C);
        await("turn 3 acknowledged", () -> midlet.reconnectState == 1);
        ((javax.microedition.io.SocketConnection) field(DuneOnline.getConnection(midlet), "socket")).close();
        Thread.sleep(200);
        press(GAME_B);
        // Two occurrences of the packet 15 line mean a second reconnect.
        await("reconnected again", () -> serverLog.toString().split("reconnect host \\(packet 15\\)").length - 1 == 2);
        assertTrue("the match view stays", current() instanceof GameMap);
        guest.send(7, 3, 0);
        awaitLong("turn 3 applied after the stream failed", () -> turn() == 4);
    }
}
