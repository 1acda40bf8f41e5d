/*
 * Holds two int counters and a long timestamp as mutable fields, with no logic.
 */
package dune.ui;

public final class CellPosition {

    public int frames;

    public int fps;

    long lastTime = 0L;
}
