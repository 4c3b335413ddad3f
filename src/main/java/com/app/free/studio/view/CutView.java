/*
 * The digit is stored apart from the text, so getDigit returns the last value given to setDigit
 * (null before any call), whatever the text now shows.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** A plain digit button: shows its digit as text. */
public class CutView extends TextView {
	private String digit;

	public CutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A plain button draws no photo or cut-out, so these settings leave it as it is. */
	public static void configure(boolean photos, int photoMode, boolean drawRing,
			boolean drawLetters, boolean cutOut) {
	}

	public void setSizeScale(float scale) {
		// Scales the current size, so calls compound (0.5 twice gives a quarter). Pixels are used
		// because getTextSize already returns pixels.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * scale);
	}

	public void setDigitColor(int color) {
		setTextColor(color);
	}

	public void setDigit(String digit) {
		this.digit = digit;
		setText(digit);
	}

	public String getDigit() {
		return digit;
	}
}
