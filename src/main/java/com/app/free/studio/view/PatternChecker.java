/*
 * Turns a drawn pattern into its string of cell numbers and compares it with the pattern read from
 * settings. The constructor loads that string into a static field, so checkPattern sees only what
 * the last constructed checker read.
 */
package com.app.free.studio.view;

import android.content.Context;

import com.app.free.studio.lockscreen.LockUtils;

import java.util.List;

/**
 * Checks a drawn pattern against the stored one, kept in key_pattern as the cell numbers
 * (row * 3 + column) in order, such as "0125".
 */
public final class PatternChecker {
	private static String storedPattern = "";

	public PatternChecker(Context context) {
		storedPattern = LockUtils.getString(context, "key_pattern", "");
	}

	/** Nothing stored matches nothing. */
	public static boolean checkPattern(List<LockPatternView.Cell> cells) {
		StringBuilder drawn = new StringBuilder();
		for (LockPatternView.Cell cell : cells) {
			// A cell at row 1, column 2 adds the digit 5.
			drawn.append(cell.row * 3 + cell.column);
		}
		return !storedPattern.isEmpty() && storedPattern.equals(drawn.toString());
	}
}
