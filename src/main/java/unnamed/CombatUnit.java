/*
 * Drives one mobile unit per tick: update forgets a destroyed drop-off, advances the reload timer,
 * returns a status code for low health, then finds the nearest hostile in a square around its
 * tile, aims, acts through issueAction, moves in moveStep and, for carrier variants, harvests or
 * unloads. Per-variant behaviour comes from the static tables, each indexed by variant and copied
 * into fields by the constructor. Orders arrive through moveTo, forceMoveTo and stop, which only
 * set fields that later updates read; each of them is ignored once orderIssued is set. The static
 * world must be set before any unit acts, because issueAction sends its events there.
 */
package unnamed;

public class CombatUnit extends GameObject{
    /**
     * Pixels moved per tick within a step; a step ends once 23 or more pixels are covered, so
     * speed 2 needs 12 ticks (24 px) and speed 5 needs 5 ticks (25 px).
     */
    private static int[] moveSpeeds ={2, 2, 1, 5, 4, 5, 4, 4, 4, 4};
    /**
     * Type 3 puts the unit on the map's secondary layer and lets it enter any cell; type 2 is the
     * only one allowed on cell type 4 (see GameMap.canEnter).
     */
    public static int[] movementTypes ={1, 1, 1, 3, 0, 0, 1, 1, 1, 1};
    public static int[] maxHealths ={150, 300, 200, 150, 140, 90, 200, 210, 150, 120};
    /**
     * Ticks between normal actions; with a limit of 0, reloadTimer starts at the limit and never
     * counts, so nothing holds the action back.
     */
    private static int[] reloadTicks ={0, 75, 0, 0, 40, 30, 50, 53, 50, 60};
    /**
     * -1 disables target search; other codes index GameEvent.canHitAir and GameEvent.tracksTarget
     * and are passed into the GameEvent.
     */
    private static int[] actionCodes ={-1, 0, -1, -1, 1, 1, 0, 2, 1, 2};
    private static int[] actionParams ={0, 60, 0, 0, 12, 8,  38, 44, 30, 60};
    /**
     * Half-width in tiles of the square scanned for targets: range 3 scans a 7 by 7 block.
     */
    private static int[] searchRanges ={3, 4, 2, 3, 3, 3, 3, 4, 4, 6};
    private static int[] abilityIds ={-1, 0, -1, -1, -1, -1,  1, -1, -1, -1};
    /**
     * Variants that act an extra time when reloadTimer reaches a third of the limit, e.g. 75 / 3 =
     * 25 for variant 1.
     */
    private static boolean[] midReloadFlags ={false, true, false, false, false, false, false, true, false, true};
    public static boolean[] crossableFlags ={false, false, false, true, false, false, false, false, false, false};
    /**
     * Harvesters harvest from cells with cost above 0 and unload at dropOffPoint.
     */
    public static boolean[] carryFlags ={false, false, true, false, false, false, false, false, false, false};
    /**
     * Receives every GameEvent built in issueAction.
     */
    static GameController world;
    public static int[] buildCosts ={1000, 600, 400, 600, 250, 150,  300, 450, 270, 450};
    public static int[] buildTimes ={600, 450, 300, 600, 150, 100, 300, 350, 180, 270};
    public boolean moveOrdered;
    public boolean isDraining;
    boolean stopped;
    boolean instantMove;
    boolean dead;
    private boolean stopRequested;
    private int moveSpeed;
    private int moveTimer;
    private int actionCode;
    private int reloadLimit;
    private int actionParam;
    private int reloadTimer;
    private int abilityId;
    private int abilityValue;
    private int searchRange;
    /**
     * A carrier's load, changed in steps of 2 and capped by the 1000 check in update.
     */
    private int carriedGold;
    /**
     * Tile offset of the current step, added to pixelPos each tick and turned into facing.
     */
    private int pushX;
    private int pushY;
    /**
     * Starts at 23 so the first moveStep treats the unit as centred on its tile and takes a path
     * step at once.
     */
    int stepProgress = 23;
    private GameObject target;
    Point destination;
    /**
     * Tile where the target was found; actions that do not track check the target is still there.
     */
    private Point targetTile = new Point(0, 0);
    Building dropOffPoint;
    private Directions path;

