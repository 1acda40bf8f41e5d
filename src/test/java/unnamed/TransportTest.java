/*
 * Tests forceMoveTo with and without a carrier (a BuilderUnit of code 3). With a free carrier, the
 * unit waits for one turn, counts as dead while the carrier's linkedUnit holds it, and reappears
 * at its target. With no carrier, each waiting unit gets a plain move order after the turn and
 * drives there.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TransportTest {
    @Test
    public void freeCarrierLiftsTheUnitAndSetsItDownAtTheTarget() {
        WorldFixture f = new WorldFixture(1);
        BuilderUnit carrier = f.add(new BuilderUnit(3, f.player(0)), 1, 1);
        CombatUnit tank = f.add(new CombatUnit(6, f.player(0)), 4, 4);
        tank.forceMoveTo(12, 9);
        f.turns(1);
        assertEquals("it waits for the carrier", 4, tank.getCell().getX());
        assertTrue(carrier.waiting);
        boolean carried = false;
        // Steps up to 600 times until the tank is back on the map at x 12. carried records whether
        // it was ever dead while linked to the carrier.
        for (int i = 0; i < 600 && !(tank.getCell().getX() == 12 && !tank.isDead()); i++) {
            f.world.animate();
            carried |= tank.isDead() && carrier.linkedUnit == tank;
        }
        assertTrue("lifted off the map", carried);
        assertEquals(12, tank.getCell().getX());
        assertEquals(9, tank.getCell().getY());
        assertSame(tank, f.grid.getUnit(12, 9));
        assertNull(f.grid.getUnit(4, 4));
        assertNull(carrier.linkedUnit);
        // After the drop the link is cleared, and findNearestUnit must return the same carrier
        // again.
        assertSame("free for the next lift", carrier, f.player(0).findNearestUnit(tank.getCell()));
    }

    @Test
    public void withoutACarrierTheUnitsDrive() {
        WorldFixture f = new WorldFixture(1);
        CombatUnit tank = f.add(new CombatUnit(6, f.player(0)), 4, 4);
        CombatUnit other = f.add(new CombatUnit(6, f.player(0)), 4, 6);
        tank.forceMoveTo(9, 4);
        other.forceMoveTo(9, 6);
        f.turns(1);
        assertTrue("each waiting unit drives on after the turn", tank.moveOrdered && other.moveOrdered);
        f.turns(1);
        assertEquals(9, tank.getCell().getX());
        assertFalse(tank.isDead());
    }
}
