package ru.renrovio.me.games.balls;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.renrovio.me.ui.Cell;
import ru.renrovio.me.ui.CellGrid;
import ru.renrovio.me.ui.PanelCanvas;

/**
 * A game board.
 */
public class BallsField extends CellGrid {
    public static final int TILE_SIZE = 74;

    /** The number of different colors/shapes. */
    public static final int COLOR_COUNT = 6;

    /** The board size. */
    public static final int BOARD_DIM = 8;

    /** Points for line of 4. */
    public static int BASE_SCORE = 3;

    /** Bonus points for larger line. */
    public static int BONUS_STEP = BASE_SCORE * 2;

    /** Bonus points for special shapes. */
    public static int BIG_SCORE = BASE_SCORE * 4;


    /** Number of sprite images. */
    public static int IMAGE_COUNT = COLOR_COUNT + 1;

    public static int CELL_WIDTH = 9;
    public static int CELL_HEIGHT = 9;


    private Balls listener;


    private int moveCount;
    private int score;
    private int mode;

    private int pieceSlots;
    private int[] pickedIndexes;
    private Cell[] pendingPieces;

    private Random random;

    static Image[] lightImages;
    static Image[] darkImages;

    // Cell checking work
    private boolean[][] visited;

    // sprite line data: width, height, line count, then x1, y1, x2, y2 per line
    static int[] SPRITE_EMPTY = {
            8, 8, 0
    };
    static int[] SPRITE_LINE = {
            8, 8, 4,
            1, 1, 6,
            1, 1, 6,
            6, 6, 1,
            2, 1, 5,
            6, 2, 6,
            5
    };
    static int[] SPRITE_WIDE = {
            8, 8, 8,
            0, 6, 7,
            6, 0, 5,
            0, 5, 1,
            3, 1, 4,
            2, 2, 2,
            1, 3, 0,
            4, 0, 5,
            1, 5, 2,
            6, 3, 6,
            4, 7, 5,
            7, 5
    };
    static int[] SPRITE_TRIANGLE = {
            8, 8, 4,
            3, 1, 3,
            6, 4, 1,
            4, 1, 6,
            1, 3, 6,
            3, 1, 4,
            6, 4
    };
    static int[] SPRITE_HEX = {
            8, 8, 6,
            1, 1, 6,
            1, 2, 2,
            5, 2, 3,
            3, 3, 4,
            4, 3, 4,
            4, 2, 5,
            5, 5, 1,
            6, 6, 6
    };
    static int[] SPRITE_DIAMOND = {
            8, 8, 4,
            0, 3, 3,
            0, 4, 0,
            7, 3, 7,
            4, 4, 7,
            3, 7, 0,
            4
    };
    static int[] SPRITE_STAR = {
            8, 8, 7,
            5, 2, 5,
            1, 4, 1,
            3, 1, 2,
            2, 5, 5,
            2, 3, 2,
            3, 5, 4,
            5, 4, 4,
            6, 3, 6,
            2, 6, 2,
            5
    };
    static int[][] SPRITE_TABLE = {
            SPRITE_EMPTY,
            SPRITE_LINE,
            SPRITE_WIDE,
            SPRITE_TRIANGLE,
            SPRITE_HEX,
            SPRITE_DIAMOND,
            SPRITE_STAR
    };


    public BallsField(PanelCanvas owner, String title, Balls listener) {
        super(owner, title, true, TILE_SIZE);

        this.listener = listener;
    }


    /**
     * The arrays are sized together, and spawnNewPieces indexes them in step.
     */
    private void initPieceSlots(int count) {
        pieceSlots = count;
        pickedIndexes = new int[pieceSlots];
        pendingPieces = new ImageItem[pieceSlots];
    }


