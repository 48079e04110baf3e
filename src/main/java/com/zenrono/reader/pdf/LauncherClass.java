/*
 * Wires this reader's activity classes into shared library constants and starts the first screen
 * after launch. initializeClasses maps each interactive-object type to the activity that displays
 * it. Both video types share VideoActivity, and the HTML and add-link types share
 * WebPageLoadActivity. It also sets MapCategoryActivity as the login library's previous activity.
 */
package com.zenrono.reader.pdf;

import android.content.Context;
import android.content.Intent;

import com.zenrono.commonlibrary.objects.InteractiveObjectConstants;
import com.zenrono.hack.interfaces.ClassInitializeHandler;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.reader.category.MapCategoryActivity;

public class LauncherClass implements ClassInitializeHandler {

	private static final long serialVersionUID = 1L;

	public void initializeClasses() {
		InteractiveObjectConstants.SINGLE_INTERACTIVE_OBJECT_ACTIVITY = ImageActivity.class;
		InteractiveObjectConstants.VIDEO_INTERACTIVE_OBJECT_ACTIVITY = VideoActivity.class;
		InteractiveObjectConstants.HTML_INTERACTIVE_OBJECT_ACTIVITY = WebPageLoadActivity.class;
		InteractiveObjectConstants.ADDLINK_INTERACTIVE_OBJECT_ACTIVITY = WebPageLoadActivity.class;
		InteractiveObjectConstants.YVIDEO_INTERACTIVE_OBJECT_ACTIVITY = VideoActivity.class;
		InteractiveObjectConstants.IMAGE_GALLERY_INTERACTIVE_OBJECT_ACTIVITY = ImageGalleryActivity.class;
		InteractiveObjectConstants.HTML_ASSESSMENT_INTERACTIVE_OBJECT_ACTIVITY = LocalWebPageLoadActivity.class;
		LoginLibConstants.PREVIOUS_ACTIVITY = MapCategoryActivity.class;
	}

	public void startBookStoreActivity(ReaderAppLauncherActivity readerAppLauncherActivity, Intent loginActivityIntent, Context context) {
		// When sign-up is required, the caller's intent is sent as given. Otherwise it is replaced
		// by a splash-screen intent, and the caller's target is ignored. In both cases the app
		// type, the launcher activity and this object are added as extras.
		if(!LoginLibConstants.SIGNUP_REQUIRED) {
			loginActivityIntent = new Intent(readerAppLauncherActivity, ReaderSplashActivity.class);
		}
		loginActivityIntent.putExtra("appType", LoginLibConstants.APP_TYPE.READER_APP.getCode());
		loginActivityIntent.putExtra("postLoginDataParsingHandler", readerAppLauncherActivity);
		loginActivityIntent.putExtra("launcherClass", this);
		readerAppLauncherActivity.startActivity(loginActivityIntent);
	}

}
