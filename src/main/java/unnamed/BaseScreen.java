/*
 * Lets the player pick what a building constructs or produces. loadItems stores the owner and
 * fills items with variant numbers from the owning player's lists. paint draws the selected
 * entry's name and picture, and for buildings also its cost. handleKey moves the selection and, on
 * FIRE, passes the chosen variant to game.buildBase or game.produce. loadItems must run before
 * paint or handleKey, since both read owner and items. selected is shared by all three methods and
 * goes back to zero on leaving, confirming, unload and loadResources.
 */
package unnamed;

import dune.ui.Resources;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * This class is used to choose what a building constructs or produces
 */

public final class BaseScreen extends GameCanvas2 {
    /**
     * Set by loadItems; its variant decides both which list is offered and what FIRE does with the
     * choice.
     */
    private Building owner;
    /**
     * Indexed by building variant, the values loadItems copies from the player's buildings list;
     * paint also uses the same index into Building.costs.
     */
    private String[] buildingNames = new String[]{"Сбор.площадка", "Плиты", "Ветряк", "Спайс-завод", "Авиа-Завод", "Завод", "Аванпост"};
    /**
     * Indexed by unit variant, the values loadItems takes from the player's vehicles list.
     */
    private String[] unitNames = new String[]{"MCV", "Тяж.Танк", "Харвестер", "Носитель", "Куад", "Трайк", "Танк", "Ксеркс", "Кинджал", "Р.Танк"};
    /**
     * Integer variants in the order the player's list holds them; selected is an index into this
     * list, not a variant.
     */
    private ObjectList items;
    private int selected;

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            // Key code -6 resets the selection and returns to the map. There is no return here, so
            // the code also reaches the game-action switch below.
            case -6:
                selected = 0;
                game.backToMap();
                break;
        }

        // LEFT and RIGHT move within 0..count-1, and FIRE confirms.
        switch (getGameAction(keyCode)) {
            case Canvas.LEFT:
                if (selected != 0) {
                    --selected;
                    return;
                }
                break;
            case Canvas.RIGHT:
                if (selected != items.count() - 1) {
                    ++selected;
                    return;
                }
                break;
            case Canvas.FIRE:
                // An owner of variant 0 places a building, and variants 4 and 5 produce a unit
                // from this owner. Any other variant does nothing on FIRE, but the selection is
                // still reset.
                if (owner.getVariant() == 0) {
                    Integer variant = (Integer) items.get(selected);
                    game.buildBase(variant);
                }

                if (owner.getVariant() == 4 || owner.getVariant() == 5) {
                    Integer variant = (Integer) items.get(selected);
                    game.produce(variant, owner);
                }

                selected = 0;
        }

    }

    public final void paint(Graphics g) {
        try {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.setColor(16746496);

            // Each arrow is drawn only when there is another entry on that side: "<" past index 0,
            // ">" before the last index.
            if (selected > 0) {
                Resources.fontRenderer.draw(g, "<", 0, Resources.fontRenderer.getLineHeight() + 28);
            }

            if (selected < items.count() - 1) {
                Resources.fontRenderer.draw(g, ">", width - Resources.fontRenderer.getTextWidth(">"), Resources.fontRenderer.getLineHeight() + 28);
            }

            int variant;
            IndexedBitmap image;
            if (owner.getVariant() == 0) {
                // For a variant 0 owner, the player's buildings list is read at the same index;
                // loadItems copied it in order, so it names the same entry as items.
                variant = ((Integer) owner.getOwner().buildings.get(selected)).intValue();
                image = Resources.baseInterfaceImages[variant];
                Resources.fontRenderer.draw(g, buildingNames[variant], width / 2 - Resources.fontRenderer.getTextWidth(buildingNames[variant]) / 2, 0);
                image.draw(g, Resources.basePalette, width / 2 - image.getWidth() / 2, Resources.fontRenderer.getLineHeight(), 0);
                Resources.fontRenderer.draw(g, "Стоимость:" + Building.costs[variant], 0, Resources.fontRenderer.getLineHeight() + image.getSpriteCount());
            } else {
                // Factory owners read from items, because it holds only the filtered vehicles and
                // its indexes differ from the player's list.
                variant = ((Integer) items.get(selected)).intValue();
                image = Resources.unitInterfaceImages[variant];
                Resources.fontRenderer.draw(g, unitNames[variant], width / 2 - Resources.fontRenderer.getTextWidth(unitNames[variant]) / 2, 0);
                image.draw(g, Resources.unitPalette, width / 2 - image.getWidth() / 2, Resources.fontRenderer.getLineHeight(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void unload() {
        selected = 0;
    }

    public final void loadResources() {
        selected = 0;
    }

    /**
     * Must run before paint or key handling. Variant 0 lists all of the owner's buildings. Variant
     * 4 lists the vehicles found in airFactoryUnits for the owner id, and variant 5 those found in
     * factoryUnits. Any other variant leaves the list empty.
     */
    public final void loadItems(Building owner) {
        this.owner = owner;
        // A fresh list replaces the old one, so entries from a previously shown owner never carry
        // over.
        items = new ObjectList();
        int i;
        Integer variant;

        if (owner.getVariant() == 0) {
            for (i = 0; i < owner.getOwner().buildings.count(); ++i) {
                variant = (Integer) owner.getOwner().buildings.get(i);
                items.add(variant);
            }

        } else {
            if (owner.getVariant() == 4) {
                for (i = 0; i < owner.getOwner().vehicles.count(); ++i) {
                    variant = (Integer) owner.getOwner().vehicles.get(i);
                    // The table row is chosen by the owner's player id, so the same vehicle list
                    // can give different items for different players.
                    if (contains(UnitTables.airFactoryUnits[owner.getOwner().getId()], variant.intValue())) {
                        items.add(variant);
                    }
                }
            }

            if (owner.getVariant() == 5) {
                for (i = 0; i < owner.getOwner().vehicles.count(); ++i) {
                    variant = (Integer) owner.getOwner().vehicles.get(i);
                    if (contains(UnitTables.factoryUnits[owner.getOwner().getId()], variant.intValue())) {
                        items.add(variant);
                    }
                }
            }

        }
    }

    /**
     * Linear scan; an empty array always gives false, so nothing is listed for that player.
     */
    private static boolean contains(int[] values, int value) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }
}
