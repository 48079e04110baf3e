package com.zenrono.flashlib.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button made of an icon followed by a label, side by side and centred.
 */
public class ButtonView extends LinearLayout {

	private ImageView imageView;
	private TextView textView;

	public ButtonView(Context context) {
		super(context);
		// Sizes follow the 800 px wide reference layout of the flash card screen.
		float scaleX = getResources().getDisplayMetrics().widthPixels / 800f;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				(int) (70 * scaleX), (int) (70 * scaleX));
		imageView.setLayoutParams(imageParams);
		addView(imageView);

		textView = new TextView(context);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = (int) (15 * scaleX);
		textView.setLayoutParams(textParams);
		textView.setTextColor(Color.BLACK);
		addView(textView);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public TextView getTextView() {
		return textView;
	}
}
