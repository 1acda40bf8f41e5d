package dune.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameListScreen;
import unnamed.PacketWriter;
import unnamed.ServerConnection;

/** Logged in on the game list; then the server falls silent, then it is gone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
    @Test
    public void gameListShowsTheGamesAndCounters() throws Exception {
        Harness.start();
        new Peer("bob", "pw").login().send(4, 1, 3);
        Harness.await("bob's game", () -> Harness.serverSaid("game created: #0 by bob"));
        Harness.login("alice");
        GameListScreen list = (GameListScreen) Harness.screen();
        assertArrayEquals(new String[]{"bob|1/3"}, list.games);
        assertEquals("1/10", list.activeGames + "/" + list.maxGames);
        Harness.await("counters from the keep-alive", () -> list.onlinePlayers == 2 && list.maxPlayers == 100);
    }

    /** Keep-alive: with no answer for 25 s the lost connection is shown once, not on every pass of the network loop. */
    @Test
    public void silentServerIsReportedOnce() throws Exception {
        Harness.midlet.lastPingSent = System.currentTimeMillis();
        Harness.midlet.forceReconnect();
        Harness.await("no answer shown", () -> "Соединение с сервером потеряно: нет ответа".equals(Harness.status()));
        Set<Thread> switches = new HashSet<>();
        for (int i = 0; i < 50; i++) {
            Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof DisplaySwitchThread).forEach(switches::add);
            Thread.sleep(5);
        }
        assertTrue(switches.size() + " display switches", switches.size() <= 1);
    }

    /** Once a send fails on the lost connection, the next send fails too instead of waiting for ever. */
    @Test
    public void writesAfterAFailedOneFailToo() throws Exception {
        Harness.server.destroyForcibly().waitFor();
        ServerConnection connection = DuneOnline.getConnection(Harness.midlet);
        Harness.await("a send fails", () -> !sends(connection));
        FutureTask<Boolean> next = new FutureTask<>(() -> sends(connection));
        Thread sender = new Thread(next);
        sender.setDaemon(true);
        sender.start();
        assertEquals(false, next.get(5, TimeUnit.SECONDS));
    }

    private static boolean sends(ServerConnection connection) {
        PacketWriter keepAlive = new PacketWriter();
        keepAlive.writeInt(11);
        try {
            connection.send(keepAlive);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
