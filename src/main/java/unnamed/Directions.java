/*
 * Finds a route between two tiles by walking two greedy paths from the start at once. In each of
 * at most 30 rounds, each side first tries the direction that lowers the x and y gaps to the
 * target. If that tile is blocked, it rotates one neighbour at a time, up to eight tries, taking
 * the first tile map.canEnter allows. The first side rotates counter-clockwise and the second
 * clockwise. The steps go into forwardSteps and backwardSteps, one list is chosen, and callers
 * then pull points with nextStep until isDone.
 */
package unnamed;

/**
 * Greedy path search between two tiles, walked from both sides around obstacles;
 * the steps of the chosen side describe unit movement across the map
 */

public final class Directions {
    /**
     * The eight offsets run clockwise with y growing downward, starting at {0,-1};
     * DirectionCycler.next moves clockwise and previous moves counter-clockwise.
     */
    public static int[][] neighbours;
    /**
     * One shared cycler is reused by every findPath call; each try resets its index, so none of
     * its state is kept from an earlier call.
     */
    private static DirectionCycler directionCycler;

    private ObjectList forwardSteps;
    private ObjectList backwardSteps;
    private boolean forward;

    /**
     * Starts at -1 so the first nextStep returns step 0. isDone becomes true once lastIndex is
     * reached; with 3 steps, lastIndex is 2, after three calls.
     */
    private int index;
    private int lastIndex;

    private Directions() {
        forwardSteps = new ObjectList();
        backwardSteps = new ObjectList();
        this.index = -1;
        this.lastIndex = 0;
    }

    private void addStep(Point p, boolean forward) {
        if (forward) {
            forwardSteps.add(p);
        } else {
            backwardSteps.add(p);
        }
    }

    public final Point nextStep() {
        ++index;
        return forward ? (Point) forwardSteps.get(index) : (Point) backwardSteps.get(index);
    }

    public final boolean isDone() {
        if (index == lastIndex) {
            return true;
        }
        return false;
    }

    public static Directions findPath(GameMap map, int sx, int sy, int tx, int ty, int movementType) {
        // A start equal to the target gives null instead of an empty route.
        if (tx == sx && ty == sy) {
            System.out.println("fuck");
            return null;
        }
        Directions dirs = new Directions();
        int x1 = sx;
        int x2 = sx;
        int y1 = sy;
        int y2 = sy;
        boolean forwardDone = false;
        boolean backwardDone = false;

        // Each side gains at most one step per round, so neither list can exceed 30 points.
        for (int i = 0; i < 30; ++i) {
            int dx = x1 - tx;
            int dy = y1 - ty;
            int ax = 0;
            int ay = 0;
            // Each axis step is the sign of the gap. From (5,5) toward (2,7), dx is 3 and dy is
            // -2, so the first try is (-1,1).
            if (dx > 0) {
                ax = -1;
            }

            if (dx < 0) {
                ax = 1;
            }

            if (dy > 0) {
                ay = -1;
            }

            if (dy < 0) {
                ay = 1;
            }

            int idx = ax;
            int idy = ay;

            // first side turns counter-clockwise around obstacles
            for (int j = 0; j < 8; ++j) {
                if (!forwardDone) {
                    // The index is reset from the offset about to be tried, so each rotation
                    // continues from the direction just refused.
                    directionCycler.setIndex(GameUtil.indexOfPoint(neighbours, idx, idy));

                    int[] neighbour = new int[]{idx, idy};
                    if (map.canEnter(x1 + neighbour[0], y1 + neighbour[1], movementType)) {
                        x1 += idx;
                        y1 += idy;
                        dirs.addStep(new Point(x1, y1), true);
                        if (x1 == tx && y1 == ty) {
                            forwardDone = true;
                        }
                        break;
                    } else if (x1 + neighbour[0] == tx && y1 + neighbour[1] == ty) {
                        dirs.addStep(new Point(x1 + neighbour[0], y1 + neighbour[1]), true);
                        forwardDone = true;
                        break;
                    }

                    // If all eight directions are refused, this side does not move this round and
                    // tries again next round from the same tile.
                    directionCycler.previous();
                    neighbour = directionCycler.current();
                    idx = neighbour[0];
                    idy = neighbour[1];
                }
            }

            dx = x2 - tx;
            dy = y2 - ty;
            ax = 0;
            ay = 0;
            if (dx > 0) {
                ax = -1;
            }

            if (dx < 0) {
                ax = 1;
            }

            if (dy > 0) {
                ay = -1;
            }

            if (dy < 0) {
                ay = 1;
            }

            idx = ax;
            idy = ay;

            // second side turns clockwise around obstacles
            for (int j = 0; j < 8; ++j) {
                if (!backwardDone) {
                    directionCycler.setIndex(GameUtil.indexOfPoint(neighbours, idx, idy));

                    int[] neighbourOffset = new int[]{idx, idy};
                    if (map.canEnter(x2 + neighbourOffset[0], y2 + neighbourOffset[1], movementType)) {
                        x2 += idx;
                        y2 += idy;
                        dirs.addStep(new Point(x2, y2), false);
                        if (x2 == tx && y2 == ty) {
                            backwardDone = true;
                        }
                        break;
                    } else if (x2 + neighbourOffset[0] == tx && y2 + neighbourOffset[1] == ty) {
                        dirs.addStep(new Point(x2 + neighbourOffset[0], y2 + neighbourOffset[1]), false);
                        backwardDone = true;
                        break;
                    }

                    directionCycler.next();
                    neighbourOffset = directionCycler.current();
                    idx = neighbourOffset[0];
                    idy = neighbourOffset[1];
                }
            }
        }

        Point lastForward;
        Point lastBackward;
        if (dirs.forwardSteps.size == 0) {
            lastForward = null;
        } else {
            lastForward = (Point) dirs.forwardSteps.get(dirs.forwardSteps.size - 1);
        }

        if (dirs.backwardSteps.size == 0) {
            lastBackward = null;
        } else {
            lastBackward = (Point) dirs.backwardSteps.get(dirs.backwardSteps.size - 1);
        }

        // 10000 is the distance given to a side with no steps.
        int forwardDistance = lastForward == null ? 10000 : (lastForward.x - tx) * (lastForward.x - tx) + (lastForward.y - ty) * (lastForward.y - ty);
        int backwardDistance = lastBackward == null ? 10000 : (lastBackward.x - tx) * (lastBackward.x - tx) + (lastBackward.y - ty) * (lastBackward.y - ty);

        if (lastBackward == null && lastForward == null) {
            return null;
        } else {
            // The second clause alone decides the result. For example, 5 forward and 3 backward
            // steps choose the backward list, while 3 forward and 5 backward steps choose the
            // forward list.
            if (forwardDistance > backwardDistance && dirs.forwardSteps.size >= dirs.backwardSteps.size || dirs.forwardSteps.size >= dirs.backwardSteps.size) {
                dirs.forward = false;
                dirs.lastIndex = dirs.backwardSteps.size - 1;
            } else {
                dirs.forward = true;
                dirs.lastIndex = dirs.forwardSteps.size - 1;
            }

            return dirs;
        }
    }

    static {
        neighbours = new int[][]{{0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}};
        Directions.directionCycler = new DirectionCycler(Directions.neighbours);
    }
}
