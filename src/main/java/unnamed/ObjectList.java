/*
 * Array-backed list that callers may read through items and size directly; slots from size up are
 * kept null.
 */
package unnamed;

/**
 * Growable list of objects; size and items are read directly by callers.
 */
public class ObjectList {
    public Object[] items = new Object[8];
    public int size;

    public final void add(Object o) {
        if (size == items.length) {
            // Doubles the array when full, e.g. the ninth add grows 8 slots to 16.
            Object[] grown = new Object[size * 2];
            System.arraycopy(items, 0, grown, 0, size);
            items = grown;
        }
        items[size++] = o;
    }

    public Object get(int index) {
        return items[index];
    }

    public final int count() {
        return size;
    }

    /**
     * Compares by identity and removes only the first match; an absent object leaves the list
     * unchanged.
     */
    public final void remove(Object o) {
        for (int i = 0; i < size; i++) {
            if (items[i] == o) {
                removeAt(i);
                return;
            }
        }
    }

    public final void removeAt(int index) {
        // Shifts the tail one slot left and nulls the freed last slot; index must be below size.
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        items[--size] = null;
    }

    public final void clear() {
        // Nulls the used slots so the list holds no references; the capacity is kept.
        for (int i = 0; i < size; i++) {
            items[i] = null;
        }
        size = 0;
    }
}
