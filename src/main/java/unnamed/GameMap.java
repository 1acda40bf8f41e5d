/*
 * Stores per-cell terrain type, cost, occupant id and two object layers in flat row-major arrays
 * indexed y*width+x. Objects register on the primary layer with placeUnit, which also updates the
 * occupant id that canEnter and canPlaceBuilding test; the secondary layer holds objects only and
 * leaves occupancy alone. Type and cost changes are reported to the CellListener, which is called
 * without a null check, so setListener must run before setCellType or setCellCost.
 */
package unnamed;

public final class GameMap {
    private GameObject[] units;
    private GameObject[] secondaryUnits;
    private int[] cellTypes;
    /**
     * -1 marks a free cell; the constructor fills every entry with it.
     */
    private int[] occupantIds;
    private short[] cellCosts;
    public int width;
    public int height;
    private CellListener listener;

    public GameMap(int width, int height) {
        this.width = width;
        this.height = height;
        cellTypes = new int[(width * height)];
        cellCosts = new short[(width * height)];
        units = new GameObject[(width * height)];
        secondaryUnits = new GameObject[(width * height)];
        occupantIds = new int[(width * height)];

        for (int i = 0; i < occupantIds.length; i++) {
            occupantIds[i] = -1;
        }
    }

    public final void setListener(CellListener listener) {
        this.listener = listener;
    }

    public final void setCellType(int x, int y, int type) {
        if (inBounds(x, y)) {
            // The listener hears the change before the array is written; out-of-bounds calls do
            // nothing.
            listener.onCellValue(x, y, type);
            cellTypes[(y * width + x)] = type;
        }
    }

    /**
     * No bounds check here, unlike getUnit, so callers pass in-map coordinates; canEnter and
     * canPlaceBuilding test inBounds first.
     */
    public final int getCellType(int x, int y) {
        return cellTypes[(width * y + x)];
    }

    /**
     * The flag is true only for cost above 0, so a cell harvested from 2 down to 0 reports false.
     * There is no bounds check.
     */
    public final void setCellCost(int x, int y, short cost) {
        if (cost <= 0) {
            listener.onCellFlag(x, y, false);
        } else {
            listener.onCellFlag(x, y, true);
        }
        cellCosts[(y * width + x)] = cost;
    }

    public final short getCellCost(int x, int y) {
        return cellCosts[(y * width + x)];
    }

    public final void placeUnit(int x, int y, GameObject unit) {
        if (!inBounds(x, y)) {
            return;
        }
        // Storing null frees the cell's occupant id; storing an object records its id.
        units[(width * y + x)] = unit;
        if (unit == null) {
            setOccupantId(x, y, -1);
        } else {
            setOccupantId(x, y, unit.id);
        }
    }

    /**
     * Leaves occupantIds alone, so secondary objects never block canEnter or building placement.
     */
    public final void placeSecondaryUnit(int x, int y, GameObject unit) {
        if (!inBounds(x, y)) {
            return;
        }
        secondaryUnits[(y * width + x)] = unit;
    }

    public final GameObject getSecondaryUnit(int x, int y) {
        if (inBounds(x, y)) {
            return secondaryUnits[(y * width + x)];
        }
        return null;
    }

    public final GameObject getUnit(int x, int y) {
        if (inBounds(x, y)) {
            return units[(y * width + x)];
        }
        return null;
    }

    public final void setOccupantId(int x, int y, int id) {
        if (!inBounds(x, y)) {
            return;
        }
        try {
            occupantIds[(y * width + x)] = id;
        } catch (Exception e) {
        }
    }

    public final int getOccupantId(int x, int y) {
        if (!inBounds(x, y)) {
            return -1;
        }
        try {
            return occupantIds[(y * width + x)];
        } catch (Exception e) {
        }
        return -1;
    }

    public final boolean canEnter(int x, int y, int variant) {
        // Movement type 3 can enter any cell, even off the map. Cell type 4 needs movement type 2,
        // and type 6 needs a harvester.
        if (CombatUnit.movementTypes[variant] == 3) {
            return true;
        }
        if (!inBounds(x, y)) {
            return false;
        }
        if (getOccupantId(x, y) != -1) {
            return false;
        }
        if ((getCellType(x, y) == 4) && (CombatUnit.movementTypes[variant] != 2)) {
            return false;
        }
        if ((getCellType(x, y) == 6) && (!CombatUnit.carryFlags[variant])) {
            return false;
        }
        return true;
    }

    public final boolean inBounds(int x, int y) {
        if ((x < 0) || (y < 0) || (x >= width) || (y >= height)) {
            return false;
        }
        return true;
    }

    public final boolean canPlaceBuilding(int x, int y, int orderType) {
        // The footprint is Building.placementSizes[orderType] = {w, h} from (x,y). Every cell must
        // be in bounds, of type 2 or 5, and unoccupied.
        for (int i = 0; i < Building.placementSizes[orderType][0]; i++) {
            for (int j = 0; j < Building.placementSizes[orderType][1]; j++) {
                if ((!inBounds(i + x, j + y)) || ((getCellType(i + x, j + y) != 2) && (getCellType(i + x, j + y) != 5)) || (getOccupantId(i + x, j + y) != -1)) {
                    return false;
                }
            }
        }
        return true;
    }
}
