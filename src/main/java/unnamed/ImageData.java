package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Palette of RGB colours. The file holds a big-endian count, then r, g, b bytes per colour.
 */
public final class ImageData {
    public int[] pixels;

    public ImageData(int count) {
        pixels = new int[count];
    }

    public ImageData(String path) throws IOException {
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
        pixels = new int[stream.readInt()];
        for (int i = 0; i < pixels.length; i++) {
            setRgb(i, stream.readByte(), stream.readByte(), stream.readByte());
        }
        stream.close();
    }

    public final void setRgb(int i, byte r, byte g, byte b) {
        pixels[i] = (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }
}
