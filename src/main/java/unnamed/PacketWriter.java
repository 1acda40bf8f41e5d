/*
 * Builds one packet in memory through a DataOutputStream over a byte buffer; size and toByteArray
 * then give ServerConnection.send the length and bytes. Every write flushes at once, and
 * IOExceptions are printed and swallowed.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketWriter
{
  private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  private DataOutputStream output = new DataOutputStream(this.buffer);

  public final byte[] toByteArray()
  {
    return this.buffer.toByteArray();
  }

  public final int size()
  {
    return this.buffer.size();
  }

  public final void writeString(String str)
  {
    try
    {
      // writeUTF prefixes a two-byte length to the modified UTF-8 bytes.
      this.output.writeUTF(str);
      this.output.flush();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public final void writeInt(int value)
  {
    try
    {
      this.output.writeInt(value);
      this.output.flush();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public final void writeBytes(byte[] b)
  {
    try
    {
      this.output.write(b);
      this.output.flush();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public final void flush() {
    try
    {
      this.output.flush();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
