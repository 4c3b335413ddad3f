/*
 * A touch down clears the last pattern and starts a new one, each move adds the dot under the
 * finger, and lifting hands a copy of the pattern to the listener. pattern keeps the dots in
 * drawing order. selected mirrors it by index row * 3 + column for quick membership checks and
 * drawing, and the two always change together. Each clear also returns the display mode to
 * Correct, so a Wrong display lasts only until the next touch.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3 x 3 grid of dots on which a pattern is drawn by touch. The path and lit dots are shown
 * when the pattern is visible, and always in Wrong mode.
 */
public class LockPatternView extends View {
	private static final int DOT_COLOR = 0x80FFFFFF;
	private static final int CORRECT_COLOR = 0xFF33B5E5;
	private static final int WRONG_COLOR = 0xFFFF4444;

	public enum DisplayMode {
		Correct, Wrong
	}

	public static final class Cell {
		public final int row;
		public final int column;

		Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternDetected(List<Cell> pattern);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	/**
	 * Indexed row * 3 + column, so cell (1, 2) is slot 5; onDraw maps slot i back to row i / 3 and
	 * column i % 3.
	 */
	private final boolean[] selected = new boolean[9];
	private OnPatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean tactileFeedback;
	private boolean patternVisible;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedback = enabled;
	}

	public void setPatternVisible(boolean visible) {
		patternVisible = visible;
		invalidate();
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		Arrays.fill(selected, false);
		displayMode = DisplayMode.Correct;
		invalidate();
		if (listener != null) {
			listener.onPatternCleared();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the smaller of the offered sizes on both sides, so the grid is always square.
		int size = Math.min(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	private float centerX(int column) {
		// Each dot sits in the middle of its third; at a width of 900 the columns are centred at
		// 150, 450 and 750.
		return (column + 0.5f) * getWidth() / 3;
	}

	private float centerY(int row) {
		return (row + 0.5f) * getHeight() / 3;
	}

	/** Adds the dot under the point, if there is one and it isn't in the pattern yet. */
	private void addCellAt(float x, float y) {
		int column = (int) (x * 3 / getWidth());
		int row = (int) (y * 3 / getHeight());
		// The range tests come before the array read, so the index is always 0 to 8. A hit must
		// land within a ninth of the width of the dot's centre: at 900 wide, a touch at (260, 140)
		// is in column 0 but 110 px from (150, 150), past the limit of 100, so it adds nothing.
		if (x < 0 || y < 0 || column > 2 || row > 2 || selected[row * 3 + column]
				|| Math.hypot(x - centerX(column), y - centerY(row)) > getWidth() / 9f) {
			return;
		}
		// Start is reported before the first dot is added, only once per pattern.
		if (pattern.isEmpty() && listener != null) {
			listener.onPatternStart();
		}
		selected[row * 3 + column] = true;
		pattern.add(new Cell(row, column));
		if (tactileFeedback) {
			// The flags make the vibration happen even when the view's or the system's haptic
			// setting is off.
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
							| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Every new touch clears, so onPatternCleared fires at the start of each attempt.
			clearPattern();
			addCellAt(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			addCellAt(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			if (!pattern.isEmpty() && listener != null) {
				// A copy is sent, so the listener's list doesn't change when the next touch clears
				// this one. A lift that touched no dot reports nothing, and a cancel never
				// reports.
				listener.onPatternDetected(new ArrayList<Cell>(pattern));
			}
			break;
		}
		invalidate();
		// Claiming every event, down included, keeps the whole gesture coming here.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean showPath = patternVisible || displayMode == DisplayMode.Wrong;
		int litColor = displayMode == DisplayMode.Wrong ? WRONG_COLOR : CORRECT_COLOR;
		// At 900 px wide: radius 30, stroke 15, and lit dots drawn at 60.
		float radius = getWidth() / 30f;
		paint.setStrokeWidth(radius / 2);
		paint.setColor(litColor);
		// The path is drawn before the dots, so the dots sit on top of its joints; it links only
		// consecutive dots.
		for (int i = 1; showPath && i < pattern.size(); i++) {
			Cell from = pattern.get(i - 1);
			Cell to = pattern.get(i);
			canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column),
					centerY(to.row), paint);
		}
		for (int i = 0; i < 9; i++) {
			boolean lit = showPath && selected[i];
			paint.setColor(lit ? litColor : DOT_COLOR);
			canvas.drawCircle(centerX(i % 3), centerY(i / 3), lit ? radius * 2 : radius, paint);
		}
	}
}
