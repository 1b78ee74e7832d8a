package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * gameState 1 is play and 2 the message box with its two-item menu as the last two lines.
 */
public final class SameGame2 extends MIDlet
{
	public static int lineCount;
	public static String[] lines = new String[10];
	public static int messageBg = 0x305080;
	
	public int gameState;
	public int colorIndex;
	public Board board;
	public int score;
	public int hiscore;
	public int cursorX;
	public int cursorY;
	
	private static String[] menuItems = {"New game", "Colors"};
	
	private BoardCanvas canvas;
	private int menuItem;
	
	public final void startApp()
	{
		if (canvas == null)
		{
			board = new Board(14, 11, 4, 14 * 11);
			board.fillRandom();
			
			canvas = new BoardCanvas(this);
			
			showMenu(0);
		}
		
		Display.getDisplay(this).setCurrent(canvas);
	}
	
	public final void pauseApp()
	{
	}
	
	public final void destroyApp(boolean unconditional)
	{
	}
	
	/**
	 * Each move repaints only the old and the new cell. At an edge nothing moves.
	 */
	public final void cursorUp()
	{
		if (cursorY > 0)
		{
			--cursorY;
			canvas.selectRegion(cursorX, cursorY, 1, 2);
		}
	}
	
	public final void cursorDown()
	{
		if (cursorY < board.rows - 1)
		{
			++cursorY;
			canvas.selectRegion(cursorX, cursorY - 1, 1, 2);
		}
	}
	
	public final void cursorLeft()
	{
		if (cursorX > 0)
		{
			--cursorX;
			canvas.selectRegion(cursorX, cursorY, 2, 1);
		}
	}
	
	public final void cursorRight()
	{
		if (cursorX < board.columns - 1)
		{
			++cursorX;
			canvas.selectRegion(cursorX - 1, cursorY, 2, 1);
		}
	}
	
	/**
	 * A group of n > 1 tiles scores (n - 2) * (n - 2). The game ends when no such group is left.
	 */
	public final void select()
	{
		int n;
		
		n = board.removeAt(cursorX, cursorY);
		
		if (n <= 1)
		{
			return;
		}
		
		score += (n - 2) * (n - 2);
		
		if (board.computeScore() == 0)
		{
			if (score > hiscore)
			{
				hiscore = score;
			}
			
			lines[0] = "Game over";
			lines[1] = "Tiles left: " + board.countTiles();
			
			showMenu(2);
		}
		
		canvas.repaint();
	}
	
	public final void newGame()
	{
		board.fillRandom();
		
		score = 0;
		gameState = 1;
		
		canvas.repaint();
	}
	
	/**
	 * Puts the menu after the first lines of the box, with New game selected.
	 */
	private void showMenu(int first)
	{
		lineCount = first + menuItems.length;
		menuItem = 0;
		gameState = 2;
		
		markMenu();
	}
	
	/**
	 * The unmarked item is indented as far as the mark, so the box keeps its size when the mark
	 * moves and showMessageBox can redraw just the box.
	 */
	private void markMenu()
	{
		int i;
		
		for (i = 0; i < menuItems.length; ++i)
		{
			lines[lineCount - menuItems.length + i] = (i == menuItem ? "> " : "  ") + menuItems[i];
		}
	}
	
	public final void menuUp()
	{
		if (menuItem > 0)
		{
			--menuItem;
			markMenu();
			canvas.showMessageBox();
		}
	}
	
	public final void menuDown()
	{
		if (menuItem < menuItems.length - 1)
		{
			++menuItem;
			markMenu();
			canvas.showMessageBox();
		}
	}
	
	/**
	 * New game starts a game. Colors steps to the next of the three schemes and keeps the menu up.
	 */
	public final void menuSelect()
	{
		if (menuItem == 0)
		{
			newGame();
			return;
		}
		
		colorIndex = (colorIndex + 1) % 3;
		
		canvas.repaint();
	}
}
