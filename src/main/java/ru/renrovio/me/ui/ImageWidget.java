/*
 * Shows one image centred on a white background and turns the first key press after construction
 * or reset into an action reported through Layouts. Later key presses are ignored until reset is
 * called.
 */
package ru.renrovio.me.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageWidget extends Component {
	protected Image image;
	protected boolean keyTaken = false;

	public ImageWidget(final PanelCanvas owner, final String title,
			final Image image) {
		super(owner, title);
		this.image = image;
	}

	@Override
	public void paint(final Graphics g) {
		// Nothing is drawn when no image is set; the position is clamped to 1 when the image is
		// wider or taller than the area.
		if (image != null) {
			final int w = Layouts.getWidth(this);
			final int h = Layouts.getHeight(this);
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, w, h);
			int imgX = (w - image.getWidth()) / 2;
			if (imgX <= 0) {
				imgX = 1;
			}
			int imgY = (h - image.getHeight()) / 2;
			if (imgY <= 0) {
				imgY = 1;
			}
			g.drawImage(image, imgX, imgY, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void reset() {
		keyTaken = false;
	}

	@Override
	public void handleKey(final int key, final int type) {
		if (keyTaken) {
			return;
		}
		keyTaken = true;
		Layouts.notifyAction();
	}
}
