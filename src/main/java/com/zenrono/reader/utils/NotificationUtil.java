/*
 * Fetches announcements for the logged-in user's group from a remote study portal in background
 * AsyncTasks and marks them read, keeping results in static fields shared across the app. The
 * single-argument constructor starts a fetch that posts the group id with the session cookies from
 * LoginTask. That fetch parses the JSON reply into notificationList, sets
 * newNotificationAvailable, and sends the NOTIFICATION_TASK_STARTED and NOTIFICATION_RECEIVED
 * broadcasts. The two-argument constructor starts a task that reports the first entry of
 * notificationList as read, so it depends on an earlier fetch having filled the list. taskRunning
 * marks whether a fetch is in progress.
 */
package com.zenrono.reader.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.meritnation.view.BankPowerNotification;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil {

	/**
	 * Set from the newAnnouncement field of each parsed reply. It keeps its previous value when a
	 * reply lacks that field or fails to parse as an object.
	 */
	public static boolean newNotificationAvailable = false;
	/**
	 * Replaced by a new list at the start of each parse, so code holding the old reference keeps
	 * the old contents. The status update reads index 0 of whichever list is current.
	 */
	public static ArrayList<BankPowerNotification> notificationList = new ArrayList<BankPowerNotification>();
	private Context context;

	/**
	 * Static, so it is shared by every instance and task. A fetch sets it in onPreExecute and
	 * clears it either before its broadcast or in onPostExecute.
	 */
	public static boolean taskRunning = false;

	
	/**
	 * Starts the read-status update at once. AsyncTask.execute must be called from the main
	 * thread.
	 */
	public NotificationUtil(boolean updateStatus, Context context) {
		this.context = context;
		new UpdateNotificationStatus().execute();
	}

	private class UpdateNotificationStatus extends
			AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			setNotificationRead();
			return null;
		}

		/**
		 * Posts groupId and the announcementId of the first notification only. With an empty list
		 * nothing is sent and false is returned. doInBackground ignores the result.
		 */
		private boolean setNotificationRead() {
			boolean success = false;
			if (notificationList.size() > 0) {
				BankPowerNotification notification = notificationList.get(0);

				int notifcationId = notification.getId();
				// post data: groupId, announcementId
				try {
					DefaultHttpClient hc = new DefaultHttpClient();
					HttpPost getMethod = new HttpPost(
							"https://studyportal.example/mobile/user/updateAnnouncementStatus");
					// setting cookies
					CookieStore cookieStore = new BasicCookieStore();
					// Each stored cookie name and value is rebuilt as a cookie for path "/" on the
					// portal's domain, so the client sends the login session with the request.
					Map<String, String> cookies = LoginTask.getCookies(context);
					HttpContext localContext = new BasicHttpContext();

					for (Map.Entry<String, String> entry : cookies.entrySet()) {
						BasicClientCookie stdCookie = new BasicClientCookie(
								entry.getKey(), entry.getValue());
						stdCookie.setPath("/");
						stdCookie.setDomain(".studyportal.example");
						cookieStore.addCookie(stdCookie);
						cookieStore.addCookie(stdCookie);
					}

					// creating params
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("groupId",
							LoginLibUtils.getGroupId(context) + ""));
					nameValuePairs.add(new BasicNameValuePair("announcementId",
							notifcationId + ""));
					getMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					// The store is attached to the local context and to the client. Because
					// execute is given localContext, that context's store supplies the cookies for
					// this request.
					localContext.setAttribute(ClientContext.COOKIE_STORE,
							cookieStore);
					hc.setCookieStore(cookieStore);

					HttpResponse httpResponse = null;
					try {
						httpResponse = hc.execute(getMethod,
								localContext);
						BufferedReader in = new BufferedReader(
								new InputStreamReader(httpResponse.getEntity()
										.getContent()));
						StringBuffer sb = new StringBuffer("");
						String line = "";
						while ((line = in.readLine()) != null) {
							sb.append(line);
						}
						in.close();
						// success becomes true only after the whole body has been read, whatever
						// the status code. A failure while connecting or reading leaves it false.
						success = true;
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return success;
		}
	}

	/**
	 * Starts an announcement fetch at once.
	 */
	public NotificationUtil(Context context) {
		this.context = context;
		new GetNotification().execute();
	}

	private class GetNotification extends AsyncTask<Void, Integer, Void> {
		/**
		 * Holds the raw reply text after a successful read and stays empty on failure.
		 */
		String response = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the background work starts and announced through a
			// NOTIFICATION_TASK_STARTED broadcast.
			taskRunning = true;
			Intent intent1 = new Intent("NOTIFICATION_TASK_STARTED");
			context.sendBroadcast(intent1);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			getAnnouncements();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clearing the flag here resets it even when the reply had no announcements array or
			// failed to parse, because parseResponse clears it only on the broadcast path.
			taskRunning = false;
			super.onPostExecute(result);
		}

		/**
		 * Uses the same cookie setup as the status update but sends only groupId. The reply lines
		 * are joined without separators and passed to parseResponse. success is true even when
		 * parsing fails, because parseResponse handles its own JSONException.
		 */
		private boolean getAnnouncements() {
			boolean success = false;
			try {
				DefaultHttpClient hc = new DefaultHttpClient();
				HttpPost getMethod = new HttpPost(
						"https://studyportal.example/mobile/user/getAnnouncementGroupData");
				// setting cookies
				CookieStore cookieStore = new BasicCookieStore();
				Map<String, String> cookies = LoginTask.getCookies(context);
				HttpContext localContext = new BasicHttpContext();

				for (Map.Entry<String, String> entry : cookies.entrySet()) {
					BasicClientCookie stdCookie = new BasicClientCookie(
							entry.getKey(), entry.getValue());
					stdCookie.setPath("/");
					stdCookie.setDomain(".studyportal.example");
					cookieStore.addCookie(stdCookie);
					cookieStore.addCookie(stdCookie);
				}

				// creating params
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("groupId", LoginLibUtils.getGroupId(context)
						+ ""));
				getMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				localContext.setAttribute(ClientContext.COOKIE_STORE,
						cookieStore);
				hc.setCookieStore(cookieStore);
				HttpResponse httpResponse = null;
				try {
					httpResponse = hc.execute(getMethod,
							localContext);
					BufferedReader in = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
					in.close();
					response = sb.toString();
					// Parsing runs on the background thread, so notificationList and
					// newNotificationAvailable change off the main thread.
					parseResponse(response);
					success = true;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return success;
		}

		/**
		 * Expects an object such as
		 * {"newAnnouncement":"YES","announcements":[{"id":7,"assetId":3,"type":"t","announcementHTML":"h"}]}.
		 * That reply sets newNotificationAvailable to true and fills a one-element list with id 7,
		 * assetId 3, type t and title h. Without newAnnouncement the rest of the reply is ignored.
		 */
		private void parseResponse(String response) {
			// clearing list before storing
			notificationList = new ArrayList<>();

			JSONObject notificationJsonObject;
			try {
				notificationJsonObject = new JSONObject(response);

				if (notificationJsonObject.has("newAnnouncement")) {
					String newAnnouncement = notificationJsonObject
							.getString("newAnnouncement");
					// Any other value, such as "no" or "", sets the flag to false. The comparison
					// ignores letter case, so "yes" also counts.
					if (newAnnouncement.equalsIgnoreCase("YES"))
						newNotificationAvailable = true;
					else
						newNotificationAvailable = false;

					if (notificationJsonObject.has("lastSeenAnnouncementId"))
						notificationJsonObject
								.getInt("lastSeenAnnouncementId");

					if (notificationJsonObject.has("announcements")) {
						JSONArray announcements = notificationJsonObject
								.getJSONArray("announcements");
						for (int i = 0; i < announcements.length(); i++) {
							BankPowerNotification notification = new BankPowerNotification();
							// Each entry is added before its fields are set. A JSONException
							// partway through leaves that entry with only the fields read so far,
							// and no broadcast is sent.
							notificationList.add(notification);
							JSONObject announcment = announcements
									.getJSONObject(i);
							if (announcment
									.has("id"))
								notification.setId(announcment
										.getInt("id"));

							if (announcment
									.has("isLive"))
								notification.setId(announcment
										.getInt("id"));

							if (announcment
									.has("liveDate")) {

							}

							if (announcment
									.has("type"))
								notification.setType(announcment
										.getString("type"));

							if (announcment
									.has("assetId"))
								notification.setAssetId(announcment
										.getInt("assetId"));

							if (announcment
									.has("announcementHTML"))
								notification
										.setTitle(announcment
												.getString("announcementHTML"));
						}

						// sending broadcast that notification task has been
						// completed
						taskRunning = false;
						// taskRunning is cleared before the broadcast, so receivers already read
						// it as false. The list goes in as a Serializable extra, so its elements
						// must also serialize for delivery.
						Intent intent = new Intent(
								"NOTIFICATION_RECEIVED");
						intent.putExtra("notificationList",
								notificationList);
						context.sendBroadcast(intent);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
