/*
 * Collects one incoming packet into a fixed array, then wraps the filled part in a DataInputStream
 * so ints, strings and booleans come out in DataInput's big-endian form. All writes must come
 * before prepareRead, and prepareRead before any read.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Receives one packet byte by byte, then reads it in the form PacketWriter writes.
 */
public final class DataBuffer {
    private byte[] data;
    private int length;
    private DataInputStream input;

    public DataBuffer(int capacity) {
        data = new byte[capacity];
    }

    public final int getCapacity() {
        return data.length;
    }

    public final void writeByte(byte b) {
        // No growth: writing past the capacity throws ArrayIndexOutOfBoundsException.
        data[length++] = b;
    }

    public final void prepareRead() {
        // Only the first length bytes are readable, so bytes written after this call are not seen
        // by this stream.
        input = new DataInputStream(new ByteArrayInputStream(data, 0, length));
    }

    public final int readInt() throws IOException {
        return input.readInt();
    }

    /**
     * readUTF expects a two-byte length, then that many bytes of modified UTF-8.
     */
    public final String readString() throws IOException {
        return input.readUTF();
    }

    public final boolean readBoolean() throws IOException {
        return input.readBoolean();
    }
}
