/*
 * Creates a game through the menus as alice, checks that the lobby shows only her with the title
 * of map 1, and that the server logs a game on map 1 for 3 players.
 */
package dune.ui;

import static dune.ui.Harness.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.CreateGameScreen;
import unnamed.GameMenuScreen;
import unnamed.ReadyMenu;

public class CreateGameTest {
    @Test
    public void createsAGameOnThePickedMapForThePickedPlayers() throws Exception {
        login("alice");
        press(SOFT_LEFT);
        awaitScreen(CreateGameScreen.class);
        press(RIGHT, RIGHT, DOWN, LEFT, RIGHT, RIGHT, RIGHT); // the last map; 1 player, then up to its 3
        press(SOFT_RIGHT);
        awaitScreen(GameMenuScreen.class);
        press(FIRE); // "Создать игру" comes back to the choice
        awaitScreen(CreateGameScreen.class);
        press(SOFT_LEFT);
        awaitScreen(ReadyMenu.class);
        // Only alice, in house 0 and team 0, not yet ready.
        await("the lobby", () -> "alice 0 0 false".equals(lobby()));
        // The title must be the one for map 1, the map the server log names below.
        assertEquals(Resources.mapTitles[1], field(screen(), "title"));
        await("the game on the server", () -> serverSaid("game created: #0 by alice, map 1, 3 players"));
    }
}