    void startLevel(int mode) throws IOException {
        // The level always starts with 3 slots, so the late-game count of 4 does not carry over.
        initPieceSlots(3);

        this.mode = mode;
        moveCount = 0;
        score = 0;

        clearBoard();

        setGridSize(BOARD_DIM, BOARD_DIM);
        setLimits(BOARD_DIM, BOARD_DIM);
        setOptions(true, false, true);

        // Images, cells, the visited grid and the random source are built only on the first start.
        // Later starts reuse the cells, which clearBoard has already emptied, reset the cursor and
        // scroll, and drop a selection or a label left by Back.
        if (lightImages == null) {
            // The grid starts with no cells, so the 64 cells added below fill it from index 0.
            cellCount = 0;

            loadImages();

            visited = new boolean[BOARD_DIM][];

            for (int r = 0; r < BOARD_DIM; r++) {
                visited[r] = new boolean[BOARD_DIM];

                for (int c = 0; c < BOARD_DIM; c++) {
                    addCell(new ImageItem("", 0, CELL_WIDTH, CELL_HEIGHT));
                }
            }
            if (random == null) {
                random = new Random();
            }
            random.setSeed(System.currentTimeMillis());

            setBounded(false);

            refreshLayout();
        } else {
            cursorRow = 0;
            cursorCol = 0;
            firstCol = 0;
            firstRow = 0;
            cursorIndex = 0;
            if (selected) {
                ((ImageItem) cells[selectedRow][selectedCol]).setSelected(false);
                selected = false;
            }
            clearLabel();
        }

        spawnNewPieces(false);
    }


    /**
     * Given a cell, see if it's part of an existing line.
     *
     * @return true if it was scored
     */
    private boolean isPartOfLine(Cell cell) {

        // already cleared by an earlier match
        if (cell.getCellId() == 0) {
            return false;
        }

        int r = cell.getRow();
        int c = cell.getCol();

        return isMatchAt(r, c);
    }


