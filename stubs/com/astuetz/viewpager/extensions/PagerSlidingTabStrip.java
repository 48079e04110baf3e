// Stand-in for the project's copy of PagerSlidingTabStrip under its old package name: the real
// library (com.astuetz.PagerSlidingTabStrip) plus the custom setViewPager(ViewPager, int).
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

	public PagerSlidingTabStrip(Context context) {
		super(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Binds the strip to the pager; a non-zero expand makes the tabs share the strip's width
	 * equally (as the page indicator below the pager does).
	 */
	public void setViewPager(ViewPager pager, int expand) {
		setShouldExpand(expand != 0);
		setViewPager(pager);
	}
}
