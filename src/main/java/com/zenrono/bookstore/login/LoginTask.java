/*
 * Runs one login, registration or FB-token request on a background thread, picking the endpoint
 * and form fields from isLogin. It saves the response cookies, parses the JSON reply into
 * UserLoginData, then calls authenticationCompleted or authenticationFailed on the UI thread.
 * Static helpers keep cookies in the "cookies" preferences and user details in the "userLoginData"
 * preferences. Lists are stored as indexed keys (name0/value0, groupId0, ...) and read back until
 * the first empty index. A successful parse is saved through setBookStoreUserLoginData, which also
 * passes username, password and numeric id to LoginLibUtils.
 */
package com.zenrono.bookstore.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.LoginTo;
import com.zenrono.loginlibrary.util.UploadImageToServer;
import com.zenrono.loginlibrary.util.UploadUserDataUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the two callbacks; as with any AsyncTask, an instance can be executed only
 * once.
 */
public abstract class LoginTask extends AsyncTask<Void, Integer, Void> {

	/**
	 * Written by doInBackground and read by onPostExecute; it stays null when the request or JSON
	 * parsing fails, or when the reply lacks the keys the parsers require.
	 */
	protected UserLoginData userLoginData;
	private Context context;
	public String accessToken;
	String username;
	String password;
	/**
	 * Values for isLogin; registerUser switches on them to choose the URL and the form fields.
	 */
	public static final int LOGIN = 0;
	public static final int REGISTER = 1;
	public static final int FB_LOGIN = 2;
	public static final int FB_REGISTER = 3;
	String phoneNumber;
	/**
	 * Any value other than the four constants posts an empty form to the login URL and parses the
	 * reply with parseCompleteLoginData.
	 */
	protected int isLogin = LOGIN;

	/**
	 * True only when an FB_LOGIN reply contained "email"; onPostExecute then reports success
	 * without any userLoginData.
	 */
	private boolean fbflag;
	/**
	 * Static, so shared by all instances; parseFBData sets each one only when its key is present,
	 * so a value from an earlier reply survives when a later reply omits the key.
	 */
	public static String fbname, fbemail, fbprofilePic;

	public abstract void authenticationCompleted();

	public abstract void authenticationFailed();

	/**
	 * Constructor for LOGIN and REGISTER, and for FB_REGISTER, which sends the token together with
	 * the other three fields.
	 */
	public LoginTask(String username, String password, String phoneNumber,
			Context context, int isLogin, String accessToken) {
		this.username = username;
		this.password = password;
		this.context = context;
		this.isLogin = isLogin;
		this.phoneNumber = phoneNumber;
		this.accessToken = accessToken;
	}

