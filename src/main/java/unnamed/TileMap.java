/*
 * Grid of byte cells, each naming a sprite in a vertically stacked image strip, with -1 for an
 * empty cell. paint draws a window of cells starting at (startX, startY), skipping cells that are
 * off the grid or negative. Sprites are centred on their cells: a 32-pixel sprite on a 24-pixel
 * cell shifts 4 pixels up and left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap 
{
	private Image image;

	private byte[] cells;
	private int columns, rows;
	private int cellSize = 24, spriteSize;

	public TileMap(Image image, int cols, int rows, int cellSize, int spriteSize) 
	{
		this.columns = cols;
		this.rows = rows;
		this.cellSize = cellSize;

		this.spriteSize = spriteSize;
		this.image = image;

		cells = new byte[cols * rows];

		for (int i = 0; i < cells.length; i++)
			cells[i] = -1;
	}

	public final void paint(Graphics g, int startX, int startY, int w, int h) 
	{
		for (int x = startX; x < startX + w; x++) 
		{
			for (int y = startY; y < startY + h; y++) 
			{
				if (x < 0 || y < 0 || x >= columns || y >= rows)
					continue;

				byte cell = cells[columns * y + x];

				if (cell < 0)
					continue;

				// Sprite i is cut from y = i * spriteSize in the strip.
				g.drawRegion(image, 0, cell * spriteSize, spriteSize, spriteSize, 0, 
								(x - startX) * cellSize - (spriteSize - cellSize) / 2,
								(y - startY) * cellSize - (spriteSize - cellSize) / 2, 0);
			}
		}
	}

	// Setters //
	
	public final void setCell(int x, int y, int i) { cells[columns * y + x] = (byte) i; }
}
