/*
 * Callback pair that GameMap uses to report cell type changes and cost flags.
 */
package unnamed;

public interface CellListener {
    void onCellValue(int x, int y, int value);

    void onCellFlag(int x, int y, boolean flag);
}
