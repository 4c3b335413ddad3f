/*
 * Both overloads return the same rect. The first reads the sizes from a bitmap and a view, so the
 * view must already be laid out; a view width of 0 yields an empty rect at the origin.
 */
package com.app.free.studio.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/** Where a bitmap sits when it is shown centre-inside in a view. */
final class CropImageUtils {

    static Rect getBitmapRect(Bitmap bitmap, View view) {
        return getBitmapRect(bitmap.getWidth(), bitmap.getHeight(), view.getWidth(), view.getHeight());
    }

    /** Centre-inside shrinks a bitmap that is larger than the view and never enlarges one. */
    static Rect getBitmapRect(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        // Example: 2000 x 1000 in a 1080 x 1920 view scales by min(1, 0.54, 1.92) = 0.54, giving
        // 1080 x 540 with top (1920 - 540) / 2 = 690. A 400 x 300 bitmap keeps scale 1 and sits at
        // (340, 810).
        double scale = Math.min(1, Math.min((double) viewWidth / bitmapWidth, (double) viewHeight / bitmapHeight));
        int width = (int) Math.round(bitmapWidth * scale);
        int height = (int) Math.round(bitmapHeight * scale);
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
