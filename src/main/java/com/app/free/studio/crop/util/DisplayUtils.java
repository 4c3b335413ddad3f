/*
 * dpToPx multiplies by the density; pxToSp divides by the scaled density, which also reflects the
 * user's font size setting.
 */
package com.app.free.studio.crop.util;

import android.content.Context;

/** Converts sizes with the display metrics. */
public final class DisplayUtils {

	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static float pxToSp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
