/*
 * Each getter fetches the default preferences and returns the stored value, or the caller's
 * default when the key is absent. Nothing is cached, so a value written elsewhere is seen on the
 * very next call. The remaining helpers don't touch the preferences.
 */
package com.app.free.studio.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Collections;

/** Reads the lock settings from the app's default SharedPreferences. */
public final class LockUtils {

	private static SharedPreferences preferences(Context context) {
		// Going through the application context means an activity, view or service context all
		// read the same preferences file.
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static int getInt(Context context, String key, int defValue) {
		return preferences(context).getInt(key, defValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return preferences(context).getBoolean(key, defValue);
	}

	public static float getFloat(Context context, String key, float defValue) {
		return preferences(context).getFloat(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return preferences(context).getString(key, defValue);
	}

	/** 1 is the PIN keypad; any other value is the lock pattern. */
	public static int getLockType(Context context) {
		return getInt(context, "key_lock_type", 1);
	}

	public static boolean isVibrateEnabled(Context context) {
		return getBoolean(context, "key_vibrate", false);
	}

	public static boolean isBlurSupported(Context context) {
		// Depends only on the API level (17 or higher), not on the context or any setting.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	/** Nothing is kept here: each read asks the framework, which holds the settings current. */
	public static void refresh() {
	}

	/** The labels "0" to "count - 1" in random order. */
	public static String[] shuffledDigits(int count) {
		String[] digits = new String[count];
		for (int i = 0; i < count; i++) {
			digits[i] = String.valueOf(i);
		}
		// Arrays.asList is backed by the array, so shuffling the list reorders digits in place; a
		// count of 10 gives "0" to "9" in random order, and 0 gives an empty array.
		Collections.shuffle(Arrays.asList(digits));
		return digits;
	}

	/** Scales the bitmap to the given width, keeping its aspect ratio. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
		// Integer maths multiplies before dividing: 1000 x 750 scaled to width 400 gives 750 * 400
		// / 1000 = 300, and any fraction is dropped.
		int height = bitmap.getHeight() * width / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
