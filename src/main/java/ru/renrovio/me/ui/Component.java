package ru.renrovio.me.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A panel shown by a PanelCanvas. It draws into the image that the canvas hands it, sized by
 * layout(), and takes the keys while it has the focus.
 */
public class Component {
	protected PanelCanvas canvas;
	protected String title;
	protected int width;
	protected int height;
	/** Set when the panel's image is new, so the next paint starts from white. */
	protected boolean needsClear = true;

	public Component(final PanelCanvas owner, final String title) {
		this.canvas = owner;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * showPanel and showSplit call this once the panel's new, blank image exists.
	 */
	public void layout() {
		width = canvas.getPanelWidth(this);
		height = canvas.getPanelHeight(this);
		needsClear = true;
		invalidate();
	}

	public void drawContent(final Graphics g) {
		paint(g);
	}

	public void paint(final Graphics g) {
	}

	public void onKeyPressed(final int keyCode, final int gameAction) {
		Layouts.focused = this;
		handleKey(keyCode, gameAction);
	}

	public void onKeyRepeated(final int keyCode, final int gameAction) {
		onKeyPressed(keyCode, gameAction);
	}

	public void onKeyReleased(final int keyCode, final int gameAction) {
	}

	public void handleKey(final int keyCode, final int gameAction) {
	}

	public void invalidate() {
		canvas.repaintPanel(this);
	}

	public void repaintRegion(final int x, final int y, final int w, final int h) {
		canvas.repaintRegion(this, x, y, w, h);
	}
}
