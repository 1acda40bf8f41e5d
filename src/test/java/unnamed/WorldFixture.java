/*
 * Builds a 16 by 16 GameMap with a cell listener that does nothing, and a GameController over it
 * with players numbered from 0. Every world listener call is recorded as a {source, type} pair in
 * events. Tests place objects with add, mark cell types with cells, step the world with animate or
 * turns, and look up recorded events with heard.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A world on an open sand grid, with the listener's events recorded.
 */
class WorldFixture {
    final GameMap grid;
    final GameController world;
    final List<Object[]> events = new ArrayList<>();

    WorldFixture(int players) {
        grid = new GameMap(16, 16);
        grid.setListener(new CellListener() {
            public void onCellValue(int x, int y, int value) {
            }

            public void onCellFlag(int x, int y, boolean flag) {
            }
        });
        world = new GameController(grid);
        for (int i = 0; i < players; i++) {
            world.addPlayer(new Player(i));
        }
        // events is never cleared, so heard searches everything recorded since the fixture was
        // built.
        world.setListener((source, type) -> events.add(new Object[]{source, type}));
    }

    Player player(int index) {
        return world.getPlayer(index);
    }

    <T extends GameObject> T add(T obj, int x, int y) {
        obj.setTile(x, y);
        world.addObject(obj);
        return obj;
    }

    /**
     * Both corners are inclusive: cells(2, 2, 2, 6, 6) marks 25 cells.
     */
    void cells(int type, int x0, int y0, int x1, int y1) {
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                grid.setCellType(x, y, type);
            }
        }
    }

    /** Animates whole turns of 200 steps, as the match does, ending each. */
    void turns(int count) {
        for (int t = 0; t < count; t++) {
            for (int i = 0; i < 200; i++) {
                world.animate();
            }
            world.finishAnimation();
        }
    }

    boolean heard(GameObject source, int type) {
        for (Object[] e : events) {
            // Compares the source by identity and unboxes the type, so a null type would throw
            // NullPointerException.
            if (e[0] == source && (Integer) e[1] == type) {
                return true;
            }
        }
        return false;
    }
}
