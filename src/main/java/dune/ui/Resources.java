/*
 * Loads every image, sprite, palette and interface bitmap the UI draws and keeps them in static
 * fields. The static initializer fills the recolour tables and name lists first, so loadAssets can
 * use them. loadAssets then builds the game graphics for the house indices it is given, while
 * loadFont and loadHouseIcons load the font and house logos separately. Unit, turret and flag
 * sprites are built once per house through recolorSprite, which swaps three marker colours for
 * that house's row of the recolour tables. Building, effect and cursor images are shared by all
 * houses.
 */
package dune.ui;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.FontRenderer;
import unnamed.ImageData;
import unnamed.IndexedBitmap;
import unnamed.Sprite;
import unnamed.SpriteSource;

public final class Resources {
    /**
     * Replacement RGB triples indexed by house 0 to 4. Row 0 of each table equals the marker
     * colour itself, which matches recolorSprite returning house 0's image unchanged.
     */
    private static int[][] redRecolors;
    private static int[][] yellowRecolors;
    private static int[][] shadowRecolors;
    /**
     * Map resource names, two entries, filled in the static initializer.
     */
    public static String[] mapFileNames;
    /**
     * Display titles written as Unicode escapes; two entries, the same count as mapFileNames and
     * maxPlayers.
     */
    public static String[] mapTitles = {
        "\u041d\u0430\u0439\u0442\u0438 \u0438 \u0443\u043d\u0438\u0447\u0442\u043e\u0436\u0438\u0442\u044c",
        "1 \u043d\u0430 3"
    };
    public static Image surfaceImage;
    public static Image spiceImage;
    public static Image fogImage;
    public static Image[] cursorImages;
    /**
     * Indexed [unit kind][house]; only the house slots passed to loadAssets are filled.
     */
    public static Sprite[][] unitSprites;
    public static Sprite[] buildingSprites;
    public static Sprite[] flagSprites;
    /**
     * Indexed [turret kind][house]; loadAssets fills rows 0 and 1 only.
     */
    public static Sprite[][] turretSprites;
    public static Sprite prebuildSprite;
    public static Sprite[] shellSprites;
    public static SpriteSource[] explosionImages;
    public static Image[] houseLogos;
    public static ImageData basePalette;
    public static ImageData unitPalette;
    private static String[] baseNames;
    public static IndexedBitmap[] baseInterfaceImages;
    private static String[] unitNames;
    public static IndexedBitmap[] unitInterfaceImages;
    public static Image[] unitIcons;
    public static Image[] structureIcons;
    public static FontRenderer fontRenderer;
    /**
     * Two entries, the same count as mapTitles and mapFileNames.
     */
    public static int[] maxPlayers = {
        5, 3
    };

