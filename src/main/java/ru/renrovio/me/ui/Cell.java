/*
 * Holds one grid entry: a caption, an id, the grid row and column it was placed at, and either a
 * pair of images or a fixed size for text-only drawing. The image constructor sizes the cell from
 * its images, while the text constructor takes the size as given and leaves drawing to paint.
 * CellGrid reads the size for layout, sets row and column in addCell, and draws the image itself
 * unless hasImages is false.
 */
package ru.renrovio.me.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Cell {
	protected String text;
	protected Image image;
	protected Image selectedImage;
	protected int cellId;
	protected int row;
	protected int col;
	/**
	 * True only for cells made by the text constructor; then CellGrid calls paint instead of
	 * drawing an image.
	 */
	protected boolean textOnly = false;
	protected int width;
	protected int height;

	public Cell(final String title, final int cellIdIn, final int w, final int h) {
		width = w;
		height = h;
		text = title;
		cellId = cellIdIn;
		textOnly = true;
	}

	public Cell(final String title, final int cellIdIn,
			final Image normalImage, final Image selImage) {
		text = title;
		image = normalImage;
		selectedImage = selImage;
		cellId = cellIdIn;
		textOnly = false;
		computeSize();
	}

	/**
	 * Takes the larger of each dimension over both images, e.g. a 16x20 normal image and an 18x18
	 * selected one give 18x20. Called only from the image constructor, so the image setters leave
	 * the size unchanged.
	 */
	protected void computeSize() {
		if (!textOnly) {
			if (image != null) {
				width = image.getWidth();
				height = image.getHeight();
			}
			if (selectedImage != null) {
				if (width < selectedImage.getWidth()) {
					width = selectedImage.getWidth();
				}
				if (height < selectedImage.getHeight()) {
					height = selectedImage.getHeight();
				}
			}
		}
	}

	public boolean hasImages() {
		return !textOnly;
	}

	public int getCellId() {
		return cellId;
	}

	public void setCellId(final int cellId) {
		this.cellId = cellId;
	}

	public String getText() {
		return text;
	}

	public void setText(final String text) {
		this.text = text;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(final Image image) {
		this.image = image;
	}

	public Image getSelectedImage() {
		return selectedImage;
	}

	public void setSelectedImage(final Image selectedImageIn) {
		selectedImage = selectedImageIn;
	}

	public int getRow() {
		return row;
	}

	public void setRow(final int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(final int col) {
		this.col = col;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		// The value printed as x is the row and the one printed as y is the column.
		return "Cell id = " + cellId + ", x = " + row + ", y = " + col + ".";
	}

	/**
	 * Draws nothing here; CellGrid calls it for text-only cells with the top-left corner that
	 * centres the cell in its slot.
	 */
	public void paint(final Graphics g, final int x, final int y, final boolean selected) {
	}
}
