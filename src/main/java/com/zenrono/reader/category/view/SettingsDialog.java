/*
 * Builds a settings dialog 700/800 of the screen wide from an inflated layout and wires its
 * controls. They are logout, content sync, rate app, a close icon, and switches for sound and
 * auto-update. Each handler first records an analytics event. The logout, sync, rate and close
 * handlers then dismiss the dialog, and logout, sync and rate carry out their action after that.
 * Both switches take their stored values before their listeners are attached.
 */
package com.zenrono.reader.category.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalronix.android.mathstricks.R;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.backport.Switch;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.utils.Utils;

@SuppressLint("NewApi")
public class SettingsDialog extends Dialog {

	private Context context;
	private int height;
	private float scaleY;
	private int width;
	private float scaleX;
	
	@SuppressLint("NewApi")
	public SettingsDialog(Context context){
		
		super(context);
		this.context = context;
		width = context.getResources().getDisplayMetrics().widthPixels;
		// Scale against an 800-unit design width. For example, on a 480 px wide screen the dialog
		// is 700 * 0.6 = 420 px.
		scaleX=width/800.0f;
		getWindow().setLayout((int)(700.0f*scaleX), RelativeLayout.LayoutParams.WRAP_CONTENT);
		// requestWindowFeature must come before setContentView, or Android throws, so the title
		// bar is removed first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout relativeLayout=new RelativeLayout(context);
		View view=View.inflate(context, R.layout.popupmenu_main,null);		
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)(700.0f*scaleX), RelativeLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);		
		relativeLayout.addView(view);
		setContentView(relativeLayout);
		// These lookups work only after setContentView, because the views come from the inflated
		// popupmenu_main layout.
		final TextView logoutTxt = (TextView)findViewById(R.id.logoutTxt);
		final TextView syncView = (TextView)findViewById(R.id.resyncTxt);
		final TextView rateView = (TextView)findViewById(R.id.rating);
		logoutTxt.setBackgroundDrawable(context.getResources().getDrawable(
				com.zenrono.htmllibrary.R.drawable.text_background));
		CommonUtils.trackEvent(context, "Misc Activities", "Settings", "Open",
				1L);

		logoutTxt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {

				CommonUtils.trackEvent(context, "Misc Activities", "Logout",
						"Done", 1L);
				SettingsDialog.this.dismiss();
				LoginLibUtils.logout(context);
			}
		});

		syncView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.trackEvent(context, "Misc Activities", "Sync",
						"Done", 1L);
				SettingsDialog.this.dismiss();
				// Sync runs only with a network connection: it sets the sync flag, then starts
				// content sync. Otherwise a short toast is shown.
				boolean isConnnected = LoginLibUtils.isConnected(context);
				if(isConnnected){
					LoginLibUtils.setSync(true,context);
					Utils.syncContent();
				}else{
					Toast.makeText(context, "Network not available",Toast.LENGTH_SHORT).show();
				}

			}
		});

		rateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.trackEvent(context, "Misc Activities", "RateApp",
						"Done", 1L);
				SettingsDialog.this.dismiss();
				CommonUtils.rateApp();

			}
		});

		Switch soundSwitch = (Switch)findViewById(R.id.soundSwitch);
		soundSwitch.setBackgroundDrawable(context.getResources().getDrawable(
				com.zenrono.htmllibrary.R.drawable.text_background));

		// toggle is called only when the stored setting is on, so the layout's switch must start
		// unchecked. It runs before the listener is attached, so restoring the state neither
		// tracks an event nor saves the setting again.
		if (CommonUtils.getSound(context)) {
			soundSwitch.toggle();
		}

		soundSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							CommonUtils.trackEvent(context,
									"Misc Activities", "Sound", "On", 1L);
						} else {
							CommonUtils.trackEvent(context,
									"Misc Activities", "Sound", "Off", 1L);
						}
						// The sound setting saved here is the one ScrollCategoryView reads before
						// playing navigation sounds.
						CommonUtils.setSound(isChecked, context);
					}
				});

		Switch autoUpdateSwitch = (Switch) findViewById(R.id.autoUpdateSwitch);
		autoUpdateSwitch.setBackgroundDrawable(context.getResources()
				.getDrawable(com.zenrono.htmllibrary.R.drawable.text_background));

		// Same restore-before-listen order as the sound switch, using the stored auto-update
		// setting.
		if (CommonUtils.getAutoUpdateSetting()) {
			autoUpdateSwitch.toggle();
		}

		autoUpdateSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							CommonUtils.trackEvent(context,
									"Misc Activities", "Auto-Update", "On", 1L);
						} else {
							CommonUtils.trackEvent(context,
									"Misc Activities", "Auto-Update", "Off", 1L);
						}
						CommonUtils.setAutoUpdateSetting(isChecked);
						// Also copies the choice into MapCategoryActivity's static flag, so that
						// screen sees it without reading the setting again.
						MapCategoryActivity.autoUpdateFlag = isChecked;
					}
				});
		ImageView closeSettings = (ImageView) findViewById(R.id.closeSettings);
		closeSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonUtils.trackEvent(context, "Misc Activities",
						"Close-Settings", "Toggle", 1L);
				SettingsDialog.this.dismiss();
			}
		});
	}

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
}
