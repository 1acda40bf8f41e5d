/*
 * Holds one player's credits, the building and vehicle variants offered to them, their structures
 * and units, and a queue of units waiting for transport. addEvent queues a unit. updateEvents
 * empties the whole queue in one call, sending the nearest free carrier found by findNearestUnit
 * to each unit's tile, or else moving the unit to its own destination.
 */
package unnamed;

/**
 * Per-player state: available buildings and vehicles, the credits,
 * the player's units and pending unit events.
 */

public final class Player {
    /* # of instances created */
    private static int instanceCount = 0;

    int id;
    int credits;
    private ObjectList allies;
    /**
     * Integer building variants that the build screen lists.
     */
    public ObjectList buildings;
    public ObjectList vehicles;

    private UnitList events;
    UnitList structures;
    UnitList units;

    /**
     * Every player starts with 2000 credits and empty lists.
     */
    public Player(int id) {
        instanceCount++;
        this.id = id;
        this.credits = 2000;
        allies = new ObjectList();
        buildings = new ObjectList();
        vehicles = new ObjectList();
        structures = new UnitList();
        units = new UnitList();

        events = new UnitList();
    }

    public final void addEvent(CombatUnit u) {
        events.add(u);
    }

    public final void removeEvent(CombatUnit u) {
        events.remove(u);
    }

    public final boolean isAlly(Player player) {
        if (player == this) {
            return true;
        }

        int i;
        // Compares references only; the player itself counts as an ally without being in the list.
        for (i = 0; i < allies.size && player != allies.items[i]; ++i) ;

        return i < allies.size;
    }

    public final int getId() {
        return id;
    }

    public final int getCredits() {
        return credits;
    }

    public final void updateEvents() {
        CombatUnit c;
        BuilderUnit carrier;
        for (int i = 0; i < events.size; ++i) {
            c = (CombatUnit) events.get(i);
            // Removing the entry and stepping i back keeps every queued event handled, because the
            // next entry slides into slot i.
            events.remove(c);
            i--;

            c.instantMove = false;
            c.stopped = true;

            // send the nearest free unit to the event's tile, otherwise move the unit itself
            if ((carrier = findNearestUnit(c.getCell())) != null) {
                carrier.moveTo(c.getCell().x, c.getCell().y, true);
                // Marking the carrier as waiting excludes it from later findNearestUnit searches,
                // so two events in the same pass never get the same carrier.
                carrier.waiting = true;
                carrier.blocked = false;

            } else {
                c.moveTo(c.destination.x, c.destination.y, true);
            }
        }

    }


    public final BuilderUnit findNearestUnit(Point t) {
        BuilderUnit nearest = null;
        // Only units with a squared distance below 10000, which is under 100 tiles in a straight
        // line, can be chosen.
        int bestDist = 10000;
        for (int i = 0; i < units.size; ++i) {
            GameObject o = units.get(i);
            // Candidates are type 0 units whose variant has crossableFlags set, that are not
            // waiting, have no linked unit and are not set to repeat.
            if (o.getType() == 0
                    && CombatUnit.crossableFlags[o.getVariant()]) {
                BuilderUnit u = (BuilderUnit) o;
                if (u.waiting == false && u.linkedUnit == null && !u.autoRepeat) {
                    int dist = o.getCell().distanceSquared(t);
                    if (dist < bestDist) {
                        nearest = u;
                        bestDist = dist;
                    }
                }
            }
        }
        return nearest;
    }


}
