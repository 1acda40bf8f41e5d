/*
 * Tests building in a one-player WorldFixture: an mcv turning into a yard, placing and paying for
 * a building, refusals, and factory production. Each test marks a block of cells with type 2, acts
 * through the world, runs single animate steps or whole turns, and then reads the player's credits
 * and its buildings and vehicles lists, object health and the recorded events.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BuildTest {
    /**
     * Linear search of a list whose entries are Integer codes. Each entry is cast, so an entry of
     * any other type would throw ClassCastException.
     */
    private static boolean holds(ObjectList list, int value) {
        for (int i = 0; i < list.count(); i++) {
            if (((Integer) list.get(i)).intValue() == value) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void mcvDeploysIntoAYardThatUnlocksTheFirstBuildings() {
        WorldFixture f = new WorldFixture(1);
        // Marks cells 2 to 6 on both axes, both ends inclusive; the mcv at (3,3) and the yard
        // found at (4,4) both lie inside this block.
        f.cells(2, 2, 2, 6, 6);
        CombatUnit mcv = f.add(new CombatUnit(0, f.player(0)), 3, 3);
        mcv.stop();
        f.world.animate();
        Building yard = (Building) f.world.getObjectAt(4, 4);
        assertEquals(0, yard.getVariant());
        assertNull(f.world.getObject(mcv.getId()));
        assertTrue(f.heard(yard, 0));
        assertTrue(yard.isUnderConstruction());
        // While the yard is under construction nothing is unlocked. One whole turn is expected to
        // finish it at full health and unlock codes 0, 1 and 2, but not 3.
        assertEquals(0, f.player(0).buildings.count());
        f.turns(1);
        assertFalse(yard.isUnderConstruction());
        assertEquals(Building.maxHealths[0], yard.getHealth());
        assertTrue(holds(f.player(0).buildings, 0) && holds(f.player(0).buildings, 1) && holds(f.player(0).buildings, 2));
        assertFalse(holds(f.player(0).buildings, 3));
    }

    @Test
    public void placedBuildingIsPaidGrowsAndUnlocksTheNextStage() {
        WorldFixture f = new WorldFixture(1);
        f.cells(2, 2, 2, 6, 6);
        f.world.createObject(2, 2, 2, 0);
        Building windtrap = (Building) f.world.getObjectAt(3, 3);
        // The test takes the starting credits to be 2000, so the cost is charged at placement.
        // Health starts at 0, and a single animate step raises it to 1.
        assertEquals(2000 - Building.costs[2], f.player(0).getCredits());
        assertEquals(0, windtrap.getHealth());
        f.world.animate();
        assertEquals(1, windtrap.getHealth());
        f.turns(1);
        assertEquals(Building.maxHealths[2], windtrap.getHealth());
        assertTrue("the refinery comes next", holds(f.player(0).buildings, 3));
        assertFalse(holds(f.player(0).buildings, 6));
    }

    @Test
    public void buildingIsRefusedWhereItDoesNotFitOrCannotBePaid() {
        WorldFixture f = new WorldFixture(1);
        f.cells(2, 2, 2, 6, 6);
        // Two refusals by position: (8,8) lies outside the marked block and (6,6) sits on its
        // edge. The third is short by exactly one credit. None of the three may record an event or
        // change the credits.
        f.world.createObject(8, 8, 2, 0);
        f.world.createObject(6, 6, 2, 0);
        f.player(0).credits = Building.costs[4] - 1;
        f.world.createObject(2, 2, 4, 0);
        assertTrue(f.events.isEmpty());
        assertEquals(Building.costs[4] - 1, f.player(0).getCredits());
    }

    @Test
    public void factoryMakesTheHouseUnitsAndSetsTheFinishedOneBesideIt() {
        WorldFixture f = new WorldFixture(1);
        f.cells(2, 2, 2, 6, 6);
        f.world.createObject(3, 3, 5, 0);
        Building factory = (Building) f.world.getObjectAt(3, 3);
        // Three turns are expected to finish the factory. After them, every code in
        // UnitTables.factoryUnits[0] must be in the player's vehicles list.
        f.turns(3);
        assertFalse(factory.isUnderConstruction());
        for (int unit : UnitTables.factoryUnits[0]) {
            assertTrue(holds(f.player(0).vehicles, unit));
        }
        int credits = f.player(0).getCredits();
        factory.startProduction(4);
        assertEquals(credits - CombatUnit.buildCosts[4], f.player(0).getCredits());
        // A second startProduction while one is still running must charge nothing.
        factory.startProduction(5);
        assertEquals("one production at a time", credits - CombatUnit.buildCosts[4], f.player(0).getCredits());
        CombatUnit quad = factory.getProduction();
        // After one turn the finished unit must be heard with type 0, stand at (2,2) next to the
        // factory at (3,3), have full health, and leave the production slot empty.
        f.turns(1);
        assertTrue(f.heard(quad, 0));
        assertSame(quad, f.world.getObjectAt(2, 2));
        assertEquals(CombatUnit.maxHealths[4], quad.getHealth());
        assertNull(factory.getProduction());
        quad.moveTo(2, 8, false);
        f.turns(1);
        assertEquals("it takes orders", 8, quad.getCell().getY());
        // Credits equal to the cost are refused, because paying would leave exactly zero.
        f.player(0).credits = CombatUnit.buildCosts[6];
        factory.startProduction(6);
        assertNull("refused when the credits would reach zero", factory.getProduction());
    }
}
