/*
 * Both public methods go through load, which reads a file name from the settings via LockUtils,
 * builds the typeface from that asset and applies the requested style. The caller's view or paint
 * is changed only when load returns a typeface. applyFont never asks for italic.
 */
package com.app.free.studio.libs;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockUtils;

/**
 * Applies the font named in a setting, loaded from assets/fonts/. With no name, or a name that
 * isn't there, the typeface is kept.
 */
public final class FontUtils {

	public static void applyFont(Context context, String key, TextView view, boolean bold) {
		Typeface typeface = load(context, key, bold, false);
		if (typeface != null) {
			view.setTypeface(typeface);
		}
	}

	public static void applyPaintFont(Context context, String key, Paint paint, boolean bold,
			boolean italic) {
		Typeface typeface = load(context, key, bold, italic);
		if (typeface != null) {
			paint.setTypeface(typeface);
		}
	}

	private static Typeface load(Context context, String key, boolean bold, boolean italic) {
		String name = LockUtils.getString(context, key, "");
		// The empty default marks an unset name, so no asset lookup is tried.
		if (name.isEmpty()) {
			return null;
		}
		try {
			Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
			// The flags combine, so bold and italic together give BOLD | ITALIC.
			return Typeface.create(font, (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0));
		} catch (RuntimeException e) {
			return null;
		}
	}
}
