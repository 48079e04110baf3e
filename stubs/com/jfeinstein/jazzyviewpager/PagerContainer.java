// Stand-in for the project's PagerContainer (not available), written from its callers: a
// FrameLayout around a ViewPager narrower than itself, letting the pages beside the pager show.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PagerContainer extends FrameLayout {

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}

	public ViewPager getViewPager() {
		return (ViewPager) getChildAt(0);
	}
}
