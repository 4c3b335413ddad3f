/*
 * Robolectric tests that drive the crop screen with real touches and native drawing. start()
 * writes a gradient image to the cache and opens CropActivity on it. The tests read the crop
 * window back through the static Edge values and compare it with image, the rectangle the picture
 * takes up in the overlay view. Because each pixel's colour encodes its own position, the test can
 * check a saved crop for both its size and where it came from.
 */
package com.app.free.studio.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import com.app.free.studio.Screen;
import com.app.free.studio.crop.edge.Edge;
import com.app.free.studio.money.locker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CropActivityTest {
    private Activity activity;
    private CropView cropView;
    private View handleView;
    /**
     * The picture's rectangle inside handleView, in view pixels. It turns Edge coordinates into
     * image pixels and gives the limits that drags must stop at.
     */
    private Rect image;

    /** Starts the crop screen on a 240 x 160 image whose pixel (x, y) is rgb(x, y, 128). */
    @Before
    public void start() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 160; y++) {
                // Red and green hold x and y, so a cropped pixel tells where it came from. x < 240
                // and y < 160 keep both within 0-255.
                bitmap.setPixel(x, y, Color.rgb(x, y, 128));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).setData(Uri.fromFile(file));
        activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        cropView = activity.findViewById(R.id.crop_image);
        handleView = activity.findViewById(R.id.crop_view);
        // Computed after setup, because handleView has no width or height before layout.
        image = CropImageUtils.getBitmapRect(240, 160, handleView.getWidth(), handleView.getHeight());
    }

    @Test
    public void dragOfACornerThenDoneGivesThePixelsUnderTheWindow() throws Exception {
        // Pulls the bottom-right corner 60 pixels left and 30 up.
        Screen.drag(handleView, Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate(),
                Edge.RIGHT.getCoordinate() - 60, Edge.BOTTOM.getCoordinate() - 30);
        Screen.save(activity, "crop_screen");
        // The test treats one view pixel as one image pixel, so the window's offset from
        // image.left and image.top gives the first cropped pixel. These values are read before
        // done is pressed.
        int left = (int) Edge.LEFT.getCoordinate() - image.left;
        int top = (int) Edge.TOP.getCoordinate() - image.top;
        int width = (int) Edge.getWidth();
        int height = (int) Edge.getHeight();
        // The window starts at 80% of the image width, which is 192. The drag takes 60 off,
        // leaving about 132.
        assertEquals(240 * 0.8f - 60, Edge.getWidth(), 0.5f);

        activity.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getData().getPath());
        assertEquals(width, cropped.getWidth());
        assertEquals(height, cropped.getHeight());
        // By the gradient, the top-left cropped pixel must be rgb(left, top, 128). The
        // bottom-right check catches an off-by-one on either side.
        assertEquals(Color.rgb(left, top, 128), cropped.getPixel(0, 0));
        assertEquals(Color.rgb(left + width - 1, top + height - 1, 128), cropped.getPixel(width - 1, height - 1));
    }

    @Test
    public void anImageThatCannotBeReadCancelsDone() {
        // Nothing is written under this name, so the activity has no image to crop.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .setData(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png")));
        activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        activity.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFixedRatioHoldsWhileDraggingUntilItIsReleased() {
        cropView.setAspectRatio(1, 1);
        cropView.setFixedAspectRatio(true);
        // Once the 1:1 ratio is fixed, the window is square before any drag.
        assertEquals(Edge.getWidth(), Edge.getHeight(), 0.01f);
        // A drag of 50 left and 10 up would break the square if the ratio were not held.
        Screen.drag(handleView, Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate(),
                Edge.RIGHT.getCoordinate() - 50, Edge.BOTTOM.getCoordinate() - 10);
        assertEquals(Edge.getWidth(), Edge.getHeight(), 0.01f);

        cropView.setFixedAspectRatio(false);
        float height = Edge.getHeight();
        float middle = (Edge.TOP.getCoordinate() + Edge.BOTTOM.getCoordinate()) / 2;
        // Dragging the middle of the right edge moves only that edge. The height must stay the
        // same, and the width no longer follows it.
        Screen.drag(handleView, Edge.RIGHT.getCoordinate(), middle, Edge.RIGHT.getCoordinate() - 30, middle);
        assertEquals(height, Edge.getHeight(), 0.01f);
        assertNotEquals(Edge.getWidth(), Edge.getHeight(), 1f);
    }

    @Test
    public void dragsStopAtTheImageEdges() {
        float middle = (Edge.TOP.getCoordinate() + Edge.BOTTOM.getCoordinate()) / 2;
        // Drags the left edge far past the view's left side. It must stop at image.left.
        Screen.drag(handleView, Edge.LEFT.getCoordinate(), middle, -100, middle);
        assertEquals(image.left, Edge.LEFT.getCoordinate(), 0.01f);

        float width = Edge.getWidth();
        // Grabbing the middle of the window moves the whole window. Dragged to the view's far
        // corner, it stops with its right and bottom on the image's edges and its width unchanged.
        Screen.drag(handleView, Edge.LEFT.getCoordinate() + width / 2, middle, handleView.getWidth(), handleView.getHeight());
        assertEquals(image.right, Edge.RIGHT.getCoordinate(), 0.01f);
        assertEquals(image.bottom, Edge.BOTTOM.getCoordinate(), 0.01f);
        assertEquals(width, Edge.getWidth(), 0.01f);
    }

    @Test
    public void xmlAttributesReachTheOverlay() {
        // A view built from attributes alone, outside the activity's layout. Edge is static, so
        // measuring this view replaces the values the activity's overlay set.
        CropView view = new CropView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fixAspectRatio, "true")
                .addAttribute(R.attr.aspectRatioX, "3")
                .addAttribute(R.attr.aspectRatioY, "1")
                .addAttribute(R.attr.imageResource, "@drawable/pin_step_on")
                .build());
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(3f, Edge.getWidth() / Edge.getHeight(), 0.01f);
        // 24 * 0.8 means the window starts at 80% of a 24-pixel-wide image, so pin_step_on is
        // expected to come out 24 pixels wide. The 3:1 ratio then sets the height.
        assertEquals(24 * 0.8f, Edge.getWidth(), 0.01f);
    }
}
