/*
 * Robolectric tests of the lock screen. Each test commits preferences first, then starts
 * LockScreenActivity and acts through touches on the keypad and pattern views. key() rebuilds the
 * keypad grid from the same dimension resources to find each key's centre. An unlock is checked by
 * its delay: the activity must not finish at once, but must finish within 200 ms of main-looper
 * time. Pages are told apart by scroll position: a scrollX of 0 is the code page, and a full page
 * width is the home page.
 */
package com.app.free.studio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.free.studio.Screen;
import com.app.free.studio.customer.PageLayout;
import com.app.free.studio.money.locker.R;
import com.app.free.studio.view.PasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LockScreenActivityTest {
    private Activity activity;
    private PageLayout pages;
    private PasswordView passwordView;

    private static SharedPreferences.Editor settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    private void start() {
        activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        pages = activity.findViewById(R.id.pages);
        passwordView = activity.findViewById(R.id.password_view);
    }

    private void startOnCodePage() {
        start();
        // Page 0 is the code page. The activity opens scrolled one page in, on the home page.
        pages.showPage(0);
    }

    private static void idle(long millis) {
        // Runs main-looper tasks that fall due within the given time, so delayed unlocks, shakes
        // and pattern clears happen without waiting in real time.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The centre of the key at grid position 0 (the bottom key) or 1-9 (row by row from the top left). */
    private float[] key(int position) {
        Resources resources = activity.getResources();
        int radius = resources.getDimensionPixelSize(R.dimen.pin_r_btn_size) / 2;
        // The distance between key centres is one key diameter plus the padding between keys.
        int step = radius * 2 + resources.getDimensionPixelSize(R.dimen.pin_left_right_padding);
        // Key 5 is the centre, at column 0, row 0. Key 1 is at (-1, -1) and key 9 at (1, 1). Key 0
        // sits at column 0, row 2, below key 8.
        int column = position == 0 ? 0 : (position - 1) % 3 - 1;
        int row = position == 0 ? 2 : (position - 1) / 3 - 1;
        // The third value is the key's radius, used to sample pixels inside the key.
        return new float[] {passwordView.getWidth() / 2 + column * step, passwordView.getHeight() / 2 + row * step, radius};
    }

    private void type(int... positions) {
        for (int position : positions) {
            Screen.tap(passwordView, key(position)[0], key(position)[1]);
        }
    }

    private void assertUnlockedWith(int resultCode) {
        // Right after the last key the activity must not have finished yet. The finish comes from
        // a delayed task, which idling 200 ms runs.
        assertFalse(activity.isFinishing());
        idle(200);
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void opensOnTheHomePageAndASwipeShowsTheCodePage() throws Exception {
        start();
        Screen.save(activity, "lock_screen");
        // Opens scrolled one page width in, on the home page.
        assertEquals(pages.getWidth(), pages.getScrollX());
        // A rightward swipe from x 40 to 300 brings back page 0, the code page.
        Screen.drag(pages, 40, 300, 300, 300);
        assertEquals(0, pages.getScrollX());
        Screen.save(activity, "lock_screen_code");
    }

    @Test
    public void rightPinByTouchUnlocksAfterTheCheck() {
        settings().putString("key_password", "1234").commit();
        startOnCodePage();
        type(1, 2, 3, 4);
        assertUnlockedWith(Activity.RESULT_OK);
    }

    @Test
    public void aCancelledPressEntersNoDigit() {
        settings().putString("key_password", "1234").commit();
        startOnCodePage();
        // A cancelled press must enter no digit, so the next four taps make exactly 1234.
        Screen.touch(passwordView, MotionEvent.ACTION_DOWN, key(9)[0], key(9)[1]);
        Screen.touch(passwordView, MotionEvent.ACTION_CANCEL, key(9)[0], key(9)[1]);
        type(1, 2, 3, 4);
        assertUnlockedWith(Activity.RESULT_OK);
    }

    @Test
    public void wrongPinShakesVibratesAndClearsWhenTheShakeEnds() {
        settings().putString("key_password", "1234").putBoolean("key_vibrate", true).commit();
        startOnCodePage();
        type(1, 1, 1, 1);
        // With key_vibrate on, a wrong code starts an animation on the digit-dot group and
        // vibrates.
        assertTrue(activity.findViewById(R.id.pin_step_group).getAnimation() != null);
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE)).isVibrating());
        idle(1000);
        // After the shake, the button is back to its plain cancel label, which shows the digits
        // were cleared. Otherwise the next four taps would follow 1111.
        assertEquals(activity.getString(R.string.btn_cancel_text), text(R.id.cancel).getText().toString());
        type(1, 2, 3, 4);
        assertUnlockedWith(Activity.RESULT_OK);
    }

    @Test
    public void cancelDeletesTheLastDigitAndWithNoneShowsTheHomePage() {
        settings().putString("key_password", "1234").commit();
        startOnCodePage();
        // With no digit entered, cancel goes to the home page.
        text(R.id.cancel).performClick();
        assertEquals(pages.getWidth(), pages.getScrollX());
        pages.showPage(0);
        type(1, 9);
        // With digits entered, the button reads Delete and removes only the last digit, 9. That
        // leaves 1, and 2 3 4 then make 1234.
        assertEquals("Delete", text(R.id.cancel).getText().toString());
        text(R.id.cancel).performClick();
        type(2, 3, 4);
        assertUnlockedWith(Activity.RESULT_OK);
    }

    @Test
    public void eachPendingFlagMakesItsOwnLockManagerCall() {
        settings().putString("key_password", "1234").commit();
        // Each flag set before the right code decides the result code of the unlock. Locked out
        // gives RESULT_OK. Reset, error, success and retry give RESULT_FIRST_USER plus 0 to 3.
        // Flags set to false, or cleared, fall back to RESULT_OK.
        List<Consumer<PasswordView>> flags = Arrays.asList(
                view -> view.setLockedOut(true),
                view -> view.setResetPending(true),
                view -> view.setErrorPending(true),
                view -> view.setSuccessPending(true),
                view -> view.setRetryPending(true),
                view -> {
                    view.setResetPending(false);
                    view.setErrorPending(false);
                    view.setSuccessPending(false);
                },
                view -> {
                    view.setErrorPending(true);
                    view.clearPending();
                });
        int[] resultCodes = {Activity.RESULT_OK, Activity.RESULT_FIRST_USER, Activity.RESULT_FIRST_USER + 1,
                Activity.RESULT_FIRST_USER + 2, Activity.RESULT_FIRST_USER + 3, Activity.RESULT_OK, Activity.RESULT_OK};
        for (int i = 0; i < resultCodes.length; i++) {
            // Each round starts a new activity before it sets its flag.
            startOnCodePage();
            flags.get(i).accept(passwordView);
            type(1, 2, 3, 4);
            assertUnlockedWith(resultCodes[i]);
        }
    }

    @Test
    public void shuffledLabelsAndPhotosLandOnTheKeysThatShowThem() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        // With key_number on, the test cannot assume where a label sits. It finds which grid
        // position shows each photo's colour and types 1231 by those positions.
        SharedPreferences.Editor settings = settings().putString("key_password", "1231").putBoolean("key_number", true);
        for (int label = 1; label <= 3; label++) {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), label + ".png");
            Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[label - 1]);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The photo for label N. The key showing N should draw it as a solid disc of its
            // colour.
            settings.putString("key_photo_index" + label, photo.getPath());
        }
        settings.commit();
        startOnCodePage();
        Bitmap screen = Screen.draw(passwordView);
        int[] positionOfLabel = new int[4];
        for (int position = 0; position < 10; position++) {
            float[] key = key(position);
            // Inside the key's circle, clear of its digit and letters.
            int pixel = screen.getPixel((int) (key[0] - 0.6f * key[2]), (int) (key[1] - 0.3f * key[2]));
            // indexOf gives -1 for a colour not in the list, so label 0 means a key without one of
            // the three photos. positionOfLabel[0] is simply overwritten.
            int label = Arrays.asList(colors[0], colors[1], colors[2]).indexOf(pixel) + 1;
            positionOfLabel[label] = position;
            if (label == 0) {
                // Such a key must show no red-ish disc: its red must be below 40.
                assertTrue("no disc on a key without a photo", Color.red(pixel) < 40);
            }
        }
        // Types the code 1231 at the positions where labels 1, 2, 3 and 1 were found.
        type(positionOfLabel[1], positionOfLabel[2], positionOfLabel[3], positionOfLabel[1]);
        assertUnlockedWith(Activity.RESULT_OK);
    }

    @Test
    public void emergencyCallOpensTheEmergencyDialer() {
        // The device is set to report telephony, and key_eme is on, before the activity starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        settings().putBoolean("key_eme", true).commit();
        startOnCodePage();
        text(R.id.eme).performClick();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Touches the pattern's cells, numbered row * 3 + column, in order: down on the first, moving over the rest. */
    private void drawPattern(View patternView, int action, int... cells) {
        for (int i = 0; i < cells.length; i++) {
            // Cell 5 is column 2, row 1, so its centre is at 2.5/3 of the width and 1.5/3 of the
            // height.
            float x = (cells[i] % 3 + 0.5f) * patternView.getWidth() / 3;
            float y = (cells[i] / 3 + 0.5f) * patternView.getHeight() / 3;
            Screen.touch(patternView, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            // The final event, up or move, goes at the last cell. A move leaves the finger down,
            // as if the pattern is still being drawn.
            if (i == cells.length - 1) {
                Screen.touch(patternView, action, x, y);
            }
        }
    }

    private static boolean isRed(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        // Red-ish means high red and low blue, so neither the blue 0xFF33B5E5 nor white counts.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 120;
    }

    @Test
    public void rightPatternByTouchUnlocksAndKeepsThePage() {
        // key_lock_type 2 selects the pattern lock. 0125 is the top row, then the right cell of
        // the middle row.
        settings().putInt("key_lock_type", 2).putString("key_pattern", "0125").commit();
        startOnCodePage();
        View patternView = activity.findViewById(R.id.lock_pattern_view);
        drawPattern(patternView, MotionEvent.ACTION_UP, 0, 1, 2, 5);
        // Right after a right pattern the scroll stays on the code page.
        assertEquals(0, pages.getScrollX());
        assertUnlockedWith(Activity.RESULT_OK);
        // The pattern screen's cancel goes back to the home page.
        text(R.id.pattern_cancel).performClick();
        assertEquals(pages.getWidth(), pages.getScrollX());
    }

    @Test
    public void wrongPatternShowsWrongThenClearsAfterTwoSecondsUnlessTouchedAgain() {
        settings().putInt("key_lock_type", 2).putString("key_pattern", "0125").putBoolean("key_pattern_insivible", false).commit();
        startOnCodePage();
        View patternView = activity.findViewById(R.id.lock_pattern_view);
        // The centre of cell 0, the top-left cell, where the path colour is sampled.
        int x = patternView.getWidth() / 6;
        int y = patternView.getHeight() / 6;
        drawPattern(patternView, MotionEvent.ACTION_UP, 0, 1, 2);
        assertEquals(View.VISIBLE, text(R.id.pattern_wrong_text).getVisibility());
        assertTrue(isRed(Screen.draw(patternView), x, y));
        // Two seconds after a wrong pattern, the red path is cleared.
        idle(2000);
        assertFalse(isRed(Screen.draw(patternView), x, y));

        // A second wrong try, then a new touch on cell 0 one second later. The message hides, and
        // the pending clear must not wipe the new path. So 1.5 s later, past the two-second mark,
        // cell 0 still shows the blue of a path in progress.
        drawPattern(patternView, MotionEvent.ACTION_UP, 0, 1, 2);
        idle(1000);
        drawPattern(patternView, MotionEvent.ACTION_MOVE, 0);
        assertEquals(View.INVISIBLE, text(R.id.pattern_wrong_text).getVisibility());
        idle(1500);
        assertEquals(0xFF33B5E5, Screen.draw(patternView).getPixel(x, y));
        assertFalse(activity.isFinishing());
    }
}
