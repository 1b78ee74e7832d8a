package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class RandomCircleBrush
{
	private static Random random = new Random();

	/**
	 * Never negative: the sign bit is shifted out.
	 */
	public static final int nextRandom()
	{
		return random.nextInt() >>> 1;
	}

	/**
	 * Fills a circle of diameter size, its bounding square at (x, y), in the current color.
	 */
	public static final void drawBrush(Graphics g, int x, int y, int size)
	{
		g.fillArc(x, y, size, size, 0, 360);
	}
}