    /**
     * Precondition: each entry of houses lies in 0 to 4, the second dimension of the per-house
     * arrays and the row count of the recolour tables. Other values throw
     * ArrayIndexOutOfBoundsException, which the IOException handler does not catch. Each call
     * replaces every array it assigns, so earlier sprites are dropped.
     */
    public static void loadAssets(int[] houses) {
        try {
            // Frame order handed to each flag sprite.
            byte[] flagFrames = {
                0, 1, 2, 3
            };
            Resources.shellSprites = new Sprite[4];
            Resources.baseInterfaceImages = new IndexedBitmap[10];
            Resources.unitInterfaceImages = new IndexedBitmap[10];
            Resources.unitSprites = new Sprite[10][5];
            Resources.structureIcons = new Image[10];
            Resources.turretSprites = new Sprite[5][5];
            Resources.cursorImages = new Image[5];
            Resources.buildingSprites = new Sprite[10];
            Resources.unitIcons = new Image[10];
            Resources.flagSprites = new Sprite[5];
            Resources.explosionImages = new SpriteSource[10];
            Resources.surfaceImage = Image.createImage("/data/surface/surface.png");
            Resources.spiceImage = Image.createImage("/data/surface/spice.png");
            Resources.fogImage = Image.createImage("/data/surface/fog.png");
            // Each house reloads the source PNG and gets its own recoloured copy, so memory grows
            // with the number of houses.
            for(int i = 0; i < houses.length; i++) {
                Resources.unitSprites[0][houses[i]] = new Sprite(new SpriteSource(recolorSprite(Image.createImage("/data/units/mcv.png"), houses[i])), 24, 24);
                Resources.unitSprites[1][houses[i]] = new Sprite(new SpriteSource(recolorSprite(Image.createImage("/data/units/htank.png"), houses[i])), 24, 24);
                Resources.unitSprites[2][houses[i]] = new Sprite(new SpriteSource(recolorSprite(Image.createImage("/data/units/harvester.png"), houses[i])), 31, 39);
                Resources.unitSprites[3][houses[i]] = new Sprite(new SpriteSource(recolorSprite(Image.createImage("/data/units/carryall.png"), houses[i])), 31, 32);
                Resources.unitSprites[4][houses[i]] = new Sprite(new SpriteSource(recolorSprite(Image.createImage("/data/units/quad.png"), houses[i])), 16, 16);
                unitSprites[5][houses[i]] = new Sprite(new SpriteSource(recolorSprite(Image.createImage("/data/units/trike.png"), houses[i])), 14, 15);
                unitSprites[6][houses[i]] = new Sprite(new SpriteSource(recolorSprite(Image.createImage("/data/units/tank.png"), houses[i])), 22, 23);
                unitSprites[7][houses[i]] = new Sprite(new SpriteSource(recolorSprite(Image.createImage("/data/units/kserks.png"), houses[i])), 22, 21);
                unitSprites[8][houses[i]] = new Sprite(new SpriteSource(recolorSprite(Image.createImage("/data/units/knife.png"), houses[i])), 20, 21);
                unitSprites[9][houses[i]] = new Sprite(new SpriteSource(recolorSprite(Image.createImage("/data/units/rtank.png"), houses[i])), 20, 20);
                turretSprites[0][houses[i]] = new Sprite(new SpriteSource(recolorSprite(Image.createImage("/data/units/turrets/htank.png"), houses[i])), 19, 18);
                turretSprites[1][houses[i]] = new Sprite(new SpriteSource(recolorSprite(Image.createImage("/data/units/turrets/tank.png"), houses[i])), 15, 18);
                Resources.flagSprites[houses[i]] = new Sprite(new SpriteSource(recolorSprite(Image.createImage("/data/buildings/flag.png"), houses[i])), 14, 14);
                Resources.flagSprites[houses[i]].setFrames(flagFrames);
                Resources.flagSprites[houses[i]].setOffset((byte) -6);
            }
            // unitIcons fills slots 0 to 6 from files whose numeric suffixes do not follow slot
            // order; structureIcons below fills all ten.
            unitIcons[0] = Image.createImage("/data/icons/icon_1_0.png");
            unitIcons[1] = Image.createImage("/data/icons/icon_1_10.png");
            unitIcons[2] = Image.createImage("/data/icons/icon_1_1.png");
            unitIcons[3] = Image.createImage("/data/icons/icon_1_2.png");
            unitIcons[4] = Image.createImage("/data/icons/icon_1_12.png");
            unitIcons[5] = Image.createImage("/data/icons/icon_1_4.png");
            unitIcons[6] = Image.createImage("/data/icons/icon_1_7.png");
            Resources.structureIcons[0] = Image.createImage("/data/icons/icon_0_1.png");
            Resources.structureIcons[1] = Image.createImage("/data/icons/icon_0_3.png");
            Resources.structureIcons[2] = Image.createImage("/data/icons/icon_0_2.png");
            Resources.structureIcons[3] = Image.createImage("/data/icons/icon_air.png");
            Resources.structureIcons[4] = Image.createImage("/data/icons/icon_0_4.png");
            Resources.structureIcons[5] = Image.createImage("/data/icons/icon_0_5.png");
            Resources.structureIcons[6] = Image.createImage("/data/icons/icon_0_10.png");
            Resources.structureIcons[7] = Image.createImage("/data/icons/kserks.png");
            Resources.structureIcons[8] = Image.createImage("/data/icons/knife.png");
            Resources.structureIcons[9] = Image.createImage("/data/icons/icon_0_0.png");
            // Prebuild, building and effect sprites use the path form of SpriteSource and are not
            // recoloured, so every house shares them.
            Resources.prebuildSprite = new Sprite(new SpriteSource("/data/buildings/prebuild.png"), 24, 24);
            Resources.buildingSprites[0] = new Sprite(new SpriteSource("/data/buildings/base.png"), 48, 48);
            Resources.buildingSprites[2] = new Sprite(new SpriteSource("/data/buildings/vetr.png"), 48, 48);
            Resources.buildingSprites[3] = new Sprite(new SpriteSource("/data/buildings/elev.png"), 72, 48);
            Resources.buildingSprites[4] = new Sprite(new SpriteSource("/data/buildings/air.png"), 48, 48);
            Resources.buildingSprites[5] = new Sprite(new SpriteSource("/data/buildings/heavyf.png"), 72, 48);
            Resources.buildingSprites[6] = new Sprite(new SpriteSource("/data/buildings/avanpost.png"), 48, 48);
            // Slot order matters to MapView.paint. It picks slot 1 over 0 when all selected units
            // are owned, and uses 2, 4 and 3 for own, allied and other units.
            Resources.cursorImages[0] = Image.createImage("/data/cursors/cursor.png");
            Resources.cursorImages[1] = Image.createImage("/data/cursors/move.png");
            Resources.cursorImages[2] = Image.createImage("/data/cursors/friend.png");
            Resources.cursorImages[3] = Image.createImage("/data/cursors/enemy.png");
            Resources.cursorImages[4] = Image.createImage("/data/cursors/ally.png");
            Resources.basePalette = new ImageData("/data/interface/bases/pal.bin");
            Resources.unitPalette = new ImageData("/data/interface/units/pal.bin");
            // baseNames and unitNames come from the static initializer; their lengths, 7 and 10,
            // fit the 10-slot arrays.
            for(int i = 0; i < baseNames.length; i++) {
                // Base paths end in .png.simg, while the unit paths below end in .simg only.
                Resources.baseInterfaceImages[i] = new IndexedBitmap("/data/interface/bases/" + baseNames[i] + ".png" + ".simg");
            }
            for(int i = 0; i < unitNames.length; i++) {
                Resources.unitInterfaceImages[i] = new IndexedBitmap("/data/interface/units/" + unitNames[i] + ".simg");
            }
            Resources.explosionImages[0] = new SpriteSource("/data/effects/expl_0.png");
            Resources.explosionImages[1] = new SpriteSource("/data/effects/expl_1.png");
            Resources.explosionImages[2] = new SpriteSource("/data/effects/expl_2.png");
            Resources.explosionImages[3] = new SpriteSource("/data/effects/expl_3.png");
            Resources.shellSprites[0] = new Sprite(new SpriteSource("/data/effects/shell_2.png"), 8, 8);
            Resources.shellSprites[1] = new Sprite(new SpriteSource("/data/effects/shell_1.png"), 4, 4);
            Resources.shellSprites[2] = new Sprite(new SpriteSource("/data/effects/shell_0.png"), 16, 16);
        } catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Creates a new renderer on each call and replaces the previous one.
     */
    public static void loadFont() {
        fontRenderer = new FontRenderer();
        fontRenderer.load(null, "dune/ui/font/font_big_normal.png", null, 8, 12);
        fontRenderer.setMode('n');
    }

    /**
     * Logos are indexed 0 to 4 in a fresh array on each call; a failing load leaves the later
     * slots null.
     */
    public static void loadHouseIcons() {
        try {
            houseLogos = new Image[5];
            houseLogos[0] = Image.createImage("/data/interface/hark.png");
            houseLogos[1] = Image.createImage("/data/interface/ord.png");
            houseLogos[2] = Image.createImage("/data/interface/atr.png");
            houseLogos[3] = Image.createImage("/data/interface/sard.png");
            houseLogos[4] = Image.createImage("/data/interface/merc.png");
        } catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }

    // replaces the house marker colours of a sprite with those of the given house
    private static Image recolorSprite(Image image, int house) {
        // House 0's table rows equal the marker colours, so its sprite is returned as loaded,
        // without copying.
        if(house == 0) {
            return image;
        }
        // A 1x1 image's Graphics splits each ARGB pixel into components. setColor ignores the
        // alpha byte, so marker pixels match on RGB alone, whatever their transparency.
        Graphics g = Image.createImage(1, 1).getGraphics();
        int[] buf = new int[image.getWidth() * image.getHeight()];
        // Reads the whole image into buf row by row, with a scan length equal to its width.
        image.getRGB(buf, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for(int i = 0; i < buf.length; i++) {
            g.setColor(buf[i]);
            int red = g.getRedComponent();
            int green = g.getGreenComponent();
            int blue = g.getBlueComponent();
            // Components are read before any replacement, so a pixel rewritten by one test is not
            // matched again by the next; the three marker colours also differ from one another.
            if(red == 189 && green == 0 && blue == 0) {
                int[] rec = redRecolors[house];
                // Packs the house colour as opaque ARGB: house 2's row 0, 74, 222 gives
                // 0xFF004ADE.
                buf[i] = 255 << 24 | rec[0] << 16 | rec[1] << 8 | rec[2];
            }
            if(red == 255 && green == 189 && blue == 0) {
                int[] rec = yellowRecolors[house];
                buf[i] = 255 << 24 | rec[0] << 16 | rec[1] << 8 | rec[2];
            }
            if(red == 32 && green == 0 && blue == 0) {
                int[] rec = shadowRecolors[house];
                buf[i] = 255 << 24 | rec[0] << 16 | rec[1] << 8 | rec[2];
            }
        }
        // processAlpha true keeps the alpha read from the source for unchanged pixels, while
        // replaced pixels are opaque.
        Image recolored = Image.createRGBImage(buf, image.getWidth(), image.getHeight(), true);
        // Requests a collection so this call's pixel buffer can be reclaimed before the next
        // recolour; loadAssets recolours many images per house.
        System.gc();
        return recolored;
    }

    static {
        // Runs once on class load, before any load method, so the tables and names are ready for
        // loadAssets.
        redRecolors = new int[][] {
            {
                189, 0, 0
            }, {
                0, 189, 0
            }, {
                0, 74, 222
            }, {
                74, 0, 148
            }, {
                148, 74, 0
            }
        };
        yellowRecolors = new int[][] {
            {
                255, 189, 0
            }, {
                255, 222, 0
            }, {
                0, 255, 255
            }, {
                148, 0, 222
            }, {
                222, 148, 0
            }
        };
        shadowRecolors = new int[][] {
            {
                32, 0, 0
            }, {
                32, 32, 0
            }, {
                0, 0, 32
            }, {
                32, 0, 32
            }, {
                32, 32, 0
            }
        };
        mapFileNames = new String[] {
            "foundAndDestroy.map", "1na3.map"
        };
        baseNames = new String[] {
            "yard", "concrete", "windtrap", "refinery", "airfactory", "factory", "avanpost"
        };
        unitNames = new String[] {
            "mcv", "htank", "harvester", "carryall", "quad", "trike", "tank", "kserks", "knife", "rtank"
        };
    }
}