    /**
     * Given a location,see if it's part of an existing line.
     *
     * @return true if it was scored
     */
    private boolean isMatchAt(int r, int c) {

        if (mode == Balls.SQUARE_MODE) {
            // These are the four 2x2 squares that contain (r, c), with (r, c) as bottom-right,
            // bottom-left, top-right and top-left.
            if (!scoreSquare(r - 1, c - 1)
                    && !scoreSquare(r - 1, c)
                    && !scoreSquare(r, c - 1)
                    && !scoreSquare(r, c)) {
                return false;
            }

        } else if (mode == Balls.RING_MODE) {
            // The pattern is four cells around an empty-or-any centre at (r + 1, c). These calls
            // put (r, c) at its top, bottom, right and left point in turn.
            if (!scoreCrossPattern(r - 2, c)
                    && !scoreCrossPattern(r, c)
                    && !scoreCrossPattern(r - 1, c + 1)
                    && !scoreCrossPattern(r - 1, c - 1)) {
                return false;
            }

        } else if (mode == Balls.LINE_MODE) {
            // Evaluation stops at the first direction that scores, so only one line is cleared per
            // placement.
            if (!scoreStraightLine(r, c, true)
                    && !scoreStraightLine(r, c, false)
                    && !scoreDiagonalLine(r, c, true)
                    && !scoreDiagonalLine(r, c, false)) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }


    /**
     * Given a line, score it if horizontal or vertical.
     *
     * @param r          row at time of placement
     * @param c          column at time of placement
     * @param horizontal true if checking horizontal, else vertical
     * @return true if it was scored as a 4+ line
     */
    private boolean scoreStraightLine(int r, int c, boolean horizontal) {

        int placeId = getCell(r, c).getCellId();

        int firstUse = horizontal ? c : r;
        int lastUse = horizontal ? c : r;

        // Find the end of same-colored items, before us.
        int lineStart = horizontal ? (c - 1) : (r - 1);
        while (lineStart >= 0) {
            Cell check = horizontal
                    ? getCell(r, lineStart)
                    : getCell(lineStart, c);
            if (check == null || placeId != check.getCellId()) {
                break;
            }
            firstUse = lineStart;
            lineStart--;
        }


        // Find the end of same-colored items, after us.
        int lineLimit = horizontal ? colCount : rowCount;
        int lineFinish = horizontal ? (c + 1) : (r + 1);

        while (lineFinish < lineLimit) {
            Cell check = horizontal
                    ? getCell(r, lineFinish)
                    : getCell(lineFinish, c);
            if (check == null || placeId != check.getCellId()) {
                break;
            }
            lastUse = lineFinish;
            lineFinish++;
        }


        int usedLength = lastUse - firstUse + 1;

        if (usedLength >= 4) {
            // 4 or more long. Clear all used.
            for (int i = firstUse; i <= lastUse; i++) {
                Cell clear = horizontal
                        ? getCell(r, i)
                        : getCell(i, c);
                clearPiece(clear);
                addPending(clear);
            }

            // Four in a row scores BASE_SCORE; each extra cell adds BONUS_STEP. A line of 6 gives
            // 3 + 2 * 6 = 15.
            score += BASE_SCORE + (usedLength > 4 ? usedLength - 4 : 0) * BONUS_STEP;

            return true;
        } else {
            return false;
        }
    }


    /**
     * Given a diagonal line, score it.
     *
     * @param r         row at time of placement
     * @param c         column at time of placement
     * @param downRight true if the diagonal runs northwest-southeast
     * @return true if it was scored as a 4+ line
     */
    private boolean scoreDiagonalLine(int r, int c, boolean downRight) {

        Cell check, same;
        same = getCell(r, c);
        int lineStart, lineFinish;

        int id = same.getCellId();

        int offset;

        // Find the end of same-colored items, before us.
        offset = 0;
        // The do-while starts one step out and stops at the first null or different cell, so
        // lineStart and lineFinish end up as offsets relative to (r, c). Both are inclusive:
        // lineStart is 0 or less, and lineFinish is 0 or more.
        do {
            offset--;
            // downRight steps up-left for negative offsets. Otherwise a negative offset steps
            // down-left, since r - offset grows.
            check = downRight
                    ? getCell(r + offset, c + offset)
                    : getCell(r - offset, c + offset);

        } while (check != null && id == check.getCellId());

        lineStart = offset + 1;

        // Find the end of same-colored items after us.
        offset = 0;
        do {
            offset++;
            check = downRight
                    ? getCell(r + offset, c + offset)
                    : getCell(r - offset, c + offset);

        } while (check != null && id == check.getCellId());

        lineFinish = offset - 1;

        int usedLength = lineFinish - lineStart + 1;

        if (usedLength >= 4) {
            for (int i = lineStart; i <= lineFinish; i++) {
                Cell clear = downRight
                        ? getCell(r + i, c + i)
                        : getCell(r - i, c + i);
                if (clear != null) {
                    clearPiece(clear);
                    addPending(clear);
                }
            }
            score += BASE_SCORE + (usedLength > 4 ? usedLength - 4 : 0) * BONUS_STEP;

            return true;
        } else {
            return false;
        }
    }


    /**
     * Given a fixed pattern, score it.
     *
     * @return true if it was scored
     */
    private boolean scoreCrossPattern(int r, int c) {
        Cell a = getCell(r, c);
        Cell b = getCell(r + 1, c + 1);
        Cell d = getCell(r + 1, c - 1);
        Cell e = getCell(r + 2, c);

        if (a == null || b == null || d == null || e == null) {
            return false;
        }
        int id = a.getCellId();
        if (id == 0
                || id != b.getCellId()
                || id != d.getCellId()
                || id != e.getCellId()) {
            return false;
        }
        // good so far. is it part of other ones?

        int scoring = BASE_SCORE;

        // other base
        if (isPairMatch(r + 3, c + 1, r + 2, c + 2, id)) {
            scoring = BIG_SCORE;
        }
        if (isPairMatch(r + 3, c - 1, r + 2, c - 2, id)) {
            scoring = BIG_SCORE;
        }
        if (isPairMatch(r - 1, c - 1, r, c - 2, id)) {
            scoring = BIG_SCORE;
        }
        if (isPairMatch(r - 1, c + 1, r, c + 2, id)) {
            scoring = BIG_SCORE;
        }

        score += scoring;

        addPending(a);
        addPending(b);
        addPending(d);
        addPending(e);

        clearPiece(a);
        clearPiece(b);
        clearPiece(d);
        clearPiece(e);

        return true;
    }


    /**
     * Clear both cells if they have the given id.
     *
     * @return true if both matched
     */
    private boolean isPairMatch(int r1, int c1, int r2, int c2, int id) {
        Cell a = getCell(r1, c1);
        Cell b = getCell(r2, c2);

        if (a == null || b == null) {
            return false;
        }
        if (a.getCellId() == id && b.getCellId() == id) {
            addPending(a);
            addPending(b);
            clearPiece(a);
            clearPiece(b);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Given a fixed pattern, score it.
     *
     * @return true if it was scored
     */
    private boolean scoreSquare(int r, int c) {

        Cell a1 = getCell(r, c); // top left
        Cell a2 = getCell(r + 1, c);
        Cell b1 = getCell(r, c + 1);
        Cell b2 = getCell(r + 1, c + 1);

        if (a1 == null || a2 == null || b1 == null || b2 == null) {
            return false;
        }

        int id = a1.getCellId();

        if (id == 0
                || id != a2.getCellId()
                || id != b1.getCellId()
                || id != b2.getCellId()) {
            return false;
        }

        // good so far. is it part of other ones?

        int scoring = BASE_SCORE;

        // other base
        if (isPairMatch(r - 1, c, r - 1, c + 1, id)) {
            scoring = BIG_SCORE;
        }
        if (isPairMatch(r + 2, c, r + 2, c + 1, id)) {
            scoring = BIG_SCORE;
        }
        if (isPairMatch(r, c - 1, r + 1, c - 1, id)) {
            scoring = BIG_SCORE;
        }
        if (isPairMatch(r, c + 2, r + 1, c + 2, id)) {
            scoring = BIG_SCORE;
        }

        score += scoring;

        addPending(a1);
        addPending(a2);
        addPending(b1);
        addPending(b2);

        clearPiece(a1);
        clearPiece(a2);
        clearPiece(b1);
        clearPiece(b2);

        return true;
    }


    private void clearPiece(Cell cell) {
        cell.setCellId(0);
    }


    /**
     * Generate and place new pieces.
     *
     * @param label set true to mark the new pieces for redraw
     */
    private void spawnNewPieces(boolean label) {
        int openSlots = 0;
        for (int r = 0; r < BOARD_DIM; r++) {
            for (int c = 0; c < BOARD_DIM; c++) {
                if (cells[r][c].getCellId() == 0) {
                    openSlots++;
                }
            }
        }
        // The game ends once the free cells cannot hold more than one spawn. With 3 slots and 3
        // empty cells it ends here, so a spawn never fills the last free cell.
        if (openSlots <= pieceSlots) {
            listener.showResult(score);
            return;
        }

        // Each pick is drawn from the empties left after the earlier picks. With 10 open cells the
        // picks fall in 1..10, 1..9 and 1..8, so every index still names an empty cell when its
        // turn comes in the placement loop below.
        for (int i = 0; i < pieceSlots; i++) {
            pickedIndexes[i] = randomIndex(openSlots);
            pendingPieces[i] = null;
            openSlots--; // One space will be filled
        }
        for (int i = 0; i < pieceSlots; i++) {
            pendingPieces[i] = placeNewPiece(pickedIndexes[i], i, label);
            if (pendingPieces[i] == null) {
                listener.showResult(score);
                return;
            }
        }

        // Check if new ones created lines.
        for (int i = 0; i < pieceSlots; i++) {
            isPartOfLine(pendingPieces[i]);
        }
    }


    /**
     * Place a random piece in the posNum-th empty cell.
     *
     * @param label set true to mark the new piece for redraw
     * @return the filled cell, or null if there is none
     */
    private Cell placeNewPiece(int posNum, int slot, boolean label) {
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < colCount; c++) {
                if (cells[r][c].getCellId() == 0) {
                    // posNum counts empty cells from 1. It reaches 0 only on the empty cell just
                    // counted, and it returns null if there are fewer empties than posNum.
                    posNum--;
                }
                if (posNum == 0) {
                    int id = randomIndex(COLOR_COUNT);

                    cells[r][c].setCellId(id);

                    if (label) {
                        addPending(cells[r][c]);
                    }

                    return cells[r][c];
                }
            }
        }
        return null;
    }


    public void clearBoard() {

        // Before the first layout there are no cells, so this does nothing.
        if (cells != null) {
            for (int r = 0; r < rowCount; r++) {
                for (int c = 0; c < colCount; c++) {
                    clearPiece(cells[r][c]);
                }
            }
        }
    }


    public void refreshLayout() {
        super.refreshLayout();

        cursorRow = 0;
        cursorCol = 0;

        selectedRow = -1;
        selectedCol = -1;

        ensureVisible();
    }


    private int selectedRow, selectedCol;
    private boolean selected;


    public void handleKey(int keyCode, int gameAction) {

        // The game's own keys take priority, and the grid handles the rest.
        if (!handleGameKey(keyCode, gameAction)) {
            super.handleKey(keyCode, gameAction);
        }
    }


    public void handleKeyCode(int keyCode, int gameAction) {

        if (!handleGameKey(keyCode, gameAction)) {
            super.handleKeyCode(keyCode, gameAction);
        }
    }


    private boolean handleGameKey(int keyCode, int gameAction) {

        // While a label is showing, any key only dismisses it.
        if (clearLabel()) {
            return true;
        }

        if (keyCode == Canvas.KEY_NUM0) {
            setLabel(score + "");

            return true;
        }

        // Only FIRE or key 5 selects or moves; other keys fall through to the grid's own handling,
        // such as cursor movement.
        if (gameAction != Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
            return false;
        }

        Cell cell = cells[cursorRow][cursorCol];
        int cursorId = cell.getCellId();
        if (!selected) {
            selectedRow = cursorRow;
            selectedCol = cursorCol;

            if (cursorId != 0) {
                ((ImageItem) cell).setSelected(true);
                addPending(cell);
                forceInvalidate();
                selected = true;

                return true;
            } else {
                setLabel("Cannot choose");
                return true;
            }
        }

        if (selectedRow == cursorRow && selectedCol == cursorCol) {
            // Unselect

            ((ImageItem) cell).setSelected(false);
            selected = false;

            selectedRow = -1;
            selectedCol = -1;

            addPending(cell);
            forceInvalidate();
            return true;
        }

        // A move needs an empty target reachable through empty cells. After it, only the
        // destination is checked for a match, and new pieces are spawned whether or not anything
        // scored.
        if (cursorId == 0) {

            // see if we can legally move

            if (hasPath(selectedRow, selectedCol, cursorRow, cursorCol)) {

                ImageItem srcCell = (ImageItem) cells[selectedRow][selectedCol];

                cell.setCellId(srcCell.getCellId());

                addPending(cell);

                srcCell.setSelected(false);
                clearPiece(srcCell);
                addPending(srcCell);
                selected = false;
                selectedRow = -1;
                selectedCol = -1;

                // Now score, create, etc.
                incrementMoves();

                // After 177 moves every spawn drops four pieces instead of three. startLevel sets
                // this back to 3.
                if (moveCount >= 177) {
                    initPieceSlots(4);
                }

                isMatchAt(cursorRow, cursorCol);

                spawnNewPieces(true);

                forceInvalidate();

                return true;
            } else {
                setLabel("Cannot move");
                return true;
            }

        } else {
            // Old was selected, unselect it.

            Cell oldCell = getCell(selectedRow, selectedCol);
            ((ImageItem) oldCell).setSelected(false);
            addPending(oldCell);

            // Select new one
            selectedRow = cursorRow;
            selectedCol = cursorCol;

            addPending(cell);
            ((ImageItem) cell).setSelected(true);
            selected = true;

            forceInvalidate();

            return true;
        }
    }


    private void incrementMoves() {
        moveCount++;
    }


    private int randomIndex(int range) {
        // The remainder lies strictly between -range and range, so abs cannot overflow and the
        // result is always 1..range. With range 6 this gives the piece ids 1 to 6, and 0 stays
        // reserved for an empty cell.
        return Math.abs(random.nextInt() % range) + 1;
    }


    /**
     * Search to see if we can get from one position to another,
     * using only empty space.
     */
    private boolean hasPath(int startRow, int startCol, int endRow, int endCol) {

        // can go horizontal and/or vertical

        for (int r = 0; r < BOARD_DIM; r++) {
            for (int c = 0; c < BOARD_DIM; c++) {
                visited[r][c] = false;
            }
        }

        return searchFrom(startRow, startCol, endRow, endCol);
    }


    /**
     * This is a depth-first search over the four orthogonal neighbours. The occupied start cell is
     * never entered itself, and the recursion can be as deep as the number of empty cells.
     */
    private boolean searchFrom(int r, int c, int endRow, int endCol) {

        if (searchCell(r + 1, c, endRow, endCol)) {
            return true;
        }
        if (searchCell(r, c + 1, endRow, endCol)) {
            return true;
        }
        if (searchCell(r - 1, c, endRow, endCol)) {
            return true;
        }
        if (searchCell(r, c - 1, endRow, endCol)) {
            return true;
        }
        return false;
    }


    private boolean searchCell(int r, int c, int endRow, int endCol) {

        // check in bounds and unvisited

        if (r < 0 || c < 0) return false;
        if (r >= rowCount || c >= colCount) return false;
        if (visited[r][c]) return false;

        // can we pass thru?

        if (cells[r][c].getCellId() != 0) {
            return false;
        }

        visited[r][c] = true;

        // is this the end?

        if (r == endRow && c == endCol) {
            return true;
        }

        // no, keep looking

        return searchFrom(r, c, endRow, endCol);
    }


    private static void loadImages() {

        if (lightImages != null) {
            return;
        }

        lightImages = new Image[IMAGE_COUNT];
        darkImages = new Image[IMAGE_COUNT];

        for (int i = 0; i < IMAGE_COUNT; i++) {
            lightImages[i] = createSprite(SPRITE_TABLE[i], 255, 0);
            darkImages[i] = createSprite(SPRITE_TABLE[i], 0, 255);
        }
    }


    static Image createSprite(int[] data, int bgColor, int fgColor) {

        // This creates a mutable image, so it can be drawn into: light sprites are black on white,
        // and dark sprites are white on black.
        Image image = Image.createImage(data[0], data[1]);
        Graphics g = image.getGraphics();

        g.setColor(bgColor, bgColor, bgColor);
        g.fillRect(0, 0, data[0], data[1]);
        g.setColor(fgColor, fgColor, fgColor);

        // Layout: data[0] is the width, data[1] the height and data[2] the line count. After that,
        // line n uses data[3 + 4n] to data[6 + 4n] as x1, y1, x2, y2.
        for (int line = 0; line < data[2]; line++) {
            int pos = 4 * line;
            g.drawLine(data[3 + pos], data[3 + pos + 1], data[3 + pos + 2], data[3 + pos + 3]);
        }
        return image;
    }


    static Image createBorderedSprite(int[] data, int bgColor, int fgColor) {

        Image image = createSprite(data, bgColor, fgColor);
        Graphics g = image.getGraphics();

        g.setColor(fgColor, fgColor, fgColor);
        // These are the last pixel indexes, so an 8-wide sprite gives 7. Each corner gets a
        // two-pixel hook in the foreground colour.
        final int width = data[0] - 1;
        final int height = data[1] - 1;
        g.drawLine(0, 0, 0, 1);
        g.drawLine(0, 0, 1, 0);
        g.drawLine(width, 0, width - 1, 0);
        g.drawLine(width, 0, width, 1);
        g.drawLine(width, height, width - 1, height);
        g.drawLine(width, height, width, height - 1);
        g.drawLine(0, height, 0, height - 1);
        g.drawLine(0, height, 1, height);
        return image;
    }
}
