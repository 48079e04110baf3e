/*
 * Relative layout that notifies its owning flip-card fragment each time a finger lifts anywhere
 * inside it, before its children see that event.
 */
package com.zenrono.flashlib.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zenrono.flashlib.fragment.FlipCardViewFragment;

public class FlipRelativeLayout extends RelativeLayout {

	private FlipCardViewFragment fragment;

	public FlipRelativeLayout(Context context,
			FlipCardViewFragment fragment) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			fragment.relativeLayoutClicked();
		}
		// Delegating to the superclass leaves interception as it would be, so children still
		// receive the whole gesture, including the ACTION_UP just reported.
		return super.onInterceptTouchEvent(ev);

	}
}
