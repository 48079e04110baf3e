package com.zenrono.reader.backport;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off switch of the settings dialog, usable from XML layouts.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
