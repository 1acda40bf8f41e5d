/*
 * Steps an index forward or backward through a fixed array of directions, wrapping at both ends.
 * Repeated next or previous calls therefore walk every entry in a ring.
 */
package unnamed;

/**
 * Used to store sets of directions which cycle back through indexing
 */

public final class DirectionCycler {
    private int index = 0;
    private int[][] directions;

    public DirectionCycler(int[][] directions) {
        this.directions = directions;
    }

    public final void next() {
        ++index;
        if (index == directions.length) {
            index = 0;
        }
    }

    /**
     * setIndex does not wrap, so an out-of-range index makes this print the index and return null.
     */
    public final int[] current() {
        try {
            return directions[index];
        } catch (Exception e) {
            System.out.println("ASDF" + index);
            e.printStackTrace();
        }
        return null;
    }

    public final void previous() {
        --index;
        if (index < 0) {
            index = directions.length - 1;
        }
    }

    public final void setIndex(int index) {
        this.index = index;
    }
}
