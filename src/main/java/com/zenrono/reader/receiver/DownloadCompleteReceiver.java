/*
 * Reacts to a download-complete broadcast. When CommonUtils.applicationRunningFlag is set and no
 * download prompt is already showing, it forwards the book extras to DownloadCompleteActivity in a
 * new task. In every other case it posts a notification that opens ReaderAppLauncherActivity. Both
 * flags are toggled by activities in their onResume and onPause callbacks.
 */
package com.zenrono.reader.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.flashlib.R;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;

import java.util.ArrayList;

public class DownloadCompleteReceiver extends BroadcastReceiver {

	/**
	 * Set in onReceive so displayNotification can use it, which means displayNotification depends
	 * on onReceive having run first.
	 */
	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Bundle bundle = intent.getExtras();
		String bookName = bundle.getString("bookName");
		ArrayList<StoreBook> storeBooks = (ArrayList<StoreBook>) bundle.getSerializable("storeBookList");
		int selectionValue = bundle.getInt("selection");
		
		// App in foreground: show the prompt activity, otherwise post a notification
		if (CommonUtils.applicationRunningFlag && !DownloadCompleteActivity.downloadActivityFlag) {
			Intent intentDownload = new Intent(context, DownloadCompleteActivity.class);
			StoreBook book = (StoreBook) bundle.getSerializable("storeBook");
			intentDownload.putExtra("bookName", bookName);
			intentDownload.putExtra("storeBook", book);
			intentDownload.putExtra("storeBookList", storeBooks);
			intentDownload.putExtra("selection",selectionValue);
			intentDownload.addCategory(Intent.CATEGORY_DEFAULT);
			// NEW_TASK is required because the activity is started from a receiver context rather
			// than from an activity.
			intentDownload.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentDownload);
		} else {
			displayNotification("Your book " + bookName + " is downloaded!!");
		}
	}

	public void displayNotification(String msg) {
		NotificationManager mNM;

		mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, msg, System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,
				ReaderAppLauncherActivity.class), 0);

		notification.setLatestEventInfo(context, "ZalroNix", msg, contentIntent);
		// DEFAULT_ALL applies the default sound, vibration and lights.
		notification.defaults = Notification.DEFAULT_ALL;

		// Each post uses a null tag and the fixed id 100, so a newer download notification
		// replaces the previous one instead of stacking.
		mNM.notify(null, 100, notification);
	}
}
