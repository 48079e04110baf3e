/*
 * Title-less dialog that shows a title, an HTML message in a WebView, optional yes and no buttons
 * and a close icon, all from a layout resolved by name in the host app's package. The constructor
 * does all setup in order: it scales sizes from an 800x1280 reference screen, sizes the window,
 * inflates the layout and fills the views. It then runs setButtonView and setupCross, which rely
 * on the content view already being set. No listeners are attached to the yes and no buttons here;
 * the getters expose them for that.
 */
package com.zenrono.htmllibrary.meritnation.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public class EarnPromptDialog extends Dialog {

	private Context context;
	private float scaleX;
	private float scaleY;
	private int width;
	private int height;

	private boolean positiveButton;
	private boolean negativeButton;

	private View yesButton;
	private View noButton;

	private View closeIcon;

	@SuppressLint("NewApi")
	public EarnPromptDialog(Context cntxt, String title, String message,
			boolean positveButton, boolean negativeButton) {
		super(cntxt);

		this.context = cntxt;

		this.width = cntxt.getResources().getDisplayMetrics().widthPixels;
		this.height = cntxt.getResources().getDisplayMetrics().heightPixels;

		// These factors map the 800x1280 reference design to the real screen. On a 1080x1920
		// display, scaleX is 1.35 and scaleY is 1.5, so the window becomes 945x1350 pixels.
		this.scaleX = width / 800f;
		this.scaleY = height / 1280f;

		this.positiveButton = positveButton;
		this.negativeButton = negativeButton;

		getWindow().setLayout((int) (700 * scaleX), (int) (900 * scaleY));
		// Color 0 is fully transparent, so it replaces the default window background.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Window features must be requested before setContentView, so this call must stay ahead of
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		RelativeLayout relativeLayout = new RelativeLayout(cntxt);

		int earn_prompt = getContext().getResources().getIdentifier(
				"layout/meritnation_earn_prompt", null,
				cntxt.getPackageName());

		View view = View.inflate(cntxt, earn_prompt, null);

		// Width matches the scaled window width, while height follows the content.
		RelativeLayout.LayoutParams parent = new RelativeLayout.LayoutParams(
				(int) (700 * scaleX), RelativeLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(parent);
		relativeLayout.addView(view);
		setContentView(relativeLayout);

		int popupTitleId = cntxt.getResources().getIdentifier("id/popupTitle",
				null, cntxt.getPackageName());
		int popupMessageTxtId = cntxt.getResources().getIdentifier(
				"id/popupText", null, cntxt.getPackageName());
		int popupTopImageId = cntxt.getResources().getIdentifier(
				"id/topLayoutDummy", null, cntxt.getPackageName());

		// These lookups only find views after setContentView above. The layout must hold
		// popupTitle as a TextView and popupText as a WebView, or the casts fail.
		TextView popupTitle = (TextView) findViewById(popupTitleId);
		WebView popupMessageTxt = (WebView) findViewById(popupMessageTxtId);
		View popupTopImage = findViewById(popupTopImageId);
		popupTitle.setText(title);

		// Null base and history URLs; the message string is rendered as UTF-8 HTML.
		popupMessageTxt.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);

		popupMessageTxt.setVerticalScrollBarEnabled(false);

		// Caps an explicit message height at 600 reference pixels: with scaleY 1.5, anything
		// taller than 900 pixels becomes 900. WRAP_CONTENT and MATCH_PARENT are negative, so they
		// never exceed the cap and stay untouched.
		if (popupMessageTxt.getLayoutParams().height > 600 * scaleY) {
			popupMessageTxt.getLayoutParams().height = (int) (600 * scaleY);
		}

		// Raises the top view and then the title above their siblings, so both draw over the
		// message area.
		popupTopImage.bringToFront();
		popupTitle.bringToFront();

		setButtonView();
		setupCross();
	}

	/**
	 * Stores the close icon in its field and makes a tap on it dismiss the dialog.
	 */
	private void setupCross() {
		int closeIconId = context.getResources().getIdentifier("id/closeIcon",
				null, context.getPackageName());

		setCloseIcon(findViewById(closeIconId));

		getCloseIcon().bringToFront();
		getCloseIcon().setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Finds and stores both buttons. Each is shown only when its constructor flag is true;
	 * otherwise it is GONE, so it takes no layout space.
	 */
	private void setButtonView() {
		int noBtnId = context.getResources().getIdentifier("id/noBtn", null,
				context.getPackageName());
		int yesBtnId = context.getResources().getIdentifier("id/yesBtn", null,
				context.getPackageName());

		setNoButton(findViewById(noBtnId));
		setYesButton(findViewById(yesBtnId));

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
	 * Holds the screen height read in the constructor, not the dialog's height. Setting it
	 * afterwards resizes nothing.
	 */
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * The window and views are sized once in the constructor, so changing scaleY later has no
	 * visible effect.
	 */
	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public View getNoButton() {
		return noButton;
	}

	public void setNoButton(View noButton) {
		this.noButton = noButton;
	}

	public View getYesButton() {
		return yesButton;
	}

	public void setYesButton(View yesButton) {
		this.yesButton = yesButton;
	}

	public View getCloseIcon() {
		return closeIcon;
	}

	public void setCloseIcon(View closeIcon) {
		this.closeIcon = closeIcon;
	}
}
