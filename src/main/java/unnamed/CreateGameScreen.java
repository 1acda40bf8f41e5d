package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screen for choosing a map and player count. paint, loadResources and unload all hold lock,
 * so a frame is never drawn while the previews are being rebuilt or dropped.
 */
public final class CreateGameScreen extends GameCanvas2 {
    private IndexedBitmap[] maps;
    private ImageData palette = new ImageData(8);
    private int mode;
    private int mapIndex;
    private int playerCount = 2;
    private Object lock = new Object();

    /**
     * Raw codes -6 and -7 are checked first. The same code is then still passed through
     * getGameAction in the second switch.
     */
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -6:
                game.createGame(mapIndex, playerCount);
                break;
            case -7:
                game.gameMenu();
                break;
        }
        // UP and DOWN move focus between the map row (mode 0) and the player-count row (mode 1).
        // LEFT and RIGHT step whichever value has focus.
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                mode = 0;
                break;
            case Canvas.LEFT:
                if (mode == 0) {
                    // Changing map resets playerCount to 2 because the new map's maxPlayers bound
                    // may be lower than the current count.
                    if (mapIndex != 0) {
                        playerCount = 2;
                        mapIndex--;
                    }
                } else{
                    if(playerCount != 1)
                    playerCount--;
                }
                break;
            case Canvas.RIGHT:
                if (mode == 0) {
                    if (mapIndex != maps.length - 1) {
                        playerCount = 2;
                        mapIndex++;
                    }
                }else{
                    // The upper bound is the selected map's maxPlayers entry. The lower bound is
                    // 1.
                    if(playerCount != dune.ui.Resources.maxPlayers[mapIndex])
                    playerCount++;
                }
                break;
            case Canvas.DOWN:
                mode = 1;
                break;
        }
    }

    public final void paint(Graphics g) {
        synchronized (lock) {
            try {
                g.setColor(0);
                g.fillRect(0, 0, width, height);
                g.setColor(0xFF8800);
                // The title is centred, so x = width/2 - textWidth/2.
                dune.ui.Resources.fontRenderer.draw(g, dune.ui.Resources.mapTitles[mapIndex], width / 2 - dune.ui.Resources.fontRenderer.getTextWidth(dune.ui.Resources.mapTitles[mapIndex]) / 2, 0);
                if (mode == 0) {
                    if (mapIndex > 0) {
                        dune.ui.Resources.fontRenderer.draw(g, "<", 0, dune.ui.Resources.fontRenderer.getLineHeight() + 35);
                    }
                    // Arrows appear only in mode 0 and only when there is a map in that direction.
                    // loadResources sizes maps from mapFileNames.length, so this bound matches the
                    // one in handleKey.
                    if (mapIndex < dune.ui.Resources.mapFileNames.length - 1) {
                        dune.ui.Resources.fontRenderer.draw(g, ">", width - dune.ui.Resources.fontRenderer.getTextWidth(">"), dune.ui.Resources.fontRenderer.getLineHeight() + 35);
                    }
                }else{
                    // In mode 1, a box outlines the player-count text with a 2-pixel margin on
                    // every side.
                    g.drawRect(width / 2 - dune.ui.Resources.fontRenderer.getTextWidth("Игроков" + playerCount) / 2-2, dune.ui.Resources.fontRenderer.getLineHeight()+68,
                            dune.ui.Resources.fontRenderer.getTextWidth("Игроков" + playerCount)+4, dune.ui.Resources.fontRenderer.getLineHeight()+2);
                }
                dune.ui.Resources.fontRenderer.draw(g,
                        "Игроков" + playerCount, width / 2 - dune.ui.Resources.fontRenderer.getTextWidth("Игроков" + playerCount) / 2,
                        dune.ui.Resources.fontRenderer.getLineHeight()+68);

                // maps is null after unload. The title and count are still drawn without a
                // preview.
                if (maps != null) {
                    maps[mapIndex].draw(g, palette, width / 2 - 32, dune.ui.Resources.fontRenderer.getLineHeight()+3, 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is drawn outside the try, so the soft-key label still appears when anything
            // above throws.
            dune.ui.Resources.fontRenderer.draw(g, "Создать", 0, height - dune.ui.Resources.fontRenderer.getLineHeight());
        }
    }

    public final void unload() {
        synchronized (lock) {
            maps = null;
        }
    }

    public final void loadResources() {
        synchronized (lock) {
            for (int i = 0; i < 8; i++) {
                // The palette has 8 entries, each taking three consecutive values (r, g, b) from
                // GameMap.PALETTE starting at i*3.
                palette.setRgb(i, (byte) dune.ui.GameMap.PALETTE[i * 3], (byte) dune.ui.GameMap.PALETTE[i * 3 + 1], (byte) dune.ui.GameMap.PALETTE[i * 3 + 2]);
            }
            maps = new IndexedBitmap[dune.ui.Resources.mapFileNames.length];
            for (int i = 0; i < maps.length; i++) {
                try {
                    // File layout: width int, height int, width*height tile ints (x outer, y
                    // inner), then a spice lump count followed by that many x,y int pairs.
                    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/data/maps/" + dune.ui.Resources.mapFileNames[i]));
                    int width = stream.readInt();
                    int height = stream.readInt();
                    maps[i] = new IndexedBitmap(width, height);
                    // map tile ids onto preview colour indices
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            int type = stream.readInt();
                            // Only the low byte of the tile id counts. Values outside the listed
                            // ranges leave the pixel untouched, e.g. 200 casts to -56 and is
                            // skipped.
                            byte color = (byte) type;
                            if ((color >= 0) && (color <= 21)) {
                                maps[i].setPixel(x, y, 1);
                            }
                            if ((color >= 22) && (color <= 39)) {
                                maps[i].setPixel(x, y, 0);
                            }
                            if ((color >= 40) && (color <= 46)) {
                                maps[i].setPixel(x, y, 3);
                            }
                            if ((color >= 47) && (color <= 54)) {
                                maps[i].setPixel(x, y, 4);
                            }
                            if ((color >= 55) && (color <= 58)) {
                                maps[i].setPixel(x, y, 0);
                            }
                            if ((color >= 59) && (color <= 70)) {
                                maps[i].setPixel(x, y, 2);
                            }
                            if (color == 71) {
                                maps[i].setPixel(x, y, 6);
                            }
                        }
                    }
                    int spiceLumpCount = stream.readInt();
                    for (int j = 0; j < spiceLumpCount; j++) {
                        int x = stream.readInt();
                        int y = stream.readInt();
                        // Spice lumps are painted after the terrain, so index 7 overwrites
                        // whatever tile colour was there.
                        maps[i].setPixel(x, y, 7);
                    }
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