	/**
	 * Token-only constructor suited to FB_LOGIN; username, password and phoneNumber stay null.
	 */
	public LoginTask(String accToken, Context context, int type) {
		this.context = context;
		this.accessToken = accToken;
		this.isLogin = type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		// FB_LOGIN with an email counts as success. Otherwise success needs parsed data whose
		// login_result is true. For example, a network error leaves userLoginData null and leads
		// to authenticationFailed.
		if (fbflag && isLogin == FB_LOGIN) {
			authenticationCompleted();
		} else {
			if (userLoginData != null) {
				if (userLoginData.isLogin_result()) {
					authenticationCompleted();
				} else {
					authenticationFailed();
				}
			} else {
				authenticationFailed();
			}
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The boolean from registerUser is discarded; the outcome reaches onPostExecute only
		// through userLoginData and fbflag.
		registerUser(username, password);
		return null;
	}

	private boolean registerUser(String username, String password) {
		boolean result = true;
		try {
			// A fresh client starts with an empty cookie store, so the cookies saved below are
			// only those from this one exchange.
			DefaultHttpClient hc = new DefaultHttpClient();
			// The login URL is the default; REGISTER, FB_LOGIN and FB_REGISTER replace it inside
			// the switch.
			HttpPost getMethod = new HttpPost(
					"https://learn.example/mobile/user/doLoginv2");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			switch (isLogin) {
			case LOGIN:
				nameValuePairs.add(new BasicNameValuePair("username", username));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				break;
			case REGISTER:
				getMethod = new HttpPost(
						"https://learn.example/mobile/user/registerUser");
				nameValuePairs.add(new BasicNameValuePair("phoneNumber",
						phoneNumber));
				nameValuePairs.add(new BasicNameValuePair("username", username));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				break;
			case FB_LOGIN:
				getMethod = new HttpPost(
						"https://learn.example/mobile/user/getFBUserDetails");
				nameValuePairs.add(new BasicNameValuePair("accessToken",
						accessToken));
				break;
			case FB_REGISTER:
				nameValuePairs.add(new BasicNameValuePair("accessToken",
						accessToken));
				getMethod = new HttpPost(
						"https://learn.example/mobile/user/registerUser");
				nameValuePairs.add(new BasicNameValuePair("phoneNumber",
						phoneNumber));
				nameValuePairs.add(new BasicNameValuePair("username", username));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				break;
			default:
				break;
			}
			// The chosen pairs are sent as a form-urlencoded body.
			getMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			try {
				HttpResponse httpResponse = hc.execute(getMethod);
				List<Cookie> cookiejar = hc.getCookieStore().getCookies();

				// The cookies are saved before the body is read, so they persist even if parsing
				// fails. putCookies replaces every stored cookie, so an empty jar erases the
				// earlier ones.
				LoginTask.putCookies(context, cookiejar);

				StringBuilder content = LoginTask
						.inputStreamToString(httpResponse.getEntity()
								.getContent());
				// Registration replies carry the user fields at the top level and go to
				// parseLoginData. Login replies wrap them in "userData" and go to
				// parseCompleteLoginData.
				if (isLogin == REGISTER) {
					JSONObject loginObject;
					loginObject = new JSONObject(content.toString());
					userLoginData = parseLoginData(loginObject, context);
				} else if (isLogin == FB_REGISTER) {
					JSONObject loginObject;
					loginObject = new JSONObject(content.toString());
					userLoginData = parseLoginData(loginObject, context);
				} else if (isLogin == FB_LOGIN) {
					// With an email the reply is taken as FB details. Without one, the same text
					// is parsed as a full login reply.
					fbflag = parseFBData(content.toString());
					if (!fbflag) {
						userLoginData = parseCompleteLoginData(
								content.toString(), context);
					}
				} else {
					userLoginData = parseCompleteLoginData(content.toString(),
							context);
				}

			} catch (ClientProtocolException e) {
				result = false;
				e.printStackTrace();
			} catch (IOException e) {
				result = false;
				e.printStackTrace();
			}
		} catch (Exception e1) {
			result = false;
			e1.printStackTrace();
		}

		return result;
	}

	/**
	 * Reads pairs by index and stops at the first index whose name or value is empty. For example,
	 * name0=a, value0=1, name1=b with value1 empty gives {a=1}. A repeated name keeps the later
	 * value.
	 */
	public static Map<String, String> getCookies(Context context) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("cookies",
						Context.MODE_PRIVATE);
		Map<String, String> cookie = new HashMap<String, String>();
		int i = 0;

		while (true) {

			String name = prefs.getString("name" + i, "");
			if (name != null && name.length() > 0) {
				String value = prefs.getString("value" + i, "");
				if (value != null && value.length() > 0) {
					cookie.put(name, value);
					i++;
				} else {
					break;
				}
			} else {
				break;
			}
		}
		return cookie;
	}

	/**
	 * The first commit saves the cleared file. The loop then writes indices 0..size-1 and the
	 * second commit saves them, so no pairs from a longer earlier jar remain.
	 */
	public static void putCookies(Context context, List<Cookie> cookiejar) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("cookies",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		edit.commit();
		for (int i = 0; i < cookiejar.size(); i++) {
			edit.putString("name" + i, cookiejar.get(i).getName());
			edit.putString("value" + i, cookiejar.get(i).getValue());

		}
		edit.commit();

	}

