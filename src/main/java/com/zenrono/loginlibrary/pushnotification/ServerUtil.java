/*
 * Sends a device's GCM registration id, tied to a username, to the server. register loops up to
 * MAX_ATTEMPTS times, broadcasting progress text through PushNotificationUtil.displayMessage, and
 * starts a LoadAssetsData task whose background thread calls registerOnServer. registerOnServer
 * chooses a username, posts it with the id and a group value in the URL path, and marks the device
 * as registered with GCMRegistrar after a successful response. Because register only starts the
 * task, it reports success once execute returns, before the server has answered.
 */
package com.zenrono.loginlibrary.pushnotification;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.R;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.UserEmailFetcher;
import com.zenrono.loginlibrary.login.LoginTo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Helper class used to communicate with the server.
 */
public class ServerUtil {

	private static final int MAX_ATTEMPTS = 5;
	/**
	 * Base delay before the first retry; register adds a random 0–999 ms to it.
	 */
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	/**
	 * Register this account/device pair within the server.
	 */
	public void register(final Context context, final String regId) {
		String message;
		Log.i("TAG", "registering device (regId = " + regId + ")");
		// Example: a random value of 437 gives waits of 2437, 4874, 9748 and 19496 ms. That is at
		// most four sleeps, because the fifth failure breaks out without sleeping.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			Log.d(PushNotificationUtil.TAG, "Attempt #" + i + " to register");
			try {
				message = context.getString(R.string.server_registering, i,
						MAX_ATTEMPTS);
				PushNotificationUtil.displayMessage(context, message);
				// A NoClassDefFoundError while creating or starting the task is swallowed, and the
				// loop still goes on to report success.
				try {
					LoadAssetsData loadAssetsData = new LoadAssetsData(context, regId);
					loadAssetsData.execute();
				}catch (NoClassDefFoundError noClassDefFoundError) {
				}
				message = context.getString(R.string.server_registered);
				PushNotificationUtil.displayMessage(context, message);
				// The first pass that throws nothing ends registration, so later attempts run only
				// after an exception.
				return;
			} catch (Exception e) {
				e.printStackTrace();
				// Retrying on any error, with exponential backoff.
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Interrupted while waiting - exit.
					e1.printStackTrace();
					// Re-setting the interrupt flag lets the caller see the interruption.
					// Returning here also skips the final error message.
					Thread.currentThread().interrupt();
					return;
				}
				backoff *= 2;
			}
		}
		// Reached only after every attempt threw.
		message = context.getString(R.string.server_register_error, MAX_ATTEMPTS);
		PushNotificationUtil.displayMessage(context, message);
	}
	
	/**
	 * Class to send the registration id to the server asynchronously
	 */
	private class LoadAssetsData extends AsyncTask<Void, Integer, Void> {
		private Context context;
		private String registrationId;

		public LoadAssetsData(Context context, String registrationId) {
			this.context = context;
			this.registrationId = registrationId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			registerOnServer(context, registrationId);
			return null;
		}

	}

   /**
    * Runs on LoadAssetsData's background thread and blocks on the network call.
    */
   private void registerOnServer(Context context, String registrationId) {
      ResponseHandler<String> res = new BasicResponseHandler();
      DefaultHttpClient hc = new DefaultHttpClient();
      UserLoginData data = LoginTask.getBookStoreUserLoginData(context);
      // Username precedence: a non-empty stored book-store username, then a non-empty
      // LoginLibUtils username, and finally the account email.
      String username = UserEmailFetcher.getEmail(context);
      if ((data.getUserName() != null) && (data.getUserName().length() > 0)) {
         username = data.getUserName();
      } else {
         LoginTo loginTo = LoginLibUtils.getUserData(context);
         String tempName = loginTo.getUsername();
         if (tempName.length() > 0)
            username = tempName;
      }
      try {
         
         HttpPost getMethod;
         // In book-store mode the last path segment is the fixed "-10". Otherwise it is the group
         // id from LoginLibUtils, turned into a string.
         if (LoginLibConstants.IS_BOOK_STORE) {
        	 getMethod = new HttpPost(
 					"http://author.learnsite.example" + "/user/user/updateGCMDataOfUser/"
 							+ URLEncoder.encode(username, "UTF-8") + "/"
 							+ URLEncoder.encode(registrationId,"UTF-8") + "/"
 							+ URLEncoder.encode("-10","UTF-8"));
 			} else {

 				String groupId = LoginLibUtils.getGroupId(context) + "";
 				getMethod = new HttpPost(
 						"http://author.learnsite.example" + "/user/user/updateGCMDataOfUser/"
 								+ URLEncoder.encode(username, "UTF-8") + "/"
 								+ URLEncoder.encode(registrationId,"UTF-8") + "/"
 								+ URLEncoder.encode(groupId,"UTF-8"));
 			}
         try {
            // BasicResponseHandler throws a ClientProtocolException subtype for status 300 or
            // above. A rejected request therefore skips the flag, just like an IOException, and
            // the response body itself is never examined.
            String response = hc.execute(getMethod, res);
            // Recorded only once the server took the id; else the next start sends it again.
            GCMRegistrar.setRegisteredOnServer(context, true);
         } catch (ClientProtocolException e) {
         } catch (IOException e) {
         }
      } catch (UnsupportedEncodingException e1) {
         // URLEncoder form-encodes each segment; for example, "a b@c" becomes "a+b%40c". UTF-8 is
         // always supported, so this catch is not expected to run.
         e1.printStackTrace();
      }
   }

}
