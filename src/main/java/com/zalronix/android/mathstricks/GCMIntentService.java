/*
 * Receives push messages through the GCMBaseIntentService callbacks and turns each one into a
 * status-bar notification. onMessage copies the message's string extras into a
 * PushNotificationInfo. If the message names an actionClass that this app cannot load, onMessage
 * replaces the content with an install prompt that points at this app's market page.
 * generateNotification then has setRemoteView fill a custom RemoteViews layout with an image, the
 * title, the message and the current time. It posts the notification with a PendingIntent that
 * opens PushNotificationActivity and carries the info. The registration and error callbacks log
 * and show a message; registration also passes the id to ServerUtil.
 */
package com.zalronix.android.mathstricks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;
import com.zenrono.loginlibrary.pushnotification.ServerUtil;
import com.zenrono.reader.pushnotifications.PushNotificationActivity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";
	public static final int QUESTION_POST = 1;
	public static final int ANSWER_POST = 2;
	public static final int QUESTION_UPVOTE = 3;
	public static final int ANSWER_UPVOTE = 4;
	public static final int OPEN_APP = 5;
	public static final int INSTALL = 6;
	public static final int SHOW_NOTIFICATION = 7;
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private int notificationId;
	/**
	 * Four color resources for the initial badge, indexed by the first letter's char code modulo
	 * 4, so a letter always gets the same color; for example 'A' (65) % 4 = 1 selects color_2.
	 */
	private int[] initialColor = {R.color.color_1,R.color.color_2,R.color.color_3,R.color.color_4};

	public GCMIntentService() {
		// The sender id goes to GCMBaseIntentService, which uses it when registering and when
		// accepting messages.
		super(SENDER_ID);
	}
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		PushNotificationUtil.displayMessage(context, "Your device registred with GCM");
		// The registration id is passed to ServerUtil after the user has been told the device is
		// registered.
		new ServerUtil().register(context, registrationId);		
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		PushNotificationUtil.displayMessage(context, getString(R.string.gcm_unregistered));
	}
	/**
	 * Returns false only when Class.forName throws ClassNotFoundException, so onMessage can tell
	 * whether the class a message targets exists in this install.
	 */
	public boolean isClass(String className){
		boolean exist = true;
		try {
			Class.forName(className);
		} catch (ClassNotFoundException e) {
			exist = false;
		}
		return exist;
	}
	@Override
	protected void onMessage(Context context, Intent intent) {

		// Each extra is read straight from getExtras(); a missing key yields null, which is stored
		// in PushNotificationInfo as it is.
		String message = intent.getExtras().getString("message");
		String actionType = intent.getExtras().getString("actionType");
		String url = intent.getExtras().getString("url");
		String json = intent.getExtras().getString("json");
		String actionClass = intent.getExtras().getString("actionClass");
		String title;
		
		// A non-empty actionClass that cannot be loaded means this install lacks the code the
		// message needs, so the sender's text, url and json are dropped and an update prompt is
		// shown instead; a null or empty actionClass takes the normal branch.
		if (actionClass != null && actionClass.length() > 0 && !isClass(actionClass)) {
			
			title = context.getString(R.string.app_name);
			
			message = "New update available. Touch to update.";
			
			PushNotificationUtil.displayMessage(context,message);
			
			PushNotificationInfo pushNotificationInfo = new PushNotificationInfo();
			pushNotificationInfo.setActionType("install");
			// Builds a market: URI from this app's package name, so tapping the notification opens
			// the app's own store page.
			pushNotificationInfo.setUrl("market://details?id=" + context.getPackageName());
			pushNotificationInfo.setTitle(title);
			pushNotificationInfo.setMessage(message);
			generateNotification(context,pushNotificationInfo);
			
		} else {
			
			title = intent.getExtras().getString("title");
			// A missing or empty title falls back to the app name.
			if(title==null || title.length()==0)
				title = context.getString(R.string.app_name);
			
			
			// imagePath and firstLetter decide which picture setProfileImage shows; groupId is
			// only carried along in the info.
			String imagePath = intent.getExtras().getString("imagePath");//CAN BE NULL
			String groupId = intent.getExtras().getString("groupId");
			String firstLetter = intent.getExtras().getString("firstLetter");//CAN BE NULL
			
			PushNotificationUtil.displayMessage(context,message);
			
			PushNotificationInfo pushNotificationInfo = new PushNotificationInfo();
			pushNotificationInfo.setActionType(actionType);
			pushNotificationInfo.setActionClass(actionClass);
			pushNotificationInfo.setImagePath(imagePath);
			pushNotificationInfo.setMessage(message);
			pushNotificationInfo.setTitle(title);
			pushNotificationInfo.setUrl(url);
			pushNotificationInfo.setJson(json);
			pushNotificationInfo.setGroupId(groupId);
			pushNotificationInfo.setFirstLetter(firstLetter);
			generateNotification(context,pushNotificationInfo);
		}

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		getString(R.string.gcm_deleted, total);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		PushNotificationUtil.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		PushNotificationUtil.displayMessage(context, getString(R.string.gcm_recoverable_error,
				errorId));
		// Returns the base class's decision on whether to retry, after the error has been shown.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private void generateNotification(Context context,PushNotificationInfo pushNotificationInfo) {

		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();

		setRemoteView(context,pushNotificationInfo, notification);
		if (pushNotificationInfo != null) {

			int iUniqueId;
			notification.icon = icon;
			notification.when = when;

			// The low 28 bits of the current millis serve as both the notification id and the
			// PendingIntent request code, so each message gets its own entry instead of replacing
			// the last one; the mask also keeps the int cast non-negative.
			iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
			Intent notificationIntent = new Intent(context, PushNotificationActivity.class);
			notificationIntent.putExtra("pushNotificationInfo", pushNotificationInfo);
			notificationIntent.putExtra("iUniqueId", iUniqueId);
			// Registers this id with PushNotificationActivity using a false status before the
			// notification is posted.
			PushNotificationActivity.setStatusOfNotificationIntent(context,iUniqueId,false);
			// set intent so it does not start a new activity
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Auto-cancel removes the notification once the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// Because the request code is unique, FLAG_CANCEL_CURRENT only replaces an earlier
			// intent with the same code, and this intent carries the current extras.
			PendingIntent contentPendingIntent = PendingIntent.getActivity(context,iUniqueId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			notification.contentIntent = contentPendingIntent;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;


			try {
				// A failure to post is printed rather than thrown, so it does not end the
				// service's handling of the message.
				notificationManager.notify(iUniqueId, notification);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The ticker uses the title; the image is filled before the text fields, and both are written
	 * into the same RemoteViews that the notification holds.
	 */
	private void setRemoteView(Context context, PushNotificationInfo pushNotificationInfo,	Notification notification) {
		RemoteViews contentView = new RemoteViews(context.getPackageName(),R.layout.notification_layout);

		notification.tickerText = pushNotificationInfo.getTitle();
		notification.contentView = contentView;

		setProfileImage(contentView, pushNotificationInfo);
		setTitleText(contentView, pushNotificationInfo.getTitle(),pushNotificationInfo.getMessage());

		notificationId = 1;
	}
	private void setAppImage(RemoteViews contentView ){
		contentView.setImageViewResource(R.id.notificationImageView,R.drawable.ic_launcher);
	}
	/**
	 * Picks the image in this order: a non-empty imagePath downloads a bitmap; otherwise a
	 * non-empty firstLetter shows that letter over a color; otherwise the launcher icon is shown.
	 * URL, IO and runtime failures are swallowed, so the layout's default views remain.
	 */
	private void setProfileImage(RemoteViews contentView,PushNotificationInfo pushNotificationInfo) {
		URL image;
		try {
			Bitmap remote_picture=null;
								if(pushNotificationInfo.getImagePath()!=null && pushNotificationInfo.getImagePath().length()>0){
									// imagePath is appended directly to a fixed base URL, so it is
									// a path on that host rather than a full URL; the download
									// runs on the calling thread.
									image = new URL("http://learning-portal.example" + pushNotificationInfo.getImagePath());
									remote_picture = BitmapFactory.decodeStream(image.openStream());
									contentView.setBitmap(R.id.notificationImageView, "setImageBitmap", remote_picture);
								}else if(pushNotificationInfo.getFirstLetter()!=null && pushNotificationInfo.getFirstLetter().length()>0){
									contentView.setTextViewText(R.id.notificationNameTextView, ""	+ pushNotificationInfo.getFirstLetter().toUpperCase().charAt(0));
									char firstChar = pushNotificationInfo.getFirstLetter().charAt(0);
									// The color is chosen from the raw character before
									// uppercasing. Because upper and lower case differ by 32, a
									// multiple of 4, 'b' (98) and 'B' (66) both give index 2.
									final int tempColor = getResources().getColor(initialColor[firstChar % 4]);
									contentView.setInt(R.id.notificationNameTextView,"setBackgroundColor",tempColor);
								}else{
									setAppImage(contentView);
								}
								
		} catch (MalformedURLException e) { 
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(RuntimeException e){
			
		}

	}

	/** Set title text */
	private void setTitleText(RemoteViews contentView, String title, String msg) {
		contentView.setTextViewText(R.id.notificationTitleTxt,title);
		contentView.setTextViewText(R.id.notificationMessageTxt,msg);
		Date d = new Date();
		// getTimeFormat follows the device's 12- or 24-hour setting.
		DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
		contentView.setTextViewText(R.id.notificationTimeTxt,""+dateFormat.format(d));
	}

}
