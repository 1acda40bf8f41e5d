package unnamed;

/**
 * A player's building: it builds itself up after placement, picks a target
 * and produces units
 */

public final class Building extends GameObject {
    public static ActionHandler game;

    // maximum health reachable via installation process
    public static int[] maxHealths = new int[]{150, 0, 120, 300, 400, 450, 350};
    // occupied tiles (width, height)
    public static int[][] footprints = new int[][]{{2, 2}, {2, 2}, {2, 2}, {2, 2}, {2, 2}, {3, 2}, {2, 2}};
    public static int[][] placementSizes = new int[][]{{2, 2}, {2, 2}, {2, 2}, {3, 2}, {2, 2}, {3, 2}, {2, 2}};
    public static int[] costs = new int[]{0, 5, 300, 400, 700, 500, 400};
    public static int[] previousStage = new int[]{0, 0, 0, 1, 4, 3, 2};
    public static int[] stages = new int[]{0, 0, 1, 2, 5, 4, 3};

    boolean active;
    private boolean producing;
    private GameObject target;
    CombatUnit production;

    public int progress;

    /**
     * Starts at zero health and active. update then adds one health per call up to the maximum
     * health, e.g. 120 calls for variant 2.
     */
    public Building(int variant, Player owner) {
        super(1, variant, owner);

        health = 0;
        active = true;
    }

    public final boolean isUnderConstruction() {
        return active;
    }

    /**
     * Only one production at a time. It is refused unless the credits stay above zero after
     * the cost, e.g. 300 credits cannot pay a 300 cost. Movement type 3 units are built as
     * BuilderUnit, and every new unit starts at zero health.
     */
    public final void startProduction(int productionType) {
        if (production == null) {
            if (owner.credits - CombatUnit.buildCosts[productionType] <= 0) {
                return;
            }

            owner.credits -= CombatUnit.buildCosts[productionType];

            if (CombatUnit.movementTypes[productionType] == 3) {
                production = new BuilderUnit(productionType, owner);
                production.setHealth(0);
            } else {
                production = new CombatUnit(productionType, owner);
                production.setHealth(0);
            }

            progress = 0;
            producing = true;
        }

    }

    /**
     * First marks every footprint tile with this building's id, then returns 2 if health is
     * negative and 0 otherwise.
     */
    public final int update(UnitList allNearbyObjects, GameMap map) {
        int x = 0;

        while (true) {
            if (x >= footprints[variant][0]) {
                if (health < 0) {
                    return 2;
                }

                // pick the closest non-allied object as target
                for (int i = 0; i < allNearbyObjects.size; ++i) {
                    GameObject o;
                    // The target persists across calls and is replaced only by a closer non-allied
                    // object of type 0, 1 or 2.
                    if ((o = allNearbyObjects.get(i)) != null &&
                            (o.type == 0 || o.type == 1 || o.type == 2)
                            && !owner.isAlly(o.owner) &&
                            (target == null || pixelPos.distanceSquared(target.pixelPos) > pixelPos.distanceSquared(o.pixelPos))) {
                        target = o;
                    }
                }

                if (active) {
                    // When construction finishes, action 1 is reported once and the building stops
                    // growing.
                    if (health < maxHealths[variant]) {
                        ++health;
                    } else {
                        game.onAction(this, 1);
                        active = false;
                    }
                }

                // Completes when progress reaches the buildTimes entry for the unit: it gets full
                // health and action 0 is reported. production stays set, so startProduction does
                // nothing meanwhile.
                if (producing) {
                    ++progress;
                    if (progress >= CombatUnit.buildTimes[production.getVariant()]) {
                        production.setHealth(CombatUnit.maxHealths[production.variant]);
                        game.onAction(this, 0);
                        producing = false;
                    }
                }

                return 0;
            }

            for (int y = 0; y < footprints[variant][1]; ++y) {
                map.setOccupantId(super.tilePos.x + x, super.tilePos.y + y, id);
                // Always placed by its top-left tile, once per footprint tile.
                map.placeUnit(super.tilePos.x, super.tilePos.y, this);
            }
            ++x;
        }
    }

    public final CombatUnit getProduction() {
        return production;
    }
}
