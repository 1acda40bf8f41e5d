package unnamed;

/**
 * List of game objects.
 */
public final class UnitList extends ObjectList {
    public final GameObject get(int index) {
        return (GameObject) items[index];
    }

    /**
     * Drops the objects that the world has removed.
     */
    public final void update() {
        for (int i = size - 1; i >= 0; i--) {
            if (get(i).removed) {
                removeAt(i);
            }
        }
    }
}
