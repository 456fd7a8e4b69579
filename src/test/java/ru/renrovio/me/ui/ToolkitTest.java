/*
 * Builds PanelCanvas screens of its own on the MIDlet's display to check the toolkit directly: a
 * split of two panels, the bottom-bar mode with its logo, a text panel's wrapping and line
 * scrolling, and a grid's label, cursor and clearing. The test listens to its canvas and records
 * each call in heard; block, a 6 by 6 black image, is the cell icon and logo that Phone.find looks
 * for.
 */
package ru.renrovio.me.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.renrovio.me.Phone;

/** The toolkit's calls that the game doesn't make, on a PanelCanvas of the test's own. */
public class ToolkitTest implements CanvasListener {
	private static Display display;
	private static Image block;
	private final Vector heard = new Vector();

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		display = Phone.access().getDisplay();
		block = Image.createImage(6, 6);
		final Graphics g = block.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 6, 6);
	}

	public void onFocus(final PanelCanvas canvas, final Component panel) {
		heard.addElement("focus " + panel.getTitle());
	}

	public void onBack(final PanelCanvas canvas, final Component panel) {
		heard.addElement("back " + panel.getTitle());
	}

	private static CellGrid grid(final PanelCanvas canvas, final int rows, final int cols) {
		final CellGrid grid = new CellGrid(canvas, "Grid", true, 0);
		grid.setGridSize(rows, cols);
		for (int i = 0; i < rows * cols; i++) {
			// Cells are named A, B, C and so on, and show block whether selected or not.
			grid.addCell(new Cell("" + (char) ('A' + i), i, block, block));
		}
		return grid;
	}

	private static int at(final int[] px, final int x, final int y) {
		// Indexes by the width of the screen now current, which is the test's canvas once shown.
		return px[y * ((Canvas) Phone.current()).getWidth() + x];
	}

	@Test
	public void splitLaysOutDrawsAndFocusesEachPanel() throws Exception {
		final PanelCanvas canvas = new PanelCanvas(display, PanelCanvas.MODE_TITLED, "Kit", null, 0);
		canvas.setListener(this);
		final ScrollingTextPanel text = new ScrollingTextPanel(canvas, "Text", "Upper panel", Font.SIZE_SMALL);
		final CellGrid grid = grid(canvas, 1, 2);
		// The grid gets a height of 40, which the assertions check against the fields layout()
		// set.
		canvas.showSplit(text, grid, 40, false);
		grid.refreshLayout();
		canvas.show();
		// the first frame is painted before the test lays the panels out again
		Phone.sync();
		assertEquals(canvas.getPanelWidth(text), text.width);
		assertEquals(canvas.getPanelHeight(text), text.height);
		assertEquals(canvas.getPanelWidth(grid), grid.width);
		assertEquals(40, grid.height);

		canvas.showSplit(text, grid, 40, true);
		final int w = canvas.getWidth();
		final int h = canvas.getHeight();
		int[] px = Phone.screen();
		assertTrue(Phone.find(px, w, block, h - 42, h - 1) >= 0);
		assertEquals(0, at(px, w / 2, 0));
		assertEquals(0xFFFFFF, at(px, w / 2, h - 1));

		// Right and Fire reach the text panel, which holds the focus: the grid's cursor stays on A
		// and the listener hears nothing.
		Phone.press(Canvas.RIGHT, Canvas.FIRE);
		assertEquals("A", grid.getCellText());
		assertEquals(0, heard.size());
		// setPanel moves the focus to the grid, and the pixels at top centre and bottom centre
		// swap colours.
		canvas.setPanel(grid);
		px = Phone.screen();
		assertEquals(0xFFFFFF, at(px, w / 2, 0));
		assertEquals(0, at(px, w / 2, h - 1));
		// Now Right moves the grid to B, 5 reports a focus and star a back, both naming the grid.
		Phone.press(Canvas.RIGHT, Canvas.KEY_NUM5, Canvas.KEY_STAR);
		assertEquals("B", grid.getCellText());
		assertEquals("[focus Grid, back Grid]", heard.toString());
	}

	@Test
	public void bottomBarHasNoTitleBarAndTheLogoBelowTheFooter() throws Exception {
		final PanelCanvas canvas = new PanelCanvas(display, PanelCanvas.MODE_BOTTOM_BAR, "Kit", block, 0);
		canvas.showPanel(new Component(canvas, "Bottom"));
		canvas.show();
		final int w = canvas.getWidth();
		final int[] px = Phone.screen();
		int footer = 1;
		// Runs down the rows while column 1 or the centre is not black, each row white inside the
		// border, so no title bar is drawn; it stops at the footer's line.
		for (int y = 1; at(px, 1, y) != 0 || at(px, w / 2, y) != 0; y++) {
			for (int x = 1; x < w - 1; x++) {
				assertEquals(0xFFFFFF, at(px, x, y));
			}
			footer = y + 1;
		}
		// The footer band is one font height plus one row high, and its bottom line reaches the
		// right edge.
		final int bottom = footer + canvas.getFont().getHeight() + 1;
		assertEquals(0, at(px, w - 1, bottom));
		boolean label = false;
		for (int x = 1; x < w / 2; x++) {
			// A black pixel in the left half at mid-band shows the label.
			label |= at(px, x, footer + canvas.getFont().getHeight() / 2) == 0;
		}
		assertTrue(label);
		// The logo starts on the row right below the footer band.
		assertEquals(bottom + 1, Phone.find(px, w, block, bottom + 1, canvas.getHeight()));
	}

	@Test
	public void textPanelWrapsSplitsAndScrollsByLines() throws Exception {
		final PanelCanvas canvas = new PanelCanvas(display, PanelCanvas.MODE_FULL, "Kit", null, 0);
		final ScrollingTextPanel text = new ScrollingTextPanel(canvas, "Text", "", Font.SIZE_SMALL);
		final StringBuffer s = new StringBuffer("Start ");
		for (int i = 0; i < 60; i++) {
			// Every 20th word from the 10th is one long word, which wrapping must split where it
			// is wider than a line.
			s.append(i % 20 == 10 ? "Averyveryveryveryveryveryveryveryveryverylongwordthatcannotfitonalineatall " : "word ");
		}
		text.setText(s.toString());
		text.setPageMode(false);
		canvas.showPanel(text);
		canvas.show();

		final Vector lines = (Vector) Phone.field(text, "lines");
		final Font font = (Font) Phone.field(text, "font");
		final StringBuffer all = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			assertTrue(font.stringWidth((String) lines.elementAt(i)) < text.width - 4);
			all.append(lines.elementAt(i));
		}
		// Joining the lines gives back the text exactly, so wrapping neither drops nor adds a
		// character, spaces included.
		assertEquals(s.toString(), all.toString());

		// With page mode off, Down scrolls one line; the 8 key, pressed as often as there are
		// lines, stops at the last full page, lines minus linesPerPage.
		final int last = lines.size() - ((Integer) Phone.field(text, "linesPerPage")).intValue();
		Phone.press(Canvas.DOWN);
		assertEquals(new Integer(1), Phone.field(text, "offset"));
		for (int i = 0; i < lines.size(); i++) {
			Phone.press(Canvas.KEY_NUM8);
		}
		assertEquals(new Integer(last), Phone.field(text, "offset"));
		Phone.press(Canvas.UP);
		assertEquals(new Integer(last - 1), Phone.field(text, "offset"));
	}

	@Test
	public void gridLabelCursorAndClearing() throws Exception {
		final PanelCanvas canvas = new PanelCanvas(display, PanelCanvas.MODE_FULL, "Kit", null, 0);
		final CellGrid grid = grid(canvas, 2, 2);
		grid.refreshLayout();
		canvas.showPanel(grid);
		canvas.show();
		final int w = canvas.getWidth();
		assertTrue(Phone.find(Phone.screen(), w, block, 0, canvas.getHeight()) >= 0);

		grid.setLabelStyled("Wait", 1);
		// A styled label covers the cells, so block is found nowhere; clearLabel brings them back.
		assertEquals(-1, Phone.find(Phone.screen(), w, block, 0, canvas.getHeight()));
		grid.clearLabel();
		assertTrue(Phone.find(Phone.screen(), w, block, 0, canvas.getHeight()) >= 0);

		grid.moveToLast();
		assertEquals("D", grid.getCellText());
		grid.moveToFirst();
		assertEquals("A", grid.getCellText());
		grid.clearCells();
		assertEquals(0, grid.getCellCount());
		assertEquals("", grid.getCellText());
		assertSame(null, grid.getCursorCell());

		final CellGrid plain = new CellGrid(canvas, "Plain", false, 0);
		plain.setLabel("Hidden");
		assertTrue(plain.clearLabel());
	}
}
