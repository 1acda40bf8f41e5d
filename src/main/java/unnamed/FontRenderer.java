/*
 * Draws strings as fixed-size glyph cells cut from font sheet images, with inline '&' codes that
 * switch font and colour partway through a string, and offers a static line counter that follows
 * the same wrap rules. load fills the image slots and sets the cell size, so it must run before
 * drawing, because drawText reads charWidth, charHeight and images. setMode turns a code character
 * into a sheet slot and a palette index, kept in fields that drawText reads for each glyph.
 * drawText walks the string once, handling codes, line breaks, wrapping and limits, then looks
 * each character up in up to three tables to find its cell on the sheet.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer 
{
	/**
	 * Font sheets indexed by fontIndex. setMode steps past null slots, so a missing sheet falls
	 * back to another loaded one.
	 */
	private Image[] images;

	/**
	 * Size in pixels of one glyph cell, both on the sheet and on screen. Both are zero until load
	 * sets 8 and 12.
	 */
	private int charWidth, charHeight;

	/**
	 * Current mode written by setMode: the sheet slot to draw from, and the palette entry used
	 * when that slot is 0.
	 */
	private int fontIndex, colorIndex;

	/**
	 * Each flag enables one lookup table in drawText. With a table off, its characters fall
	 * through to the next table or to cell (0,0).
	 */
	private boolean digitsEnabled = true;
	private boolean punctuationEnabled = true;
	private boolean lettersEnabled = true;

	/**
	 * Fill colours for the digit codes 0 to 9, indexed by colorIndex. They are read only while
	 * fontIndex is 0.
	 */
	private static int[] palette = { 0xFFFFFF, 0x2020FF, 0x00FF00, 0xFF0000, 0xFF944A00, 0xF00090, 0x000000, 0xFF8000, 0x8000FF, 0xC0C0C0 };

	/**
	 * Slot 0 is the sheet drawn over a palette fill, slot 1 is the default, and slot 2 is the one
	 * chosen by code 's'. A null slot is skipped by setMode.
	 */
	public FontRenderer() { this.images = new Image[3]; images[0] = images[1] = images[2] = null; }

	/**
	 * Loads one sheet from the resource root into slots 0 and 1, leaving slot 2 empty, fixes the
	 * cell at 8x12 and resets to mode 'n'. A failed load reaches the caller as the original
	 * IOException through rethrow.
	 */
	public final void load(String path, String font, String highlight, int offsetX, int offsetY) 
	{
		try
		{
			// A null font is reported through the same IOException path as a failed image load.
			if (font == null)
				throw new IOException("At least on font needed");

			if (font != null)
				this.images[0] = this.images[1] = Image.createImage("/" + font);

			charWidth = 8;
			charHeight = 12;

			// Resetting the mode here runs the slot fallback against the slots just filled.
			setMode('n');
		}
		catch (IOException e) { throw FontRenderer.<RuntimeException>rethrow(e); }
	}

	/**
	 * Maps a code character to fontIndex and colorIndex. Digits pick slot 0 with that digit's
	 * palette entry, 's' picks slot 2, and 'n' or any other character picks slot 1 with entry 0.
	 * The chosen slot then moves forward past empty slots.
	 */
	public final void setMode(char character) 
	{
		// Digits pick the first font, filled with a palette colour
		switch (character) 
		{
			case '0':
				fontIndex = 0;
				colorIndex = 0;
				break;

			case '1':
				fontIndex = 0;
				colorIndex = 1;
				break;

			case '2':
				fontIndex = 0;
				colorIndex = 2;
				break;

			case '3':
				fontIndex = 0;
				colorIndex = 3;
				break;

			case '4':
				fontIndex = 0;
				colorIndex = 4;
				break;

			case '5':
				fontIndex = 0;
				colorIndex = 5;
				break;

			case '6':
				fontIndex = 0;
				colorIndex = 6;
				break;

			case '7':
				fontIndex = 0;
				colorIndex = 7;
				break;

			case '8':
				fontIndex = 0;
				colorIndex = 8;
				break;

			case '9':
				fontIndex = 0;
				colorIndex = 9;
				break;

			case 'n':
				fontIndex = 1;
				colorIndex = 0;
				break;

			case 's':
				fontIndex = 2;
				colorIndex = 0;
				break;

			default:
				fontIndex = 1;
				colorIndex = 0;
				break;
		}

		// Steps forward through the slots, wrapping at 3, until a loaded one is found. After load,
		// 's' finds slot 2 empty and wraps to slot 0, so it draws with a fill from palette entry
		// 0.
		for (int i = 0; i < 2; i++) 
		{
			if (images[fontIndex] != null)
				return;

			fontIndex = (fontIndex + 1) % 3;
		}
	}

	/**
	 * Draws with no limits. Line breaks are dropped because lineBreaks is false.
	 */
	public final void draw(Graphics g, String string, int x, int y) 
	{
		drawText(g, string, x, y, -1, -1, -1, false, 0);
	}

	/**
	 * maxColumns is the number of columns drawn per line, maxLines the number of lines drawn, chars
	 * the wrap column, lineBreaks whether line breaks start a new line, and skipLines how many
	 * leading lines are skipped. -1 disables maxColumns, maxLines or chars. The mode is reset on
	 * every call, so a colour code never carries over to the next string.
	 */
	public final void drawText(Graphics g, String str,
			int x, int y, int maxColumns, int maxLines, int chars, 
			boolean lineBreaks, int skipLines) 
	{
		setMode('n');

		if (str == null)
			return;

		// offsetX and offsetY count cells and lines from (x, y). They become pixels only when a
		// glyph is placed.
		int offsetX = 0, offsetY = 0;

		for (int i = 0; i < str.length(); i++) 
		{
			// '&' starts a two-character code. '&' followed by any other character switches mode
			// and takes no cell. '&&' falls through with i on the second '&', so a literal '&'
			// glyph is drawn. A lone '&' at the end stops drawing.
			if (str.charAt(i) == '&') 
			{
				if (i + 1 == str.length())
					return;

				if (str.charAt(i + 1) != '&') 
				{
					// A code in the last position has nothing after it to draw, so the method
					// returns without applying it.
					if (i + 2 == str.length())
						return;

					setMode(str.charAt(i + 1));
					// Skipping the code character here, plus the loop's own increment, moves past
					// both characters. For example, "&2ab" draws a and b from slot 0 over palette
					// entry 2.
					i++;

					continue;
				}

				i++;
			}

			// Break characters take no cell. With lineBreaks set, "\r\n" counts as two line breaks.
			if (str.charAt(i) == '\n' || str.charAt(i) == '\r') 
			{
				if (lineBreaks) 
				{
					offsetX = 0;
					offsetY++;
				}

				continue;
			}

			if (chars != -1 && offsetX >= chars) 
			{
				offsetX = 0;
				offsetY++;
			}

			// The check comes after wrapping, so the first character that would land on line
			// maxLines ends the call. Lines skipped by skipLines count toward this limit.
			if (maxLines != -1 && offsetY >= maxLines)
				return;

			// Characters past maxColumns are hidden but still advance offsetX, so wrapping by chars
			// still counts them.
			if (maxColumns != -1 && offsetX >= maxColumns) 
			{
				offsetX++;
				continue;
			}

			// column and row locate the glyph on the sheet in cell units. (0,0) means "not found
			// yet" between the tables, and it is also the glyph for unknown characters.
			int column = 0, row = 0;

			if (digitsEnabled) 
			{
				switch (str.charAt(i)) 
				{
					// Digits sit in row 0: '1' to '9' in columns 2 to 10 and '0' in column 11.
					// Space is column 1.
					case '0':
						column = 11;
						row = 0;
						break;

					case '1':
						column = 2;
						row = 0;
						break;

					case '2':
						column = 3;
						row = 0;
						break;

					case '3':
						column = 4;
						row = 0;
						break;

					case '4':
						column = 5;
						row = 0;
						break;

					case '5':
						column = 6;
						row = 0;
						break;

					case '6':
						column = 7;
						row = 0;
						break;

					case '7':
						column = 8;
						row = 0;
						break;

					case '8':
						column = 9;
						row = 0;
						break;

					case '9':
						column = 10;
						row = 0;
						break;

					case ' ':
						column = 1;
						row = 0;
						break;

					// Any non-digit leaves (0,0), so the punctuation table is tried next.
					default:
						column = 0;
						row = 0;
						break;
				}
			}

			// Testing only column is enough, since every hit in the digit table sets a non-zero
			// column.
			if (punctuationEnabled && column == 0) 
			{
				switch (str.charAt(i)) 
				{
					// Punctuation fills columns 12 to 32 of row 0, and the columns past 25 in rows
					// 1 and 2, beside the letters.
					case ',':
						// ,
						column = 28;
						row = 1;
						break;

					case '.':
						// .
						column = 29;
						row = 1;
						break;

					case '!':
						// !
						column = 17;
						row = 0;
						break;

					case '?':
						// ?
						column = 30;
						row = 1;
						break;

					case '_':
						// _
						column = 28;
						row = 0;
						break;

					case '-':
						// -
						column = 27;
						row = 0;
						break;

					case ':':
						// :
						column = 27;
						row = 1;
						break;

					case ';':
						// ;
						column = 26;
						row = 1;
						break;

					case '\'':
						// '
						column = 25;
						row = 0;
						break;

					case '"':
						// "
						column = 26;
						row = 0;
						break;

					case '*':
						// *
						column = 24;
						row = 0;
						break;

					case '+':
						// +
						column = 30;
						row = 0;
						break;

					case '=':
						// =
						column = 29;
						row = 0;
						break;

					case '<':
						// <
						column = 29;
						row = 2;
						break;

					case '>':
						// >
						column = 30;
						row = 2;
						break;

					case ')':
						// )
						column = 32;
						row = 0;
						break;

					case '(':
						// (
						column = 31;
						row = 0;
						break;

					case '[':
						// [
						column = 31;
						row = 1;
						break;

					case ']':
						// ]
						column = 32;
						row = 1;
						break;

					case '{':
						// {
						column = 31;
						row = 2;
						break;

					case '}':
						// }
						column = 32;
						row = 2;
						break;

					case '\\':
						// \
						column = 14;
						row = 0;
						break;

					case '/':
						// /
						column = 12;
						row = 0;
						break;

					case '%':
						// %
						column = 21;
						row = 0;
						break;

					// Reached for the second character of '&&', which gives the literal ampersand
					// its glyph.
					case '&':
						// &
						column = 23;
						row = 0;
						break;

					case '$':
						// $
						column = 20;
						row = 0;
						break;

					case '#':
						// #
						column = 19;
						row = 0;
						break;

					case '@':
						// @
						column = 18;
						row = 0;
						break;

					case '|':
						// |
						column = 13;
						row = 0;
						break;

					case '`':
						// `
						column = 15;
						row = 0;
						break;

					case '~':
						// ~
						column = 16;
						row = 0;
						break;

					case '^':
						// ^
						column = 22;
						row = 0;
						break;

					default:
						column = 0;
						row = 0;
						break;
				}
			}

			// Reached only when neither earlier table matched. Rows 1 and 2 hold Latin capitals
			// and small letters in columns 0 to 25. Rows 3 and 4 hold 33 Cyrillic capitals and
			// small letters in columns 0 to 32, with Ё and ё in column 6.
			if (lettersEnabled && column == 0 && row == 0)
				switch (str.charAt(i)) 
				{
					case 'A':
						// A
						column = 0;
						row = 1;
						break;

					case 'B':
						// B
						column = 1;
						row = 1;
						break;

					case 'C':
						// C
						column = 2;
						row = 1;
						break;

					case 'D':
						// D
						column = 3;
						row = 1;
						break;

					case 'E':
						// E
						column = 4;
						row = 1;
						break;

					case 'F':
						// F
						column = 5;
						row = 1;
						break;

					case 'G':
						// G
						column = 6;
						row = 1;
						break;

					case 'H':
						// H
						column = 7;
						row = 1;
						break;

					case 'I':
						// I
						column = 8;
						row = 1;
						break;

					case 'J':
						// J
						column = 9;
						row = 1;
						break;

					case 'K':
						// K
						column = 10;
						row = 1;
						break;

					case 'L':
						// L
						column = 11;
						row = 1;
						break;

					case 'M':
						// M
						column = 12;
						row = 1;
						break;

					case 'N':
						// N
						column = 13;
						row = 1;
						break;

					case 'O':
						// O
						column = 14;
						row = 1;
						break;

					case 'P':
						// P
						column = 15;
						row = 1;
						break;

					case 'Q':
						// Q
						column = 16;
						row = 1;
						break;

					case 'R':
						// R
						column = 17;
						row = 1;
						break;

					case 'S':
						// S
						column = 18;
						row = 1;
						break;

					case 'T':
						// T
						column = 19;
						row = 1;
						break;

					case 'U':
						// U
						column = 20;
						row = 1;
						break;

					case 'V':
						// V
						column = 21;
						row = 1;
						break;

					case 'W':
						// W
						column = 22;
						row = 1;
						break;

					case 'X':
						// X
						column = 23;
						row = 1;
						break;

					case 'Y':
						// Y
						column = 24;
						row = 1;
						break;

					case 'Z':
						// Z
						column = 25;
						row = 1;
						break;

					case 'a':
						// a
						column = 0;
						row = 2;
						break;

					case 'b':
						// b
						column = 1;
						row = 2;
						break;

					case 'c':
						// c
						column = 2;
						row = 2;
						break;

					case 'd':
						// d
						column = 3;
						row = 2;
						break;

					case 'e':
						// e
						column = 4;
						row = 2;
						break;

					case 'f':
						// f
						column = 5;
						row = 2;
						break;

					case 'g':
						// g
						column = 6;
						row = 2;
						break;

					case 'h':
						// h
						column = 7;
						row = 2;
						break;

					case 'i':
						// i
						column = 8;
						row = 2;
						break;

					case 'j':
						// j
						column = 9;
						row = 2;
						break;

					case 'k':
						// k
						column = 10;
						row = 2;
						break;

					case 'l':
						// l
						column = 11;
						row = 2;
						break;

					case 'm':
						// m
						column = 12;
						row = 2;
						break;

					case 'n':
						// n
						column = 13;
						row = 2;
						break;

					case 'o':
						// o
						column = 14;
						row = 2;
						break;

					case 'p':
						// p
						column = 15;
						row = 2;
						break;

					case 'q':
						// q
						column = 16;
						row = 2;
						break;

					case 'r':
						// r
						column = 17;
						row = 2;
						break;

					case 's':
						// s
						column = 18;
						row = 2;
						break;

					case 't':
						// t
						column = 19;
						row = 2;
						break;

					case 'u':
						// u
						column = 20;
						row = 2;
						break;

					case 'v':
						// v
						column = 21;
						row = 2;
						break;

					case 'w':
						// w
						column = 22;
						row = 2;
						break;

					case 'x':
						// x
						column = 23;
						row = 2;
						break;

					case 'y':
						// y
						column = 24;
						row = 2;
						break;

					case 'z':
						// z
						column = 25;
						row = 2;
						break;

					case 'А':
						// А
						column = 0;
						row = 3;
						break;

					case 'Б':
						// Б
						column = 1;
						row = 3;
						break;

					case 'В':
						// В
						column = 2;
						row = 3;
						break;

					case 'Г':
						// Г
						column = 3;
						row = 3;
						break;

					case 'Д':
						// Д
						column = 4;
						row = 3;
						break;

					case 'Е':
						// Е
						column = 5;
						row = 3;
						break;

					case 'Ё':
						// Ё
						column = 6;
						row = 3;
						break;

					case 'Ж':
						// Ж
						column = 7;
						row = 3;
						break;

					case 'З':
						// З
						column = 8;
						row = 3;
						break;

					case 'И':
						// И
						column = 9;
						row = 3;
						break;

					case 'Й':
						// Й
						column = 10;
						row = 3;
						break;

					case 'К':
						// К
						column = 11;
						row = 3;
						break;

					case 'Л':
						// Л
						column = 12;
						row = 3;
						break;

					case 'М':
						// М
						column = 13;
						row = 3;
						break;

					case 'Н':
						// Н
						column = 14;
						row = 3;
						break;

					case 'О':
						// О
						column = 15;
						row = 3;
						break;

					case 'П':
						// П
						column = 16;
						row = 3;
						break;

					case 'Р':
						// Р
						column = 17;
						row = 3;
						break;

					case 'С':
						// С
						column = 18;
						row = 3;
						break;

					case 'Т':
						// Т
						column = 19;
						row = 3;
						break;

					case 'У':
						// У
						column = 20;
						row = 3;
						break;

					case 'Ф':
						// Ф
						column = 21;
						row = 3;
						break;

					case 'Х':
						// Х
						column = 22;
						row = 3;
						break;

					case 'Ц':
						// Ц
						column = 23;
						row = 3;
						break;

					case 'Ч':
						// Ч
						column = 24;
						row = 3;
						break;

					case 'Ш':
						// Ш
						column = 25;
						row = 3;
						break;

					case 'Щ':
						// Щ
						column = 26;
						row = 3;
						break;

					case 'Ъ':
						// Ъ
						column = 27;
						row = 3;
						break;

					case 'Ы':
						// Ы
						column = 28;
						row = 3;
						break;

					case 'Ь':
						// Ь
						column = 29;
						row = 3;
						break;

					case 'Э':
						// Э
						column = 30;
						row = 3;
						break;

					case 'Ю':
						// Ю
						column = 31;
						row = 3;
						break;

					case 'Я':
						// Я
						column = 32;
						row = 3;
						break;

					case 'а':
						// а
						column = 0;
						row = 4;
						break;

					case 'б':
						// б
						column = 1;
						row = 4;
						break;

					case 'в':
						// в
						column = 2;
						row = 4;
						break;

					case 'г':
						// г
						column = 3;
						row = 4;
						break;

					case 'д':
						// д
						column = 4;
						row = 4;
						break;

					case 'е':
						// е
						column = 5;
						row = 4;
						break;

					case 'ё':
						// ё
						column = 6;
						row = 4;
						break;

					case 'ж':
						// ж
						column = 7;
						row = 4;
						break;

					case 'з':
						// з
						column = 8;
						row = 4;
						break;

					case 'и':
						// и
						column = 9;
						row = 4;
						break;

					case 'й':
						// й
						column = 10;
						row = 4;
						break;

					case 'к':
						// к
						column = 11;
						row = 4;
						break;

					case 'л':
						// л
						column = 12;
						row = 4;
						break;

					case 'м':
						// м
						column = 13;
						row = 4;
						break;

					case 'н':
						// н
						column = 14;
						row = 4;
						break;

					case 'о':
						// о
						column = 15;
						row = 4;
						break;

					case 'п':
						// п
						column = 16;
						row = 4;
						break;

					case 'р':
						// р
						column = 17;
						row = 4;
						break;

					case 'с':
						// с
						column = 18;
						row = 4;
						break;

					case 'т':
						// т
						column = 19;
						row = 4;
						break;

					case 'у':
						// у
						column = 20;
						row = 4;
						break;

					case 'ф':
						// ф
						column = 21;
						row = 4;
						break;

					case 'х':
						// х
						column = 22;
						row = 4;
						break;

					case 'ц':
						// ц
						column = 23;
						row = 4;
						break;

					case 'ч':
						// ч
						column = 24;
						row = 4;
						break;

					case 'ш':
						// ш
						column = 25;
						row = 4;
						break;

					case 'щ':
						// щ
						column = 26;
						row = 4;
						break;

					case 'ъ':
						// ъ
						column = 27;
						row = 4;
						break;

					case 'ы':
						// ы
						column = 28;
						row = 4;
						break;

					case 'ь':
						// ь
						column = 29;
						row = 4;
						break;

					case 'э':
						// э
						column = 30;
						row = 4;
						break;

					case 'ю':
						// ю
						column = 31;
						row = 4;
						break;

					case 'я':
						// я
						column = 32;
						row = 4;
						break;

					// An unmatched character keeps (0,0) and is drawn with that cell.
					default:
						column = 0;
						row = 0;
						break;
				}

			// Lines before skipLines are laid out but not drawn, so scrolling keeps wrapping
			// identical.
			if (offsetY < skipLines) 
			{
				offsetX++;
				continue;
			}

			// Source and destination are cell coordinates scaled by the 8x12 cell. 'B', at column
			// 1 row 1, is cut from (8, 12). The third character on offsetY 2 goes to (x + 16, y +
			// 24).
			int sx = column * charWidth;
			int sy = row * charHeight;

			int dx = x + offsetX * charWidth;
			int dy = y + offsetY * charHeight;

			// For slot 0 the cell is first filled with the palette colour and the glyph is drawn
			// over it. Other slots draw the glyph alone.
			if (fontIndex == 0) 
			{
				g.setColor(palette[this.colorIndex]);
				g.fillRect(dx, dy, charWidth, charHeight);
			}

			// Transform 0 copies the region unrotated, anchored at its top-left corner.
			g.drawRegion(images[fontIndex], sx, sy, charWidth, charHeight, 0,
							dx, dy, Graphics.TOP | Graphics.LEFT);

			// Every character that reaches layout advances one cell, whether drawn, hidden or
			// skipped. Codes and break characters do not.
			offsetX++;
		}
	}

	/**
	 * Height in pixels of one text line, which is the cell height set by load.
	 */
	public final int getLineHeight() { return charHeight; }
	
	/**
	 * Counts every character of str at one cell each, including codes and break characters. So
	 * "&3ab" measures 32 pixels, though only two cells are drawn.
	 */
	public final int getTextWidth(String str) { return charWidth * str.length(); }

	/**
	 * Returns how many lines text occupies, using the same code skipping and chars wrapping as
	 * drawText, with every '\n' or '\r' starting a new line. null gives -1 and an empty string
	 * gives 1. "ab\ncd" gives 2, and "abcdefg" with chars 3 gives 3. Counting stops at line index
	 * 1000, and that index is returned as is.
	 */
	public static int countLines(String text, int maxColumns, int maxLines, int chars, boolean lineBreaks) 
	{
		if (text == null)
			return -1;

		int offsetX = 0, offsetY = 0;

		for (int i = 0; i < text.length(); i++) 
		{
			if (text.charAt(i) == '&') 
			{
				// Unlike drawText, a trailing code ends the scan, but the lines counted so far are
				// still returned.
				if (i + 1 == text.length())
					break;

				if (text.charAt(i + 1) != '&') 
				{
					if (i + 2 == text.length())
						break;

					i++;
					continue;
				}

				i++;
			}

			// Breaks always count here, as they do in drawText when lineBreaks is true. "\r\n"
			// adds two lines.
			if (text.charAt(i) == '\n' || text.charAt(i) == '\r') 
			{
				offsetX = 0;
				offsetY++;
				continue;
			}

			if (chars != -1 && offsetX >= chars) 
			{
				offsetX = 0;
				offsetY++;
			}

			if (offsetY >= 1000)
				return offsetY;

			offsetX++;
		}

		// offsetY is the index of the last line, so one is added to turn it into a count.
		return offsetY + 1;
	}

	// Passes a checked exception on to the caller without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T 
	{
		// The cast to T is erased and unchecked, so the original exception object is thrown.
		// Callers pin T to RuntimeException, so the compiler asks for no throws clause. The
		// RuntimeException return type lets callers write throw rethrow(e).
		throw (T) thrown;
	}
}
