package dune.ui;

public final class CellPosition {

    public int column;

    public int row;

    /**
     * Zero until set.
     */
    long baseTime = 0L;
}
