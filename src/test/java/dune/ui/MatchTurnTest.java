package dune.ui;

import static dune.ui.Harness.*;
import static dune.ui.MatchSupport.awaitLong;
import static dune.ui.MatchSupport.endTurn;
import static dune.ui.MatchSupport.moveTo;
import static dune.ui.MatchSupport.soloMatch;
import static dune.ui.MatchSupport.turn;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.BaseScreen;
import unnamed.Building;
import unnamed.CombatUnit;
import unnamed.GameObject;

/** One single-player match on map 0 (MCV at 10,10); the jobs run in name order, each on the last one's world. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTurnTest {
    static GameMap map;
    static CombatUnit mcv;

    @BeforeClass
    public static void match() throws Exception {
        map = soloMatch("turner");
        mcv = (CombatUnit) map.world.getObjectAt(10, 10);
        assertNotNull("the MCV stands on its start cell", mcv);
    }

    /** Orders and turns: a move order goes out in 7, comes back in 10, is applied and animated; the next turn starts empty. */
    @Test
    public void c_orderedUnitDrivesAfterTheTurn() throws Exception {
        press(FIRE);
        assertEquals(1, map.cursor.getState());
        moveTo(13, 10);
        press(FIRE, FIRE);
        assertEquals("one move command buffered", 1, field(map, "commandCount"));
        endTurnWatching(() -> assertTrue("the MCV drives", mcv.moveOrdered || mcv.getCell().getX() == 13));
        assertTrue(serverSaid("<- turner packet 7 (28 bytes)"));
        assertEquals(13, mcv.getCell().getX());
        assertEquals(10, mcv.getCell().getY());
        assertEquals(13 * 24, mcv.getPosition().getX());
        assertSame(mcv, map.world.getObjectAt(13, 10));
        assertEquals("the command buffer is empty", 0, field(map, "commandCount"));
        assertEquals(0, map.orders.count());
        endTurn();
        assertTrue("the next turn carried no command", serverSaid("<- turner packet 7 (12 bytes)"));
    }

    /** MCV deploy: command 1 deploys the MCV into a construction yard that builds itself up. */
    @Test
    public void d_mcvDeploysIntoAYard() throws Exception {
        moveTo(13, 10);
        press(FIRE, FIRE);
        assertEquals(1, field(map, "commandCount"));
        endTurn();
        assertNull("the MCV is gone", map.world.getObject(mcv.getId()));
        GameObject yard = map.world.getObjectAt(13, 10);
        assertTrue(yard instanceof Building);
        assertEquals(0, yard.getVariant());
        assertSame(map.localPlayer, yard.getOwner());
        assertEquals(Building.maxHealths[0], yard.getHealth());
        assertFalse("the yard is finished", ((Building) yard).isUnderConstruction());
    }

    /** Building: the yard's BaseScreen, placement preview, command 2; the building is paid for and grows. */
    @Test
    public void h_yardPlacesABuilding() throws Exception {
        moveTo(13, 10);
        press(FIRE, FIRE);
        awaitScreen(BaseScreen.class);
        press(SOFT_LEFT);
        await("map back", () -> current() == map);
        assertEquals(-1, map.pendingBuildType);
        press(FIRE);
        awaitScreen(BaseScreen.class);
        press(RIGHT, RIGHT, LEFT, RIGHT, FIRE);
        await("map back", () -> current() == map);
        assertEquals("windtrap picked", 2, map.pendingBuildType);
        assertEquals(4, map.cursor.getState());
        moveTo(10, 13);
        press(FIRE);
        assertEquals(1, map.orders.count());
        assertEquals(-1, map.pendingBuildType);
        int credits = map.localPlayer.getCredits();
        endTurnWatching(() -> {
        });
        GameObject windtrap = map.world.getObjectAt(10, 13);
        assertTrue(windtrap instanceof Building);
        assertEquals(2, windtrap.getVariant());
        assertEquals(credits - Building.costs[2], map.localPlayer.getCredits());
        assertTrue("it grew", windtrap.getHealth() > 0);
        assertEquals("no stale order drawn", 0, map.orders.count());
    }

    /** Production: a finished factory's BaseScreen lists units; command 3 starts production; the unit appears beside it. */
    @Test
    public void i_factoryProducesAUnit() throws Exception {
        // Set-up through the world's own API to save turns: a factory (variant 5) is placed and
        // animated until finished while the map waits in its turn state.
        map.world.createObject(5, 5, 5, 0);
        Building factory = (Building) map.world.getObjectAt(5, 5);
        while (factory.isUnderConstruction()) {
            map.world.animate();
        }
        moveTo(6, 6);
        press(FIRE, FIRE);
        awaitScreen(BaseScreen.class);
        press(FIRE);
        await("map back", () -> current() == map);
        assertEquals(1, field(map, "commandCount"));
        int credits = map.localPlayer.getCredits();
        int[] progress = new int[1];
        endTurnWatching(() -> progress[0] = Math.max(progress[0], factory.progress));
        int unit = unnamed.UnitTables.factoryUnits[map.localPlayer.getId()][0];
        assertEquals(credits - CombatUnit.buildCosts[unit], map.localPlayer.getCredits());
        assertTrue("progress was shown", progress[0] > 0);
        assertNull("production done", factory.getProduction());
        GameObject made = map.world.getObjectAt(4, 4);
        assertNotNull("the unit stands beside the factory", made);
        assertEquals(unit, made.getVariant());
        assertSame(map.localPlayer, made.getOwner());
    }

    /** Building, the mistake: a building the credits cannot pay brings the map back with nothing to place. */
    @Test
    public void j_unaffordableBuildingIsRefused() throws Exception {
        press(GAME_D);
        moveTo(13, 10);
        press(FIRE, FIRE);
        awaitScreen(BaseScreen.class);
        press(RIGHT, RIGHT, RIGHT, FIRE);
        await("map back", () -> current() == map);
        assertEquals("refinery picked", 3, map.pendingBuildType);
        moveTo(6, 8);
        press(FIRE);
        endTurn();
        assertTrue(map.localPlayer.getCredits() < Building.costs[4]);
        moveTo(13, 10);
        press(FIRE, FIRE);
        awaitScreen(BaseScreen.class);
        press(RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        await("map back", () -> current() == map);
        assertEquals("nothing to place", -1, map.pendingBuildType);
        assertNotEquals(4, map.cursor.getState());
        press(FIRE);
        assertEquals(0, field(map, "commandCount"));
        assertEquals(0, map.orders.count());
    }

    /** endTurn, running the check at every animation step seen. */
    static void endTurnWatching(Runnable check) throws Exception {
        int t = turn();
        press(GAME_C);
        awaitLong("turn applied", () -> turn() == t + 1);
        while (map.state != 2) {
            check.run();
            Thread.sleep(50);
        }
    }

    /** Building and production screens: interface images index the whole 256-colour palette. */
    @Test
    public void k_interfaceImageUsesHighPaletteIndexes() {
        unnamed.ImageData palette = new unnamed.ImageData(256);
        palette.pixels[200] = 0x00FF00;
        unnamed.IndexedBitmap image = new unnamed.IndexedBitmap(1, 1);
        image.setPixel(0, 0, 200);
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(1, 1);
        image.draw(screen.getGraphics(), palette, 0, 0, 0);
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0x00FF00, pixel[0] & 0xFFFFFF);
    }
}