    public CombatUnit(int variant, Player owner) {
        super(0, variant, owner);
        moveSpeed = moveSpeeds[this.variant];
        destination = new Point(-1, -1);
        health = maxHealths[variant];
        moveTimer = 0;
        actionCode = actionCodes[variant];
        searchRange = searchRanges[variant];
        abilityId = abilityIds[variant];
        reloadLimit = reloadTicks[variant];
        reloadTimer = reloadLimit;
        actionParam = actionParams[variant];
        facing = 0;
        abilityValue = 0;
        moveOrdered = false;
        path = null;
        isDraining = false;
    }

    public final int getTurretType() {
        return abilityId;
    }

    public final int getTurretDirection() {
        return abilityValue;
    }

    /**
     * Returns 3 when health is below -1000, 2 when health is at or below 0, 4 once after stop,
     * else 0; the reload timer still advances before those health checks.
     */
    int update(UnitList list, GameMap map) {
        // A destroyed drop-off is forgotten first so the carrier code below never routes to it.
        if ((dropOffPoint != null) && (dropOffPoint.health <= 0)) {
            dropOffPoint = null;
        }
        
        GameObject destinationObject;
        Point nearestSpice;
        if (reloadTimer < reloadLimit) {
            reloadTimer++;
            // Called with midReload true so this extra action does not reset the timer.
            if ((midReloadFlags[variant]) && (reloadTimer == reloadLimit / 3)) {
                issueAction(true, map);
            }
        }
        if (health < -1000) {
            return 3;
        }
        if (health <= 0) {
            return 2;
        }
        

        if (!dead) {
            if (target == null) {
                  GameObject closestTarget;
                target = null;

                // Only hits with a distanceSquared value below 1000 are kept; the strict < keeps
                // the first one found on ties, scanning x outer and y inner.
                int bestDistance = 1000;

                // actionCode -1 means no action and no search; skipping it also keeps
                // actionCodes[variant] a valid index into canHitAir below.
                if (actionCode != -1) {
                    Point tmp = new Point(-1, -1);

                    int startX = tilePos.x - searchRange;
                    int startY = tilePos.y - searchRange;
                    for (int x = startX; x < tilePos.x + searchRange + 1; x++) {
                        for (int y = startY; y < tilePos.y + searchRange + 1; y++) {
                            // Ground layer: skip self, dead objects and allies; an object with no
                            // owner counts as hostile.
                            if (((closestTarget = map.getUnit(x, y)) != null) && (closestTarget != this) && (closestTarget.health > 0) && ((closestTarget.owner == null) || (!closestTarget.owner.isAlly(owner)))) {

                                tmp.x = x;
                                tmp.y = y;
                                int distance;
                                if ((distance = tilePos.distanceSquared(tmp)) < bestDistance) {
                                    bestDistance = distance;
                                    target = closestTarget;
                                    targetTile.x = x;
                                    targetTile.y = y;
                                }
                            }
                            // The secondary layer is scanned only when the action's canHitAir
                            // entry allows it, and a nearer hit there replaces a ground one.
                            if (((GameEvent.canHitAir[actionCodes[variant]])) && ((closestTarget = map.getSecondaryUnit(x, y)) != null) && (closestTarget != this) && (closestTarget.health > 0) && ((closestTarget.owner == null) || (!closestTarget.owner.isAlly(owner)))) {

                                tmp.x = x;
                                tmp.y = y;
                                int distance;
                                if ((distance = tilePos.distanceSquared(tmp)) < bestDistance) {
                                    bestDistance = distance;
                                    target = closestTarget;
                                    targetTile.x = x;
                                    targetTile.y = y;
                                }
                            }
                        }
                    }
                }
            }
            if (target != null) {
                // The first step on the pixel line towards the target gives a neighbour offset,
                // which indexOfPoint turns into a direction index.
                int[] bullet = GameUtil.nextStepOnLine(pixelPos.x, pixelPos.y, target.pixelPos.x, target.pixelPos.y);

                // Units with an ability turn only abilityValue; others turn the whole body, and
                // only while not on a move order.
                if (abilityId != -1) {
                    abilityValue = GameUtil.indexOfPoint(Directions.neighbours, bullet[0] - pixelPos.x, bullet[1] - pixelPos.y);
                } else if (!moveOrdered) {
                    facing = GameUtil.indexOfPoint(Directions.neighbours, bullet[0] - pixelPos.x, bullet[1] - pixelPos.y);
                }
            }
            issueAction(false, map);

            // Units on a forced move or stopped neither move nor harvest this tick.
            if ((!instantMove) && (!stopped)) {
                // Ordering a harvester onto an object of type 1, variant 3 makes that object its
                // drop-off point.
                if ((moveOrdered) && (carryFlags[variant]) && ((destinationObject = map.getUnit(destination.x, destination.y)) != null) && (destinationObject.type == 1) && (destinationObject.variant == 3)) {
                    dropOffPoint = (Building) destinationObject;
                }
                moveStep(map);

                if (carryFlags[variant]) {
                    // Unloading needs the cell two right and one down from the drop-off's cell, no
                    // move order and a load: 2 credits per tick, so a full 1000 load takes 500
                    // ticks.
                    if ((dropOffPoint != null) && (dropOffPoint.getCell().x + 2 == tilePos.x) && (dropOffPoint.getCell().y + 1 == tilePos.y) && (!moveOrdered) && (carriedGold > 0)) {
                        carriedGold -= 2;
                        owner.credits += 2;
                    } else if ((map.getCellCost(tilePos.x, tilePos.y) > 0) && (carriedGold < 1000)) {
                        isDraining = true;

                        carriedGold += 2;
                        map.setCellCost(tilePos.x, tilePos.y, (short) (map.getCellCost(tilePos.x, tilePos.y) - 2));
                    } else if (carriedGold >= 1000) {
                        isDraining = false;
                        if (dropOffPoint != null) {
                            if (owner.findNearestUnit(tilePos) != null) {
                                forceMoveTo(dropOffPoint.tilePos.x + 2, dropOffPoint.tilePos.y + 1);
                            } else {
                                moveTo(dropOffPoint.tilePos.x + 2, dropOffPoint.tilePos.y + 1, false);
                            }
                        }
                    } else {
                        // Not full and nothing to harvest here: head for the tile from
                        // Point.findNearestTile, if it returns one.
                        if ((nearestSpice = Point.findNearestTile(this, map)) != null) {
                            if (owner.findNearestUnit(tilePos) != null) {
                                forceMoveTo(nearestSpice.x, nearestSpice.y);
                            } else {
                                moveTo(nearestSpice.x, nearestSpice.y, false);
                            }
                        }
                    }
                }
            }

            // The request is cleared so 4 is returned only once per stop.
            if (stopRequested) {
                stopRequested = false;
                return 4;
            }
        }
        return 0;
    }

