/*
 * Walks the main menu and the screens it opens: cursor keys and the number keys standing for them,
 * Help, Info, the mode menu shared by Play and Results, and the splash the star key goes back to.
 * Each test starts on the main menu with the cursor on Play.
 */
package ru.renrovio.me.games.balls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.renrovio.me.Phone;
import ru.renrovio.me.ui.CellGrid;
import ru.renrovio.me.ui.Component;
import ru.renrovio.me.ui.ImageWidget;
import ru.renrovio.me.ui.PanelCanvas;

public class MenusTest {
	private static PanelCanvas screen;
	private static CellGrid menu;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		screen = (PanelCanvas) Phone.current();
		Phone.press(Canvas.FIRE);
		menu = (CellGrid) screen.getCurrentPanel();
	}

	@Before
	public void toMainMenuOnPlay() throws Exception {
		Phone.home();
		Phone.press(Canvas.UP, Canvas.LEFT, Canvas.LEFT);
		assertEquals("Play", menu.getCellText());
	}

	private static Component panel() {
		return screen.getCurrentPanel();
	}

	private static Object header() throws Exception {
		return Phone.field(screen, "title");
	}

	@Test
	public void cursorMovesOverTheFiveIconsAndEachKeyOpens() throws Exception {
		// The 2, 4, 6 and 8 keys act as Up, Left, Right and Down: 6 goes from Play to Results, 8
		// down to Exit.
		Phone.press(Canvas.KEY_NUM6);
		assertEquals("Results", menu.getCellText());
		Phone.press(Canvas.KEY_NUM8);
		assertEquals("Exit", menu.getCellText());
		// Right on Exit, the last cell, and Down from the bottom row leave the cursor in place.
		Phone.press(Canvas.RIGHT, Canvas.KEY_NUM8);
		assertEquals("Exit", menu.getCellText());
		Phone.press(Canvas.KEY_NUM4);
		assertEquals("Info", menu.getCellText());
		Phone.press(Canvas.KEY_NUM2, Canvas.RIGHT, Canvas.DOWN);
		assertEquals("Exit", menu.getCellText());
		// Left and Right step through the cells in order, so Left from Info, first of the second
		// row, goes to Help, last of the first.
		Phone.press(Canvas.LEFT, Canvas.LEFT);
		assertEquals("Help", menu.getCellText());
		Phone.press(Canvas.UP, Canvas.LEFT);
		assertEquals("Results", menu.getCellText());

		// The Select command opens a cell like Fire; so does the 5 key below.
		Phone.command("Select");
		assertEquals("Results", header());
		Phone.press(Canvas.KEY_STAR, Canvas.LEFT, Canvas.KEY_NUM5);
		assertEquals("Plays", header());
		Phone.press(Canvas.KEY_STAR, Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE);
		assertEquals("Help", panel().getTitle());
		Phone.press(Canvas.KEY_STAR, Canvas.RIGHT, Canvas.FIRE);
		assertEquals("Info", panel().getTitle());
	}

	@Test
	public void helpWrapsPagesAndGoesBack() throws Exception {
		Phone.press(Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE);
		final Component help = panel();
		assertEquals("Help", help.getTitle());
		assertEquals("Balls 1.1", header());
		final Vector lines = (Vector) Phone.field(help, "lines");
		final Font font = (Font) Phone.field(help, "font");
		final int width = ((Integer) Phone.field(help, "width")).intValue();
		assertEquals("Game:", lines.elementAt(0));
		for (int i = 0; i < lines.size(); i++) {
			// Each wrapped line is narrower than the panel less 4 pixels.
			assertTrue(font.stringWidth((String) lines.elementAt(i)) < width - 4);
		}

		final int[] first = Phone.screen();
		Phone.press(Canvas.DOWN);
		final int[] second = Phone.screen();
		// Down and 8 each scroll, so each frame differs from the last; 2 and Up undo them one by
		// one, back to identical frames.
		assertFalse(Arrays.equals(first, second));
		Phone.press(Canvas.KEY_NUM8);
		assertFalse(Arrays.equals(second, Phone.screen()));
		Phone.press(Canvas.KEY_NUM2);
		assertArrayEquals(second, Phone.screen());
		Phone.press(Canvas.UP);
		assertArrayEquals(first, Phone.screen());

		// Back returns to the menu with the cursor still on Help.
		Phone.command("Back");
		assertSame(menu, panel());
		assertEquals("Help", menu.getCellText());
		assertTrue(Phone.showsAllIcons(menu));
	}

	@Test
	public void infoIsBuiltAfreshAtEachVisit() throws Exception {
		Phone.press(Canvas.DOWN, Canvas.FIRE);
		final Component info = panel();
		assertEquals("Info", info.getTitle());
		final Vector items = (Vector) Phone.field(info, "items");
		assertEquals(Arrays.asList(new String[] { "Balls 1.1", "Build 36", "(c) Kestrel 2002",
				"e-mail: kestrel@mail.example", "www.kestrel.example", "Total memory:",
				"" + Runtime.getRuntime().totalMemory(), "Free memory: " }), items.subList(0, 8));
		// The ninth item must parse as a whole number.
		Long.parseLong((String) items.elementAt(8));

		Phone.press(Canvas.KEY_STAR);
		assertSame(menu, panel());
		Phone.press(Canvas.FIRE);
		assertEquals("Info", panel().getTitle());
		// The second visit gets a different Info object, not the first one kept.
		assertNotSame(info, panel());
	}

	@Test
	public void playAndResultsShowTheModeMenuUnderTheirTitles() throws Exception {
		Phone.press(Canvas.FIRE);
		final CellGrid modes = (CellGrid) panel();
		assertEquals("Plays", header());
		assertEquals("Square", modes.getCellText());
		Phone.press(Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT);
		assertEquals("Line", modes.getCellText());
		assertTrue(Phone.showsAllIcons(modes));
		Phone.command("Back");
		assertSame(menu, panel());
		assertEquals("Balls 1.1", header());
		assertEquals("Play", menu.getCellText());

		Phone.press(Canvas.RIGHT, Canvas.FIRE);
		// Results shows the same mode menu object as Play, under its own title.
		assertSame(modes, panel());
		assertEquals("Results", header());
		Phone.press(Canvas.KEY_STAR);
		assertSame(menu, panel());
		assertEquals("Results", menu.getCellText());
	}

	@Test
	public void backOnTheMainMenuShowsTheSplashAndAKeyComesBack() throws Exception {
		// Star on the main menu shows the splash; any key, here # and later 0, brings back the
		// same menu with its cursor unchanged.
		Phone.press(Canvas.RIGHT, Canvas.KEY_STAR);
		assertTrue(panel() instanceof ImageWidget);
		assertEquals("Press any key", panel().getTitle());
		Phone.press(Canvas.KEY_POUND);
		assertSame(menu, panel());
		assertEquals("Results", menu.getCellText());
		// The Back command on the main menu does what the star key does.
		Phone.command("Back");
		assertTrue(panel() instanceof ImageWidget);
		Phone.press(Canvas.KEY_NUM0);
		assertSame(menu, panel());
	}
}
