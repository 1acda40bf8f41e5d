package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A bitmap that draws a region of itself; its height counts as the sprite count.
 */
public abstract class Renderer {
    public abstract void draw(Graphics g, ImageData data, int x, int y, int destIndex, int spriteIndex, int width, int height, int flag);

    public abstract int getWidth();

    public abstract int getSpriteCount();
}
