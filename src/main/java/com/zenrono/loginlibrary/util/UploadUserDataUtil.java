/*
 * Sends the user's profile fields to the server as one JSON form value. doInBackground calls
 * registerUser. registerUser gets the JSON from writeUserMetaJson, which writes usermeta.txt in
 * the app's files directory and reads it back, then posts it form-encoded as "userData" with the
 * saved login cookies. The boolean result of registerUser is not used by doInBackground.
 */
package com.zenrono.loginlibrary.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.stream.JsonWriter;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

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

/**
 * 
 * Class to upload the user's data to the server
 * @hide
 */
public class UploadUserDataUtil extends AsyncTask<Void, Integer, Void> {

	/**
	 * All four text fields must be non-null: writeUserMetaJson calls length on each, and the
	 * resulting NullPointerException reaches registerUser's outer catch.
	 */
	private String name;
	private String birthdate;
	private String aboutMe;
	private String gender;
	private Context context;

	/**
	 * The birthday argument is kept as birthdate and written to the JSON under the key "birthday".
	 */
	public UploadUserDataUtil(String name, String birthday, String aboutMe, String gender, Context context) {
		this.context = context;
		this.name = name;
		this.birthdate = birthday;
		this.aboutMe = aboutMe;
		this.gender = gender;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	public String writeUserMetaJson(Context context) {
		String jsonFile = context.getFilesDir()
				.getAbsolutePath()
				+ "/"
				+ "usermeta.txt";
		String str = "";
		try {
			File file = new File(jsonFile);
			// createNewFile just returns false when the file exists; FileWriter truncates it
			// anyway, so each call overwrites the previous JSON.
			file.createNewFile();
			JsonWriter writer = new JsonWriter(new FileWriter(jsonFile));
			writer.beginObject();
			// Empty fields are left out. For example, name "Ann" with the other fields empty
			// writes {"name":"Ann","bookstore":"1"}.
			if(aboutMe.length() > 0){
					writer.name("aboutMe").value(aboutMe);
			}
			
			if(gender.length() > 0){
					writer.name("gender").value(gender);
			}
			
			if(birthdate.length() > 0){
					writer.name("birthday").value(birthdate);
			}
			if(name.length() > 0){
					writer.name("name").value(name);
			}
			writer.name("bookstore").value("1");
			writer.endObject();
			// close flushes the writer; without it the read-back below could see a partial or
			// empty file.
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// If the file cannot be opened, str stays "", and an empty userData value is posted.
			str = LoginLibUtils.slurp(new FileInputStream(jsonFile), 256);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return str;
	}

	private boolean registerUser() {
		boolean isUpload = true;
		try {
			DefaultHttpClient hc = new DefaultHttpClient();
			HttpPost getMethod = null;					
			getMethod = new HttpPost("https://learnsite.example" + "/mobile/user/updateUserMetaData");					
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("userData", writeUserMetaJson(context)));
			getMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			CookieStore cookieStore = new BasicCookieStore();
			Map<String, String> cookies = LoginTask.getCookies(context);
			HttpContext localContext = new BasicHttpContext();
			// Each saved cookie is scoped to path "/" and domain ".learnsite.example", in the same
			// way as the image upload.
			for (Map.Entry<String, String> entry : cookies.entrySet()) {
				BasicClientCookie stdCookie = new BasicClientCookie(
						entry.getKey(), entry.getValue());
				stdCookie.setPath("/");
				stdCookie.setDomain(".learnsite.example");
				cookieStore.addCookie(stdCookie);
				cookieStore.addCookie(stdCookie);
			}

			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			hc.setCookieStore(cookieStore);
			try {
				HttpResponse httpResponse = hc.execute(
						getMethod, localContext);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";

				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				in.close();
				// The response is read to the end but not inspected, so any completed HTTP
				// exchange counts as uploaded, even an error status.
				String response = sb.toString();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				isUpload = false;
			} catch (IOException e) {
				e.printStackTrace();
				isUpload = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			isUpload = false;
		}
		return isUpload;
	}

	/**
	 * Starts a fresh thread for every runnable it is given.
	 */
	class ThreadPerTaskExecutor implements Executor {
		public void execute(Runnable r) {
			new Thread(r).start();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The boolean success result is dropped, so a failed upload leaves no trace beyond the
		// printed stack trace.
		registerUser();
		return null;
	}
}
