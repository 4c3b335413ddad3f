/*
 * setCurrentItem passes straight to showPage, which clamps the index, so an item out of range
 * shows the first or last page.
 */
package com.app.free.studio.customer;

import android.content.Context;
import android.util.AttributeSet;

/** A PageLayout addressed by item: setCurrentItem(n) shows page n. */
public class CustomViewPager extends PageLayout {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentItem(int item) {
		showPage(item);
	}
}
