/*
 * Children are measured to the layout's own size and laid out in a row, each one width further
 * right. Paging scrolls the layout itself rather than moving the children. Touches go to the
 * children until onInterceptTouchEvent sees a mostly horizontal move past the touch slop. From
 * then on onTouchEvent follows the finger and settles on a page when it lifts. page holds the
 * shown page, and every layout scrolls back to it.
 */
package com.app.free.studio.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Shows one full-size child page at a time, the pages side by side. A horizontal drag over a
 * quarter of the width shows the neighbouring page, unless a child has disallowed interception.
 */
public class PageLayout extends ViewGroup {
	private final int touchSlop;
	private int page;
	private float downX;
	private float downY;
	private boolean dragging;

	public PageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void showPage(int page) {
		// With three children, showPage(5) shows page 2 and showPage(-1) page 0; with no children
		// the index ends at 0.
		this.page = Math.max(0, Math.min(page, getChildCount() - 1));
		// Before the first layout the width is 0, so this scrolls to 0 until onLayout calls
		// showPage again.
		scrollTo(this.page * getWidth(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, bottom - top);
		}
		// Restores the scroll for the new width, so a size change keeps the same page in view.
		showPage(page);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
			float dx = Math.abs(ev.getX() - downX);
			// The move must be longer than the slop and more horizontal than vertical, so vertical
			// gestures stay with the children.
			dragging = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// dx is measured from the down point, not from the previous event.
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that reaches here without interception, such as one no child took, starts
			// dragging on horizontal distance alone.
			dragging = dragging || Math.abs(dx) > touchSlop;
			if (dragging) {
				int maxScroll = (getChildCount() - 1) * getWidth();
				// The scroll follows the finger from the current page and is clamped between the
				// first and last pages.
				scrollTo((int) Math.max(0, Math.min(page * getWidth() - dx, maxScroll)), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			// A lift past a quarter of the width turns the page the other way from the finger:
			// with a width of 1080, dx = -300 exceeds 270 and shows page + 1. A shorter drag
			// springs back.
			showPage(Math.abs(dx) > getWidth() / 4 ? page - (int) Math.signum(dx) : page);
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// A cancelled gesture always returns to the current page.
			showPage(page);
			break;
		}
		return true;
	}
}
