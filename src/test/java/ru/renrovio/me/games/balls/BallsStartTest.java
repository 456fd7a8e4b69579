/*
 * Checks the first screens of Balls: the splash under the game's title, the five-icon main menu it
 * gives way to, and Help opened from that menu.
 */
package ru.renrovio.me.games.balls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import ru.renrovio.me.Phone;
import ru.renrovio.me.ui.CellGrid;
import ru.renrovio.me.ui.PanelCanvas;
import ru.renrovio.me.ui.ScrollingTextPanel;

public class BallsStartTest {
	@Test
	public void splashThenAKeyBringsTheMainMenu() throws Exception {
		Phone.start();
		final PanelCanvas screen = (PanelCanvas) Phone.current();
		assertEquals("Balls 1.1", Phone.field(screen, "title"));
		assertEquals("Press any key", screen.getCurrentPanel().getTitle());

		// A number key, unlike a game action, goes through Phone.press as a raw key code; any key
		// leaves the splash.
		Phone.press(Canvas.KEY_NUM1);
		final CellGrid menu = (CellGrid) screen.getCurrentPanel();
		assertEquals(5, menu.getCellCount());
		assertTrue(Phone.showsAllIcons(menu));
		// From Play, two Rights reach Help, the third cell.
		Phone.press(Canvas.RIGHT, Canvas.RIGHT);
		assertEquals("Help", menu.getCellText());
		assertTrue(Phone.showsAllIcons(menu));

		Phone.press(Canvas.FIRE);
		assertTrue(screen.getCurrentPanel() instanceof ScrollingTextPanel);
		assertEquals("Help", screen.getCurrentPanel().getTitle());
	}
}
