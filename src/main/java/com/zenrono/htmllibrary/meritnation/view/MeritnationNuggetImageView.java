/*
 * Wrap-content relative layout whose only child is a nugget view for the given topic, added during
 * construction. Its own layout params are LinearLayout params, matching a LinearLayout parent.
 */
package com.zenrono.htmllibrary.meritnation.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenrono.loginlibrary.meritnation.data.MeritnationTopic;

public class MeritnationNuggetImageView extends RelativeLayout {

	private Context context;
	private float scaleX;
	private float scaleY;

	private int width;
	private int height;
	private MeritnationTopic meritnationTopic;

	public MeritnationNuggetImageView(Context cntxt,
			MeritnationTopic mMeritnationTopic) {
		super(cntxt);

		this.context = cntxt;

		this.width = cntxt.getResources().getDisplayMetrics().widthPixels;
		this.height = cntxt.getResources().getDisplayMetrics().heightPixels;

		this.scaleX = width / 800f;
		this.scaleY = height / 1280f;

		this.meritnationTopic = mMeritnationTopic;

		LinearLayout.LayoutParams parent = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(parent);

		createNuggetIcon();
	}

	/**
	 * Runs after the topic field is set, because the nugget view reads the topic as soon as it is
	 * built.
	 */
	private void createNuggetIcon() {

		MeritnationNuggetView meritnationNuggetView = new MeritnationNuggetView(
				context, this.meritnationTopic);

		addView(meritnationNuggetView);
	}
}
