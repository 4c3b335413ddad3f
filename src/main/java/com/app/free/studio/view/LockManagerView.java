/*
 * Once inflation is done it finds its PasswordView and registers itself with it. Every outcome
 * method ends in finish, which sets the result on the activity behind the view's context and
 * closes it. That context has to be the Activity itself for the cast to succeed.
 */
package com.app.free.studio.view;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.app.free.studio.money.locker.R;

/**
 * Root of the lock screen. Its PasswordView reports here once the code or pattern is right, and
 * each call ends the lock screen with a result of its own.
 */
public class LockManagerView extends FrameLayout {

	public LockManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((PasswordView) findViewById(R.id.password_view)).setLockManager(this);
	}

	public void unlock() {
		finish(Activity.RESULT_OK);
	}

	public void launchApp(Intent intent) {
		// A null intent is ignored, and the lock screen stays open either way.
		if (intent != null) {
			getContext().startActivity(intent);
		}
	}

	/**
	 * Emergency mode starts the phone app's emergency dial action; otherwise ACTION_DIAL opens the
	 * dialer without placing a call.
	 */
	public void openDialer(boolean emergency) {
		getContext().startActivity(new Intent(emergency
				? "com.android.phone.EmergencyDialer.DIAL" : Intent.ACTION_DIAL));
	}

	public void handleReset() {
		// RESULT_FIRST_USER is 1, so reset, error, success and retry return 1, 2, 3 and 4, all
		// apart from OK and CANCELED.
		finish(Activity.RESULT_FIRST_USER);
	}

	public void handleError() {
		finish(Activity.RESULT_FIRST_USER + 1);
	}

	public void handleSuccess() {
		finish(Activity.RESULT_FIRST_USER + 2);
	}

	public void handleRetry() {
		finish(Activity.RESULT_FIRST_USER + 3);
	}

	private void finish(int resultCode) {
		Activity activity = (Activity) getContext();
		activity.setResult(resultCode);
		activity.finish();
	}
}
