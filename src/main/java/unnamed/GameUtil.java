package unnamed;

public final class GameUtil {
    public static long freeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    /**
     * One pixel step from (x, y) toward (tx, ty): the minor axis also steps while it is at least
     * half of the major one, so the steps follow the line in the eight directions.
     */
    public static int[] nextStepOnLine(int x, int y, int tx, int ty) {
        int dx = tx - x;
        int dy = ty - y;
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        if (ax * 2 >= ay) {
            x += dx > 0 ? 1 : (dx < 0 ? -1 : 0);
        }
        if (ay * 2 >= ax) {
            y += dy > 0 ? 1 : (dy < 0 ? -1 : 0);
        }
        return new int[]{x, y};
    }

    /**
     * Index of {dx, dy} in the table, or -1.
     */
    public static int indexOfPoint(int[][] table, int dx, int dy) {
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == dx && table[i][1] == dy) {
                return i;
            }
        }
        return -1;
    }
}
