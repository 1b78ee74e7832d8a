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

	/**
	 * Each character advances by charWidth, and spaces and unknown characters leave a gap. The
	 * clip is left on the last glyph. '0' is index 16, so it is drawn from sheet column 0, row 1.
	 */
	public final void drawText(Graphics g, javax.microedition.lcdui.Image img,
		int x, int y, String text)
	{
		int i;
		int j;
		int mx;
		int my;
		char chr;
		int cchar;
		
		for (i = 0; i < text.length(); ++i)
		{
			chr = text.charAt(i);
			
			if (chr == ' ')
			{
				continue;
			}
			
			cchar = -1;
			
			// There is no break, so a character listed twice uses its later index.
			for (j = 0; j < length; ++j)
			{
				if (chr == chars[j])
				{
					cchar = j;
				}
			}
			
			if (cchar == -1)
			{
				continue;
			}
			
			mx = cchar % columns;
			my = cchar / columns;
			
			// Clip to one glyph cell and shift the font sheet under it
			g.setClip(x + i * charWidth, y, charWidth, charHeight);
			
			g.drawImage(img,
				x + i * charWidth - mx * charWidth,
				y - my * charHeight, Graphics.TOP|Graphics.LEFT);
		}
	}
}
