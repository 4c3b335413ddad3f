/*
 * Test helpers that act on views the way a person would. Touches are shifted from a view's
 * coordinates into window coordinates and sent to the root view, so hit testing and touch
 * interception run as they do on a device. draw renders a view into a bitmap, and save writes the
 * whole window as a PNG.
 */
package com.app.free.studio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/** What a person does and sees: touches given in a view's own coordinates, and drawn pixels. */
public final class Screen {

    /** Sends a touch through the whole window, as the screen would. */
    public static void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The down time and meta state are 0. The position is the view's offset in the window plus
        // the given point.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
        view.getRootView().dispatchTouchEvent(event);
        // The event came from the pool through obtain, so it is given back after dispatch.
        event.recycle();
    }

    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A drag in ten steps. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= 10; i++) {
            // Step i lies i tenths of the way along, so from (0, 0) to (100, 50) step 3 is at (30,
            // 15).
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    public static Bitmap draw(View view) {
        // The bitmap takes the view's current size, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves the activity's window as target/NAME.png. */
    public static void save(Activity activity, String name) throws IOException {
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            draw(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
