package unnamed;

/**
 * The world of a match: its players, its objects and the grid they stand on. Each animation step
 * updates every object and acts on its result; the listener hears of new (0) and destroyed (2)
 * objects and of finished buildings (4).
 */
public final class GameController implements ActionHandler {
    private GameMap grid;
    private ObjectList players = new ObjectList();
    private UnitList objects = new UnitList();
    private Callback listener;

    public GameController(GameMap grid) {
        this.grid = grid;
        Building.game = this;
        CombatUnit.world = this;
    }

    public final void addPlayer(Player player) {
        players.add(player);
    }

    public final void setListener(Callback listener) {
        this.listener = listener;
    }

    public final Player getPlayer(int index) {
        return (Player) players.get(index);
    }

    public final GameMap getGrid() {
        return grid;
    }

    public final GameObject getObject(int id) {
        for (int i = 0; i < objects.size; i++) {
            if (objects.get(i).id == id) {
                return objects.get(i);
            }
        }
        return null;
    }

    /**
     * The object on a cell: a ground unit or any tile of a building's footprint, else an air unit.
     */
    public final GameObject getObjectAt(int col, int row) {
        int id = grid.getOccupantId(col, row);
        return id == -1 ? grid.getSecondaryUnit(col, row) : getObject(id);
    }

    /**
     * Build command: the player pays for a building of the type, which then builds itself up. It
     * is refused where it does not fit or cannot be paid for.
     */
    public final void createObject(int x, int y, int type, int playerIndex) {
        Player owner = getPlayer(playerIndex);
        if (!grid.canPlaceBuilding(x, y, type) || owner.credits - Building.costs[type] < 0) {
            return;
        }
        owner.credits -= Building.costs[type];
        Building building = new Building(type, owner);
        building.setTile(x, y);
        addObject(building);
        listener.handle(building, 0);
    }

    public final void addObject(GameObject obj) {
        objects.add(obj);
        if (obj.type == 0) {
            obj.owner.units.add(obj);
            if (CombatUnit.movementTypes[obj.variant] == 3) {
                grid.placeSecondaryUnit(obj.tilePos.x, obj.tilePos.y, obj);
            } else {
                grid.placeUnit(obj.tilePos.x, obj.tilePos.y, obj);
            }
        } else if (obj.type == 1) {
            obj.owner.structures.add(obj);
            markFootprint((Building) obj, obj.id);
            grid.placeUnit(obj.tilePos.x, obj.tilePos.y, obj);
        }
    }

    /**
     * One animation step.
     */
    public final void animate() {
        for (int i = 0; i < objects.size; i++) {
            GameObject obj = objects.get(i);
            int result = obj.update(objects, grid);
            if (result == 2 || result == 3) {
                remove(obj);
                i--;
                if (result == 2) {
                    listener.handle(obj, 2);
                }
            } else if (result == 4 && stop((CombatUnit) obj)) {
                i--;
            }
        }
    }

    /**
     * End of a turn: every object takes orders again, and the units ordered to move by air get a
     * carrier or drive.
     */
    public final void finishAnimation() {
        for (int i = 0; i < objects.size; i++) {
            objects.get(i).orderIssued = false;
        }
        for (int i = 0; i < players.size; i++) {
            getPlayer(i).updateEvents();
        }
    }

    /**
     * A unit fires.
     */
    public final void onEvent(GameEvent event) {
        addObject(event);
        listener.handle(event, 0);
    }

    public final void onAction(Building building, int action) {
        Player owner = building.owner;
        if (action == 1) {
            // A finished building unlocks the buildings of the next stage, and a factory the units
            // of the owner's house that it makes.
            for (int i = 0; i < Building.previousStage.length; i++) {
                if (Building.previousStage[i] == Building.stages[building.variant]) {
                    addOnce(owner.buildings, i);
                }
            }
            int[] made = building.variant == 5 ? UnitTables.factoryUnits[owner.id]
                    : building.variant == 4 ? UnitTables.airFactoryUnits[owner.id] : new int[0];
            for (int i = 0; i < made.length; i++) {
                addOnce(owner.vehicles, made[i]);
            }
            listener.handle(building, 4);
            return;
        }
        // The finished unit takes the first free cell around the building.
        CombatUnit unit = building.production;
        building.production = null;
        int x0 = building.tilePos.x, y0 = building.tilePos.y;
        for (int y = y0 - 1; y <= y0 + Building.footprints[building.variant][1]; y++) {
            for (int x = x0 - 1; x <= x0 + Building.footprints[building.variant][0]; x++) {
                if (grid.canEnter(x, y, unit.variant)) {
                    unit.setTile(x, y);
                    addObject(unit);
                    listener.handle(unit, 0);
                    return;
                }
            }
        }
    }

    /**
     * A stopped MCV deploys into a construction yard where it stands; other units stop on their
     * cell. Returns whether the unit left the world.
     */
    private boolean stop(CombatUnit unit) {
        int x = unit.tilePos.x, y = unit.tilePos.y;
        if (unit.variant == 0) {
            grid.placeUnit(x, y, null);
            if (grid.canPlaceBuilding(x, y, 0)) {
                remove(unit);
                Building yard = new Building(0, unit.owner);
                yard.setTile(x, y);
                addObject(yard);
                listener.handle(yard, 0);
                return true;
            }
            grid.placeUnit(x, y, unit);
        }
        unit.destination.x = x;
        unit.destination.y = y;
        return false;
    }

    private void remove(GameObject obj) {
        objects.remove(obj);
        obj.removed = true;
        int x = obj.tilePos.x, y = obj.tilePos.y;
        if (obj.type == 1) {
            markFootprint((Building) obj, -1);
            obj.owner.structures.remove(obj);
        } else if (obj.type == 0) {
            obj.owner.units.remove(obj);
        }
        if (grid.getUnit(x, y) == obj) {
            grid.placeUnit(x, y, null);
        }
        if (grid.getSecondaryUnit(x, y) == obj) {
            grid.placeSecondaryUnit(x, y, null);
        }
    }

    private void markFootprint(Building building, int id) {
        for (int i = 0; i < Building.footprints[building.variant][0]; i++) {
            for (int j = 0; j < Building.footprints[building.variant][1]; j++) {
                grid.setOccupantId(building.tilePos.x + i, building.tilePos.y + j, id);
            }
        }
    }

    private static void addOnce(ObjectList list, int value) {
        for (int i = 0; i < list.size; i++) {
            if (((Integer) list.get(i)).intValue() == value) {
                return;
            }
        }
        list.add(new Integer(value));
    }
}
