package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class is used to display sprites that are vertical stacks of animation frames.
 * Obtained via height/sprite_height stacked elements
 */

public final class SpriteSource extends Renderer {

    private Image image = null;

    public SpriteSource(String imageLocation) throws IOException {
        this(Image.createImage(imageLocation));
    }

    public SpriteSource(Image image) {
        this.image = image;
        if (this.image.isMutable()) {
            this.image.getGraphics();
        }
    }

    /**
     * spriteIndex is the source y offset in pixels, so callers pass frame number times frame
     * height. The data and destIndex arguments are ignored.
     */
    public final void draw(Graphics g, ImageData data, int x, int y, int destIndex, int spriteIndex, int width, int height, int flag) {
        g.drawRegion(image, 0, spriteIndex, width, height, flag, x, y, 0);
    }

    /**
     * Frames are square, so a frame is as tall as the strip is wide.
     */
    public final int getFrameSize() {
        return image.getWidth();
    }

    public final int getWidth() {
        return image.getWidth();
    }

    /**
     * Returns the image height in pixels, which Sprite divides by the frame height to get its
     * frame count.
     */
    public final int getSpriteCount() {
        return image.getHeight();
    }
}
