/*
 * Plays Balls through Phone's keys and commands and checks board, score, messages and saved
 * results. Each test starts a game with play(), which also fixes the random source, lays out a
 * board with arrange(), and compares board() with rows(), both eight rows of eight cells with '.'
 * for empty and a digit for the kind. Private fields and isMatchAt are reached by reflection, so a
 * figure can be scored without a move.
 */
package ru.renrovio.me.games.balls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.renrovio.me.Phone;
import ru.renrovio.me.store.SortedRecordStore;
import ru.renrovio.me.ui.CellGrid;
import ru.renrovio.me.ui.PanelCanvas;

/**
 * Games driven by keys. The board is set by hand where a case needs it, and new pieces drop, of
 * kind 1, on the first free cells.
 */
public class GameTest {
	/**
	 * Places of the modes in the mode menu: play() presses Right that many times from Square.
	 */
	private static final int SQUARE = 0, RING = 1, LINE = 2;
	private static PanelCanvas screen;
	private BallsField field;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		screen = (PanelCanvas) Phone.current();
		Phone.press(Canvas.FIRE);
	}

	/** Starts a game from the main menu: Play, then the mode at that place in the mode menu. */
	private void play(final int mode) throws Exception {
		Phone.home();
		// Up reaches the top row and two Lefts reach Play; Fire opens the mode menu, where two
		// Lefts put the cursor on Square.
		Phone.press(Canvas.UP, Canvas.LEFT, Canvas.LEFT, Canvas.FIRE, Canvas.LEFT, Canvas.LEFT);
		for (int i = 0; i < mode; i++) {
			Phone.press(Canvas.RIGHT);
		}
		Phone.press(Canvas.FIRE);
		field = (BallsField) screen.getCurrentPanel();
		// Only nextInt() is replaced; with it returning 0, drops follow the rule in the class
		// comment, which the expected boards rely on.
		Phone.set(field, "random", new Random() {
			public int nextInt() {
				return 0;
			}
		});
	}

	/**
	 * Eight strings of eight characters: '.' empties a cell, a digit sets that kind; invalidate()
	 * then repaints the panel.
	 */
	private void arrange(final String[] rows) {
		for (int i = 0; i < 64; i++) {
			final char kind = rows[i / 8].charAt(i % 8);
			field.getCell(i / 8, i % 8).setCellId(kind == '.' ? 0 : kind - '0');
		}
		field.invalidate();
	}

	/**
	 * Each row is followed by a space and trim() drops the last one, so the result matches rows().
	 */
	private String board() {
		final StringBuffer b = new StringBuffer();
		for (int i = 0; i < 64; i++) {
			final int kind = field.getCell(i / 8, i % 8).getCellId();
			b.append(kind == 0 ? '.' : (char) ('0' + kind)).append(i % 8 == 7 ? " " : "");
		}
		return b.toString().trim();
	}

	private static String rows(final String[] rows) {
		final StringBuffer b = new StringBuffer();
		for (int i = 0; i < rows.length; i++) {
			b.append(i > 0 ? " " : "").append(rows[i]);
		}
		return b.toString();
	}

	private int get(final String name) throws Exception {
		return ((Integer) Phone.field(field, name)).intValue();
	}

	/**
	 * Down and Right wrap at the board's edge, so each loop ends; a press that only clears a
	 * message leaves the cursor, and the loop just presses again.
	 */
	private void moveTo(final int row, final int col) throws Exception {
		while (get("cursorRow") != row) {
			Phone.press(Canvas.DOWN);
		}
		while (get("cursorCol") != col) {
			Phone.press(Canvas.RIGHT);
		}
	}

	private boolean selected(final int row, final int col) throws Exception {
		return ((Boolean) Phone.field(field.getCell(row, col), "selected")).booleanValue();
	}

	/**
	 * A match adds to score and empties the figure's cells, as the tests below show.
	 */
	private boolean match(final int row, final int col) throws Exception {
		final Method m = BallsField.class.getDeclaredMethod("isMatchAt", new Class[] { int.class, int.class });
		m.setAccessible(true);
		return ((Boolean) m.invoke(field, new Object[] { new Integer(row), new Integer(col) })).booleanValue();
	}

	/** Whether all 64 cells show: their frames meet every 9 pixels from the board's corner. */
	private boolean showsWholeBoard() throws Exception {
		final int[] px = Phone.screen();
		int corner = 0;
		// The first black pixel, scanning rows from the top left, is taken as the board's corner.
		while (px[corner] != 0) {
			corner++;
		}
		// The 81 points are where nine horizontal and nine vertical frame lines cross; for i = 10
		// the point is 9 pixels right of and 9 below the corner.
		for (int i = 0; i < 81; i++) {
			if (px[corner + (i / 9) * 9 * screen.getWidth() + (i % 9) * 9] != 0) {
				return false;
			}
		}
		return true;
	}

	private static final String[] FULL = { "12345612", "45612345", "12345612", "45612345", "12345612",
			"45612345", "12345612", "45612..." };

	/** Ends the game: the board holds no figure and, after one move, three free cells. */
	private Form endGame() throws Exception {
		arrange(FULL);
		// Moving the 2 at (7,4) one cell right keeps three cells free, and the drop of three that
		// follows fills the board, which brings up the result form.
		moveTo(7, 4);
		Phone.press(Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE);
		return (Form) Phone.current();
	}

	/**
	 * The finally closes the store even when loading fails.
	 */
	private static String entries(final String store) throws Exception {
		final SortedRecordStore s = new SortedRecordStore(store, true);
		try {
			return s.loadEntries().toString();
		} finally {
			s.close();
		}
	}

	@Test
	public void playingMovesTheCursorSelectsAndMovesPieces() throws Exception {
		play(SQUARE);
		assertTrue(showsWholeBoard());
		assertEquals(3, board().replaceAll("[. ]", "").length());
		arrange(new String[] { "........", "........", "..2.....", "........", ".4......", "........",
				"3.......", ".3......" });
		// Left and then the 2 key wrap the cursor from the first cell to the last column and the
		// last row.
		Phone.press(Canvas.LEFT, Canvas.KEY_NUM2);
		assertEquals(7, get("cursorRow"));
		assertEquals(7, get("cursorCol"));
		// 6 and Down wrap back to (0,0), an empty cell, where Fire with nothing selected gives
		// Cannot choose.
		Phone.press(Canvas.KEY_NUM6, Canvas.DOWN, Canvas.FIRE);
		assertEquals("Cannot choose", Phone.field(field, "label"));
		// The first key after a message only clears it: Right leaves the cursor in column 0.
		Phone.press(Canvas.RIGHT);
		assertNull(Phone.field(field, "label"));
		assertEquals(0, get("cursorCol"));

		moveTo(2, 2);
		Phone.press(Canvas.KEY_NUM5, Canvas.RIGHT);
		// With the 2 at (2,2) selected by the 5 key and the cursor moved off it, darkImages[2]
		// must appear on the screen.
		assertTrue(Phone.find(Phone.screen(), screen.getWidth(), BallsField.darkImages[2], 0, screen.getHeight()) >= 0);
		moveTo(7, 0);
		// (7,0) is shut in by the 3s at (6,0) and (7,1), so no path reaches it.
		Phone.press(Canvas.FIRE);
		assertEquals("Cannot move", Phone.field(field, "label"));
		moveTo(4, 1);
		// Fire on another piece moves the selection to it, and Fire on the selected piece drops
		// it.
		Phone.press(Canvas.FIRE);
		assertFalse(selected(2, 2));
		assertTrue(selected(4, 1));
		Phone.press(Canvas.FIRE);
		assertFalse(selected(4, 1));

		moveTo(2, 2);
		Phone.press(Canvas.FIRE);
		moveTo(2, 5);
		// The 2 goes along the empty row 2, and three 1s drop on the first free cells, in row 0.
		Phone.press(Canvas.FIRE);
		assertEquals(rows(new String[] { "111.....", "........", ".....2..", "........", ".4......", "........",
				"3.......", ".3......" }), board());
		assertEquals(1, get("moveCount"));
		Phone.press(Canvas.KEY_NUM0);
		assertEquals("0", Phone.field(field, "label"));
		Phone.press(Canvas.KEY_NUM1, Canvas.KEY_STAR);
		assertEquals("Plays", Phone.field(screen, "title"));
	}

	@Test
	public void aNewGameAfterBackDropsTheOldSelection() throws Exception {
		play(SQUARE);
		arrange(new String[] { "........", "........", "..2.....", "........", "........", "........",
				"........", "........" });
		moveTo(2, 2);
		Phone.press(Canvas.FIRE, Canvas.KEY_NUM0, Canvas.KEY_STAR, Canvas.FIRE);
		// The new game reuses the same panel, so its label, board and selection must all be reset.
		assertSame(field, screen.getCurrentPanel());
		assertNull(Phone.field(field, "label"));
		assertTrue(showsWholeBoard());
		assertEquals(rows(new String[] { "111.....", "........", "........", "........", "........", "........",
				"........", "........" }), board());
		assertFalse(selected(2, 2));
		// (0,3) is empty; had the old selection survived, Fire there would try a move instead of
		// giving Cannot choose.
		Phone.press(Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE);
		assertEquals("Cannot choose", Phone.field(field, "label"));
		assertEquals(0, get("moveCount"));
	}

	@Test
	public void aRankedGameSavesTheNameAndTheScore() throws Exception {
		play(RING);
		Form form = endGame();
		// A score of 0 still takes place 1 while the list has no entries.
		assertEquals("Result 1", form.getTitle());
		assertEquals("Score 0", ((StringItem) form.get(0)).getText());
		assertEquals(10, ((TextField) form.get(1)).getMaxSize());
		((TextField) form.get(1)).setString("Anna");
		Phone.command("OK");
		assertEquals("Plays", Phone.field(screen, "title"));
		assertTrue(Phone.showsAllIcons((CellGrid) screen.getCurrentPanel()));

		play(RING);
		assertTrue(showsWholeBoard());
		// score is set just before the game ends, so this result outranks the first.
		Phone.set(field, "score", new Integer(12));
		form = endGame();
		assertEquals("Result 1", form.getTitle());
		assertEquals("Score 12", ((StringItem) form.get(0)).getText());
		((TextField) form.get(1)).setString("Boris");
		Phone.command("OK");
		assertEquals("[1. Boris 12, 2. Anna 0]", entries("BallsRing"));
	}

	@Test
	public void aGameOutOfTheTopTenAsksNoName() throws Exception {
		final SortedRecordStore store = new SortedRecordStore("BallsLine", true);
		// Ten scores of 5 fill the list, so the 0 scored below ranks eleventh.
		for (int i = 0; i < 10; i++) {
			store.insertRecord("P" + i, 5, 10);
		}
		store.close();
		play(LINE);
		final Form form = endGame();
		assertEquals("Result 11", form.getTitle());
		// With no place to take, the form holds the score and no name field.
		assertEquals(1, form.size());
		Phone.command("OK");
		assertEquals("Plays", Phone.field(screen, "title"));
		assertEquals(10, new SortedRecordStore("BallsLine", true).loadEntries().size());
	}

	@Test
	public void resultsListBestFirstAndClear() throws Exception {
		final SortedRecordStore store = new SortedRecordStore("BallsSquare", true);
		// Two equal scores of 7 around a 12 check that ties keep the order they were saved in.
		store.insertRecord("Cat", 7, 10);
		store.insertRecord("Dan", 12, 10);
		store.insertRecord("Eve", 7, 10);
		store.close();
		Phone.home();
		// Up, Left, Right put the cursor on Results; Fire shows the mode menu, where two Lefts
		// reach Square.
		Phone.press(Canvas.UP, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE, Canvas.LEFT, Canvas.LEFT);
		final CellGrid modes = (CellGrid) screen.getCurrentPanel();
		Phone.press(Canvas.FIRE);
		final Object list = screen.getCurrentPanel();
		assertEquals("Results", Phone.field(screen, "title"));
		assertEquals("Square", screen.getCurrentPanel().getTitle());
		assertEquals("[1. Dan 12, 2. Cat 7, 3. Eve 7]", Phone.field(list, "items").toString());

		Phone.command("Clear");
		// Clear first asks on a form titled Clear?; Back there returns to the same list,
		// unchanged.
		assertEquals("Clear?", Phone.current().getTitle());
		Phone.command("Back");
		assertSame(list, screen.getCurrentPanel());
		assertEquals("[1. Dan 12, 2. Cat 7, 3. Eve 7]", Phone.field(list, "items").toString());
		Phone.command("Clear");
		Phone.command("OK");
		// OK empties the store and goes back to the mode menu, not to the list.
		assertSame(modes, screen.getCurrentPanel());
		assertEquals("Results", Phone.field(screen, "title"));
		assertEquals("[]", entries("BallsSquare"));

		Phone.press(Canvas.FIRE);
		// An empty store lists one item rather than none.
		assertEquals("[List empty]", Phone.field(screen.getCurrentPanel(), "items").toString());
		Phone.command("Clear");
		Phone.command("OK");
		assertSame(modes, screen.getCurrentPanel());
		Phone.press(Canvas.RIGHT, Canvas.FIRE);
		assertEquals("Ring", screen.getCurrentPanel().getTitle());
		Phone.press(Canvas.KEY_STAR);
		assertSame(modes, screen.getCurrentPanel());
	}

	@Test
	public void linesOfFourOrMoreScoreInEveryDirection() throws Exception {
		play(LINE);
		// Row 0 holds four 5s, column 0 six 6s from row 2, a falling diagonal four 3s from (3,3),
		// a rising one five 2s from (7,2); the 4s in row 1 are only three.
		arrange(new String[] { "5555....", "....444.", "6.......", "6..3..2.", "6...32..", "6...23..",
				"6..2..3.", "6.2....." });
		Phone.set(field, "score", new Integer(0));
		assertTrue(match(0, 2));
		assertEquals(3, get("score"));
		assertTrue(match(4, 0));
		assertEquals(3 + 15, get("score"));
		assertTrue(match(5, 5));
		assertTrue(match(5, 4));
		// By length: four pieces give 3, five give 9, six give 15.
		assertEquals(3 + 15 + 3 + 9, get("score"));
		assertFalse(match(1, 5));
		assertEquals(rows(new String[] { "........", "....444.", "........", "........", "........", "........",
				"........", "........" }), board());
	}

	@Test
	public void squaresScoreMoreWithAPairBeside() throws Exception {
		play(SQUARE);
		// The 2s make one square; the 3s a square with a pair beside it; the three 4s are one
		// short.
		arrange(new String[] { "22......", "22......", "........", "..33....", "..33....", "..33....",
				"......4.", ".....44." });
		Phone.set(field, "score", new Integer(0));
		assertTrue(match(1, 1));
		assertEquals(BallsField.BASE_SCORE, get("score"));
		assertTrue(match(3, 2));
		assertEquals(BallsField.BASE_SCORE + BallsField.BIG_SCORE, get("score"));
		assertFalse(match(7, 6));
		assertEquals(rows(new String[] { "........", "........", "........", "........", "........", "........",
				"......4.", ".....44." }), board());
	}

	@Test
	public void ringsScoreMoreWithANeighbouringPair() throws Exception {
		play(RING);
		// The 5s ring the empty (1,2); the 6s ring (4,5) and, with the pair at (5,7) and (6,6),
		// also (5,6); the 4s lack (7,1).
		arrange(new String[] { "..5.....", ".5.5....", "..5.....", ".....6..", "....6.6.", ".4...6.6",
				"4.4...6.", "........" });
		Phone.set(field, "score", new Integer(0));
		assertTrue(match(1, 1));
		assertEquals(BallsField.BASE_SCORE, get("score"));
		assertTrue(match(5, 5));
		assertEquals(BallsField.BASE_SCORE + BallsField.BIG_SCORE, get("score"));
		assertFalse(match(6, 0));
		assertEquals(rows(new String[] { "........", "........", "........", "........", "........", ".4......",
				"4.4.....", "........" }), board());
	}

	@Test
	public void droppedPiecesThatCompleteAFigureScore() throws Exception {
		play(SQUARE);
		arrange(new String[] { "........", "11......", "........", "........", "....2...", "........",
				"........", "........" });
		Phone.set(field, "score", new Integer(0));
		moveTo(4, 4);
		// The three dropped 1s land on (0,0) to (0,2); the first two complete a square with the 1s
		// of row 1, which scores and empties it, leaving the 1 at (0,2).
		Phone.press(Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE);
		assertEquals(BallsField.BASE_SCORE, get("score"));
		assertEquals(rows(new String[] { "..1.....", "........", "........", "........", ".....2..", "........",
				"........", "........" }), board());
	}

	@Test
	public void fourPiecesDropAfter177Moves() throws Exception {
		play(SQUARE);
		arrange(new String[] { "........", "........", "........", "........", "....2...", "........",
				"........", "........" });
		// With moveCount at 176 the move here is the 177th, and four pieces drop after it.
		Phone.set(field, "moveCount", new Integer(176));
		moveTo(4, 4);
		Phone.press(Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE);
		assertEquals(rows(new String[] { "1111....", "........", "........", "........", ".....2..", "........",
				"........", "........" }), board());
	}
}
