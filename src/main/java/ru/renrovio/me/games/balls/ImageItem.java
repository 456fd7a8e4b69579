/*
 * A grid cell that draws the BallsField image at its cell id, from the dark set when focused or
 * marked selected and from the light set otherwise, framed by a black rectangle.
 */
package ru.renrovio.me.games.balls;

import javax.microedition.lcdui.Graphics;

import ru.renrovio.me.ui.Cell;

public class ImageItem extends Cell {

	private boolean selected = false;
	public ImageItem(String label, int cellId, int width, int height) {
		super(label, cellId, width, height);
	}

	public void paint(Graphics g, int x, int y, boolean focused) {
		if (selected)
			focused=true;
		if (focused)
			g.drawImage(BallsField.darkImages[getCellId()],x+1,y+1,Graphics.TOP | Graphics.LEFT);
		else
			g.drawImage(BallsField.lightImages[getCellId()],x+1,y+1,Graphics.TOP | Graphics.LEFT);
		g.setColor(0,0,0);
		g.drawRect(x, y, width, height);
	}

  void setSelected(boolean value) {
    selected = value;
  }

}
