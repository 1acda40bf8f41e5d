/*
 * Tests fights in a two-player WorldFixture, player 0 against player 1. The tests step the world
 * until an event is heard or a step cap is reached. Per the assertion messages, type 0 marks a
 * shot fired and type 2 a landing or a destruction. They then check the world's objects, the
 * grid's occupancy, the owners' lists and a UnitList of drawn units.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CombatTest {
    @Test
    public void tankShootsAnEnemyUntilItLeavesTheMapAndTheDrawLists() {
        WorldFixture f = new WorldFixture(2);
        CombatUnit tank = f.add(new CombatUnit(6, f.player(0)), 2, 2);
        CombatUnit quad = f.add(new CombatUnit(4, f.player(1)), 4, 2);
        UnitList drawn = new UnitList();
        drawn.add(quad);
        f.world.animate();
        // Takes the source of the first event recorded after one step, which the test expects to
        // be the fired projectile.
        GameObject shell = (GameObject) f.events.get(0)[0];
        assertTrue("a projectile is fired", shell instanceof GameEvent && f.heard(shell, 0));
        // The cap ends the loop even if the shell never lands. The assertion that follows reports
        // that case, and the same pattern holds for the 1000- and 3000-step loops below.
        for (int i = 0; i < 20 && !f.heard(shell, 2); i++) {
            f.world.animate();
        }
        assertTrue("the projectile lands", f.heard(shell, 2));
        assertEquals(CombatUnit.maxHealths[4] - 38, quad.getHealth());
        for (int i = 0; i < 1000 && !f.heard(quad, 2); i++) {
            f.world.animate();
        }
        assertTrue("destroyed, with an explosion", f.heard(quad, 2));
        assertNull(f.world.getObject(quad.getId()));
        assertNull(f.grid.getUnit(4, 2));
        // A destroyed unit must leave no trace. It is gone from the world, and on the grid its
        // cell holds no unit and occupant id -1. update() also removes it from the UnitList that
        // still held it.
        assertEquals(-1, f.grid.getOccupantId(4, 2));
        drawn.update();
        assertEquals(0, drawn.count());
        assertFalse(f.player(1).units.count() > 0);
        assertTrue(tank.getHealth() > 0);
    }

    @Test
    public void ownUnitsAndUnitsOutOfRangeAreNotShot() {
        WorldFixture f = new WorldFixture(2);
        f.add(new CombatUnit(6, f.player(0)), 2, 2);
        f.add(new CombatUnit(4, f.player(0)), 3, 2);
        f.add(new CombatUnit(4, f.player(1)), 10, 10);
        f.turns(1);
        // A whole turn must record no event: the only unit in reach belongs to the shooter's own
        // player, and the enemy at (10,10) is out of range.
        assertTrue(f.events.isEmpty());
    }

    @Test
    public void destroyedBuildingFreesItsFootprint() {
        WorldFixture f = new WorldFixture(2);
        // Marks the block from (5,2) to (7,4) under the yard, so that canPlaceBuilding can ask
        // again for the same spot once the yard falls.
        f.cells(2, 5, 2, 7, 4);
        f.add(new CombatUnit(1, f.player(0)), 2, 2);
        Building yard = f.add(new Building(0, f.player(1)), 5, 2);
        for (int i = 0; i < 3000 && !f.heard(yard, 2); i++) {
            f.world.animate();
        }
        assertTrue(f.heard(yard, 2));
        assertNull(f.world.getObjectAt(6, 3));
        assertTrue(f.grid.canPlaceBuilding(5, 2, 0));
        assertEquals(0, f.player(1).structures.count());
    }
}
