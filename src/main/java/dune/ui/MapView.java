/*
 * Tracks a cursor over a grid of 24-pixel tiles and keeps it in view. The scroll methods move the
 * cursor one tile per step and shift its on-screen pixel position; when it would leave the view,
 * they scroll the map instead. The class also holds the current selection and a mode, which
 * setSelection, setState and resetSelection change. paint draws the cursor at its pixel position
 * and markers around selected objects, offset by the scroll. It also draws a side panel of icons
 * with health, cargo and production bars, dropping dead objects from the selection as it goes.
 */
package dune.ui;

import javax.microedition.lcdui.Graphics;

import unnamed.Building;
import unnamed.CombatUnit;
import unnamed.GameObject;
import unnamed.Player;
import unnamed.UnitList;

public final class MapView {
    /**
     * Mode values stored in mode. setSelection only picks NONE, UNITS or STRUCTURE, so STATE_BUILD
     * is reached only through setState. They are non-final, and paint compares mode with them by
     * ==.
     */
    static int STATE_NONE = 0;
    static int STATE_UNITS = 1;
    static int STATE_STRUCTURE = 2;
    static int STATE_BUILD = 4;

    private int mapCols;
    private int mapRows;

    /**
     * Map tile under the cursor; the scroll methods keep it between 0 and mapCols - 1.
     */
    int cursorCol;

    int cursorRow;

    int viewWidth;

    int viewHeight;

    /**
     * First visible tile column. The scroll methods keep pixelX equal to (cursorCol - scrollCol) *
     * 24.
     */
    int scrollCol;

    int scrollRow;

    /**
     * Cursor position in pixels inside the view; it stays a multiple of 24 as long as only the
     * scroll methods and clampScroll change it.
     */
    int pixelX;

    int pixelY;

    private int mode;

    /**
     * Objects currently selected; in structure mode only index 0 is read.
     */
    UnitList selection;
    private Player owner;
    private boolean fastScroll = false;
    /**
     * Tiles moved per scroll call: 1 normally, 5 while fast scrolling is on.
     */
    private int scrollStep = 1;

