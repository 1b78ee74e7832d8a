/*
 * Holds a grid of colored tiles, indexed [column][row] with row 0 at the top and 0 meaning empty,
 * and applies the game's removal rules. removeAt flood-fills from a cell with countConnected; for
 * a group of two or more it marks the group by negation, zeroes it, lets columns fall and packs
 * empty columns to the left. computeScore uses the same flood fill. Both share the visited grid,
 * which is cleared before each pass.
 */
package unnamed;

public final class Board
{
	public int columns;
	public int rows;
	public int colorCount;
	public int[][] tiles;
	public boolean[][] visited;
	private int[] palette;
	
	public Board(int width, int height, int colors, int maxDepth)
	{
		palette = new int[6];
		
		colorCount = colors;
		
		columns = width;
		rows = height;
		
		tiles = new int[columns][rows];
		visited = new boolean[columns][rows];
		
		palette[0] = 0x000000;
		palette[1] = 0x808068;
		palette[2] = 0x80e480;
		palette[3] = 0xe88080;
		palette[4] = 0xe0e080;
		palette[5] = 0x00ffff;
	}

	private void clearVisited()
	{
		int x;
		int y;
		
		for (y = 0; y < rows; ++y)
		{
			for (x = 0; x < columns; ++x)
			{
				visited[x][y] = false;
			}
		}
	}

	public final void fillRandom()
	{
		int x;
		int y;
		
		for (y = 0; y < rows; ++y)
		{
			for (x = 0; x < columns; ++x)
			{
				tiles[x][y] = 1 + (RandomCircleBrush.nextRandom() % colorCount);
			}
		}
	}

	public final int countTiles()
	{
		int sum;
		int x;
		int y;
		
		sum = 0;
		
		for (y = 0; y < rows; ++y)
		{
			for (x = 0; x < columns; ++x)
			{
				if (tiles[x][y] != 0)
				{
					++sum;
				}
			}
		}
		
		return sum;
	}

	/**
	 * Shifts every tile above y down one row, overwriting the tile at y, and empties the top cell.
	 */
	private void dropTile(int x, int y)
	{
		int ty;
		
		ty = y;
		
		while (ty > 0)
		{
			tiles[x][ty] = tiles[x][ty - 1];
			
			--ty;
		}
		
		tiles[x][0] = 0;
	}

	/**
	 * Shifts every column right of x one place left and empties the last column.
	 */
	private void removeColumn(int x)
	{
		int y;
		int tx;
		
		for (y = 0; y < rows; ++y)
		{
			for (tx = x; tx < columns - 1; ++tx)
			{
				tiles[tx][y] = tiles[tx + 1][y];
			}
			
			tiles[columns - 1][y] = 0;
		}
	}

	private boolean isColumnEmptyUpTo(int x, int maxY)
	{
		int sum;
		int y;
		
		sum = 0;
		
		for (y = maxY; y >= 0; --y)
		{
			sum += tiles[x][y];
		}
		
		if (sum == 0)
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Checks only the bottom row. This is enough once gravity has packed a column, because any
	 * column with a tile then has one at the bottom.
	 */
	private boolean isColumnsEmptyRight(int x)
	{
		int sum;
		int tx;
		
		sum = 0;
		
		if (x >= columns - 1)
		{
			return true;
		}
		
		for (tx = x + 1; tx < columns; ++tx)
		{
			sum += tiles[tx][rows - 1];
		}
		
		if (sum == 0)
		{
			return true;
		}
		
		return false;
	}

	private void applyGravity()
	{
		int x;
		int y;
		
		for (x = 0; x < columns; ++x)
		{
			for (y = rows - 1; y > 0; --y)
			{
				// Loops at the same y because the tile dropped into place may itself be 0; the
				// break ends it once nothing remains above.
				while (tiles[x][y] == 0)
				{
					if (isColumnEmptyUpTo(x, y - 1))
					{
						break;
					}
					
					dropTile(x, y);
				}
			}
		}
		
		// Runs after the fall pass, so an empty bottom cell means an empty column.
		for (x = 0; x < columns - 1; ++x)
		{
			while (tiles[x][rows - 1] == 0)
			{
				if (isColumnsEmptyRight(x))
				{
					break;
				}
				
				removeColumn(x);
			}
		}
	}

	/**
	 * Only matching tiles are marked visited, so a neighbor of another color can still start or
	 * join its own group later.
	 */
	private int countConnected(int x, int y, int color)
	{
		if (x < 0 || x >= columns || y < 0 || y >= rows ||
			visited[x][y])
		{
			return 0;
		}
		else if (tiles[x][y] == color)
		{
			visited[x][y] = true;
			
			return 1
				+ countConnected(x + 1, y, color)
				+ countConnected(x - 1, y, color)
				+ countConnected(x, y + 1, color)
				+ countConnected(x, y - 1, color);
		}
		
		return 0;
	}

	// Sums the sizes of all groups with more than one tile
	public final int computeScore()
	{
		int sum;
		int x;
		int y;
		int groupSize;
		
		sum = 0;
		
		clearVisited();
		
		for (y = 0; y < rows; ++y)
		{
			for (x = 0; x < columns; ++x)
			{
				if (tiles[x][y] == 0 ||
					(groupSize = countConnected(x, y, tiles[x][y])) <= 1)
				{
					continue;
				}
				
				sum += groupSize;
			}
		}
		
		return sum;
	}

	// Marks the group by negating its tile values
	private void markGroup(int x, int y, int color)
	{
		if (x < 0 || x >= columns || y < 0 || y >= rows ||
			tiles[x][y] != color)
		{
			return;
		}
		
		// The negated value no longer equals color, which stops the recursion from revisiting a
		// cell; removeAt never passes color 0.
		tiles[x][y] = -color;
		
		markGroup(x + 1, y, color);
		markGroup(x - 1, y, color);
		markGroup(x, y + 1, color);
		markGroup(x, y - 1, color);
	}

	private void removeGroup(int x, int y, int color)
	{
		int dy;
		int dx;
		
		markGroup(x, y, color);
		
		for (dy = 0; dy < rows; ++dy)
		{
			for (dx = 0; dx < columns; ++dx)
			{
				if (tiles[dx][dy] < 0)
				{
					tiles[dx][dy] = 0;
				}
			}
		}
	}

	/**
	 * Returns the group size: 0 for an empty or out-of-range cell, 1 for a lone tile that stays in
	 * place, and 2 or more when the group was removed.
	 */
	public final int removeAt(int x, int y)
	{
		int groupSize;
		
		groupSize = 0;
		
		if (x < 0 || x >= columns || y < 0 || y >= rows ||
			tiles[x][y] == 0)
		{
			return groupSize;
		}
		
		clearVisited();
		
		if ((groupSize = countConnected(x, y, tiles[x][y])) > 1)
		{
			removeGroup(x, y, tiles[x][y]);
			
			applyGravity();
		}
		
		return groupSize;
	}
}
