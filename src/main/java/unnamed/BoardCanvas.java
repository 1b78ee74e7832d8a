/*
 * Renders the game on an MIDP canvas and turns key presses into calls on the game object. The
 * static state and step fields drive startup: the first paint shows the logo, and each later paint
 * does one loading step and requests another repaint until play begins. In play, selectRegion and
 * showMessageBox record a region and a renderMode and repaint just that area. paint checks the
 * actual clip against that region and otherwise redraws everything.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardCanvas extends Canvas
{
	private SameGame2 game;
	private int width;
	private int height;
	private int cellSize;
	private int cellHeight;
	private int offsetX;
	private int offsetY;
	private Image logo;
	private Image fontBright;
	private Image font;
	/**
	 * The first index is the color scheme and the second the tile value, with 0 being the black
	 * empty cell.
	 */
	private Image[][] tileImages = new Image[3][5];
	private BitmapFont textFont = new BitmapFont(6, 9, 16, 6, " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~\u007f");
	/**
	 * Holds the RGB for each tile value, refilled for each scheme before its images are built.
	 */
	private int[][] tileColors = new int[5][3];
	
	/**
	 * 0 redraws everything, 1 redraws only the selected cells, and 2 draws only the message box
	 * over the current screen.
	 */
	public int renderMode = 0;
	
	private int selX;
	private int selY;
	private int selW;
	private int selH;
	/**
	 * These hold the region last passed to repaint; paint compares the actual clip with it.
	 */
	private int clipX;
	private int clipY;
	private int clipW;
	private int clipH;
	
	/**
	 * Holds one length per message line, so at most ten lines fit.
	 */
	private static int[] lineLengths = new int[10];
	private static int state = 0;
	private static int step = 0;
	
	public BoardCanvas(SameGame2 gameRef)
	{
		game = gameRef;
		
		width = getWidth();
		height = getHeight();
		
		// Cells are square and sized to fit 14 columns and 11 rows, with 11 pixels kept for the
		// score bar. On a 176x208 screen, 176 / 14 = 12 and 197 / 11 = 17, so cells are 12 pixels,
		// offsetX is 4 and offsetY is 4 + (208 - 132) / 2 = 42.
		cellSize = width / 14;
		cellHeight = (height - 11) / 11;
		
		if (cellHeight < cellSize)
		{
			cellSize = cellHeight;
		}
		else
		{
			cellHeight = cellSize;
		}
		
		offsetX = (width - (cellSize * 14)) / 2;
		offsetY = 4 + (height - (cellHeight * 11)) / 2;
		
		try
		{
			fontBright = Image.createImage("/font6x9b.png");
			font = Image.createImage("/font6x9.png");
			
			if (width >= 128)
			{
				logo = Image.createImage("/sdwdevelopments.png");
			}
			else
			{
				logo = Image.createImage("/sdwdevelopments_small.png");
			}
		}
		catch (IOException e)
		{
			System.out.println("Gfx init error");
			return;
		}
		
		state = 0;
		step = 0;
	}
		
	/**
	 * Writes the scheme's colors into the shared tileColors and builds its images at once, so
	 * schemes must be built one after another.
	 */
	private void initTileColors(int colorIndex)
	{
		switch (colorIndex)
		{
			case 0:
				tileColors[0][0] = 0x00;
				tileColors[0][1] = 0x00;
				tileColors[0][2] = 0x00;
				tileColors[1][0] = 0xc0;
				tileColors[1][1] = 0x30;
				tileColors[1][2] = 0x30;
				tileColors[2][0] = 0x10;
				tileColors[2][1] = 0x80;
				tileColors[2][2] = 0x10;
				tileColors[3][0] = 0x30;
				tileColors[3][1] = 0x30;
				tileColors[3][2] = 0xc0;
				tileColors[4][0] = 0xa8;
				tileColors[4][1] = 0xa8;
				tileColors[4][2] = 0x20;
				buildTileImages(0);
				break;
			case 1:
				tileColors[0][0] = 0x00;
				tileColors[0][1] = 0x00;
				tileColors[0][2] = 0x00;
				tileColors[1][0] = 0x90;
				tileColors[1][1] = 0x80;
				tileColors[1][2] = 0x30;
				tileColors[2][0] = 0x30;
				tileColors[2][1] = 0xa0;
				tileColors[2][2] = 0xb0;
				tileColors[3][0] = 0xc0;
				tileColors[3][1] = 0x30;
				tileColors[3][2] = 0xa0;
				tileColors[4][0] = 0x50;
				tileColors[4][1] = 0x50;
				tileColors[4][2] = 0x70;
				buildTileImages(1);
				break;
			case 2:
				tileColors[0][0] = 0x00;
				tileColors[0][1] = 0x00;
				tileColors[0][2] = 0x00;			
				tileColors[1][0] = 0x80;
				tileColors[1][1] = 0x63;
				tileColors[1][2] = 0x40;
				tileColors[2][0] = 0x93;
				tileColors[2][1] = 0x34;
				tileColors[2][2] = 0x18;
				tileColors[3][0] = 0x58;
				tileColors[3][1] = 0x40;
				tileColors[3][2] = 0x80;
				tileColors[4][0] = 0x40;
				tileColors[4][1] = 0x80;
				tileColors[4][2] = 0x72;
				buildTileImages(2);
				break;
		}
	}
	
	private void buildTileImages(int colorIndex)
	{
		int layerColor;
		int r;
		int g;
		int b;
		int size;
		int tile;
		int pos;
		Graphics g2;
		int deltaR;
		int deltaG;
		int deltaB;
		int startColor;
		int endColor;
		int initR;
		int initG;
		int initB;
		int br;
		int bg;
		int bb;
		
		for (tile = 0; tile < 5; ++tile)
		{
			tileImages[colorIndex][tile] = Image.createImage(cellSize, cellHeight);
			
			g2 = tileImages[colorIndex][tile].getGraphics();
			
			// Every image starts black, and tile 0 stays that way as the empty cell.
			g2.setColor(0x000000);
			g2.fillRect(0, 0, cellSize, cellHeight);
			
			if (tile <= 0)
			{
				continue;
			}
			
			pos = 0;
			size = cellSize - 1;
			
			initR = tileColors[tile][0];
			initG = tileColors[tile][1];
			initB = tileColors[tile][2];
			
			// cellSize must be at least 3, or cellSize / 3 is zero and the division throws. With
			// cellSize 12, red 0xc0 gives a step of 192 / 4 = 48, so the layers use 192, 240 and
			// then 255, because the sum is capped.
			deltaR = initR / (cellSize / 3);
			deltaG = initG / (cellSize / 3);
			deltaB = initB / (cellSize / 3);
			
			startColor = (initR << 16) | (initG << 8) | initB;
			
			br = initR + deltaR;
			
			if (br > 255)
			{
				br = 255;
			}
			
			bg = initG + deltaG;
			
			if (bg > 255)
			{
				bg = 255;
			}
			
			bb = initB + deltaB;
			
			if (bb > 255)
			{
				bb = 255;
			}
			
			// endColor is one step brighter than the base and is used only by the small-cell
			// shapes.
			endColor = (br << 16) | (bg << 8) | bb;
			
			r = tileColors[tile][0];
			g = tileColors[tile][1];
			b = tileColors[tile][2];
			
			switch (cellSize)
			{
				// Draws a base-colored square with a brighter square one pixel smaller on top,
				// which leaves the right and bottom edges darker.
				case 3:
				case 4:
					g2.setColor(startColor);
					g2.fillRect(0, 0, size, size);
					
					g2.setColor(endColor);
					g2.fillRect(0, 0, size - 1, size - 1);
					
					break;
				// Draws a 4x4 shape with its corners cut, a brighter 2x2 center and a white
				// highlight pixel.
				case 5:
					g2.setColor(startColor);
					g2.fillRect(1, 0, 2, 4);
					g2.fillRect(0, 1, 4, 2);
					
					g2.setColor(endColor);
					g2.fillRect(1, 1, 2, 2);
					
					g2.setColor(0xffffff);
					g2.fillRect(1, 1, 1, 1);
					
					break;
				default:
					// Shrinking, brightening circles give a shaded ball
					while (size > 0)
					{
						// With cellSize 12, size runs 11, 8, 5, 2, giving four layers at offsets
						// 0 to 3.
						layerColor = (r << 16) | (g << 8) | b;
						
						g2.setColor(layerColor);
						RandomCircleBrush.drawBrush(g2, pos, pos, size);
						
						++pos;
						size -= 3;
						
						r += deltaR;
						
						if (r > 255)
						{
							r = 255;
						}
						
						g += deltaG;
						
						if (g > 255)
						{
							g = 255;
						}
						
						b += deltaB;
						
						if (b > 255)
						{
							b = 255;
						}
					}
					
					if (tile != 0)
					{
						// Steps back to the last layer's offset and draws a white highlight there,
						// at least 1 in size; cellSize 12 gives 12 / 5 = 2.
						--pos;
						
						size = cellSize / 5;
						
						if (size < 1)
						{
							size = 1;
						}
						
						g2.setColor(0xffffff);
						RandomCircleBrush.drawBrush(g2, pos, pos, size);
					}
					
					break;
			}
		}
	}

	public final void keyRepeated(int keyCode)
	{
		keyPressed(keyCode);
	}

	public final void keyPressed(int keyCode)
	{
		int action;
		
		// Game actions are tried first. In game state 1, up, down and fire move the cursor and
		// select; otherwise they drive the menu. Left and right always go to the cursor.
		action = getGameAction(keyCode);
		
		switch (action)
		{
			case UP:
				if (game.gameState == 1)
				{
					game.cursorUp();
				}
				else
				{
					game.menuUp();
				}
				
				break;
			case DOWN:
				if (game.gameState == 1)
				{
					game.cursorDown();
				}
				else
				{
					game.menuDown();
				}
				
				break;
			case LEFT:
				game.cursorLeft();
				break;
			case RIGHT:
				game.cursorRight();
				break;
			case FIRE:
				if (game.gameState == 1)
				{
					game.select();
				}
				else
				{
					game.menuSelect();
				}
				
				break;
			default:
				// Keys with no game action fall back to the keypad: 2, 8, 4, 6 and 5 act as up,
				// down, left, right and fire, and # starts a new game.
				switch (keyCode)
				{
					case KEY_POUND:
						game.newGame();
						break;
					case KEY_NUM2:
						if (game.gameState == 1)
						{
							game.cursorUp();
						}
						else
						{
							game.menuUp();
						}
						
						break;
					case KEY_NUM8:
						if (game.gameState == 1)
						{
							game.cursorDown();
						}
						else
						{
							game.menuDown();
						}
						
						break;
					case KEY_NUM4:
						game.cursorLeft();
						break;
					case KEY_NUM6:
						game.cursorRight();
						break;
					case KEY_NUM5:
						if (game.gameState == 1)
						{
							game.select();
						}
						else
						{
							game.menuSelect();
						}
						
						break;
				}
				
				break;
		}
	}
	
	public final void showMessageBox()
	{
		int lineNumber;
		int length;
		int textWidth;
		int textHeight;
		int posX;
		int posY;
		
		// Uses the same box geometry as drawMessageBox and repaints only that box. With mode 2,
		// paint draws no board, only the box while the game state is 2.
		renderMode = 2;
		
		length = 0;
		
		for (lineNumber = 0; lineNumber < SameGame2.lineCount; ++lineNumber)
		{
			if ((textWidth = SameGame2.lines[lineNumber].length()) > length)
			{
				length = textWidth;
			}
		}
		
		// Each side gets 4 pixels of padding. A longest line of 10 characters over 2 lines gives a
		// box of 10 * 6 + 8 = 68 by 2 * 9 + 8 = 26 pixels.
		textWidth = length * textFont.charWidth + 8;
		textHeight = SameGame2.lineCount * textFont.charHeight + 8;
		
		posX = 4 + (width - textWidth) / 2;
		posY = 4 + (height - textHeight) / 2;
		
		// The white outline is drawn 4 pixels up and left of posX and posY, so the clip starts
		// there.
		clipX = posX - 4;
		clipY = posY - 4;
		// The +2 takes in the black outline, which starts one pixel in and which drawRect draws
		// one pixel wider and taller than its size.
		clipW = textWidth + 2;
		clipH = textHeight + 2;
		
		repaint(clipX, clipY, clipW, clipH);
	}
	
	private void drawMessageBox(Graphics g)
	{
		int lineNumber;
		int length;
		int textWidth;
		int textHeight;
		int posX;
		int posY;
		int lineX;
		
		length = 0;
		
		for (lineNumber = 0; lineNumber < SameGame2.lineCount; ++lineNumber)
		{
			lineLengths[lineNumber] = SameGame2.lines[lineNumber].length();
			
			if (lineLengths[lineNumber] > length)
			{
				length = lineLengths[lineNumber];
			}
		}
		
		textWidth = length * textFont.charWidth + 8;
		textHeight = SameGame2.lineCount * textFont.charHeight + 8;
		
		posX = 4 + (width - textWidth) / 2;
		posY = 4 + (height - textHeight) / 2;
		
		g.setColor(SameGame2.messageBg);
		// The fill and black outline start 3 pixels out and the white outline 4, so white shows on
		// the top and left edges and black on the bottom and right.
		g.fillRect(posX - 3, posY - 3, textWidth, textHeight);
		
		g.setColor(0x000000);
		g.drawRect(posX - 3, posY - 3, textWidth, textHeight);
		
		g.setColor(0xffffff);
		g.drawRect(posX - 4, posY - 4, textWidth, textHeight);
		
		for (lineNumber = 0; lineNumber < SameGame2.lineCount; ++lineNumber)
		{
			// Centers each line in the box; with textWidth 68 and a 6-character line, it starts 13
			// pixels right of posX.
			lineX = posX + (textWidth - 6 - lineLengths[lineNumber] * textFont.charWidth) / 2;
			
			textFont.drawText(g, font, lineX, posY + lineNumber * textFont.charHeight,
				SameGame2.lines[lineNumber]);
		}
	}
	
	/**
	 * Draws the four sides on the cell's border pixels, each shortened by one pixel at both ends
	 * so the corners stay open.
	 */
	private void drawCursor(Graphics g)
	{
		g.setColor(0xffffff);
		
		g.drawLine(offsetX + 1 + game.cursorX * cellSize,
			1 + offsetY + (game.cursorY * cellHeight),
			offsetX + ((game.cursorX + 1) * cellSize) - 1,
			1 + offsetY + (game.cursorY * cellHeight));
		
		g.drawLine(offsetX + (game.cursorX + 1) * cellSize,
			1 + offsetY + (game.cursorY * cellHeight) + 1,
			offsetX + (game.cursorX + 1) * cellSize,
			1 + offsetY + ((game.cursorY + 1) * cellHeight) - 1);
		
		g.drawLine(offsetX + 1 + game.cursorX * cellSize,
			1 + offsetY + ((game.cursorY + 1) * cellHeight),
			offsetX + ((game.cursorX + 1) * cellSize) - 1,
			1 + offsetY + ((game.cursorY + 1) * cellHeight));
		
		g.drawLine(offsetX + (game.cursorX * cellSize),
			1 + offsetY + (game.cursorY * cellHeight) + 1,
			offsetX + (game.cursorX * cellSize),
			1 + offsetY + ((game.cursorY + 1) * cellHeight) - 1);
	}
	
	/**
	 * Records a block of cells for a partial redraw. Here width and height are cell counts and
	 * shadow the screen fields. The clip is one pixel wider and taller, so the cursor's right and
	 * bottom lines are included.
	 */
	public final void selectRegion(int x, int y, int width, int height)
	{
		renderMode = 1;
		
		selX = x;
		selY = y;
		selW = width;
		selH = height;
		
		clipX = offsetX + x * cellSize;
		clipY = offsetY + 1 + y * cellHeight;
		clipW = width * cellSize + 1;
		clipH = height * cellHeight + 1;
		
		repaint(clipX, clipY, clipW, clipH);
	}

	public final void paint(Graphics g)
	{
		int x;
		int y;
		int totalWidth;
		
		switch (state)
		{
			// Shows the logo, centered for a 128x37 image or a 96x28 one on narrow screens, then
			// requests another paint to begin loading.
			case 0:
				g.setColor(0xffffff);
				g.fillRect(0, 0, width, height);
				
				if (width >= 128)
				{
					g.drawImage(logo, (width - 128) / 2,
						(height - 37) / 2, Graphics.TOP|Graphics.LEFT);
				}
				else
				{
					g.drawImage(logo, (width - 96) / 2,
						(height - 28) / 2, Graphics.TOP|Graphics.LEFT);
				}
				
				repaint(0, 0, width, height);
				
				renderMode = 0;
				state = 1;
				return;
			case 1:
				// Each paint does one step and requests the next: a pause of up to 500 ms, one
				// color scheme per step, then the switch to play at step 4.
				switch (step)
				{
					case 0:
						try
						{
							synchronized (this)
							{
								this.wait(500);
							}
						}
						catch (Exception e)
						{
						}
						
						++step;
						break;
					case 1:
						initTileColors(0);
						++step;
						break;
					case 2:
						initTileColors(1);
						++step;
						break;
					case 3:
						initTileColors(2);
						++step;
						break;
					case 4:
						state = 2;
						break;
					default:
						break;
				}
				
				g.setColor(0xffffff);
				g.fillRect(0, 0, width, height);
				
				if (width >= 128)
				{
					g.drawImage(logo, (width - 128) / 2,
						(height - 37) / 2, Graphics.TOP|Graphics.LEFT);
				}
				else
				{
					g.drawImage(logo, (width - 96) / 2,
						(height - 28) / 2, Graphics.TOP|Graphics.LEFT);
				}
				
				g.setColor(0xc0c0c0);
				g.fillRect(4, height - 8, width - 8, 4);
				
				g.setColor(0x000000);
				g.fillRect(4, height - 8, step * (width - 8) / 4, 4);
				
				repaint(0, 0, width, height);
				
				renderMode = 0;
				return;
			case 2:				
				// If the clip differs from the region recorded by selectRegion or showMessageBox,
				// the whole screen is redrawn instead.
				if (renderMode != 0 &&
					(g.getClipX() != clipX || g.getClipY() != clipY ||
					g.getClipWidth() != clipW ||
					g.getClipHeight() != clipH))
				{
					renderMode = 0;
				}
				
				switch (renderMode)
				{
					case 0:
						totalWidth = cellSize * 14 - 2;
						
						g.setColor(0x000000);
						g.fillRect(0, 0, width, height);
						
						g.setColor(0xffffff);
						g.fillRect(offsetX, offsetY - 9, totalWidth + 2, 9);
						
						String scoreStr = "" + game.score;
						
						while (scoreStr.length() < 5)
						{
							scoreStr = " " + scoreStr;
						}
						
						String statusStr = scoreStr;
						
						if (totalWidth >= 11 * textFont.charWidth)
						{
							statusStr = "Score:" + scoreStr;
						}
						
						if (totalWidth >= 27 * textFont.charWidth)
						{
							String hiStr = "" + game.hiscore;
							
							while (hiStr.length() < 5)
							{
								hiStr = " " + hiStr;
							}
							
							statusStr = statusStr + "   Hiscore:" + hiStr;
						}
						
						textFont.drawText(g, fontBright, offsetX + 1,
							offsetY - 8, statusStr);
						
						// drawText leaves the clip narrowed to its last glyph, so it is widened
						// again before the tiles are drawn.
						g.setClip(0, 0, width, height);
						
						// The grid is fixed at 14 by 11 cells, matching the constructor's layout,
						// and each tile value picks its image.
						for (y = 0; y < 11; ++y)
						{
							for (x = 0; x < 14; ++x)
							{
								g.drawImage(
									tileImages[
										game.colorIndex
									][
										game.board.tiles[x][y]
									],
									offsetX + 1 + x * cellSize,
									offsetY + 2 + y * cellHeight,
									Graphics.TOP|Graphics.LEFT);
							}
						}
						
						if (game.gameState == 1)
						{
							drawCursor(g);
						}
						
						break;
					case 1:
						// Clears only the clipped region, then redraws the selected cells and the
						// cursor.
						g.setColor(0x000000);
						g.fillRect(g.getClipX(), g.getClipY(),
							g.getClipWidth(), g.getClipHeight());
						
						for (y = selY; y < selY + selH; ++y)
						{
							for (x = selX; x < selX + selW; ++x)
							{
								g.drawImage(
									tileImages[
										game.colorIndex
									][
										game.board.tiles[x][y]
									],
									offsetX + 1 + x * cellSize,
									offsetY + 2 + y * cellHeight,
									Graphics.TOP|Graphics.LEFT);
							}
						}
						
						if (game.gameState == 1)
						{
							drawCursor(g);
						}
						
						break;
				}
				
				// The message box is drawn over the result in every mode while the game state is
				// 2.
				if (game.gameState == 2)
				{
					drawMessageBox(g);
				}
				
				// Resetting to 0 makes a later paint redraw everything unless selectRegion or
				// showMessageBox sets the mode again.
				renderMode = 0;
				break;
		}
	}
}
