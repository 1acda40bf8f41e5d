package dune.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameListScreen;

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
}