    public MapView(int width, int height, int cols, int rows, Player player) {
        try {
            this.viewWidth = width;
            this.viewHeight = height;
            this.mapCols = cols;
            this.mapRows = rows;
            this.selection = new UnitList();
            this.owner = player;
        } catch(Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * The scroll fields are package-visible, so they can be set from outside. Negative values are
     * pulled back to zero, and the cursor pixel is recomputed so that pixel = (cursor - scroll) *
     * 24 holds again.
     */
    public final void clampScroll() {
        if(scrollCol < 0) {
            scrollCol = 0;
            pixelX = cursorCol * 24;
        }
        if(scrollRow < 0) {
            scrollRow = 0;
            pixelY = cursorRow * 24;
        }
    }

    /**
     * Each step moves the cursor one tile left while it is past column 0. When the cursor already
     * sits in the first visible column, the map scrolls instead, so the cursor stays on screen.
     * Steps at the map edge do nothing.
     */
    public final void scrollLeft() {
        for(int i = 0; i < scrollStep; i++) {
            if(this.cursorCol > 0) {
                if(this.pixelX - 24 < 0) {
                    this.scrollCol--;
                } else {
                    this.pixelX -= 24;
                }
                this.cursorCol--;
            }
        }
    }

    public final void scrollRight() {
        for(int i = 0; i < scrollStep; i++) {
            if(this.cursorCol < this.mapCols - 1) {
                // Scrolls when the next cell would end past the right edge. With viewWidth 176,
                // pixelX 144 gives 192 > 176 and scrolls; pixelX 120 gives 168, so the cursor
                // moves to 144.
                if(this.pixelX + 48 > this.viewWidth) {
                    this.scrollCol++;
                } else {
                    this.pixelX += 24;
                }
                this.cursorCol++;
            }
        }
    }

    public final void scrollUp() {
        for(int i = 0; i < scrollStep; i++) {
            if(this.cursorRow > 0) {
                if(this.pixelY - 24 < 0) {
                    this.scrollRow--;
                } else {
                    this.pixelY -= 24;
                }
                this.cursorRow--;
            }
        }
    }

    public final void scrollDown() {
        for(int i = 0; i < scrollStep; i++) {
            if(this.cursorRow < this.mapRows - 1) {
                // Same test as scrollRight, against viewHeight: the cursor moves down on screen
                // only if a whole 24-pixel cell still fits below it.
                if(this.pixelY + 48 > this.viewHeight) {
                    this.scrollRow++;
                } else {
                    this.pixelY += 24;
                }
                this.cursorRow++;
            }
        }
    }

    public final void setState(int i) {
        this.mode = i;
    }

    /**
     * Replaces the selection with at most one object. Type 0 selects unit mode and any other type
     * selects structure mode.
     */
    public final void setSelection(GameObject go) {
        this.selection.clear();
        if(go == null) {
            this.mode = STATE_NONE;
        } else {
            if(go.getType() == 0) {
                this.mode = STATE_UNITS;
            } else {
                this.mode = STATE_STRUCTURE;
            }
            this.selection.add(go);
        }
    }

    public final int getState() {
        return this.mode;
    }

    public final void paint(Graphics g) {
        GameObject go;
        // Cursor image 1 is used only in unit mode when every selected object belongs to owner; an
        // empty selection also passes that test.
        if(mode == STATE_UNITS && allOwnedByOwner()) {
            g.drawImage(Resources.cursorImages[1], pixelX, pixelY, 0);
        } else {
            g.drawImage(Resources.cursorImages[0], pixelX, pixelY, 0);
        }
        if(mode == STATE_UNITS) {
            if(selection.count() != 0) {
                // count() is re-read on each pass because entries are removed inside the loop.
                // After each removal i steps back, so the entry shifted into slot i is not
                // skipped.
                for(int i = 0; i < selection.count(); i++) {
                    if((go = selection.get(i)).getHealth() <= 0) {
                        selection.removeAt(i);
                        i--;
                    } else {
                        if(go.getType() == 0) {
                            CombatUnit unit = (CombatUnit)go;
                            if(unit.isDead()) {
                                selection.remove(go);
                                i--;
                                continue;
                            } else {
                                if(owner == go.getOwner()) {
                                    // Marker image follows ownership: 2 for owner's units, 4 for
                                    // allies, 3 for others. It is centred on the object's pixel
                                    // position, shifted by the scroll in tiles times 24; a
                                    // 32-pixel-wide image, for example, moves 4 pixels left. All
                                    // three use image 2's size for centring.
                                    g.drawImage(Resources.cursorImages[2], -scrollCol * 24 + go.getPosition().getX() - (Resources.cursorImages[2].getWidth() - 24) / 
                                                       2, -scrollRow * 24 + go.getPosition().getY() - (Resources.cursorImages[2].getHeight() - 24) / 2, 
                                                       0);
                                } else if(owner.isAlly(go.getOwner())) {
                                    g.drawImage(Resources.cursorImages[4], -scrollCol * 24 + go.getPosition().getX() - (Resources.cursorImages[2].getWidth() - 24) / 
                                                       2, -scrollRow * 24 + go.getPosition().getY() - (Resources.cursorImages[2].getHeight() - 24) / 2, 
                                                       0);
                                } else {
                                    g.drawImage(Resources.cursorImages[3], -scrollCol * 24 + go.getPosition().getX() - (Resources.cursorImages[2].getWidth() - 24) / 
                                                       2, -scrollRow * 24 + go.getPosition().getY() - (Resources.cursorImages[2].getHeight() - 24) / 2, 
                                                       0);
                                }
                            }
                        }
                        // Side panel icon for the i-th selected object, stacked downward at the
                        // view's right edge, starting below one font line.
                        g.drawImage(Resources.structureIcons[go.getVariant()], viewWidth - 32, g.getFont().getHeight() + 1 + (Resources.structureIcons[0].getHeight() + 6) * i, 0);
                        // health bar: one pixel per 1/32 of the maximum health
                        int healthBar = 0;
                        // Counts how many steps of max/32 fit into the health, rounding up, for a
                        // bar of up to 32 pixels. For example, max 320 and health 95 give step 10
                        // and a 10-pixel bar. Over 16 pixels is green, over 8 yellow, otherwise
                        // red.
                        int healthStep = CombatUnit.maxHealths[go.getVariant()] / 32;
                        for(int j = go.getHealth(); j > 0; j -= healthStep) {
                            healthBar++;
                        }
                        if(healthBar > 16) {
                            g.setColor(0x00FF00);
                        } else if(healthBar > 8) {
                            g.setColor(0xFFFF00);
                        } else {
                            g.setColor(0xFF0000);
                        }
                        g.fillRect(viewWidth - 32, g.getFont().getHeight() + Resources.structureIcons[0].getHeight() + 2 + (Resources.structureIcons[0].getHeight() + 4) * i, healthBar, 3);
                        int spiceBar = 0;
                        // Precondition: objects in a unit selection are CombatUnits, since this
                        // cast is made for each of them whatever its type.
                        CombatUnit unit = (CombatUnit)go;
                        // One pixel of cargo bar per 31 carried, rounding up: 100 carried gives 4
                        // pixels.
                        for(int spice = unit.getCarriedGold(); spice > 0; spice -= 31) {
                            spiceBar++;
                        }
                        g.setColor(0xFF8800);
                        g.fillRect(viewWidth - 32, g.getFont().getHeight() + Resources.structureIcons[0].getHeight() + 5 + (Resources.structureIcons[0].getHeight() + 4) * i, spiceBar, 3);
                    }
                }
            } else {
                // A unit selection emptied by the removals above is cleared on the next paint,
                // which also sets the mode to NONE.
                resetSelection();
            }
        }
        if(mode == STATE_STRUCTURE) {
            // Structure mode reads only the first selected object; if that object is destroyed,
            // the selection is dropped.
            go = selection.get(0);
            if(go.getHealth() <= 0) {
                resetSelection();
            } else {
                if(go.getType() == 1) {
                    if(owner == go.getOwner()) {
                        g.setColor(0x00FF00);
                    } else if(owner.isAlly(go.getOwner())) {
                        g.setColor(0xFFFF00);
                    } else {
                        g.setColor(0xFF0000);
                    }
                    // Outline covers the building's footprint in tiles scaled to pixels. It is
                    // green for owner, yellow for allies and red otherwise.
                    g.drawRect(-scrollCol * 24 + go.getPosition().getX(), -scrollRow * 24 + go.getPosition().getY(), Building.footprints[go.getVariant()][0] * 24, Building.footprints[go.getVariant()][1] * 24);
                    // The building's icon comes from unitIcons by its variant; the product icon
                    // below comes from structureIcons.
                    g.drawImage(Resources.unitIcons[go.getVariant()], viewWidth - 32, g.getFont().getHeight() + 1, 0);
                    int healthBar = 0;
                    int healthStep = Building.maxHealths[go.getVariant()] / 32;
                    for(int j = go.getHealth(); j > 0; j -= healthStep) {
                        healthBar++;
                    }
                    if(healthBar > 16) {
                        g.setColor(0x00FF00);
                    } else if(healthBar > 8) {
                        g.setColor(0xFFFF00);
                    } else {
                        g.setColor(0xFF0000);
                    }
                    g.fillRect(viewWidth - 32, g.getFont().getHeight() + 2 + Resources.structureIcons[0].getHeight(), healthBar, 3);
                    Building building = (Building)go;
                    // The production row appears only while the building has a product; its
                    // progress bar is blue.
                    if(building.getProduction() != null) {
                        g.drawImage(Resources.structureIcons[building.getProduction().getVariant()], viewWidth - 32, g.getFont().getHeight() + 2 + Resources.structureIcons[0].getHeight() + 4, 0);
                        int progressBar = 0;
                        // Progress fills 32 pixels when it reaches the product's buildTime; a
                        // value of 640 gives one pixel per 20.
                        int progressStep = CombatUnit.buildTimes[building.getProduction().getVariant()] / 32;
                        for(int j = building.progress; j > 0; j -= progressStep) {
                            progressBar++;
                        }
                        g.setColor(0xFF);
                        g.fillRect(viewWidth - 32, g.getFont().getHeight() + 2 + Resources.structureIcons[0].getHeight() + 4 + Resources.structureIcons[0].getHeight(), progressBar, 3);
                    }
                }
            }
        }
    }

    /**
     * Package-visible equivalent of setSelection(null): clears the selection and returns to
     * STATE_NONE.
     */
    final void resetSelection() {
        this.mode = STATE_NONE;
        this.selection.clear();
    }

    /**
     * Each call flips the step between 1 and 5 tiles per scroll call.
     */
    public final void toggleFastScroll() {
        fastScroll = !fastScroll;
        if(fastScroll) {
            scrollStep = 5;
        } else {
            scrollStep = 1;
        }
    }

    /**
     * True when every selected object belongs to owner, including when nothing is selected. Owners
     * are compared by reference.
     */
    final boolean allOwnedByOwner() {
        for(int i = 0; i < this.selection.count(); i++) {
            GameObject go = this.selection.get(i);
            if(go.getOwner() != this.owner) {
                return false;
            }
        }
        return true;
    }
}
