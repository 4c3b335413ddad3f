/*
 * Runs an unlock screen that is either a ten-key PIN pad drawn straight onto the canvas or a
 * pattern grid, chosen in onFinishInflate from the stored lock type. In PIN mode, touches are
 * hit-tested against a 3x3 grid with one extra key below it. Each digit lights one step dot, and
 * once as many digits as dots have been entered the string is compared with the stored password. A
 * wrong code shakes the dots and may vibrate, and the entry is cleared when the shake ends. A
 * correct code or pattern posts checkRunnable, which reports to the LockManagerView according to
 * the pending flags the owner has set, so setLockManager must be called before any entry can
 * succeed.
 */
package com.app.free.studio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.crop.util.DisplayUtils;
import com.app.free.studio.customer.CustomViewPager;
import com.app.free.studio.customer.PageLayout;
import com.app.free.studio.libs.FontUtils;
import com.app.free.studio.libs.Native;
import com.app.free.studio.lockscreen.LockUtils;
import com.app.free.studio.money.locker.R;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PasswordView extends LinearLayout implements View.OnClickListener,
		Animation.AnimationListener, LockPatternView.OnPatternListener {
	/**
	 * Delivers the result of a correct entry to the lock manager. It is always removed before
	 * being posted, so repeated successes within the 200 ms delay queue only one call.
	 */
	private Runnable checkRunnable;
	/**
	 * Clears a wrong pattern. It is posted with a 2 s delay and cancelled as soon as a new touch
	 * starts on the pattern.
	 */
	private Runnable resetPatternRunnable;
	private Vibrator vibrator;
	private TextView cancelButton;
	private LinearLayout stepGroup;

	/**
	 * Label shown at each keypad position, indexed by position: indices 1 to 9 fill the grid row
	 * by row and index 0 sits below the middle column. When the shuffle setting is on, a position
	 * and its label differ.
	 */
	private String[] digitLabels;
	private Rect photoSrcRect;
	private Rect viewRect;
	private Context context;
	/**
	 * Outcome flags read by checkRunnable in this priority order. The owner sets them through the
	 * public setters before the entry completes.
	 */
	private boolean lockedOut;
	private boolean resetPending;
	private boolean errorPending;
	private boolean successPending;
	private boolean retryPending;
	private String password;
	private boolean blurSupported;
	/**
	 * Set to true in the PIN branch of onFinishInflate; onSizeChanged and dispatchDraw only do
	 * work while it is set.
	 */
	private boolean photoMode;
	/**
	 * Ring and cut-out stroke in pixels, replaced from a resource in PIN mode. Letters under the
	 * digits are drawn only when it exceeds 3.
	 */
	private int strokeWidth = 3;
	private PatternChecker patternChecker;
	private LockPatternView patternView;
	/**
	 * When true, keys that have a photo get no circle at all, so the photo stands alone.
	 */
	private boolean photoFilled;
	private boolean useNumbers;
	/**
	 * Last alpha passed to setBackgroundAlpha. The circle cut-outs are drawn only at 0.5 or above.
	 */
	private float alphaFactor;
	private boolean blurEnabled;
	/**
	 * Key radius in pixels. In PIN mode the default is replaced by half the button size times
	 * pinScale.
	 */
	private int circleRadius = 115;
	private float pinScale;
	/**
	 * Number of digits typed so far. It is bounded by stepIds.length and also indexes the step dot
	 * to light or clear.
	 */
	private int enteredCount;
	/**
	 * Stays 0 unless letters are drawn, so the label offsets that use it then have no effect.
	 */
	private float letterMargin;
	private StringBuffer enteredCode = new StringBuffer();
	private Animation shakeAnimation;
	private LockManagerView lockManager;
	private Bitmap blankBitmap;
	private Paint clearPaint = new Paint();
	private Paint backgroundPaint = new Paint();
	private Paint ringPaint = new Paint();
	private Paint numberPaint = new Paint();
	private Paint letterPaint = new Paint();
	private Paint bitmapPaint = new Paint();
	private HashMap<String, Bitmap> photoCache = new HashMap<String, Bitmap>();
	private int ringColor = 0x55FFFFFF;
	private int activeRingColor = ringColor;
	/**
	 * True between an ACTION_DOWN that hit a key and the matching UP or CANCEL. Only while it is
	 * set does UP enter a digit and dispatchDraw highlight the key.
	 */
	private boolean touchActive;
	/**
	 * Holds the label of the pressed key, not its position. With shuffled digits, dispatchDraw
	 * searches digitLabels to find where to draw the highlight.
	 */
	private String pressedDigit;
	/**
	 * Reused array holding the highlight center x and y, so no new array is needed each frame.
	 */
	private int[] highlightCenter = new int[2];
	/**
	 * DST_OUT removes the destination pixels wherever the paint draws, punching holes through the
	 * black background.
	 */
	private PorterDuffXfermode clearMode = new PorterDuffXfermode(
			PorterDuff.Mode.DST_OUT);
	private int keyPadding = 60;
	/**
	 * Distance between neighbouring key centers: 115 * 2 + 60 = 290 until onFinishInflate
	 * recomputes it from the scaled button size.
	 */
	private int keyStep = circleRadius * 2 + keyPadding;
	private boolean drawLetters;
	private float letterSpacing;
	private int digitOffset;
	private int letterOffset;
	private float letterGap;
	private int centerX;
	private int centerY;
	private ArrayList<ImageView> stepViews = new ArrayList<ImageView>();
	/**
	 * Either the four-dot or the six-dot id list, chosen from the password length. Its length is
	 * the number of digits a complete entry needs.
	 */
	private int[] stepIds;
	private final int[] digitButtonIds = { R.id.pin_btn0, R.id.pin_btn1,
			R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4, R.id.pin_btn5,
			R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9 };
	private final int[] shortStepIds = { R.id.pin_step_1, R.id.pin_step_2,
			R.id.pin_step_3, R.id.pin_step_4 };
	private final int[] longStepIds = { R.id.pin_step_1, R.id.pin_step_2,
			R.id.pin_step_3, R.id.pin_step_4, R.id.pin_step_5,
			R.id.pin_step_6 };

	/**
	 * Static, so the letter labels are loaded once and shared by every instance. drawDigitLabel
	 * reads entries 0 to 7, one for each digit from 2 to 9.
	 */
	private static String[] letters = null;

	public PasswordView(Context context) {
		super(context);
		checkRunnable = new Runnable() {

			@Override
			public void run() {
				// When locked out, the app is launched and control then falls through to unlock().
				// Each of the other flags returns after its own handler, and with no flag set only
				// unlock() runs.
				if (lockedOut) {
					lockManager.launchApp(null);
				} else if (resetPending) {
					lockManager.handleReset();
					return;
				} else if (errorPending) {
					lockManager.handleError();
					return;
				} else if (successPending) {
					lockManager.handleSuccess();
					return;
				} else if (retryPending) {
					lockManager.handleRetry();
					return;
				}
				lockManager.unlock();
			}
		};

		resetPatternRunnable = new Runnable() {

			@Override
			public void run() {
				patternView.clearPattern();
			}
		};

		// The stored context is used for every preference read in onFinishInflate, which needs the
		// inflated children, so the view must come from a layout.
		this.context = context;
	}

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Same dispatch as the one-argument constructor: launchApp plus unlock when locked out, a
		// single handler for the other flags, otherwise unlock.
		checkRunnable = new Runnable() {

			@Override
			public void run() {
				if (lockedOut) {
					lockManager.launchApp(null);
				} else if (resetPending) {
					lockManager.handleReset();
					return;
				} else if (errorPending) {
					lockManager.handleError();
					return;
				} else if (successPending) {
					lockManager.handleSuccess();
					return;
				} else if (retryPending) {
					lockManager.handleRetry();
					return;
				}
				lockManager.unlock();
			}
		};

		resetPatternRunnable = new Runnable() {

			@Override
			public void run() {
				patternView.clearPattern();
			}
		};
		this.context = context;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		final int textColor = LockUtils.getInt(context, "key_pin_pattern_color", Color.WHITE);
		TextView passcodeLabel = findViewById(R.id.enter_passcode);

		// Lock type 1 selects the PIN pad; any other value shows the pattern layout in the else
		// branch.
		if (LockUtils.getLockType(context) == 1) {
			// The hardware layer is requested only when the wake setting is off, and that setting
			// defaults to on for KitKat and later.
			if (!LockUtils.getBoolean(context, "key_enable_wake",
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
				// Get a hardware accelerated layout.
				if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
					setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			}
			useNumbers = LockUtils.getBoolean(context, "key_number", false);
			if (useNumbers) {
				// Shuffled labels change only what each position shows; the hit-testing and
				// drawing geometry stay tied to positions.
				digitLabels = LockUtils.shuffledDigits(10);
			} else {
				digitLabels = new String[] { "0", "1", "2", "3", "4", "5", "6",
						"7", "8", "9" };
			}
			stepGroup = findViewById(R.id.pin_step_group);
			cancelButton = findViewById(R.id.cancel);
			cancelButton.setOnClickListener(this);
			cancelButton.setTextColor(textColor);
			passcodeLabel.setTextColor(textColor);

			FontUtils.applyFont(context, "key_pin_pattern_font", cancelButton,
					false);
			FontUtils.applyFont(context, "key_pin_pattern_font", findViewById(R.id.enter_passcode),
							false);

			pinScale = LockUtils.getFloat(context,
					"key_pin_size", 1f);
			boolean canScaleViews = (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB);

			password = LockUtils.getString(context, "key_password", "");
			// A password of exactly 4 characters gets four dots; any other length, including an
			// empty one, gets six. The entry is only checked once that many digits are typed.
			if (password.length() == 4) {
				stepIds = shortStepIds;
			} else {
				stepIds = longStepIds;
			}

			int smallSize = getResources().getDimensionPixelSize(
					R.dimen.pin_setup_size);
			for (int i = 0; i < stepIds.length; i++) {
				ImageView stepIcon = findViewById(stepIds[i]);
				// Six-digit dots get an explicit scaled size. Four-digit dots are scaled through
				// setScaleX/Y where available, which leaves their layout size unchanged.
				if (password.length() == 6) {
					ViewGroup.LayoutParams layoutParams = stepIcon
							.getLayoutParams();
					layoutParams.height = (int) (smallSize * pinScale);
					layoutParams.width = (int) (smallSize * pinScale);
					stepIcon.setLayoutParams(layoutParams);
				} else if (canScaleViews) {
					// Scale the PIN digit selection images by the ratio
					// pinScale
					stepIcon.setScaleX(pinScale);
					stepIcon.setScaleY(pinScale);
				} else {
					ViewGroup.LayoutParams layoutParams = stepIcon
							.getLayoutParams();
					layoutParams.width = (int) (DisplayUtils.dpToPx(
							context, 15) * pinScale);
					// make sure that width == height
					layoutParams.height = layoutParams.width;
				}
				stepIcon.setVisibility(View.VISIBLE);
				stepViews.add(stepIcon);
			}

			final int textColorDigits = LockUtils.getInt(context,
					"key_pin_num_color",
					Color.WHITE);

			int btnSize = (int) (context.getResources().getDimensionPixelSize(
					R.dimen.pin_r_btn_size) * pinScale);
			float textSize = context
					.getResources()
					.getDimensionPixelSize(R.dimen.pin_passcode_text_size)
					* pinScale;

			blurSupported = LockUtils.isBlurSupported(context);
			photoMode = true;
			LockUtils.refresh();
			// Blur needs both the user setting and device support; without it no circles are cut
			// out of the background.
			blurEnabled = LockUtils.getBoolean(context, "key_blur_effect", true)
					&& blurSupported;

			if (!photoMode) {
				// Configure the keypad buttons
				CutView.configure(LockUtils.getBoolean(context, "key_enable_pin_photo", true), LockUtils.getInt(context, "key_default",
								2), true,
						true, true);

				findViewById(R.id.password_group).setVisibility(View.VISIBLE);

				for (int i = 0; i < 10; i++) {
					CutView button = findViewById(digitButtonIds[i]);
					ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
					layoutParams.height = btnSize;
					layoutParams.width = btnSize;
					button.setSizeScale(pinScale);
					button.setOnClickListener(this);
					button.setDigitColor(textColorDigits);
					if (useNumbers) {
						button.setDigit(digitLabels[i]);
					} else {
						button.setDigit("" + i);
					}
				}
			} else {
				int defaultSize = context.getResources()
						.getDimensionPixelSize(R.dimen.pin_r_btn_size);
				int padding = context.getResources()
						.getDimensionPixelSize(R.dimen.pin_left_right_padding);
				strokeWidth = getResources().getInteger(R.integer.stroke_width);

				if (LockUtils.getBoolean(context, "key_enable_pin_photo", true)) {
					// Photos are sized to the button diameter minus one stroke width so they sit
					// inside the ring. For example, 200 - 4 gives 196 px before pinScale is
					// applied.
					loadPhotos(defaultSize - strokeWidth);
					int photoStyle = LockUtils.getInt(context, "key_default",
							0);
					// Styles 2 and up use a custom ring color. The pressed color ANDs the alpha
					// byte with 0xAA, so 0xFF336699 becomes 0xAA336699 while RGB is kept.
					if (photoStyle >= 2) {
						ringColor = LockUtils.getInt(context,
								"key_photo_color", 0xAAFFFFFF);
						activeRingColor = ringColor & 0xAAFFFFFF;
					}
					// Style 1 draws photos without circles; see drawDigitCircle.
					photoFilled = (photoStyle == 1);
				}

				// With a 200 px button, 40 px padding and pinScale 0.8: circleRadius = (int)(100 *
				// 0.8) = 80 and keyStep = 80 * 2 + (int)(40 * 0.8) = 192.
				keyStep = (circleRadius = (int) (defaultSize / 2 * pinScale))
						* 2
						+ // scaled circle radius
						(int) (padding
								* pinScale); // scale padding

				{
					View stepGroupView = findViewById(R.id.pin_step_group);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) stepGroupView
							.getLayoutParams();

					// The dots' bottom margin is scaled, then reduced by the height the keypad
					// loses when shrunk. Margin 100, pinScale 0.8, button 200, padding 40 gives 80
					// - 340 * 0.2 = 12; at pinScale 1 it is unchanged.
					params.bottomMargin = (int) (params.bottomMargin * pinScale - (1.5 * defaultSize + padding)
							* (1f - pinScale));
					stepGroupView.setLayoutParams(params);
				}

				// A fresh paint is used because dispatchDraw toggles its transfer mode and style
				// on every frame.
				clearPaint = new Paint();
				clearPaint.setStyle(Paint.Style.STROKE);
				clearPaint.setStrokeWidth(strokeWidth);
				clearPaint.setAntiAlias(true);

				ringPaint.setColor(ringColor);
				ringPaint.setStyle(Paint.Style.STROKE);
				ringPaint.setStrokeWidth(strokeWidth);
				ringPaint.setAntiAlias(true);

				numberPaint.setAntiAlias(true);
				numberPaint.setSubpixelText(true);
				numberPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				numberPaint.setTextAlign(Paint.Align.CENTER);
				numberPaint.setColor(textColorDigits);
				numberPaint.setTextSize(textSize);
				FontUtils.applyPaintFont(context,
						"key_pin_num_font",
						numberPaint, true, false);

				// Vertical centering
				Paint.FontMetrics fontMetrics = numberPaint.getFontMetrics();
				// A quarter of the text height is added to a key's center y to bring the digit
				// down toward the middle. A height of 50.3 rounds up to 51, and 51 / 4 in integer
				// division gives 12.
				digitOffset = (int) Math
						.ceil(fontMetrics.bottom - fontMetrics.top) / 4;

				if (strokeWidth > 3
						&& LockUtils.getBoolean(context,
								"key_draw_let", true)) {
					if (letters == null) {
						// The split result must hold at least eight entries, because
						// drawDigitLabel indexes it with digit - 2 for digits 2 to 9.
						letters = Native.getIntLet().split(",");
					}
					drawLetters = true;
					letterPaint.setAntiAlias(true);
					letterPaint.setSubpixelText(true);
					letterPaint.setStyle(Paint.Style.FILL_AND_STROKE);
					letterPaint.setTextAlign(Paint.Align.CENTER);
					letterPaint.setColor(textColorDigits);
					// Letter size is 11 sp rounded to whole pixels, then scaled. At a scaled
					// density of 3 this is (int)33.5 = 33 px, times pinScale.
					letterPaint.setTextSize((int) ((11 * context
							.getResources().getDisplayMetrics().scaledDensity) + 0.5f)
							* pinScale);
					FontUtils.applyPaintFont(
							context,
							"key_pin_num_font",
							letterPaint, true, true);

					// Vertical centering for letters
					fontMetrics = letterPaint.getFontMetrics();
					letterSpacing = DisplayUtils.dpToPx(context, 10) * pinScale;
					letterOffset = (int) Math.ceil(fontMetrics.bottom
							- fontMetrics.top)
							/ 4;

					letterMargin = DisplayUtils
							.dpToPx(context, 5) * pinScale;

					// Letters are drawn this far below the digit baseline: two letter offsets plus
					// the 10 dp spacing.
					letterGap = letterOffset * 2 + letterSpacing;

					bitmapPaint.setAntiAlias(true);
					bitmapPaint.setSubpixelText(true);
					bitmapPaint.setTextAlign(Paint.Align.CENTER);
				}
			}

			// The vibrator stays null when vibration is off, and showWrongPassword checks for
			// that.
			if (LockUtils.isVibrateEnabled(context)) {
				// Initialize the vibrator.
				vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
			}

			// The current pixel size is turned back into sp and scaled. For example, 48 px at a
			// scaled density of 3 is 16 sp, or 12.8 sp at pinScale 0.8.
			passcodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					DisplayUtils.pxToSp(context, passcodeLabel.getTextSize()) * pinScale);
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtils.pxToSp(context,
					cancelButton.getTextSize()) * pinScale);

			findViewById(R.id.lock_pattern_view).setVisibility(View.GONE);

			// Show "Emergency Call" Button for phones support
			try {
				// The emergency button needs blur support, a telephony feature and the opt-in
				// setting. Any exception here only leaves the button hidden.
				if (blurSupported
						&& context
								.getPackageManager()
								.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
						&& LockUtils.getBoolean(context, "key_eme", false)) {
					TextView emergency = findViewById(R.id.eme);
					emergency.setVisibility(View.VISIBLE);
					emergency.setTextColor(textColor);

					FontUtils.applyFont(context, "key_pin_pattern_font", emergency,
							false);

					emergency.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							DisplayUtils.pxToSp(context, emergency.getTextSize())
									* pinScale);
					emergency.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							lockManager.openDialer(true);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Pattern mode hides the keypad. From here on patternView is non-null, and the touch
			// methods use that to tell the two modes apart.
			findViewById(R.id.lock_pattern_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.pattern_cancel).setOnClickListener(this);
			patternView = findViewById(R.id.lock_pattern_view);

			try {
				if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
					// Get a hardware accelerated layout.
					patternView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			findViewById(R.id.pin_keypad).setVisibility(View.GONE);

			// setup the pattern view
			patternView.setOnPatternListener(this);
			patternView.setTactileFeedbackEnabled(LockUtils.isVibrateEnabled(context));
			patternChecker = new PatternChecker(context);
			patternView.clearPattern();
			patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
			// The pattern is drawn invisibly unless the invisible-pattern setting has been turned
			// off.
			if (!LockUtils.getBoolean(context, "key_pattern_insivible", true)) {
				patternView.setPatternVisible(true);
			}

			// setup the Cancel textView
			((TextView) findViewById(R.id.pattern_cancel))
					.setTextColor(textColor);
			((TextView) findViewById(R.id.pattern_wrong_text))
					.setTextColor(textColor);

			FontUtils.applyFont(context, "key_pin_pattern_font",
					findViewById(R.id.pattern_cancel), false);
			FontUtils.applyFont(context, "key_pin_pattern_font",
					findViewById(R.id.pattern_wrong_text), false);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// Only the pattern mode needs this; in PIN mode the event passes straight to super.
			if (patternView != null) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// Hide the wrong pattern text
					findViewById(R.id.pattern_wrong_text).setVisibility(View.INVISIBLE);

					// Keeps the parent pager from taking a drag that is drawing a pattern, and
					// releases it again on UP or CANCEL.
					getParent().requestDisallowInterceptTouchEvent(true);

					// Cancel the pending pattern reset
					patternView.removeCallbacks(resetPatternRunnable);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onInterceptTouchEvent(ev);
	}

	/*
	 * Process the touch event
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if (patternView != null) {
				// In pattern mode, touches that reach this view are forwarded to the pattern view.
				return patternView.onTouchEvent(ev);
			} else {
				final float x = ev.getX();
				final float y = ev.getY();

				// Bounding box of the keypad. With centerX 540, keyStep 240 and radius 100: left =
				// 200, right = 880, and the bottom covers the extra row holding 0.
				final int left = centerX - keyStep - circleRadius;
				final int right = centerX + keyStep + circleRadius;
				final int top = centerY - keyStep - circleRadius;
				final int bottom = centerY + keyStep * 2 + circleRadius;

				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// Search the digit key
					if (x > left && x < right && y > top && y < bottom) {
						final int innerLeft = centerX - circleRadius;
						final int innerRight = centerX + circleRadius;
						// True when x falls inside the middle column's circles, for example 440 to
						// 640 in the sample above.
						boolean searchMiddle = x >= innerLeft
								&& x <= innerRight;
						final int outerLeft = left + circleRadius * 2;
						final int outerRight = right - circleRadius * 2;
						// True for either side column, for example x up to 400 or from 680 on. The
						// first line of the branch below narrows it to the left side.
						boolean searchLeft = !searchMiddle
								&& x <= outerLeft
								|| x >= outerRight;

						if (searchMiddle) {
							// Middle column: above the top row's lower edge means 2, below the
							// bottom row's upper edge means 0, and each middle row must fall
							// inside its circle. Touches in the gaps between circles pick nothing.
							if (y <= centerY - keyStep + circleRadius) {
								pressedDigit = digitLabels[2];
							} else if (y >= centerY + keyStep * 2
									- circleRadius) {
								pressedDigit = digitLabels[0];
							} else if (y >= centerY - circleRadius
									&& y <= centerY + circleRadius) {
								pressedDigit = digitLabels[5];
							} else if (y >= centerY + keyStep - circleRadius
									&& y <= centerY + keyStep + circleRadius) {
								pressedDigit = digitLabels[8];
							}
						} else if (searchLeft) {
							searchLeft = x <= outerLeft;

							// Side columns are tested top row first, then the third row inside its
							// circle, then a band from -keyStep to +keyStep that catches what
							// remains of the middle row. Below the third row there is no side key.
							if (y <= top + circleRadius * 2) {
								pressedDigit = searchLeft ? digitLabels[1]
										: digitLabels[3];
							} else if (y >= centerY + keyStep - circleRadius
									&& y <= centerY + keyStep + circleRadius) {
								pressedDigit = searchLeft ? digitLabels[7]
										: digitLabels[9];
							} else if (y >= centerY - keyStep
									&& y <= centerY + keyStep) {
								pressedDigit = searchLeft ? digitLabels[4]
										: digitLabels[6];
							}
						}

						// A miss leaves pressedDigit null and touchActive false, so UP adds
						// nothing.
						if (pressedDigit != null) {
							touchActive = true;
							invalidate();
							return true;
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL: // the gesture was taken away, so the press
												// is dropped and no digit entered
					if (touchActive) {
						touchActive = false;
						pressedDigit = null;
						invalidate();
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (touchActive) {
						touchActive = false;
						final String keyStr = String.valueOf(pressedDigit);
						// Digits beyond the dot count are ignored, but a full entry is checked
						// again on every further tap.
						if (enteredCount < stepIds.length) {
							cancelButton
									.setText(R.string.btn_delete_text);
							enteredCode.append(keyStr);
							enteredCount++;
						}

						// Wrong codes shake and vibrate, and the entry is reset in onAnimationEnd.
						// A match posts checkRunnable after 200 ms so the last dot can be seen lit
						// first.
						if (enteredCount >= stepIds.length) {
							// Check the password
							if (!enteredCode.toString().equals(password)) {
								showWrongPassword();
							} else {
								// Correct password
								removeCallbacks(checkRunnable);
								postDelayed(checkRunnable, 200);
							}
						}

						// Lights the dot for the newest digit, which is index 3 after the fourth
						// digit.
						if (enteredCount > 0) {
							stepViews.get(enteredCount - 1).setImageResource(
									R.drawable.pin_step_on);
						}

						invalidate();
						pressedDigit = null;
						return true;
					}
					break;
				}
				return super.onTouchEvent(ev);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// With nothing typed, cancel leaves the keypad by showing page 1 of the parent pager.
			// Otherwise it acts as backspace for the last digit.
			if (enteredCount == 0) {
				// Switch the parent to page 1
				ViewParent parent = getParent();
				if (parent instanceof PageLayout) {
					((PageLayout) parent).showPage(
							1);
				} else if (parent instanceof CustomViewPager) {
					((CustomViewPager) parent)
							.setCurrentItem(1);
				}

				return;
			} else {
				// Delete last digit and change to "cancel" text if there is no
				// digit left
				enteredCode.deleteCharAt(enteredCode.length() - 1);
				stepViews.get(enteredCount - 1).setImageResource(
						R.drawable.pin_step_off);
				enteredCount--;
				if (enteredCount == 0) {
					cancelButton
							.setText(R.string.cancel);
				}
			}
			break;
		// The pattern screen has no backspace; its cancel always returns to page 1.
		case R.id.pattern_cancel:
			// Switch the parent to page 1
			ViewParent parent = getParent();
			if (parent instanceof PageLayout) {
				((PageLayout) parent).showPage(
						1);
			} else if (parent instanceof CustomViewPager) {
				((CustomViewPager) parent).setCurrentItem(1);
			}

			return;
		default:
			// Clicked digit buttons follow the same append, check and light-dot steps as ACTION_UP
			// in onTouchEvent.
			if (enteredCount < stepIds.length) {
				cancelButton
						.setText(R.string.btn_delete_text);
				if (v instanceof CutView) {
					enteredCode.append(((CutView) v).getDigit());
				}
				enteredCount++;
			}

			if (enteredCount >= stepIds.length) {
				// Check the password
				if (!enteredCode.toString().equals(password)) {
					showWrongPassword();
				} else {
					// Correct password
					removeCallbacks(checkRunnable);
					postDelayed(checkRunnable, 200);
				}
			}

			if (enteredCount > 0) {
				stepViews.get(enteredCount - 1).setImageResource(
						R.drawable.pin_step_on);
			}
			break;
		}
	}

	/**
	 * Photos are cached under the digit value "0" to "9", not the keypad position, so a photo
	 * follows its digit when labels are shuffled. A missing path, a failed decode or a null bitmap
	 * simply leaves that digit without a photo.
	 */
	private void loadPhotos(int photoSize) {
		for (int i = 0; i < 10; i++) {
			Bitmap bitmap;
			try {
				final String path = LockUtils.getString(context,
						"key_photo_index" + i, "");
				if (path.equals("")) {
					continue;
				}

				BitmapFactory.Options ops = new BitmapFactory.Options();
				FileInputStream fileInput = new FileInputStream(path);
				bitmap = BitmapFactory.decodeStream(
						fileInput, null, ops);
				fileInput.close();

				if (bitmap == null) {
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

			// Scale the photo to the button size
			if (bitmap.getWidth() != photoSize
					|| bitmap.getHeight() != photoSize) {
				// Stretches to a square of photoSize, ignoring the aspect ratio, then
				// LockUtils.scaleBitmap applies pinScale. A 196 px photo at 0.8 targets (int)156.8
				// = 156 px.
				bitmap = Bitmap.createScaledBitmap(bitmap, photoSize,
						photoSize, true);
			}

			// Scale the bitmap by the ratio stored in pinScale
			Bitmap scaled = LockUtils.scaleBitmap(bitmap,
					(int) (bitmap.getWidth() * pinScale));
			photoCache.put("" + i, scaled);
		}
	}

	public final void setLockedOut(boolean lockedOut) {
		this.lockedOut = lockedOut;
	}

	public final void setResetPending(boolean pending) {
		resetPending = pending;
	}

	public final void setErrorPending(boolean pending) {
		errorPending = pending;
	}

	public final void setSuccessPending(boolean pending) {
		successPending = pending;
	}

	public final void clearPending() {
		// retryPending is not part of this reset; setRetryPending(false) clears it.
		lockedOut = resetPending = errorPending = successPending = false;
	}

	public final void setRetryPending(boolean retryPending) {
		this.retryPending = retryPending;
	}

	private void showWrongPassword() {
		// The shake animation is loaded once. While it is still running a new wrong entry does not
		// restart it, though it still vibrates for 500 ms.
		if (shakeAnimation == null) {
			shakeAnimation = AnimationUtils.loadAnimation(context,
					R.anim.erro_shake_x
					);
			shakeAnimation.setAnimationListener(this);
			stepGroup.startAnimation(shakeAnimation);
		} else if (shakeAnimation.hasEnded()) {
			stepGroup.startAnimation(shakeAnimation);
		}

		if (vibrator != null) {
			vibrator.vibrate(500);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Reset the state to ask for pass code again
		enteredCount = 0;
		enteredCode.delete(0, enteredCode.length());
		for (ImageView step : stepViews) {
			step.setImageResource(R.drawable.pin_step_off);
		}
		cancelButton
				.setText(R.string.btn_cancel_text);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Set the lock manager that is notified once the code or pattern is
	 * correct.
	 * 
	 * @param manager
	 *            the lock manager
	 */
	public final void setLockManager(LockManagerView manager) {
		// Must be set before a correct entry, because checkRunnable calls the manager without a
		// null check.
		lockManager = manager;
	}

	@Override
	public final void onPatternStart() {
	}

	@Override
	public final void onPatternCleared() {
	}

	@Override
	public final void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// A correct pattern posts checkRunnable as the PIN path does. A wrong one shows the retry
		// text, marks the pattern red and clears it 2 s later unless a new touch cancels that.
		if (pattern != null) {
			// Check the pattern
			if (PatternChecker.checkPattern(pattern)) {
				// pattern good!
				removeCallbacks(checkRunnable);
				postDelayed(checkRunnable, 200);
			} else {
				// pattern wrong!!!
				// Show "Try again" prompt
				findViewById(R.id.pattern_wrong_text).setVisibility(View.VISIBLE);
				patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);

				// Reset the pattern
				patternView.removeCallbacks(resetPatternRunnable);
				patternView.postDelayed(resetPatternRunnable, 2000);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Zero sizes are skipped, so centerX and centerY keep their last valid values.
		if (w > 0 && h > 0) {
			if (photoMode) {
				if (blankBitmap == null) {
					// A 1x1 black bitmap stretched over the view as background
					blankBitmap = Bitmap.createBitmap(1, 1,
							Bitmap.Config.ARGB_4444);
					blankBitmap.eraseColor(0xFF000000);
					photoSrcRect = new Rect(0, 0, blankBitmap.getWidth(),
							blankBitmap.getHeight());
				}

				// All key positions are offsets from this center: rows at -keyStep, 0 and
				// +keyStep, and key 0 at +2 * keyStep.
				centerX = getWidth() / 2;
				centerY = getHeight() / 2;

				viewRect = new Rect(0, 0, getWidth(), getHeight());
			}
		}
	}

	/**
	 * Set the background alpha level.
	 * 
	 * @param alpha
	 *            A float from 0 (transparent) to 1 (opaque).
	 */
	public final void setBackgroundAlpha(float alpha) {
		alphaFactor = alpha;
		// Maps 0 to 1 onto paint alpha 0 to 255, so 0.6 gives 153. The value is also kept for the
		// 0.5 cut-out threshold.
		backgroundPaint.setAlpha((int) (255 * alpha));
		invalidate();
	}

	private void drawDigitCircle(float centerX, float centerY, float radius,
			Paint pn, int num, Canvas canvas) {
		try {
			// Keys with a photo get no circle when photos are drawn filled
			if (!(photoCache.containsKey(digitLabels[num]) && photoFilled)) {
				pn.setStyle(photoCache.containsKey(digitLabels[num]) ? Paint.Style.FILL_AND_STROKE
						: Paint.Style.STROKE);
				canvas.drawCircle(centerX, centerY, radius, pn);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (photoMode) {
			// Draw background
			if (blankBitmap != null && !blankBitmap.isRecycled()) {
				canvas.drawBitmap(blankBitmap, photoSrcRect, viewRect,
						backgroundPaint);

				// Cut out the circles only if the background is opaque enough
				if (alphaFactor >= 0.5f) {
					clearPaint.setXfermode(clearMode);

					if (blurEnabled) {
						drawDigitCircle(centerX, centerY + keyStep * 2,
								circleRadius, clearPaint, 0, canvas);
						drawDigitCircle(centerX - keyStep, centerY - keyStep,
								circleRadius, clearPaint, 1, canvas);
						drawDigitCircle(centerX, centerY - keyStep, circleRadius,
								clearPaint, 2, canvas);
						drawDigitCircle(centerX + keyStep, centerY - keyStep,
								circleRadius, clearPaint, 3, canvas);
						drawDigitCircle(centerX - keyStep, centerY, circleRadius,
								clearPaint, 4, canvas);
						drawDigitCircle(centerX, centerY, circleRadius, clearPaint,
								5, canvas);
						drawDigitCircle(centerX + keyStep, centerY, circleRadius,
								clearPaint, 6, canvas);
						drawDigitCircle(centerX - keyStep, centerY + keyStep,
								circleRadius, clearPaint, 7, canvas);
						drawDigitCircle(centerX, centerY + keyStep, circleRadius,
								clearPaint, 8, canvas);
						drawDigitCircle(centerX + keyStep, centerY + keyStep,
								circleRadius, clearPaint, 9, canvas);
					}

					clearPaint.setXfermode(null);
				}

				drawDigitCircle(centerX, centerY + keyStep * 2, circleRadius,
						ringPaint, 0, canvas);
				drawDigitCircle(centerX - keyStep, centerY - keyStep, circleRadius,
						ringPaint, 1, canvas);
				drawDigitCircle(centerX, centerY - keyStep, circleRadius,
						ringPaint, 2, canvas);
				drawDigitCircle(centerX + keyStep, centerY - keyStep, circleRadius,
						ringPaint, 3, canvas);
				drawDigitCircle(centerX - keyStep, centerY, circleRadius,
						ringPaint, 4, canvas);
				drawDigitCircle(centerX, centerY, circleRadius, ringPaint, 5, canvas);
				drawDigitCircle(centerX + keyStep, centerY, circleRadius,
						ringPaint, 6, canvas);
				drawDigitCircle(centerX - keyStep, centerY + keyStep, circleRadius,
						ringPaint, 7, canvas);
				drawDigitCircle(centerX, centerY + keyStep, circleRadius,
						ringPaint, 8, canvas);
				drawDigitCircle(centerX + keyStep, centerY + keyStep, circleRadius,
						ringPaint, 9, canvas);

				if (pressedDigit != null && touchActive) {
					// Keys with a photo are not highlighted with a circle; drawDigitLabel instead
					// draws their photo at half alpha.
					if (photoCache != null && !photoCache.containsKey(pressedDigit)) {
						// Find the coordinates of the pressed digit
						String digitString = pressedDigit;
						// Without shuffling, the label equals its position. With shuffling, the
						// loop replaces it with the index whose label matches.
						int digit = Integer.valueOf(digitString);

						if (useNumbers) {
							for (int i = 0; i < digitLabels.length; i++) {
								if (digitString.equals(digitLabels[i])) {
									digit = i;
									break;
								}
							}
						}

						switch (digit) {
						case 0:
							highlightCenter[0] = centerX;
							highlightCenter[1] = centerY + keyStep * 2;
							break;
						case 1:
							highlightCenter[0] = centerX - keyStep;
							highlightCenter[1] = centerY - keyStep;
							break;
						case 2:
							highlightCenter[0] = centerX;
							highlightCenter[1] = centerY - keyStep;
							break;
						case 3:
							highlightCenter[0] = centerX + keyStep;
							highlightCenter[1] = centerY - keyStep;
							break;
						case 4:
							highlightCenter[0] = centerX - keyStep;
							highlightCenter[1] = centerY;
							break;
						case 5:
							highlightCenter[0] = centerX;
							highlightCenter[1] = centerY;
							break;
						case 6:
							highlightCenter[0] = centerX + keyStep;
							highlightCenter[1] = centerY;
							break;
						case 7:
							highlightCenter[0] = centerX - keyStep;
							highlightCenter[1] = centerY + keyStep;
							break;
						case 8:
							highlightCenter[0] = centerX;
							highlightCenter[1] = centerY + keyStep;
							break;
						case 9:
							highlightCenter[0] = centerX + keyStep;
							highlightCenter[1] = centerY + keyStep;
							break;
						}

						// Erases a full disc first so that the semi-transparent highlight color
						// shows over the cleared hole and not over black.
						if (blurEnabled) {
							// Erase the blurred image
							clearPaint.setXfermode(clearMode);
							clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
							canvas.drawCircle(highlightCenter[0],
									highlightCenter[1], circleRadius, clearPaint);
							clearPaint.setXfermode(null);
						}

						// Highlight the circle
						ringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
						ringPaint.setColor(activeRingColor);
						canvas.drawCircle(highlightCenter[0], highlightCenter[1],
								circleRadius, ringPaint);
						// Restores the idle ring color for the next frame; the style is reset by
						// drawDigitCircle.
						ringPaint.setColor(ringColor);
					}
				}
			}

			// Draw the numbers
			drawDigitLabel(canvas, digitLabels[0], centerX, centerY
					+ digitOffset + keyStep * 2 - letterMargin, letterPaint);
			drawDigitLabel(canvas, digitLabels[1], centerX - keyStep, centerY
					+ digitOffset - keyStep - letterMargin, letterPaint);
			drawDigitLabel(canvas, digitLabels[2], centerX, centerY
					+ digitOffset - keyStep - letterMargin, letterPaint);
			drawDigitLabel(canvas, digitLabels[3], centerX + keyStep, centerY
					+ digitOffset - keyStep - letterMargin, letterPaint);
			drawDigitLabel(canvas, digitLabels[4], centerX - keyStep, centerY
					+ digitOffset - letterMargin, letterPaint);
			drawDigitLabel(canvas, digitLabels[5], centerX, centerY
					+ digitOffset - letterMargin, letterPaint);
			drawDigitLabel(canvas, digitLabels[6], centerX + keyStep, centerY
					+ digitOffset - letterMargin, letterPaint);
			drawDigitLabel(canvas, digitLabels[7], centerX - keyStep, centerY
					+ digitOffset + keyStep - letterMargin, letterPaint);
			drawDigitLabel(canvas, digitLabels[8], centerX, centerY
					+ digitOffset + keyStep - letterMargin, letterPaint);
			drawDigitLabel(canvas, digitLabels[9], centerX + keyStep, centerY
					+ digitOffset + keyStep - letterMargin, letterPaint);
		}
		super.dispatchDraw(canvas);
	}

	private void drawDigitLabel(Canvas canvas, String digitString,
			float centerX, float centerY, Paint letterPaint) {
		try {
			// The label value, not the position, picks the letter row and the vertical offset. A
			// non-numeric label would throw here and be caught, so that key draws nothing.
			final int digit = Integer.valueOf(digitString);
			Bitmap photo = photoCache.get(digitString);
			if (photo != null) {
				float halfSize = photo.getWidth() / 2;
				bitmapPaint.setAlpha((pressedDigit != null && digitString
						.equals(pressedDigit)) ? 0x80 : 0xFF);
				// Undoing the caller's digitOffset and letterMargin shifts puts the photo's center
				// on the key center.
				canvas.drawBitmap(photo, centerX - halfSize,
						centerY - halfSize + letterMargin - digitOffset,
						bitmapPaint);
			}
			canvas.drawText(digitString, centerX, centerY
					+ (digit > 1 ? 0 : letterMargin), numberPaint);
			// Letters exist only for digits 2 to 9, and these digits sit letterMargin higher than
			// 0 and 1 to make room for them.
			if (drawLetters && digit > 1) {
				// Draw the letters
				canvas.drawText(letters[digit - 2], centerX, centerY
						+ letterGap, letterPaint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the background and photo bitmaps. photoCache is set to null afterwards, and the
		// highlight check in dispatchDraw tests for that.
		if (blankBitmap != null) {
			blankBitmap.recycle();
			blankBitmap = null;
		}

		try {
			for (int i = 0; i < 10; i++) {
				String key = "" + i;
				if (photoCache.containsKey(key)) {
					photoCache.get(key).recycle();
					photoCache.remove(key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (photoCache != null) {
			photoCache.clear();
			photoCache = null;
		}
	}
}
