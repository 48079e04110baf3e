/*
 * Shows a title-less popup with a title, a message and yes/no buttons, sized against an
 * 800-pixel-wide reference screen. The constructor inflates a layout found by resource name, fills
 * the two text views, scales the text on wider screens and wires the buttons. Each button
 * dismisses the dialog before calling the subclass's onNoClicked or onYesClicked. The two flags
 * decide whether the no button is hidden and whether the yes button reads "OK".
 */
package com.zenrono.reader.category.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public abstract class DownloadPromptDialog extends Dialog {
	private Context context;
	private int width;
	private float scaleX;
	private int height;
	private float scaleY;
	private Button noButton;
	private Button yesButton;
	private boolean positiveButton;
	private boolean negativeButton;

	@SuppressLint("NewApi")
	public DownloadPromptDialog(Context context, String title, String message,boolean positveButton,boolean negativeButton) {
		super(context);
		this.context = context;
			width = this.context.getResources().getDisplayMetrics().widthPixels;
			// On a 1600 px wide screen scaleX is 2 and the dialog is 1400 px wide. In general 700
			// * scaleX is seven eighths of the screen width.
			scaleX = width / 800f;
			this.positiveButton = positveButton;
			this.negativeButton = negativeButton;
			getWindow().setLayout((int) (700 * scaleX),ViewGroup.LayoutParams.WRAP_CONTENT);
			// Color 0 is fully transparent, so only the inflated layout's own background shows.
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			// Android requires requestWindowFeature to be called before setContentView below,
			// otherwise it throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			RelativeLayout relativeLayout = new RelativeLayout(this.context);
			// Layout and ids are resolved by name against the app package with getIdentifier,
			// which returns 0 for a missing name, so these resources must exist in the running
			// app.
			int popupLayoutId = context.getResources().getIdentifier("layout/meritnation_download_prompt", null, context.getPackageName());
			View popupLayout = View.inflate(this.context , popupLayoutId, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(700*scaleX),ViewGroup.LayoutParams.WRAP_CONTENT);
			popupLayout.setLayoutParams(params);
			relativeLayout.addView(popupLayout);
			setContentView(relativeLayout);
			int popupTitle = context.getResources().getIdentifier("id/popupTitle", null, context.getPackageName());
			int popupText = context.getResources().getIdentifier("id/popupText", null, context.getPackageName());
			int topImage = context.getResources().getIdentifier("id/topLayoutDummy", null, context.getPackageName());
			TextView textView_popupTitle = (TextView) findViewById(popupTitle);
			TextView textView_popupText = (TextView) findViewById(popupText);
			View view_topImage = findViewById(topImage);
			textView_popupTitle.setText(title);
			textView_popupText.setText(message);
			// Width in inches is pixels over horizontal dpi: 1200 px at 300 dpi gives 4 in, so the
			// title becomes about 0.114 in and the message 0.1 in. At 3 in or less, the layout's
			// own text sizes stay.
			float widthInches = context.getResources().getDisplayMetrics().widthPixels/context.getResources().getDisplayMetrics().xdpi;
			float titleSize = widthInches/35; 
			float messageSize = widthInches/40;
			if(widthInches > 3){
				textView_popupTitle.setTextSize(TypedValue.COMPLEX_UNIT_IN, titleSize);
				textView_popupText.setTextSize(TypedValue.COMPLEX_UNIT_IN, messageSize);
			}
			view_topImage.bringToFront();
			textView_popupTitle.bringToFront();
			setButtonView();
	}
	/**
	 * Both buttons are found by name before the flags apply. The no button is hidden rather than
	 * removed, so its listener is still attached.
	 */
	private void setButtonView() {
		int noButton = context.getResources().getIdentifier("id/noBtn", null, context.getPackageName());
		int yesButton = context.getResources().getIdentifier("id/yesBtn", null, context.getPackageName());
		setNoButton((Button) findViewById(noButton));
		setYesButton((Button) findViewById(yesButton));
		if(!negativeButton){
			this.noButton.setVisibility(View.GONE);
		}if(!positiveButton){
			this.yesButton.setText("OK");
		}
		getNoButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing before the callback means the subclass can open another dialog
				// without this one staying on screen.
				dismiss();
			onNoClicked();	
			}
		});			
		getYesButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			dismiss();
			 onYesClicked();
			}
		});			
		}
		
	/**
	 * height and scaleY change only through their setters; the constructor leaves both at 0.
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

	
	public abstract void onNoClicked();
	public abstract void onYesClicked();

}
