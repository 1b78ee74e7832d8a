/*
 * Tests Board on hand-made boards: board() reads rows of digits into tiles[x][y], 0 being empty,
 * and assertTiles compares a board with one built from expected rows. The tests cover group
 * removal, falling tiles, closing columns, scoring, counting and the colours dealt.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoardTest
{
	/**
	 * Builds a board from rows of digits, row 0 first.
	 */
	private static Board board(String[] rows)
	{
		Board board = new Board(rows[0].length(), rows.length, 4, 64);
		
		for (int y = 0; y < rows.length; ++y)
		{
			for (int x = 0; x < rows[y].length(); ++x)
			{
				board.tiles[x][y] = rows[y].charAt(x) - '0';
			}
		}
		
		return board;
	}
	
	private static void assertTiles(String[] rows, Board board)
	{
		assertArrayEquals(board(rows).tiles, board.tiles);
	}
	
	@Test
	public void removeAtReturnsGroupSizeOneForALoneTileAndZeroForEmptyOrOffBoard()
	{
		Board board = board(new String[] {"0000", "1213", "1134"});
		
		assertEquals(0, board.removeAt(0, 0));
		assertEquals(0, board.removeAt(-1, 2));
		assertEquals(0, board.removeAt(4, 2));
		assertEquals(0, board.removeAt(0, 3));
		// (1, 1) holds a 2 beside 1s and an empty cell, so it is alone, and the board must not
		// change.
		assertEquals(1, board.removeAt(1, 1));
		assertTiles(new String[] {"0000", "1213", "1134"}, board);
		// (0, 1), (0, 2) and (1, 2) form a group of three 1s.
		assertEquals(3, board.removeAt(0, 2));
	}
	
	@Test
	public void gravityDropsTilesOverSeveralGapsAndClosesEmptiedColumnsLeft()
	{
		Board board = board(new String[] {"2030", "1040", "1110", "3124"});
		
		// Five 1s go; the 2 in column 0 falls two rows, the 3 and 4 in column 2 fall one, and the
		// emptied column 1 closes.
		assertEquals(5, board.removeAt(0, 1));
		assertTiles(new String[] {"0000", "0300", "2400", "3240"}, board);
	}
	
	@Test
	public void computeScoreSumsGroupsOfTwoOrMoreAndCountTilesCountsNonEmpty()
	{
		Board board = board(new String[] {"1103", "2234", "0221"});
		
		// A group of two 1s and one of four 2s sum to 6; the 3s touch only diagonally.
		assertEquals(2 + 4, board.computeScore());
		assertEquals(10, board.countTiles());
		assertEquals(0, board(new String[] {"12", "21"}).computeScore());
	}
	
	@Test
	public void fillRandomDealsOnlyTheColorCountItIsBuiltWith()
	{
		Board board = new Board(14, 11, 2, 14 * 11);
		
		board.fillRandom();
		
		for (int y = 0; y < 11; ++y)
		{
			for (int x = 0; x < 14; ++x)
			{
				assertTrue(board.tiles[x][y] == 1 || board.tiles[x][y] == 2);
			}
		}
	}
}