    /**
     * midReload is true for the mid-reload action. That call is allowed while reloading and leaves
     * the timer alone.
     */
    private void issueAction(boolean midReload, GameMap map) {
        // Normal calls wait for the full reload; both kinds need a target.
        if ((((reloadTimer < reloadLimit) && (!midReload)))
                || (target == null)) {
            return;
        }
        // While on a move order, only units with an ability act.
        if ((moveOrdered) && (!hasAbility())) {
            return;
        }
        // For actions that do not track, a target that has left targetTile is dropped and a new
        // search runs next update.
        if (!GameEvent.tracksTarget[actionCodes[variant]]) {
            if (map.getUnit(targetTile.x, targetTile.y) != target) {
                target = null;
                return;
            }
        }

        if ((target == null) || (target.health <= 0)) {
            target = null;
            return;
        }

        // Only the normal action restarts the reload; the mid-reload one leaves the count running.
        if (!midReload) {
            reloadTimer = 0;
        }

        world.onEvent(new GameEvent(actionCode, target, this, actionParam));
    }

    /**
     * Moves the unit along a path one tile at a time, sliding pixelPos by moveSpeed each tick
     * between tiles, and keeps the map layer pointing at the unit.
     */
    protected final void moveStep(GameMap map) {
        Point nextTile;
        // movement type 3 units live on the secondary layer
        if (movementTypes[variant] != 3) {
            // Re-registered on every call so the cell stays marked even while the unit is idle.
            map.placeUnit(tilePos.x, tilePos.y, this);
        } else {
            map.placeSecondaryUnit(tilePos.x, tilePos.y, this);
        }
        if ((!dead) && (moveOrdered)) {
            // Arrival needs the destination tile and a finished step; pixelPos is then snapped to
            // tile times 24, e.g. tile (3,5) gives (72,120).
            boolean arrived = (destination.x == tilePos.x) && (destination.y == tilePos.y) && (stepProgress >= 23);
            if (arrived) {
                pixelPos.x = tilePos.x * 24;
                pixelPos.y = tilePos.y * 24;

                moveOrdered = false;
                path = null;
                return;
            }

            if (stepProgress >= 23) {
                // A forced move ends the order at the next step boundary without taking a step.
                if (instantMove) {
                    moveOrdered = false;
                    pixelPos.x = (tilePos.x * 24);
                    pixelPos.y = (tilePos.y * 24);
                    path = null;
                    return;
                }
                // A path is computed only when none is held or it is used up; a null result means
                // no route and cancels the order.
                if ((path == null) || (path.isDone())) {
                    path = Directions.findPath(map, tilePos.x, tilePos.y, destination.x, destination.y, variant);
                    if (path == null) {
                        moveOrdered = false;

                        return;
                    }
                }

                nextTile = path.nextStep();
                // A blocked next cell (type 3 units ignore this) drops the path so it is rebuilt
                // next tick, and ends the order if that cell was the destination; pixelPos snaps
                // back to the current tile.
                if ((map.getOccupantId(nextTile.x, nextTile.y) != -1) && (movementTypes[variant] != 3)) {
                    if ((destination.x == nextTile.x) && (nextTile.y == destination.y)) {
                        moveOrdered = false;
                    }
                    path = null;

                    pixelPos.x = (tilePos.x * 24);
                    pixelPos.y = (tilePos.y * 24);

                    return;
                }

                // Vacate the old cell before moving tilePos, then occupy the new one, so the unit
                // is listed on one cell only.
                if (movementTypes[variant] != 3) {
                    map.placeUnit(tilePos.x, tilePos.y, null);
                } else {
                    map.placeSecondaryUnit(tilePos.x, tilePos.y, null);
                }

                // The offset is next tile minus current tile, e.g. (4,5) to (5,4) gives (1,-1).
                pushX = (-(tilePos.x - nextTile.x));
                pushY = (-(tilePos.y - nextTile.y));

                tilePos.x = nextTile.x;
                tilePos.y = nextTile.y;

                if (movementTypes[variant] != 3) {
                    map.placeUnit(tilePos.x, tilePos.y, this);
                } else {
                    map.placeSecondaryUnit(tilePos.x, tilePos.y, this);
                }

                facing = GameUtil.indexOfPoint(Directions.neighbours, pushX, pushY);
                // An ability with no target turns along with the body.
                if ((abilityId != -1) && (target == null)) {
                    abilityValue = facing;
                }
                moveTimer = 0;
                stepProgress = 0;
            } else if (moveTimer == 0) {
                pixelPos.x += moveSpeed * pushX;
                pixelPos.y += moveSpeed * pushY;
                moveTimer = 0;
                stepProgress += moveSpeed;
            } else {
                moveTimer += 1;
            }
        }
    }

