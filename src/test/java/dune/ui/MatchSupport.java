package dune.ui;

import static dune.ui.Harness.*;

import java.util.function.BooleanSupplier;

import unnamed.CreateGameScreen;
import unnamed.GameObject;
import unnamed.ReadyMenu;
import unnamed.UnitList;

/** Match helpers on top of Harness: reaching a match through the UI, turns, world digests. */
final class MatchSupport {
    /** From the game list: creates a game of map 0 for the given number of players; waits for the lobby. */
    static void createGame(int players) throws Exception {
        press(SOFT_LEFT);
        awaitScreen(CreateGameScreen.class);
        press(DOWN);
        for (int i = 2; i > players; i--) {
            press(LEFT);
        }
        press(SOFT_LEFT);
        awaitScreen(ReadyMenu.class);
    }

    /** Ready in the lobby (-7); waits until the match view shows. */
    static GameMap ready() throws Exception {
        await("lobby listed", () -> {
            Object menu = screen();
            return menu instanceof ReadyMenu && !(Boolean) field(menu, "needsRedraw");
        });
        press(SOFT_RIGHT);
        await("match view on show", () -> current() instanceof GameMap && map().cursor != null);
        return map();
    }

    /** A single-player match on map 0, its view on show. */
    static GameMap soloMatch(String login) throws Exception {
        login(login);
        createGame(1);
        return ready();
    }

    static GameMap map() {
        return (GameMap) field(midlet, "gameMap");
    }

    /** The turn the client is in (DuneOnline.syncTurn). */
    static int turn() {
        return (Integer) field(midlet, "syncTurn");
    }

    /** Ends the turn with GAME_C and waits until the answer is applied and animated (the next turn state). */
    static void endTurn() throws Exception {
        int t = turn();
        press(GAME_C);
        awaitLong("turn " + t + " applied", () -> turn() == t + 1);
        awaitLong("turn " + t + " animated", () -> map().state == 2 && map().animationSteps == 0);
    }

    /** Waits up to a minute: a turn's round trip and animation take about 11 s. */
    static void awaitLong(String what, BooleanSupplier condition) throws InterruptedException {
        await(what, condition, 60000);
    }

    /** Moves the cursor with the arrow keys to the cell. */
    static void moveTo(int col, int row) {
        MapView c = map().cursor;
        while (c.cursorCol != col) {
            press(c.cursorCol < col ? RIGHT : LEFT);
        }
        while (c.cursorRow != row) {
            press(c.cursorRow < row ? DOWN : UP);
        }
    }

    /** Every world object: id, type, variant, cell, pixel position, health; and each player's credits. */
    static String digest(GameMap map) {
        StringBuilder s = new StringBuilder();
        UnitList objects = (UnitList) field(map.world, "objects");
        for (int i = 0; i < objects.count(); i++) {
            GameObject o = objects.get(i);
            s.append(o.getId()).append(':').append(o.getType()).append(',').append(o.getVariant())
                    .append(",c").append(o.getCell().getX()).append('/').append(o.getCell().getY())
                    .append(",p").append(o.getPosition().getX()).append('/').append(o.getPosition().getY())
                    .append(",h").append(o.getHealth()).append(' ');
        }
        for (int i = 0; i < ((unnamed.ObjectList) field(map.world, "players")).count(); i++) {
            s.append("$").append(map.world.getPlayer(i).getCredits()).append(' ');
        }
        return s.toString().trim();
    }
}
