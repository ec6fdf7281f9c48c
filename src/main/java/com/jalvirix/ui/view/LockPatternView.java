/*
 * Draws a 3 by 3 grid of dots and records a pattern as the user drags across them. Touch handling
 * adds each newly hit cell once, in order, to the pattern list and marks it in the selected grid.
 * Listener callbacks report a clear, a start, each added cell and, on finger up, the finished
 * pattern. onDraw reads the same list and grid to draw the joining lines, a trailing line to the
 * finger while drawing, and larger selected dots in the current display mode's color. Static
 * helpers turn patterns into digit strings and back.
 */
package com.jalvirix.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture lock grid. A pattern is the ordered list of touched cells; as a string each cell is
 * one digit '0'..'8' (row * 3 + column).
 */
public class LockPatternView extends View {

    /** One dot of the grid. The nine instances are shared, so pattern lists compare with equals. */
    public static final class Cell {
        /**
         * Built once in the static block and handed out by of(), so every caller gets the same
         * instance for a given row and column.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row and column must each be 0..2, or the array access throws.
         */
        static Cell of(int row, int column) {
            return CELLS[row][column];
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final List<Cell> pattern = new ArrayList<Cell>();
    /**
     * Mirrors the cells in pattern, so checking whether a cell is taken needs no scan of the list.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    /**
     * True from the first hit cell until finger up or a clear; it gates onPatternDetected and the
     * trailing line in onDraw.
     */
    private boolean inProgress;
    /**
     * Last touch point, which onDraw uses to draw the line from the last cell to the finger.
     */
    private float touchX;
    private float touchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public static List<Cell> stringToPattern(String string) {
        List<Cell> result = new ArrayList<Cell>();
        if (string == null) {
            return result;
        }
        for (int i = 0; i < string.length(); i++) {
            // Characters outside '0'..'8' are skipped; e.g. "04x8" gives cells (0,0), (1,1) and
            // (2,2).
            int index = string.charAt(i) - '0';
            if (index >= 0 && index < 9) {
                result.add(Cell.of(index / 3, index % 3));
            }
        }
        return result;
    }

    public static String patternToString(List<Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            // Each cell becomes one digit, so row 2, column 1 gives '0' + 7, which is '7'; an
            // empty list gives "".
            sb.append((char) ('0' + cell.row * 3 + cell.column));
        }
        return sb.toString();
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        this.displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                selected[r][c] = false;
            }
        }
        // Clearing also returns the display mode to Correct, so a wrong pattern's red goes with
        // it.
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
    }

    public void disableInput() {
        inputEnabled = false;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // When the parent sets no height limit, as inside a vertical scroll container, the
        // measured width alone sets the side of the square.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = getMeasuredWidth();
        }
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        // Uses the shorter side, so in a view that is not square the grid sits in its top-left
        // square.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int column) {
        return cellSize() * column + cellSize() / 2;
    }

    private float centerY(int row) {
        return cellSize() * row + cellSize() / 2;
    }

    /** The cell whose inner circle contains the point, or null. */
    private Cell hitCell(float x, float y) {
        float size = cellSize();
        if (size <= 0) {
            return null;
        }
        // Example: a 300 px view has 100 px cells. A touch at (150, 150) falls in column 1, row 1,
        // right at the centre, and hits. A touch at (120, 180) is in the same cell but 30 px off
        // on both axes; 1800 exceeds the radius squared of about 1111, so it misses.
        int column = (int) (x / size);
        int row = (int) (y / size);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        // Only an inner circle with a radius of a third of the cell counts, so dragging through a
        // cell's corner does not select it.
        float radius = size / 3;
        return dx * dx + dy * dy <= radius * radius ? Cell.of(row, column) : null;
    }

    private void addCell(Cell cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            // Listeners get a copy, so they may keep it while the view goes on changing its own
            // list.
            listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            // Returning false while input is off or the view is disabled lets the touch go to
            // other views.
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts fresh, even one between dots; onPatternStart waits until
                // a dot is actually hit.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                Cell first = hitCell(touchX, touchY);
                if (first != null) {
                    inProgress = true;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                    addCell(first);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                Cell cell = hitCell(touchX, touchY);
                // Cells already selected are ignored, so each cell appears at most once; a cell is
                // added only when a move event lands inside its circle.
                if (cell != null && !selected[cell.row][cell.column]) {
                    if (!inProgress) {
                        inProgress = true;
                        if (listener != null) {
                            listener.onPatternStart();
                        }
                    }
                    addCell(cell);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that never hit a dot produces no onPatternDetected. The drawn pattern
                // stays on screen after finger up until the next touch or clearPattern.
                if (inProgress) {
                    inProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<Cell>(pattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Unlike finger up, a cancelled gesture throws the pattern away and reports a
                // clear.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        // Wrong mode draws the lines and selected dots in red; otherwise they use the fixed normal
        // color.
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x2E, 0x8B, 0xE6);
        linePaint.setColor(color);
        // Line width scales with the grid, so a 100 px cell gives lines about 8 px wide.
        linePaint.setStrokeWidth(size / 12);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), linePaint);
        }
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, linePaint);
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                dotPaint.setColor(selected[r][c] ? color : Color.LTGRAY);
                // Selected dots have a radius of a sixth of a cell, larger than the grey idle dots
                // at a tenth.
                canvas.drawCircle(centerX(c), centerY(r), selected[r][c] ? size / 6 : size / 10, dotPaint);
            }
        }
    }
}