    /**
     * Ignored once orderIssued is set, and nothing in this class clears it; otherwise sets the
     * destination, drops path and target, clears forced and stopped state and calls
     * owner.removeEvent.
     */
    public final void moveTo(int x, int y, boolean b) {
        if (orderIssued) {
            return;
        }
        orderIssued = true;
        destination.x = (x);
        destination.y = (y);
        moveOrdered = true;
        path = null;
        target = null;
        instantMove = false;
        stopped = false;
        owner.removeEvent(this);
    }

    public final boolean hasAbility() {
        if (abilityId != -1) {
            return true;
        }
        return false;
    }

    /**
     * Sets the destination and instantMove without setting moveOrdered, and registers the unit
     * with owner.addEvent; ignored once orderIssued is set.
     */
    public final void forceMoveTo(int x, int y) {
        if (orderIssued) {
            return;
        }
        orderIssued = true;
        destination.x = (x);
        destination.y = (y);
        instantMove = true;
        owner.addEvent(this);
    }

    /**
     * Only flags the request; the next update that gets past its health checks on a living unit
     * returns 4 and clears it.
     */
    public final void stop() {
        if (orderIssued) {
            return;
        }
        orderIssued = true;
        stopRequested = true;
    }

    public final boolean isDead() {
        return dead;
    }

    final void setHealth(int health) {
        this.health = health;
    }

    public final int getCarriedGold() {
        return carriedGold;
    }
}
