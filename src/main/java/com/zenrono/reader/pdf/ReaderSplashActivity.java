package com.zenrono.reader.pdf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.zalronix.android.mathstricks.GCMIntentService;
import com.zenrono.hack.interfaces.ClassInitializeHandler;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.login.CommonSplashActivity;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.loginlibrary.pushnotification.ServerUtil;

import java.io.Serializable;

/**
 * The reader's splash screen: identifies the user (CommonSplashActivity), then opens
 * PostLoginActivity, which loads the course hierarchy.
 */
public class ReaderSplashActivity extends CommonSplashActivity {

	private int appType = LoginLibConstants.APP_TYPE.READER_APP.getCode();
	private Serializable postLoginDataParsingHandler;
	private ClassInitializeHandler launcherClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started again without extras after a book's notes are written (BookRenderingActivity).
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			appType = bundle.getInt("appType", appType);
			postLoginDataParsingHandler = bundle.getSerializable("postLoginDataParsingHandler");
			launcherClass = (ClassInitializeHandler) bundle.getSerializable("launcherClass");
		}
		if (launcherClass != null) {
			launcherClass.initializeClasses();
		}
		doUseridentification();
	}

	@Override
	protected void authenticationCompleted() {
		registerForPushNotification();
		Intent intent = new Intent(this, PostLoginActivity.class);
		intent.putExtra("appType", appType);
		intent.putExtra("title", getApplicationInfo().loadLabel(getPackageManager()).toString());
		startActivity(intent);
		finish();
	}

	@Override
	protected void authenticationFailed() {
		Toast.makeText(this, "Could not identify the user of this device.", Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Asks GCM for a registration id when the device has none (GCMIntentService sends the id it
	 * gets to the server); sends a stored id to the server unless that is done already.
	 */
	@Override
	protected void registerForPushNotification() {
		try {
			final String regId = GCMRegistrar.getRegistrationId(this);
			if (regId.length() == 0) {
				GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
			} else if (!GCMRegistrar.isRegisteredOnServer(this)) {
				new ServerUtil().register(this, regId);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
