/*
 * Image button that lays a translucent black filter (alpha 100 of 255) over its image from touch
 * down until up or cancel, then clears it.
 */
package com.zenrono.commonlibrary.customs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * ImageButton that darkens its image while it is touched.
 */
public class TouchHighlightImageButton extends ImageButton {

	public TouchHighlightImageButton(Context context) {
		super(context);
	}

	public TouchHighlightImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setColorFilter(Color.argb(100, 0, 0, 0));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			clearColorFilter();
			break;
		}
		// Every event is passed on, so the button's normal press and click handling still runs.
		return super.onTouchEvent(event);
	}
}
