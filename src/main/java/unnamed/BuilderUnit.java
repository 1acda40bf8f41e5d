package unnamed;

/**
 * A carrier (movement type 3): sent by Player.updateEvents to a unit that was ordered to move by
 * air, it lifts the unit and sets it down at the unit's destination.
 */
public final class BuilderUnit extends CombatUnit {
    /** Flying to the unit it is to lift. */
    public boolean waiting;
    public boolean blocked;
    /** The unit it carries. */
    public CombatUnit linkedUnit;
    public boolean autoRepeat;

    public BuilderUnit(int variant, Player owner) {
        super(variant, owner);
    }

    int update(UnitList list, GameMap map) {
        int result = super.update(list, map);
        if (result != 0 || moveOrdered) {
            return result;
        }
        if (waiting) {
            waiting = false;
            GameObject o = map.getUnit(tilePos.x, tilePos.y);
            // Only a stopped unit of the same owner waits to be lifted.
            if (o instanceof CombatUnit && o.owner == owner && ((CombatUnit) o).stopped) {
                linkedUnit = (CombatUnit) o;
                map.placeUnit(tilePos.x, tilePos.y, null);
                linkedUnit.dead = true;
                flyTo(linkedUnit.destination.x, linkedUnit.destination.y);
            }
        } else if (linkedUnit != null) {
            // Set down on the destination, or on the first free cell around it.
            for (int i = -1; i < Directions.neighbours.length; i++) {
                int x = tilePos.x + (i < 0 ? 0 : Directions.neighbours[i][0]);
                int y = tilePos.y + (i < 0 ? 0 : Directions.neighbours[i][1]);
                if (map.canEnter(x, y, linkedUnit.variant)) {
                    linkedUnit.setTile(x, y);
                    map.placeUnit(x, y, linkedUnit);
                    linkedUnit.dead = false;
                    linkedUnit.stopped = false;
                    linkedUnit.moveOrdered = false;
                    linkedUnit = null;
                    break;
                }
            }
        }
        return result;
    }

    private void flyTo(int x, int y) {
        destination.x = x;
        destination.y = y;
        moveOrdered = true;
    }

    /**
     * Not drawn once it has no health left.
     */
    public final boolean isHidden() {
        return health <= 0;
    }
}
