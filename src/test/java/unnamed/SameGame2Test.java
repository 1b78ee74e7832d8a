/*
 * Drives the MIDlet end to end in a headless MicroEmulator: startMIDlet launches it and waits for
 * its BoardCanvas, then the tests press keys through the canvas's keyPressed on the event thread
 * and read the game's public fields and static message lines. The tests share one game, so each
 * starts from the state the one before left; test5 needs the play that test3 started and test7 the
 * zero score that test6 dealt. Boards are planted straight into game.board.tiles to make moves
 * predictable.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's windowless phone, once for all tests, so they run in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SameGame2Test
{
	private static SameGame2 game;
	private static Displayable current;
	
	@BeforeClass
	public static void startMIDlet() throws Exception
	{
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.SameGame2"});
		
		// Polls up to 100 times, 100 ms apart, about ten seconds, until the current screen is the
		// BoardCanvas; the MIDlet may still be null early on. If it never appears, test1 fails on
		// its first check.
		for (int i = 0; i < 100 && !(current instanceof BoardCanvas); ++i)
		{
			Thread.sleep(100);
			game = (SameGame2) MIDletBridge.getCurrentMIDlet();
			current = game == null ? null : Display.getDisplay(game).getCurrent();
		}
	}
	
	/**
	 * Runs the work on the phone's event thread, where its keys and paints run, and waits for it.
	 */
	private static void onEventThread(final Runnable work) throws InterruptedException
	{
		final CountDownLatch done = new CountDownLatch(1);
		// A one-element array lets the anonymous Runnable hand a RuntimeException back to the test
		// thread, where it is rethrown after the wait.
		final RuntimeException[] thrown = new RuntimeException[1];
		
		Display.getDisplay(game).callSerially(new Runnable()
		{
			public void run()
			{
				try
				{
					work.run();
				}
				catch (RuntimeException e)
				{
					thrown[0] = e;
				}
				
				// Counted down after the catch, so a thrown RuntimeException still releases the
				// wait.
				done.countDown();
			}
		});
		
		assertTrue(done.await(10, TimeUnit.SECONDS));
		
		if (thrown[0] != null)
		{
			throw thrown[0];
		}
	}
	
	private static void pressKey(final int keyCode) throws InterruptedException
	{
		onEventThread(new Runnable()
		{
			public void run()
			{
				((BoardCanvas) current).keyPressed(keyCode);
			}
		});
	}
	
	private static void press(int gameAction) throws InterruptedException
	{
		// getKeyCode turns the game action into the emulated phone's key code, so the test need
		// not know the device's key layout.
		pressKey(((BoardCanvas) current).getKeyCode(gameAction));
	}
	
	/**
	 * A 14 x 11 board, empty but for the given bottom rows of digits, the last one at row 10.
	 */
	private static int[][] tiles(String[] bottomRows)
	{
		int[][] tiles = new int[14][11];
		
		for (int y = 0; y < bottomRows.length; ++y)
		{
			for (int x = 0; x < 14; ++x)
			{
				// Rows are placed from the bottom: with three rows, row 0 of the input lands on
				// row 8 and the last on row 10.
				tiles[x][11 - bottomRows.length + y] = bottomRows[y].charAt(x) - '0';
			}
		}
		
		return tiles;
	}
	
	private static void setTiles(String[] bottomRows)
	{
		// Swaps in the whole array; cursor, score and state stay as they were.
		game.board.tiles = tiles(bottomRows);
	}
	
	private static void assertFullBoard()
	{
		for (int x = 0; x < 14; ++x)
		{
			for (int y = 0; y < 11; ++y)
			{
				// Every cell must hold one of the four colours the game's Board is built with; 0
				// would be an empty cell.
				assertTrue(game.board.tiles[x][y] >= 1 && game.board.tiles[x][y] <= 4);
			}
		}
	}
	
	private static void assertMenu(String[] lines)
	{
		assertEquals(2, game.gameState);
		assertEquals(lines.length, SameGame2.lineCount);
		
		for (int i = 0; i < lines.length; ++i)
		{
			assertEquals(lines[i], SameGame2.lines[i]);
		}
	}
	
	@Test
	public void test1StartShowsTheMenuOverAFullBoardOnTheCanvas()
	{
		assertTrue(current instanceof BoardCanvas);
		assertFullBoard();
		// startApp shows the menu with no lines before it, so the box is just the two items.
		assertMenu(new String[] {"> New game", "  Colors"});
	}
	
	@Test
	public void test2PaintDrawsShadedTilesAfterTheLoadingSteps() throws Exception
	{
		final Image image = Image.createImage(current.getWidth(), current.getHeight());
		int[] tile = new int[1];
		int[] empty = new int[1];
		
		// On 176 x 176 the cells are 12 pixels, from (5, 28): tile (0, 10) and (1, 10) centre here.
		assertEquals(176, current.getWidth());
		// Empties the cell beside the one checked as a tile, so both outcomes are seen.
		game.board.tiles[1][10] = 0;
		
		onEventThread(new Runnable()
		{
			public void run()
			{
				// Paints seven times, as the test name has it, to get past the loading steps
				// before tiles show.
				for (int i = 0; i < 7; ++i)
				{
					((BoardCanvas) current).paint(image.getGraphics());
				}
			}
		});
		
		// Centre of cell (0, 10): x = 5 + 0 * 12 + 6 = 11, y = 28 + 10 * 12 + 6 = 154; cell (1,
		// 10) is 12 pixels to the right, at x 23.
		image.getRGB(tile, 0, 1, 11, 154, 1, 1);
		image.getRGB(empty, 0, 1, 23, 154, 1, 1);
		
		// The mask drops the alpha byte, so only the colour is compared: some colour for a tile,
		// black for the empty cell.
		assertNotEquals(0, tile[0] & 0xffffff);
		assertEquals(0, empty[0] & 0xffffff);
	}
	
	@Test
	public void test3MenuStepsColorsAndStartsAGame() throws Exception
	{
		press(Canvas.DOWN);
		assertMenu(new String[] {"  New game", "> Colors"});
		
		// Fire on Colors steps colorIndex modulo 3, to 1, 2, then back to 0, and leaves the menu
		// up with Colors still marked.
		press(Canvas.FIRE);
		assertEquals(1, game.colorIndex);
		press(Canvas.FIRE);
		assertEquals(2, game.colorIndex);
		press(Canvas.FIRE);
		assertEquals(0, game.colorIndex);
		assertMenu(new String[] {"  New game", "> Colors"});
		
		// Back to New game; fire starts play, which the later tests need.
		press(Canvas.UP);
		press(Canvas.FIRE);
		assertEquals(1, game.gameState);
	}
	
	@Test
	public void test4CursorMovesAndStopsAtTheEdges() throws Exception
	{
		// Fifteen presses exceed both the 14 columns and the 11 rows, so the cursor ends at (0, 0)
		// from wherever it was; arrows and number keys alternate to show both move it.
		for (int i = 0; i < 15; ++i)
		{
			press(Canvas.LEFT);
			pressKey(Canvas.KEY_NUM2);
		}
		
		assertEquals(0, game.cursorX);
		assertEquals(0, game.cursorY);
		
		press(Canvas.RIGHT);
		pressKey(Canvas.KEY_NUM8);
		assertEquals(1, game.cursorX);
		assertEquals(1, game.cursorY);
		
		for (int i = 0; i < 15; ++i)
		{
			pressKey(Canvas.KEY_NUM6);
			press(Canvas.DOWN);
		}
		
		assertEquals(13, game.cursorX);
		assertEquals(10, game.cursorY);
	}
	
	@Test
	public void test5FireRemovesAGroupLetsTilesFallAndScores() throws Exception
	{
		int score;
		
		setTiles(new String[] {"01000000000000", "34000000000000", "33121212121211"});
		score = game.score;
		game.cursorX = 2;
		game.cursorY = 10;
		// The 1 at (2, 10) touches a 3, a 2 and an empty cell, so it is alone: nothing is removed
		// and the score stands.
		press(Canvas.FIRE);
		assertArrayEquals(tiles(new String[] {"01000000000000", "34000000000000", "33121212121211"}),
			game.board.tiles);
		assertEquals(score, game.score);
		
		// The three 3s go, the 1 and 4 above fall, and the emptied column 0 closes.
		game.cursorX = 0;
		// NUM5 fires on (0, 10): the group is (0, 9), (0, 10) and (1, 10), three tiles scoring (3
		// - 2) * (3 - 2) = 1; the pair of 1s left at the end keeps the game going.
		pressKey(Canvas.KEY_NUM5);
		assertArrayEquals(tiles(new String[] {"10000000000000", "41212121212110"}), game.board.tiles);
		assertEquals(score + 1, game.score);
		assertEquals(1, game.gameState);
	}
	
	@Test
	public void test6PoundDealsAFullBoardWithScoreZero() throws Exception
	{
		// The hole shows the board was dealt again.
		game.board.tiles[3][3] = 0;
		pressKey(Canvas.KEY_POUND);
		assertFullBoard();
		assertEquals(0, game.score);
	}
	
	@Test
	public void test7GameOverShowsTilesLeftAndKeepsTheBestScore() throws Exception
	{
		setTiles(new String[] {"11120000000000"});
		game.cursorX = 0;
		game.cursorY = 10;
		// The three 1s score 1 and leave one lone 2, so no group remains and the game ends; 1
		// beats the best score of 0.
		press(Canvas.FIRE);
		assertMenu(new String[] {"Game over", "Tiles left: 1", "> New game", "  Colors"});
		assertEquals(1, game.score);
		assertEquals(1, game.hiscore);
		
		// Fire on the marked New game resets the score; the pair of 1s then scores (2 - 2) * (2 -
		// 2) = 0, empties the board and ends the game, and 0 does not beat the kept 1.
		press(Canvas.FIRE);
		assertEquals(1, game.gameState);
		setTiles(new String[] {"11000000000000"});
		press(Canvas.FIRE);
		assertMenu(new String[] {"Game over", "Tiles left: 0", "> New game", "  Colors"});
		assertEquals(0, game.score);
		assertEquals(1, game.hiscore);
	}
}
