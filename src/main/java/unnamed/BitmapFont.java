/*
 * Draws text from a font sheet image laid out as a grid of fixed-size glyph cells, ordered as in
 * the character map given to the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
	public int charWidth;
	public int charHeight;
	public int columns;
	public int length;
	public char[] chars;

	public BitmapFont(int cWidth, int cHeight, int cols, int rows,
		String charMap)
	{
		charWidth = cWidth;
		charHeight = cHeight;
		columns = cols;
		
		length = charMap.length();
		
		chars = new char[length];
		
		for (int i = 0; i < length; ++i)
		{
			chars[i] = charMap.charAt(i);
		}
	}

	public final void drawText(Graphics g, Image img,
		int x, int y, String text)
	{
		int i;
		int j;
		int glyphColumn;
		int glyphRow;
		char chr;
		int glyph;
		
		// Each character takes slot i, so skipped spaces and unmapped characters still leave a
		// gap.
		for (i = 0; i < text.length(); ++i)
		{
			chr = text.charAt(i);
			
			if (chr == ' ')
			{
				continue;
			}
			
			glyph = -1;
			
			// The scan does not stop at a match, so a character listed twice uses its last
			// position.
			for (j = 0; j < length; ++j)
			{
				if (chr == chars[j])
				{
					glyph = j;
				}
			}
			
			if (glyph == -1)
			{
				continue;
			}
			
			// With 16 columns, index 33 sits at column 1, row 2.
			glyphColumn = glyph % columns;
			glyphRow = glyph / columns;
			
			// Clip to one glyph cell and shift the font sheet under it
			g.setClip(x + i * charWidth, y, charWidth, charHeight);
			
			g.drawImage(img,
				x + i * charWidth - glyphColumn * charWidth,
				y - glyphRow * charHeight, Graphics.TOP|Graphics.LEFT);
		}
	}
}
