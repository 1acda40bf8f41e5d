/*
 * Tests one harvest cycle. A refinery stands on marked cells and two cells get cost 800 each. A
 * harvester ordered onto the refinery must take it as dropOffPoint. Turns then run until the owner
 * has gained 1000 credits or 30 turns have passed.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class HarvestTest {
    @Test
    public void harvesterCollectsSpiceUnloadsAtItsRefineryAndTheOwnerEarns() {
        WorldFixture f = new WorldFixture(1);
        f.cells(2, 2, 2, 4, 3);
        Building refinery = f.add(new Building(3, f.player(0)), 2, 2);
        f.grid.setCellCost(10, 3, (short) 800);
        f.grid.setCellCost(11, 3, (short) 800);
        CombatUnit harvester = f.add(new CombatUnit(2, f.player(0)), 6, 6);
        harvester.moveTo(2, 2, false);
        f.turns(1);
        assertSame("ordered onto the refinery, it takes it as its own", refinery, harvester.dropOffPoint);
        int credits = f.player(0).getCredits();
        int most = 0;
        for (int t = 0; t < 30 && f.player(0).getCredits() < credits + 1000; t++) {
            f.turns(1);
            most = Math.max(most, harvester.getCarriedGold());
        }
        assertEquals(1000, most);
        assertEquals("a full load unloaded", credits + 1000, f.player(0).getCredits());
        // The two cells start at 1600 together and 600 is left, so 1000 was taken: one full load.
        assertEquals(600, f.grid.getCellCost(10, 3) + f.grid.getCellCost(11, 3));
    }
}
