/*
 * Shows a scrolling window onto a grid of cells with a keyboard cursor. Callers set the grid size,
 * add cells in row-major order, then call refreshLayout, which measures the largest cell to decide
 * how many rows and columns fit, the slot size and the centring offsets. Key presses move the
 * cursor in processKey; updateCursor either scrolls and invalidates everything, or queues the old
 * and new cells in pendingCells and repaints only their region. paint, holding the pendingCells
 * lock, draws the queued cells or the whole window, then the scroll bars and an optional label.
 */
package ru.renrovio.me.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CellGrid extends Component {
	public static final int MODE_NONE = 0;
	public static final int MODE_SELECT = 1;

	/**
	 * Grid position of the cursor; cursorIndex is the row-major index cursorRow * colCount +
	 * cursorCol, which ensureVisible recomputes after every move.
	 */
	protected int cursorRow = 0;
	protected int cursorCol = 0;
	protected int cursorIndex = 0;
	protected Cell[][] cells;
	/**
	 * Number of cells accepted by addCell, which is also the row-major index of the next free
	 * slot.
	 */
	protected int cellCount = 0;
	protected int rowCount = 0;
	protected int colCount = 0;
	/**
	 * Window size in cells, set by computeLayout and never below 1 once any cell exists.
	 */
	protected int visibleRows;
	protected int visibleCols;
	protected int cellHeight;
	protected int cellWidth;
	/**
	 * Grid column and row shown in the window's top-left slot.
	 */
	protected int firstCol;
	protected int firstRow;
	/**
	 * Makes paintBackgroundOnce whiten the margins on the next paint; set at construction and by
	 * clearLabel.
	 */
	protected boolean fullRedraw = true;
	/**
	 * -1 means no cap; a positive value caps the visible rows or columns.
	 */
	protected int rowLimit = -1;
	protected int colLimit = -1;
	protected boolean hScrollVisible = false;
	protected boolean vScrollVisible = false;
	protected boolean scrollbarsEnabled = true;
	/**
	 * Pixel offset that centres the window of slots inside the component.
	 */
	protected int gridX = 0;
	protected int gridY = 0;
	protected boolean fixedCellSize = false;
	protected boolean showGridLines = false;
	protected boolean keepSelection = false;
	protected boolean showLabel = false;
	/** horizontal scroll bar thumb position */
	protected int hScrollX = 0;
	/** vertical scroll bar thumb position */
	protected int vScrollY = 0;
	protected Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	protected int lastIndex = 0;
	protected String label = null;
	protected int labelStyle = 0;
	protected int initialIndex = -1;
	protected boolean hasLabel = false;
	/**
	 * When true the cursor walks the cells in row-major order and stops at the first and last;
	 * when false it wraps within the current row or column.
	 */
	protected boolean bounded = true;
	protected int spacing = 0;
	protected int padding = 0;
	/**
	 * Cells queued for repainting; also the lock that paint, addPending and repaintRange share.
	 */
	protected Vector pendingCells = new Vector();
	/**
	 * Set by computeLayout and invalidate; makes paintCells redraw the whole window instead of
	 * only the queue.
	 */
	protected boolean needsRepaint = true;

	public CellGrid(final PanelCanvas owner, final String title,
			final boolean showLabel, final int initialIndex) {
		super(owner, title);
		this.showLabel = showLabel;
		this.initialIndex = initialIndex;
		this.fixedCellSize = false;
		this.fullRedraw = true;
		this.hasLabel = false;
	}

	public void setOptions(final boolean fixedCellSize,
			final boolean showGridLines, final boolean keepSelection) {
		this.showGridLines = showGridLines;
		this.keepSelection = keepSelection;
		this.fixedCellSize = fixedCellSize;
	}

	public void setBounded(final boolean b) {
		bounded = b;
	}

	/**
	 * Reallocates only when the shape changes, so repeating the same size keeps the cells already
	 * added.
	 */
	public void setGridSize(final int rows, final int cols) {
		if (cells == null || rowCount != rows || colCount != cols) {
			cells = new Cell[rows][];
			for (int i = 0; i < rows; ++i) {
				cells[i] = new Cell[cols];
				for (int j = 0; j < cols; ++j) {
					cells[i][j] = null;
				}
			}
		}
		rowCount = rows;
		colCount = cols;
	}

	/**
	 * A positive value caps the visible count; zero or less leaves the count computed from the
	 * available space.
	 */
	public void setLimits(final int rows, final int cols) {
		colLimit = cols;
		rowLimit = rows;
	}

	public void refreshLayout() {
		// The first pass uses the scroll bar flags left from the previous layout and sets them
		// anew for the second.
		computeLayout();
		// the scroll bars take space, so lay out again once they are known
		if (scrollbarsEnabled && (hScrollVisible || vScrollVisible)) {
			computeLayout();
		}
	}

	/**
	 * Also returns the cursor and the window to the top-left cell, so any earlier selection is
	 * lost.
	 */
	protected void computeLayout() {
		needsRepaint = true;
		cursorCol = 0;
		cursorRow = 0;
		cursorIndex = 0;
		firstCol = 0;
		firstRow = 0;
		width = Layouts.getWidth(this);
		height = Layouts.getHeight(this);
		if (showLabel) {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);
		}
		int w = width;
		int h = height;
		// Each visible scroll bar takes a 3-pixel strip on the right or bottom edge.
		if (scrollbarsEnabled) {
			w -= vScrollVisible ? 3 : 0;
			h -= hScrollVisible ? 3 : 0;
		}
		int maxCellWidth = 0;
		int maxCellHeight = 0;
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {
				final Cell c = cells[i][j];
				if (c != null) {
					if (maxCellWidth < c.getWidth()) {
						maxCellWidth = c.getWidth();
					}
					if (maxCellHeight < c.getHeight()) {
						maxCellHeight = c.getHeight();
					}
				}
			}
		}
		// With no cells, sizes, offsets and scroll bar flags keep their previous values.
		if (cellCount != 0) {
			if (showGridLines) {
				// Grid lines take one pixel between and around slots, so n + 1 pixels come off
				// each axis.
				h -= rowCount + 1;
				w -= colCount + 1;
			}

			// Example: 100x60 area, largest cell 20x24, 5 rows by 8 columns: 2 rows and 5 columns
			// fit, both bars appear; the second pass on 97x57 gives 2 rows, 4 columns, 24x28
			// slots, gridX 0, gridY 0.
			visibleRows = h / maxCellHeight;
			if (visibleRows > rowCount) {
				visibleRows = rowCount;
			}

			visibleCols = w / maxCellWidth;
			if (visibleCols > colCount) {
				visibleCols = colCount;
			}

			if (rowLimit > 0 && rowLimit < visibleRows) {
				visibleRows = rowLimit;
			}

			if (colLimit > 0 && colLimit < visibleCols) {
				visibleCols = colLimit;
			}

			// At least one slot is shown even when the largest cell is bigger than the space.
			if (visibleCols == 0) {
				visibleCols = 1;
			}

			if (visibleRows == 0) {
				visibleRows = 1;
			}

			// Slots share the space evenly, unless fixedCellSize keeps them at the largest cell's
			// size.
			cellWidth = w / visibleCols;
			cellHeight = h / visibleRows;
			if (fixedCellSize) {
				cellWidth = maxCellWidth;
				cellHeight = maxCellHeight;
			}

			if (scrollbarsEnabled) {
				if (visibleRows < rowCount) {
					vScrollVisible = true;
				} else {
					vScrollVisible = false;
				}
				if (visibleCols < colCount) {
					hScrollVisible = true;
				} else {
					hScrollVisible = false;
				}
			}
			gridX = (w - visibleCols * cellWidth) / 2;
			// Clamped because with fixed-size cells the slots can be wider than the space.
			if (gridX < 0) {
				gridX = 0;
			}
			gridY = (h - visibleRows * cellHeight) / 2;
			if (gridY < 0) {
				gridY = 0;
			}
		}
	}

	@Override
	public void paint(final Graphics g) {
		synchronized (pendingCells) {
			// needsClear, inherited from Component, whitens the entire area once.
			if (needsClear) {
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, width + 1, height + 1);
				needsClear = false;
			}
			paintBackgroundOnce(g);
			// A style 1 label covers the whole component, so the grid and bars are skipped;
			// otherwise the label is drawn again below, over the cells.
			if (paintLabel(g)) {
				return;
			}
			paintCells(g);
			paintScrollbars(g);
			paintLabel(g);
		}
	}

	protected void paintCells(final Graphics g) {
		int dn = 0;
		g.setColor(0);
		if (showGridLines) {
			// Lines are spaced cellWidth + 1 and cellHeight + 1 apart, leaving a one-pixel line
			// before each slot.
			for (int i = 0; i < visibleRows + 1; ++i) {
				g.drawLine(gridX, gridY + (cellHeight + 1) * i, gridX
						+ cellWidth * visibleCols + visibleCols, gridY
						+ (cellHeight + 1) * i);
			}
			for (int j = 0; j < visibleCols + 1; ++j) {
				g.drawLine(gridX + (cellWidth + 1) * j, gridY, (cellWidth + 1)
						* j + gridX, gridY + cellHeight * visibleRows
						+ visibleRows);
			}
		}
		final int size = pendingCells.size();
		// Queued cells are repainted only if they lie inside the visible window, translated to
		// window slots, and the queue is then emptied. needsRepaint, as on a new image, repaints
		// the full window instead.
		if (size > 0 && !needsRepaint) {
			for (int i = 0; i < size; i++) {
				final Cell c = (Cell) pendingCells.elementAt(i);
				final int ri = c.getRow();
				final int ci = c.getCol();
				final boolean selected = ri == cursorRow && ci == cursorCol;
				if (ci < firstCol + visibleCols && ci >= firstCol
						&& ri < firstRow + visibleRows && ri >= firstRow) {
					paintCell(g, c, ci - firstCol, ri - firstRow, selected);
				}
			}
			pendingCells.removeAllElements();
		} else if (needsRepaint) {
			paintBackground(g);
			// dn counts the window slots drawn and stops after cellCount of them, e.g. 7 cells in
			// 3 columns leaves the last two slots of the third row blank.
			for (int i = 0; i < visibleRows && dn <= getCellCount(); i++) {
				for (int j = 0; j < visibleCols; j++) {
					dn++;
					if (dn > getCellCount()) {
						break;
					}
					final int row = firstRow + i;
					final int col = firstCol + j;
					final Cell c = getCell(row, col);
					final boolean selected = row == cursorRow && col == cursorCol;
					paintCell(g, c, j, i, selected);
				}
			}
		}
		// Cleared so the next paint takes the queue path unless something invalidates again.
		needsRepaint = false;
	}

	/**
	 * x and y are slot positions in the window, not grid indexes; the selected image falls back to
	 * the normal one when absent.
	 */
	protected void paintCell(final Graphics g, final Cell c, final int x,
			final int y, final boolean selected) {
		if (c != null) {
			Image img = null;
			if (selected) {
				img = c.getSelectedImage();
				if (img == null) {
					img = c.getImage();
				}
			} else {
				img = c.getImage();
			}
			// Centres the cell in its slot, e.g. slot x 1, cellWidth 24, cell width 20, gridX 0
			// gives 24 + 2 = 26.
			final int cx = x * cellWidth + (cellWidth - c.getWidth()) / 2
					+ gridX;
			final int cy = y * cellHeight + (cellHeight - c.getHeight()) / 2
					+ gridY;
			if (c.hasImages()) {
				g.drawImage(img, cx, cy, Graphics.TOP | Graphics.LEFT);
			} else {
				c.paint(g, cx, cy, selected);
			}
		}
	}

	/**
	 * Whitens only the margins left, right, above and below the window, so the slots themselves
	 * are not erased; the right strip stops short of a vertical scroll bar.
	 */
	protected void paintBackground(final Graphics g) {
		g.setColor(0xFFFFFF);
		if (getCellCount() == 0) {
			g.fillRect(0, 0, width + 1, height + 1);
		} else {
			g.fillRect(0, 0, gridX, height);
			int dx = gridX + visibleCols * cellWidth
					+ (showGridLines ? visibleCols : 0);
			final int sw = scrollbarsEnabled && vScrollVisible ? 3 : 0;
			g.fillRect(dx, 0, width - dx - sw, height);
			g.fillRect(0, 0, width - sw, gridY);
			int dy = gridY + visibleRows * cellHeight
					+ (showGridLines ? visibleRows : 0);
			g.fillRect(0, dy, width - sw, height - dy);
		}
	}

	protected void paintBackgroundOnce(final Graphics g) {
		if (fullRedraw) {
			paintBackground(g);
			fullRedraw = false;
		}
	}

	/**
	 * Each bar first whitens the thumb at its stored position, then draws a dotted track and the
	 * new thumb, and stores the thumb position for the next erase.
	 */
	protected void paintScrollbars(final Graphics g) {
		if (scrollbarsEnabled) {
			if (hScrollVisible) {
				g.setColor(0xFFFFFF);
				g.fillRect(hScrollX + 3, height - 3, 5, 3);
				g.setColor(0);
				g.setStrokeStyle(Graphics.DOTTED);
				g.drawLine(3, height - 2, width - 3, height - 2);
				// Thumb moves in steps of (width - 2) / (colCount - 1), e.g. width 100, 8 columns,
				// cursor column 3: 14 * 3 = 42, drawn at x 45; the last column pins it to width -
				// 11.
				int x = ((width - 8 + 6) / (colCount - 1)) * cursorCol;
				if (cursorCol == colCount - 1) {
					x = width - 8 - 3;
				}
				g.setStrokeStyle(Graphics.SOLID);
				g.fillRect(x + 3, height - 3, 5, 3);
				g.drawRect(0, height - 3, 2, 2);
				hScrollX = x;
			}
			if (vScrollVisible) {
				g.setColor(0xFFFFFF);
				g.fillRect(width - 3, vScrollY + 3, 3, 5);
				g.setColor(0);
				g.setStrokeStyle(Graphics.DOTTED);
				g.drawLine(width - 2, 3, width - 2, height - 3);
				// Same rule on the vertical axis, using height and rowCount, with the last row
				// pinned to height - 11.
				int y = ((height - 8 + 6) / (rowCount - 1)) * cursorRow;
				if (cursorRow == rowCount - 1) {
					y = height - 8 - 3;
				}
				g.setStrokeStyle(Graphics.SOLID);
				g.fillRect(width - 3, y + 3, 3, 5);
				g.drawRect(width - 3, 0, 2, 2);
				vScrollY = y;
			}
			if (vScrollVisible || hScrollVisible) {
				g.setStrokeStyle(Graphics.SOLID);
				g.drawRect(width - 3, height - 3, 2, 2);
			}
		}
	}

	/**
	 * Centres the label, clamped to 1 when it is wider or taller than the area. Style 1 fills and
	 * frames the whole component and returns true so paint skips the grid; other styles draw a
	 * framed strip one font height tall across the middle and return false.
	 */
	protected boolean paintLabel(final Graphics g) {
		if (label != null && showLabel && hasLabel) {
			g.setFont(font);
			final int lw = font.stringWidth(label);
			int labelX = (width - lw) / 2;
			if (labelX <= 0) {
				labelX = 1;
			}
			final int fh = font.getHeight();
			int labelY = (height - fh) / 2;
			if (labelY <= 0) {
				labelY = 1;
			}
			g.setColor(255, 255, 255);
			if (labelStyle == 1) {
				g.fillRect(0, 0, width - 1, height - 1);
				g.setColor(0);
				g.drawRect(0, 0, width - 1, height - 1);
				g.drawString(label, labelX, labelY + 2,
						Graphics.TOP | Graphics.LEFT);
				return true;
			}
			g.fillRect(2, labelY, width - 6, fh + 2);
			g.setColor(0);
			g.drawRect(2, labelY, width - 6, fh + 2);
			g.drawString(label, labelX, labelY + 2, Graphics.TOP
					| Graphics.LEFT);
		}
		return false;
	}

	/**
	 * Ignored while a label is already shown; clearLabel must come first to replace it.
	 */
	public void setLabel(final String labelIn) {
		if (!hasLabel) {
			this.label = labelIn;
			this.hasLabel = true;
			invalidate();
		}
	}

	public void setLabelStyled(final String labelIn, final int style) {
		if (!hasLabel) {
			this.labelStyle = style;
			label = labelIn;
			hasLabel = true;
			invalidate();
		}
	}

	/**
	 * fullRedraw makes the next paint whiten the margins the label covered; returns whether a
	 * label was removed.
	 */
	public boolean clearLabel() {
		if (hasLabel) {
			hasLabel = false;
			label = null;
			fullRedraw = true;
			invalidate();
			return true;
		}
		return false;
	}

	/**
	 * Both key entry points route to processKey.
	 */
	public void handleKey(final int key, final int gameAction) {
		processKey(key, gameAction);
	}

	public void handleKeyCode(final int key, final int gameAction) {
		processKey(key, gameAction);
	}

	/**
	 * Fills the next slot in row-major order, e.g. with 4 columns the seventh cell (cellCount 6)
	 * goes to row 1, column 2. Calls beyond rowCount * colCount are ignored, and a null still uses
	 * up a slot.
	 */
	public void addCell(final Cell cell) {
		if (cellCount < rowCount * colCount) {
			final int y = cellCount / colCount;
			final int x = cellCount % colCount;
			cells[y][x] = cell;
			if (cell != null) {
				cell.setRow(y);
				cell.setCol(x);
			}
			cellCount++;
		}
	}

	/**
	 * Keeps the array and its shape; the next addCell fills row 0, column 0 again.
	 */
	public void clearCells() {
		cellCount = 0;
		if (cells != null) {
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < colCount; j++) {
					cells[i][j] = null;
				}
			}
		}
	}

	/**
	 * Uses cursorIndex rather than cursorRow and cursorCol; out-of-range indexes give null.
	 */
	public Cell getCursorCell() {
		final int y = cursorIndex / colCount;
		final int x = cursorIndex % colCount;
		if (y < 0 || x < 0 || y >= rowCount || x >= colCount) {
			return null;
		}
		return cells[y][x];
	}

	public int getCellCount() {
		return cellCount;
	}

	public Cell getCell(final int row, final int col) {
		if (row < 0 || col < 0 || row >= rowCount || col >= colCount) {
			return null;
		}
		return cells[row][col];
	}

	/**
	 * If the window scrolled, everything is invalidated; otherwise only the old and new cells,
	 * plus any scroll bar whose thumb moved, are marked for repainting before Layouts.repaint is
	 * called.
	 */
	protected void updateCursor(final int oldRow, final int oldCol) {
		final int oldFC = firstCol;
		final int oldFR = firstRow;
		ensureVisible();
		if (oldFC != firstCol || oldFR != firstRow) {
			invalidate();
		} else {
			repaintRange(oldRow, oldCol, cursorRow, cursorCol);
			if (scrollbarsEnabled) {
				if (vScrollVisible && oldRow != cursorRow) {
					repaintRegion(width - 3, 0, 3, height);
				}
				if (hScrollVisible && oldCol != cursorCol) {
					repaintRegion(0, this.height - 3, width, 3);
				}
			}
			Layouts.repaint();
		}
	}

	/** Scrolls so that the cursor is visible; returns true if nothing scrolled. */
	protected boolean ensureVisible() {
		int oldFC = firstCol;
		int oldFR = firstRow;
		// Scrolls by the least amount, e.g. 4 visible columns from column 0 with the cursor moved
		// to column 4 gives firstCol 1.
		if (cursorCol >= firstCol + visibleCols) {
			firstCol = cursorCol - visibleCols + 1;
		} else if (cursorCol < firstCol) {
			firstCol = cursorCol;
		}
		if (cursorRow >= firstRow + visibleRows) {
			firstRow = cursorRow - visibleRows + 1;
		} else if (cursorRow < firstRow) {
			firstRow = cursorRow;
		}
		// Recomputed here because the unbounded moves in processKey change only row and column.
		cursorIndex = cursorRow * colCount + cursorCol;
		return oldFC == firstCol && oldFR == firstRow;
	}

	protected void addPending(final Cell cell) {
		synchronized (pendingCells) {
			if (cell != null) {
				pendingCells.addElement(cell);
			}
		}
	}

	/**
	 * Unlike invalidate, leaves needsRepaint alone, so the next paint may still draw just the
	 * queued cells.
	 */
	public void forceInvalidate() {
		super.invalidate();
	}

	public void invalidate() {
		needsRepaint = true;
		super.invalidate();
	}

	/**
	 * Queues both cells, then repaints their bounding box in window pixels, using a pitch of slot
	 * size + 1 to cover grid lines. E.g. columns 1 to 2 in row 0 with 24-pixel slots, firstCol 0
	 * and gridX 0 give x 24 and width 50.
	 */
	protected void repaintRange(final int fromRow, final int fromCol,
			final int row, final int col) {
		synchronized (pendingCells) {
			int spanRows = 1;
			int spanCols = 1;
			int topRow = fromRow;
			int leftCol = fromCol;
			Cell cell = getCell(topRow, leftCol);
			if (cell != null) {
				pendingCells.addElement(cell);
			}
			cell = getCell(row, col);
			if (cell != null) {
				pendingCells.addElement(cell);
			}
			if (topRow >= row) {
				spanRows = topRow - row + 1;
				topRow = row;
			} else {
				spanRows = row - topRow + 1;
			}
			if (leftCol >= col) {
				spanCols = leftCol - col + 1;
				leftCol = col;
			} else {
				spanCols = col - leftCol + 1;
			}
			// A span equal to the whole window gets one slot more, widening the repainted area
			// past the last slot.
			if (spanCols == visibleCols) {
				++spanCols;
			}
			if (spanRows == visibleRows) {
				++spanRows;
			}
			repaintRegion((leftCol - firstCol) * cellWidth + gridX,
					(topRow - firstRow) * cellHeight + gridY, (1 + cellWidth)
							* spanCols, (1 + cellHeight) * spanRows);
		}
	}

	private void processKey(final int key, final int gameAction) {
		final int oldCol = cursorCol;
		final int oldRow = cursorRow;
		// In bounded mode the cursor steps through indexes below cellCount, moving to the next or
		// previous row at row ends; unbounded steps wrap within the current row or column without
		// checking cellCount.
		if (gameAction == Canvas.RIGHT || key == Canvas.KEY_NUM6) {
			if (bounded) {
				if (cursorIndex + 1 < getCellCount()) {
					cursorIndex++;
					cursorCol++;
					if (cursorCol >= colCount) {
						cursorCol = 0;
						cursorRow++;
					}
					updateCursor(oldRow, oldCol);
				}
			} else {
				cursorCol++;
				if (cursorCol >= colCount) {
					cursorCol = 0;
				}
				updateCursor(oldRow, oldCol);
			}
		} else if (gameAction == Canvas.LEFT || key == Canvas.KEY_NUM4) {
			if (bounded) {
				if (cursorIndex - 1 >= 0) {
					cursorCol--;
					cursorIndex--;
					if (cursorCol < 0) {
						cursorCol = colCount - 1;
						cursorRow--;
					}
					updateCursor(oldRow, oldCol);
				}
			} else {
				cursorCol--;
				if (cursorCol < 0) {
					cursorCol = colCount - 1;
				}
				updateCursor(oldRow, oldCol);
			}
		} else if (gameAction == Canvas.FIRE || key == Canvas.KEY_NUM5) {
			// FIRE or key 5 reports an action through Layouts without moving the cursor.
			Layouts.notifyAction();
		} else if (gameAction == Canvas.UP || key == Canvas.KEY_NUM2) {
			if (bounded) {
				if (cursorIndex - colCount >= 0) {
					cursorIndex -= colCount;
					cursorRow--;
					updateCursor(oldRow, oldCol);
				}
			} else {
				cursorRow--;
				if (cursorRow < 0) {
					cursorRow = rowCount - 1;
				}
				updateCursor(oldRow, oldCol);
			}
		} else if (gameAction == Canvas.DOWN || key == Canvas.KEY_NUM8) {
			if (bounded) {
				// The target index must hold a cell, e.g. 7 cells in 3 columns: from index 5, down
				// would reach 8, so nothing moves.
				if (cursorIndex + colCount < getCellCount()) {
					cursorIndex += colCount;
					cursorRow++;
					updateCursor(oldRow, oldCol);
				}
			} else {
				cursorRow++;
				if (cursorRow >= rowCount) {
					cursorRow = 0;
				}
				updateCursor(oldRow, oldCol);
			}
		}
	}

	/**
	 * Returns an empty string when the cursor slot holds no cell.
	 */
	public String getCellText() {
		final Cell c = getCursorCell();
		return c != null ? c.getText() : "";
	}

	/**
	 * Moves the cursor and scrolls without asking for a repaint.
	 */
	public void moveToFirst() {
		if (cells == null || cells.length <= 0 || cells[0] == null
				|| cells[0].length <= 0) {
			return;
		}
		cursorCol = 0;
		cursorRow = 0;
		ensureVisible();
	}

	/**
	 * Goes to the last grid slot by shape, even when fewer than rowCount * colCount cells were
	 * added.
	 */
	public void moveToLast() {
		if (cells == null
				|| cells.length < rowCount - 1
				|| cells[rowCount - 1] == null
				|| cells[rowCount - 1].length < colCount - 1) {
			return;
		}
		cursorCol = colCount - 1;
		cursorRow = rowCount - 1;
		ensureVisible();
	}
}
