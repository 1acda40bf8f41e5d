/*
 * Static jagged table of int pairs; only groups 1 and 6 hold entries, eight pairs each.
 */
package dune.ui;

public final class UnitSizeTable {
    public static int[][][] sizes = {
        {},
        {{2, 2}, {5, 3}, {5, 2}, {3, 4}, {3, 4}, {1, 3}, {1, 3}, {3, 1}},
        {},
        {},
        {},
        {},
        {{6, -1}, {6, 1}, {7, 6}, {6, 6}, {3, 6}, {3, 5}, {-1, 3}, {2, 3}}
    };
}