	/**
	 * Does the same clearing as the first step of putCookies.
	 */
	public static void clearCookies(Context context) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("cookies",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		edit.commit();
	}

	/**
	 * Uses the same preference file as setBookStoreUserLoginData and parseUserMetaData, so all
	 * three share one key space.
	 */
	public static void setParticularDetailOfUser(String key, String value,
			Context context) {
		SharedPreferences bookStorePrefs = context.getApplicationContext()
				.getSharedPreferences("userLoginData",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor bookStoreEditor = bookStorePrefs.edit();
		bookStoreEditor.putString(key, value);
		bookStoreEditor.commit();
	}

	/**
	 * Returns "" when the key was never stored.
	 */
	private static String getParticularDetailOfUser(String key, Context context) {
		SharedPreferences bookStorePrefs = context.getApplicationContext()
				.getSharedPreferences("userLoginData",
						Context.MODE_PRIVATE);
		String value = bookStorePrefs.getString(key, "");
		return value;
	}
	
	/**
	 * Timestamps go in the same "userLoginData" file, under keys ending in "time" or under
	 * "local".
	 */
	private static void setTimeOfPic(String key, long value,
			Context context) {
		SharedPreferences bookStorePrefs = context.getApplicationContext()
				.getSharedPreferences("userLoginData",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor bookStoreEditor = bookStorePrefs.edit();
		bookStoreEditor.putLong(key, value);
		bookStoreEditor.commit();
	}

	public static long getTimeOfPic(String key, Context context) {
		SharedPreferences bookStorePrefs = context.getApplicationContext()
				.getSharedPreferences("userLoginData",
						Context.MODE_PRIVATE);
		// Returns 0 when the key was never stored.
		long value = bookStorePrefs.getLong(key, 0);
		return value;
	}
	
	/**
	 * These keys may also be filled by parseUserMetaData when the server sends a meta_key with the
	 * same name.
	 */
	public static String getUserAboutMe(Context context) {
		return getParticularDetailOfUser("aboutMe", context);
	}
	
	public static String getUserBirthday(Context context) {
		return getParticularDetailOfUser("birthday", context);
	}
	
	public static void setUserBirthday(Context context, String bdayStr) {
		setParticularDetailOfUser("birthday", bdayStr,context);
	}
	
	public static String getUserGender(Context context) {
		return getParticularDetailOfUser("gender", context);
	}
	
	public static void setUserGender(Context context, String gender) {
		setParticularDetailOfUser("gender", gender,context);
	}
	
	public static void setUserAboutMe(Context context, String aboutMe) {
		setParticularDetailOfUser("aboutMe", aboutMe,context);
	}

	public static String getUserProfilePicPathWeb(Context context) {
		return getParticularDetailOfUser("profileImg", context);
	}

	/**
	 * "profileImgtime" is the same key parseUserMetaData stamps when the server sends meta_key
	 * "profileImg".
	 */
	public static void setUserProfilePicPathWeb(Context context,
			String profilePicPath) {
		setParticularDetailOfUser("profileImg", profilePicPath,context);
		setTimeOfPic("profileImgtime", System.currentTimeMillis(),context);
	}

	public static String getUserProfilePicPath(Context context) {
		return getParticularDetailOfUser("profilePic", context);
	}

	/**
	 * Stores the local path, stamps "local" with the current time and starts an upload at once.
	 */
	public static void setUserProfilePicPath(Context context,
			String profilePicPath) {
		setParticularDetailOfUser("profilePic", profilePicPath,context); 
		setTimeOfPic("local", System.currentTimeMillis(),context);
		uploadImageToServer(context,profilePicPath);
	}

	public static void setUserProfilePicUpload(Context context,
			boolean isProfilePicUploaded) {
		SharedPreferences bookStorePrefs = context.getApplicationContext()
				.getSharedPreferences("userLoginData",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor bookStoreEditor = bookStorePrefs.edit();
		bookStoreEditor.putBoolean("imageUploaded",
				isProfilePicUploaded);
		bookStoreEditor.commit();
	}

	/**
	 * Defaults to false when the flag was never set.
	 */
	public static boolean isUserProfilePicUpload(Context context) {
		SharedPreferences bookStorePrefs = context.getApplicationContext()
				.getSharedPreferences("userLoginData",
						Context.MODE_PRIVATE);
		boolean value = bookStorePrefs.getBoolean(
				"imageUploaded", false);
		return value;
	}

	public static void uploadImageToServer(Context context, String profilePic) {
		// When offline, no task starts and the flag is set to false, marking the picture as not
		// uploaded.
		if (LoginLibUtils.isConnected(context)) {
			UploadImageToServer uploadTask = new UploadImageToServer(context);
			// executeOnExecutor exists only from Honeycomb on; there the thread pool lets this
			// task run alongside other AsyncTasks instead of waiting on the default serial
			// executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				uploadTask.execute();
			}

		} else {
			LoginTask.setUserProfilePicUpload(context, false);
		}
	}

	public static void uploadUserDataToServer(Context context) {
		// Values come from preferences; a field never stored reaches UploadUserDataUtil as "".
		UserLoginData userLoginData = getBookStoreUserLoginData(context);
		String birthdayInmillisec = getUserBirthday(context);
		String aboutMe = getUserAboutMe(context);
		String gender = getUserGender(context);
		UploadUserDataUtil task = new UploadUserDataUtil(userLoginData.getName(), birthdayInmillisec, aboutMe, gender, context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			task.execute();
		}
	}

	/**
	 * readLine strips line endings, so a body spread over several lines is joined without
	 * separators. This is harmless for JSON.
	 */
	public static StringBuilder inputStreamToString(InputStream is)
			throws Exception {
		String line = "";
		StringBuilder total = new StringBuilder();

		// Wrap a BufferedReader around the InputStream
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		// Read response until the end
		while ((line = rd.readLine()) != null) {
			total.append(line);
		}

		// Return full string
		return total;
	}

	/***
	 * Parse User's facebook data
	 *****/
	private static boolean parseFBData(String loginMetaData) {
		// Returns true only when "email" is present. Malformed JSON logs the error and returns
		// false, so FB_LOGIN falls through to parseCompleteLoginData.
		boolean registered = false;
		try {
			JSONObject loginObject = new JSONObject(loginMetaData);
			if (loginObject.has("name"))
				fbname = loginObject.getString("name");
			if (loginObject.has("pic"))
				fbprofilePic = loginObject.getString("pic");
			if (loginObject.has("email")) {
				fbemail = loginObject.getString("email");
				registered = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return registered;
	}

	/**
	 * Has three outcomes. An "error" reply gives data with login_result false. A reply without
	 * "userData" gives null. Otherwise the result of parseLoginData is returned. Any exception,
	 * such as a missing "title", also gives null.
	 */
	public static UserLoginData parseCompleteLoginData(String loginMetaData,
			Context context) {
		UserLoginData userLoginData = null;
		try {
			JSONObject loginObject = new JSONObject(loginMetaData);

			JSONObject userData;

			userLoginData = new UserLoginData();

			if (loginObject.has("error")) {
				String title = loginObject.getString("title");
				int code = loginObject.getInt("code");
				userLoginData.setTitle(title);
				String message = loginObject.getString("message");
				userLoginData.setMessage(message);
				userLoginData.setCode(code);
				if (loginObject.has("showPopup")) {
					// A "showPopup" of 1 means true; "description" is then required, and its
					// absence throws and makes the method return null.
					userLoginData
							.setShowPopup(loginObject.getInt("showPopup") == 1 ? true
									: false);
				}
				if (userLoginData.isShowPopup()) {
					userLoginData.setDescription(loginObject
							.getString("description"));
				}
				userLoginData.setLogin_result(false);
				return userLoginData;
			}
			// userMetaData is saved before "userData" is checked, so it persists even when the
			// method returns null.
			if (loginObject.has("userMetaData")) {
				JSONArray userMetaData = loginObject.getJSONArray("userMetaData");
				parseUserMetaData(userMetaData,context);
			}
			if (loginObject.has("userData")) {
				userData = loginObject.getJSONObject("userData");
			}else{
				return null;
			}
			userLoginData = parseLoginData(userData, context);
			return userLoginData;
		
		} catch (Exception e) {
			userLoginData = null;
			e.printStackTrace();
		}
		return userLoginData;
	}
	
	/**
	 * Each entry with both keys is stored as a string, and a timestamp is stored under key+"time".
	 * Entries missing either key are skipped. A JSONException stops the loop, but entries already
	 * saved remain.
	 */
	private static void parseUserMetaData(JSONArray userMetaData,Context context){
		try {
			for(int i=0;i<userMetaData.length();i++){
				JSONObject userMetaDataObj = userMetaData.getJSONObject(i);
				if(!userMetaDataObj.has("meta_key") || !userMetaDataObj.has("meta_value")){
					continue;
				}
				String key = userMetaDataObj.getString("meta_key");
				String value = userMetaDataObj.getString("meta_value");
				setParticularDetailOfUser(key, value, context);
				setTimeOfPic(key+"time", System.currentTimeMillis(),context);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * A reply with neither "error" nor "groupId" returns null, so "groupId" marks a successful
	 * reply.
	 */
	private static UserLoginData parseLoginData(JSONObject loginObject,
			Context context) {
		UserLoginData userLoginData = null;
		try {
			userLoginData = new UserLoginData();

			if (loginObject.has("error")) {
				String title = loginObject.getString("title");
				int code = loginObject.getInt("code");
				userLoginData.setTitle(title);
				String message = loginObject.getString("message");
				userLoginData.setMessage(message);
				userLoginData.setCode(code);
				if (loginObject.has("showPopup")) {
					userLoginData
							.setShowPopup(loginObject.getInt("showPopup") == 1 ? true
									: false);
				}
				if (userLoginData.isShowPopup()) {
					userLoginData.setDescription(loginObject
							.getString("description"));
				}
				userLoginData.setLogin_result(false);
			} else if (loginObject.has("groupId")) {
				String subscribedGroupIds = loginObject.getString("groupId");
				// The first character is dropped and the rest is split on commas, so ",12,34"
				// gives ["12","34"]. A value of length 0 or 1 leaves the group list unset.
				if (subscribedGroupIds.length() > 1) {
					List<String> groupSubscribed = Arrays
							.asList(subscribedGroupIds.substring(1).split(","));

					userLoginData.setGroupSubscribed(new ArrayList<String>());
					for (int i = 0; i < groupSubscribed.size(); i++) {
						userLoginData.getGroupSubscribed().add(
								groupSubscribed.get(i));
					}
				}

				// username, name and password are required; if one is missing, getString throws
				// and the method returns null. publishName, when present, replaces name.
				String username = loginObject.getString("username");
				userLoginData.setUserName(username);
				userLoginData.setName(loginObject.getString("name"));
				if (loginObject.has("publishName")) {
					userLoginData.setName(loginObject.getString("publishName"));
				}
				userLoginData.setPassword(loginObject.getString("password"));
				if (loginObject.has("user_id")) {
					// The numeric id is stored as a decimal string, so 42 becomes "42".
					userLoginData.setUserId("" + loginObject.getInt("user_id"));
				}
				if (loginObject.has("isAuthor")) {
					userLoginData.setIsAuthor(loginObject.getInt("isAuthor"));
				}
				if (loginObject.has("isActivated")) {
					// Only the string "true", in any case, counts as activated.
					userLoginData.setActivated(loginObject.getString(
							"isActivated").equalsIgnoreCase("true") ? true
							: false);
				}
				if (loginObject.has("useType")) {
					userLoginData.setUseType(loginObject.getString("useType"));
				}
				if (loginObject.has("registerDate")) {
					userLoginData.setRegisterDate(loginObject
							.getString("registerDate"));
				}
				if (loginObject.has("isUserTemp")) {
					userLoginData.setIsUserTemp(loginObject
							.getString("isUserTemp"));
				}
				userLoginData.setLogin_result(true);
				// A success is saved to preferences before the data is returned.
				LoginTask.setBookStoreUserLoginData(userLoginData, context);
			} else {
				return null;
			}
		} catch (JSONException e) {
			userLoginData = null;
			e.printStackTrace();
		}
		return userLoginData;
	}

	/**
	 * Rebuilds the data only from the keys setBookStoreUserLoginData writes; isAuthor, useType,
	 * isUserTemp and the popup fields are not restored.
	 */
	public static UserLoginData getBookStoreUserLoginData(Context context) {

		UserLoginData userLoginData = new UserLoginData();
		SharedPreferences shared = context.getApplicationContext()
				.getSharedPreferences("userLoginData",
						Context.MODE_PRIVATE);
		userLoginData.setUserName(shared.getString("username", ""));
		userLoginData.setPassword(shared.getString("password", ""));
		userLoginData.setName(shared.getString("name", ""));
		userLoginData.setActivated(shared.getBoolean(
				"isActivated", false));
		userLoginData.setUserId(shared.getString("userId", ""));
		userLoginData.setRegisterDate(shared.getString(
				"registerDate", ""));
		List<String> groupSubscribed = new ArrayList<String>();
		userLoginData.setGroupSubscribed(groupSubscribed);
		int i = 0;
		// Collects groupId0, groupId1, ... until the first missing or empty index.
		while (true) {
			String id = shared.getString("groupId" + i, "");
			if (id != null && id.length() > 0) {
				groupSubscribed.add(id);
				i++;
			} else {
				break;
			}
		}

		return userLoginData;
	}

	/**
	 * Clears both the user-detail file, which also holds metadata, profile paths and timestamps,
	 * and the cookie file.
	 */
	public static void clearUserLoginDetails(Context context) {
		context = context.getApplicationContext();

		SharedPreferences shared = context.getSharedPreferences(
				"userLoginData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.clear();
		editor.commit();

		SharedPreferences auth = context.getSharedPreferences(
				"cookies", Context.MODE_PRIVATE);
		editor = auth.edit();
		editor.clear();
		editor.commit();

	}

	public static void setBookStoreUserLoginData(UserLoginData userLoginData,
			Context context) {
		// The application context keeps the preferences independent of the caller's lifetime.
		context = context.getApplicationContext();

		SharedPreferences shared = context.getSharedPreferences(
				"userLoginData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString("username", userLoginData.getUserName());
		editor.putString("password", userLoginData.getPassword());
		editor.putString("name", userLoginData.getName());
		editor.putBoolean("isActivated",
				userLoginData.isActivated());
		editor.putString("userId", userLoginData.getUserId());
		editor.putString("registerDate",
				userLoginData.getRegisterDate());
		List<String> groupSubscribed = userLoginData.getGroupSubscribed();
		if (groupSubscribed != null && groupSubscribed.size() > 0) {
			// Indices 0..size-1 overwrite earlier values; a null or empty list writes no groupId
			// keys.
			for (int i = 0; i < userLoginData.getGroupSubscribed().size(); i++) {
				editor.putString("groupId" + i,
						groupSubscribed.get(i));
			}
		}
		// the list is read back up to the first missing groupId: the next one, left by a longer list, goes
		editor.remove("groupId" + (groupSubscribed == null ? 0 : groupSubscribed.size()));
		// The preferences are committed before LoginLibUtils receives the details.
		editor.commit();

		LoginTo loginTO = new LoginTo();
		loginTO.setUsername(userLoginData.getUserName());
		loginTO.setPassword(userLoginData.getPassword());
		String userId = userLoginData.getUserId();
		// A null or empty id becomes -1; otherwise the stored decimal string is parsed back, so
		// "42" gives 42.
		loginTO.setServerUserId(userId == null || userId.length() == 0 ? -1 : Integer.parseInt(userId));

		LoginLibUtils.putUserDetails(loginTO, context);
	}

}
