/*
 * Title-less dialog that shows a nugget's title and HTML description in a WebView, with optional
 * yes and no buttons and a close icon. It is built from a layout resolved by name in the host
 * app's package. All setup happens in the constructor: sizes are scaled from an 800x1280 reference
 * screen, the layout is inflated at a fixed scaled size and the views are filled. Then
 * setButtonView and setupCross run against the content already set.
 */
package com.zenrono.htmllibrary.meritnation.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public class MeritnationNuggetDialog extends Dialog {

	private Context context;
	private float scaleX;
	private float scaleY;
	private int width;
	private int height;

	private boolean positiveButton;
	private boolean negativeButton;

	private Button yesButton;
	private Button noButton;

	@SuppressLint("NewApi")
	public MeritnationNuggetDialog(Context cntxt, String title, String message,
			boolean positveButton, boolean negativeButton) {
		super(cntxt);

		this.context = cntxt;

		this.width = cntxt.getResources().getDisplayMetrics().widthPixels;
		this.height = cntxt.getResources().getDisplayMetrics().heightPixels;

		// On a 720x1280 screen, scaleX is 0.9 and scaleY is 1.0, giving a 630x900 pixel window.
		this.scaleX = width / 800f;
		this.scaleY = height / 1280f;

		this.positiveButton = positveButton;
		this.negativeButton = negativeButton;

		getWindow().setLayout((int) (700 * scaleX), (int) (900 * scaleY));
		// A transparent color 0 replaces the default window background.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		RelativeLayout relativeLayout = new RelativeLayout(cntxt);

		int nugget_prompt = getContext().getResources().getIdentifier(
				"layout/meritnation_nugget_prompt", null,
				cntxt.getPackageName());

		View view = View.inflate(cntxt, nugget_prompt, null);

		// Both dimensions equal the scaled window size, so the content fills the window exactly.
		RelativeLayout.LayoutParams parent = new RelativeLayout.LayoutParams(
				(int) (700 * scaleX), (int) (900 * scaleY));
		view.setLayoutParams(parent);
		relativeLayout.addView(view);
		setContentView(relativeLayout);

		int popupTitleId = cntxt.getResources().getIdentifier("id/popupTitle",
				null, cntxt.getPackageName());
		int popupMessageTxtId = cntxt.getResources().getIdentifier(
				"id/popupText", null, cntxt.getPackageName());
		int popupTopImageId = cntxt.getResources().getIdentifier(
				"id/topLayoutDummy", null, cntxt.getPackageName());

		// These lookups need setContentView to have run. popupTitle must be a TextView and
		// popupText a WebView in the layout, or the casts fail.
		TextView popupTitle = (TextView) findViewById(popupTitleId);
		WebView popupMessageTxt = (WebView) findViewById(popupMessageTxtId);
		View popupTopImage = findViewById(popupTopImageId);
		popupTitle.setText(title);

		popupMessageTxt.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);

		popupMessageTxt.setVerticalScrollBarEnabled(false);

		// Caps an explicit message height at 600 reference pixels, which is 600 pixels when scaleY
		// is 1.0. Negative WRAP_CONTENT and MATCH_PARENT values pass unchanged.
		if (popupMessageTxt.getLayoutParams().height > 600 * scaleY) {
			popupMessageTxt.getLayoutParams().height = (int) (600 * scaleY);
		}

		popupTopImage.bringToFront();
		popupTitle.bringToFront();

		setButtonView();
		setupCross();
	}

	/**
	 * The close icon is kept only in a local variable here; tapping it dismisses the dialog.
	 */
	private void setupCross() {
		int closeIconId = context.getResources().getIdentifier("id/closeIcon",
				null, context.getPackageName());

		View closeIcon = findViewById(closeIconId);
		closeIcon.bringToFront();

		closeIcon.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Both button views must be Button instances in the layout. Each is shown only when its
	 * constructor flag is set; otherwise it is GONE and takes no space.
	 */
	private void setButtonView() {
		int noBtnId = context.getResources().getIdentifier("id/noBtn", null,
				context.getPackageName());
		int yesBtnId = context.getResources().getIdentifier("id/yesBtn", null,
				context.getPackageName());

		setNoButton((Button) findViewById(noBtnId));
		setYesButton((Button) findViewById(yesBtnId));

		if (negativeButton) {
			noButton.setVisibility(View.VISIBLE);
		} else {
			noButton.setVisibility(View.GONE);
		}
		if (positiveButton) {
			yesButton.setVisibility(View.VISIBLE);
		} else {
			yesButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the screen height from the constructor, not the dialog's height. Changing it or scaleY
	 * later does not affect the window already sized.
	 */
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public Button getNoButton() {
		return noButton;
	}

	public void setNoButton(Button noButton) {
		this.noButton = noButton;
	}

	public Button getYesButton() {
		return yesButton;
	}

	public void setYesButton(Button yesButton) {
		this.yesButton = yesButton;
	}

}
