package dune.ui;

import static dune.ui.Harness.*;
import static dune.ui.MatchSupport.moveTo;
import static dune.ui.MatchSupport.soloMatch;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.microedition.lcdui.Image;

import unnamed.ChatScreen;
import unnamed.CombatUnit;
import unnamed.TileMap;

/** The match view of one single-player match on map 0: cursor, selection, chat notice. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapViewTest {
    static GameMap map;

    @BeforeClass
    public static void match() throws Exception {
        map = soloMatch("viewer");
    }

    /** Map view: the cursor moves on screen, the map scrolls at the edge, GAME_B steps by 5; status and timer. */
    @Test
    public void a_cursorScrollsAndTimerCounts() throws Exception {
        MapView c = map.cursor;
        assertEquals(10, c.cursorCol);
        int scroll = c.scrollCol, x = c.pixelX;
        press(RIGHT);
        assertEquals(11, c.cursorCol);
        assertEquals("the cursor moves on screen", x + 24, c.pixelX);
        assertEquals(scroll, c.scrollCol);
        while (c.pixelX + 48 <= c.viewWidth) {
            press(RIGHT);
        }
        int col = c.cursorCol, edge = c.pixelX;
        press(RIGHT);
        assertEquals(col + 1, c.cursorCol);
        assertEquals("at the edge the map scrolls", scroll + 1, c.scrollCol);
        assertEquals(edge, c.pixelX);
        while (c.pixelY >= 24) {
            press(UP);
        }
        int row = c.cursorRow, scrollRow = c.scrollRow;
        press(UP);
        assertEquals(row - 1, c.cursorRow);
        assertEquals("at the top edge the map scrolls", scrollRow - 1, c.scrollRow);
        assertEquals(0, c.pixelY);
        press(GAME_B, LEFT);
        assertEquals("fast scroll: 5 cells a press", col - 4, c.cursorCol);
        press(GAME_B, LEFT);
        assertEquals(col - 5, c.cursorCol);
        assertTrue("the partly visible right column is drawn", drawn(c.viewWidth - 2, 100));
        assertEquals("Ход", map.statusText);
        int timer = map.turnTimer;
        Thread.sleep(2300);
        assertTrue("the turn timer counts down", map.turnTimer <= timer - 2 && map.turnTimer > 0);
    }

    /** Whether the map's frame shows anything but black at the pixel (sampled over a few frames). */
    static boolean drawn(int x, int y) throws InterruptedException {
        javax.microedition.lcdui.Image frame = (javax.microedition.lcdui.Image) field(map, "offscreenBuffer");
        int[] rgb = new int[1];
        for (int i = 0; i < 20; i++, Thread.sleep(10)) {
            frame.getRGB(rgb, 0, 1, x, y, 1, 1);
            if ((rgb[0] & 0xffffff) != 0) {
                return true;
            }
        }
        return false;
    }

    /** Selection: FIRE selects an own unit; GAME_A, cursor, FIRE selects the own units in the rectangle; GAME_D clears. */
    @Test
    public void b_selection() throws Exception {
        // A second own unit, added as enterMap adds the MCVs, for the rectangle to find.
        CombatUnit quad = new CombatUnit(4, map.localPlayer);
        quad.setTile(12, 11);
        map.world.addObject(quad);
        map.handle(quad, 0);
        Object mcv = map.world.getObjectAt(10, 10);
        moveTo(10, 10);
        press(FIRE);
        assertEquals(1, map.cursor.getState());
        assertEquals(1, map.cursor.selection.count());
        assertSame(mcv, map.cursor.selection.get(0));
        press(GAME_D);
        assertEquals(0, map.cursor.getState());
        assertEquals(0, map.cursor.selection.count());
        moveTo(13, 12);
        press(GAME_A);
        moveTo(9, 9);
        press(FIRE);
        assertEquals(1, map.cursor.getState());
        assertEquals(2, map.cursor.selection.count());
        assertTrue(map.cursor.selection.get(0) == quad || map.cursor.selection.get(1) == quad);
        press(GAME_D);
        assertEquals(0, map.cursor.getState());
        assertEquals(0, map.cursor.selection.count());
    }

    /** Chat in a match: -7 opens the chat; a peer's chat sets the map's notice until the chat is read and left with -6. */
    @Test
    public void e_chatNotice() throws Exception {
        press(SOFT_RIGHT);
        awaitScreen(ChatScreen.class);
        press(SOFT_LEFT);
        await("map back", () -> current() == map);
        assertFalse(map.showHint);
        Peer peer = new Peer("talker", "pw").login();
        peer.send(2, "hello", 5);
        await("notice shown", () -> map.showHint);
        Thread.sleep(300);
        assertTrue("the notice stays while unread", map.showHint);
        press(SOFT_RIGHT);
        awaitScreen(ChatScreen.class);
        press(SOFT_LEFT);
        await("map back", () -> current() == map);
        assertFalse("reading the chat clears the notice", map.showHint);
    }

    /** Map layers: each cell shows its own sprite of the sheet, cells spaced by the cell size, sprites larger than a cell centred on it. */
    @Test
    public void f_layerDrawsEachCellsSprite() {
        int[] sheet = new int[32 * 64];
        java.util.Arrays.fill(sheet, 32 * 32, sheet.length, 0xFF0000FF);
        TileMap layer = new TileMap(Image.createRGBImage(sheet, 32, 64, false), 2, 1, 16, 32);
        layer.setCell(1, 0, 1);
        Image screen = Image.createImage(64, 32);
        layer.paint(screen.getGraphics(), 0, 0, 2, 1);
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 10, 0, 1, 1);
        assertEquals("sprite 1 from x 8, its top 8 rows above the map", 0x0000FF, pixel[0] & 0xFFFFFF);
    }
}
