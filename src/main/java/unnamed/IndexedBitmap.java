/*
 * Holds an image as one palette index byte per pixel. The image is either built blank or read from
 * a resource: two big-endian ints for width and height, then width times height bytes in row
 * order. It draws pixel by pixel through the colour table of an ImageData.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class IndexedBitmap extends Renderer 
{
	private byte[] data;
	private int width, height;

	public IndexedBitmap(int width, int height) 
	{
		this.width = width;
		this.height = height;
		data = new byte[width * height];
	}
	
	public IndexedBitmap(String path) 
	{
		try
		{
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
			width = stream.readInt();
			height = stream.readInt();
			data = new byte[width * height];
			
			for(int i = 0; i < width * height; i ++)
				data[i] = stream.readByte();
			
			stream.close();
		}
		catch(IOException e) { e.printStackTrace(); }
	}
	
	public final void draw(Graphics g, ImageData p, int x, int y, int flag) 
	{
		draw(g, p, x, y, 0, 0, width, height, 0);
	}

	public final void draw(Graphics g, ImageData pal, int x, int y, int sx, int sy, int w, int h, int flag) 
	{		
		for(int i = 0; i < w; i ++)
		{
			for(int j = 0; j < h; j ++)
			{
				// & 0xFF turns the signed byte into an index from 0 to 255. Each pixel is drawn as
				// a one-point line in its colour.
				g.setColor(pal.pixels[data[i + j * w] & 0xFF]);
				g.drawLine(x + i, y + j, x + i, y + j);
			}
		}
	}

	// Getters //

	public final int getWidth() { return width; }
	public final int getSpriteCount() { return height; }
	
	// Setters //
	
	public final void setPixel(int x, int y, int index) { data[x + y * width] = (byte) index; }
}
