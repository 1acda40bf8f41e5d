package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Frame animation over a vertical strip of sprite frames.
 */

public final class Sprite {
    private static final byte[] DEFAULT_FRAMES = new byte[1];

    // the bitmap defining the animation
    private Renderer sprite = null;

    // screen coordinates
    private int x = 0;
    private int y = 0;

    // ticks per frame
    private int ticksPerFrame = 0;
    private int tickCount;

    // dimensions of the animation frame
    private int frameWidth = 0;
    private int frameHeight = 0;

    // index of the current frame inside the frame sequence
    private byte frameIndex = 0;
    // the list storing the frame sequence
    private byte[] frames = null;

    private int transform = 0;
    private int offset = 0;

    /**
     * Builds the default sequence 0..n-1 with n = getSpriteCount() / frameHeight, e.g. a 96-pixel
     * strip of 16-pixel frames gives six frames.
     */
    public Sprite(Renderer sprite, int frameWidth, int frameHeight) {
        this.sprite = sprite;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;

        frames = new byte[sprite.getSpriteCount() / frameHeight];
        for (byte i = 0; i < frames.length; i++) {
            frames[i] = i;
        }
    }

    /**
     * Alternates between the given frame and the one two before it, one switch per call.
     */
    public final void setLoopFrame(int frame) {
        setFrame(frameIndex == frame ? frame - 2 : frame);
    }

    /**
     * Vertical drawing offset in pixels.
     */
    public final void setOffset(byte offset) {
        this.offset = offset;
    }

    public final void setTicksPerFrame(int ticksPerFrame) {
        this.ticksPerFrame = ticksPerFrame;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void paint(Graphics g, ImageData pal) {
        try {
            // The frame number is scaled to a source row, e.g. frame 2 of 16-pixel frames reads
            // from y 32. Failures are only logged, so that frame is not drawn.
            sprite.draw(g, null, x, y + offset, 0, frames[frameIndex] * frameHeight, frameWidth, frameHeight, transform);
        } catch (Exception e) {
            System.out.println("Frame:" + frameIndex);
        }
    }

    /**
     * A frame lasts ticksPerFrame + 1 calls, because the counter climbs to the limit before the
     * switching call resets it. The index wraps to 0 after the last frame.
     */
    public final void nextFrame() {
        if (tickCount == ticksPerFrame) {
            ++frameIndex;
            if (frameIndex >= frames.length) frameIndex = 0;
            tickCount = 0;
        } else {
            ++tickCount;
        }
    }

    public final void setFrameIndex(byte frameIndex) {
        this.frameIndex = frameIndex;
    }

    /**
     * frameIndex is not reset, so it must stay below the new sequence length.
     */
    public final void setFrames(byte[] frames) {
        this.frames = frames;
    }

    public final int getFrame() {
        return frameIndex;
    }

    public final int getFrameCount() {
        return frames.length;
    }

    public final void setTransform(int transform) {
        this.transform = transform;
    }

    public final int getWidth() {
        return frameWidth;
    }

    public final int getHeight() {
        return frameHeight;
    }

    /**
     * Narrowed to byte, so values above 127 wrap.
     */
    public final void setFrame(int frame) {
        setFrameIndex((byte) frame);
    }
}
