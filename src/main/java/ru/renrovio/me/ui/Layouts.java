package ru.renrovio.me.ui;

import javax.microedition.lcdui.Image;

/**
 * Static helpers for panels: the size of the area a panel is drawn in, and the calls a panel
 * makes from its key handler, which go to the canvas of the panel that took the key.
 */
public class Layouts {
	/** The panel that took the last key. */
	static Component focused;

	/**
	 * A panel the canvas does not hold yet gets the size of the content image, which showPanel
	 * hands it next.
	 */
	public static int getWidth(final Component c) {
		final int w = c.canvas.getPanelWidth(c);
		final Image content = c.canvas.contentImage;
		return w == c.canvas.getWidth() && content != null ? content.getWidth() : w;
	}

	public static int getHeight(final Component c) {
		final int h = c.canvas.getPanelHeight(c);
		final Image content = c.canvas.contentImage;
		return h == c.canvas.getHeight() && content != null ? content.getHeight() : h;
	}

	/** Tells the canvas listener that the focused panel was chosen. */
	public static void notifyAction() {
		if (focused != null) {
			focused.canvas.notifyFocus();
		}
	}

	/** Repaints the focused panel's area. */
	public static void repaint() {
		if (focused != null) {
			focused.canvas.repaintPanel(focused);
		}
	}
}
