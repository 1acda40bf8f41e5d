/*
 * Tests unit movement on the fixture's 16 by 16 grid: driving round cells of type 4 (which an
 * assertion calls the ridge), stopping beside an occupied target, one move order per unit and
 * turn, and a path ending at an occupied neighbour.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MovementTest {
    @Test
    public void unitDrivesAroundARidgeToItsTarget() {
        WorldFixture f = new WorldFixture(1);
        // Type 4 fills column 6 from row 2 to row 9. This walls off (3,5) from (9,5) but stays
        // open above and below.
        f.cells(4, 6, 2, 6, 9);
        CombatUnit quad = f.add(new CombatUnit(4, f.player(0)), 3, 5);
        quad.moveTo(9, 5, false);
        // Steps while the order is active, up to 400 times, and checks at every step that the unit
        // never stands on a type-4 cell.
        for (int i = 0; i < 400 && quad.moveOrdered; i++) {
            f.world.animate();
            assertNotEquals("entered the ridge", 4, f.grid.getCellType(quad.getCell().getX(), quad.getCell().getY()));
        }
        assertEquals(9, quad.getCell().getX());
        assertEquals(5, quad.getCell().getY());
        // The position must be exactly 9 * 24 = 216, so the unit has fully arrived in the cell.
        assertEquals(9 * 24, quad.getPosition().getX());
        assertSame(quad, f.grid.getUnit(9, 5));
        assertNull("the start cell is freed", f.grid.getUnit(3, 5));
    }

    @Test
    public void orderOntoAnOccupiedCellEndsBesideIt() {
        WorldFixture f = new WorldFixture(1);
        CombatUnit quad = f.add(new CombatUnit(4, f.player(0)), 2, 2);
        f.add(new CombatUnit(0, f.player(0)), 7, 2);
        quad.moveTo(7, 2, false);
        f.turns(1);
        assertFalse(quad.moveOrdered);
        // (7,2) is held by another unit, so the order ends one cell short, at x 6.
        assertEquals(6, quad.getCell().getX());
    }

    @Test
    public void oneOrderPerUnitAndTurn() {
        WorldFixture f = new WorldFixture(1);
        CombatUnit quad = f.add(new CombatUnit(4, f.player(0)), 2, 2);
        quad.moveTo(5, 2, false);
        // This second order comes in the same turn as the first and is ignored: the unit reaches
        // (5,2), not (2,9).
        quad.moveTo(2, 9, false);
        assertTrue(quad.isBusy());
        f.turns(1);
        assertEquals(5, quad.getCell().getX());
        assertFalse("the end of the turn frees it for the next order", quad.isBusy());
        quad.moveTo(5, 6, false);
        f.turns(1);
        assertEquals(6, quad.getCell().getY());
    }

    @Test
    public void pathToAnOccupiedNeighbourEndsWithItOnce() {
        WorldFixture f = new WorldFixture(1);
        f.add(new CombatUnit(0, f.player(0)), 3, 2);
        // Path from (2,2) to the occupied neighbour (3,2): its one step must lead onto (3,2), and
        // after that step the path is done.
        Directions path = Directions.findPath(f.grid, 2, 2, 3, 2, 4);
        assertEquals(3, path.nextStep().x);
        assertTrue(path.isDone());
    }
}
