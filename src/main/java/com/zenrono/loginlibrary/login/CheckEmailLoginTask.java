/*
 * Checks an email, password and group id against a remote login service off the UI thread and
 * hands the outcome to subclass hooks. doInBackground sets networkError when there is no
 * connection or the request fails, otherwise sets loginSuccess from the parsed reply.
 * onPostExecute then reads those two fields on the UI thread, shows a toast where needed and calls
 * setUpPostLogin or setUpFailedLogin; after a network error it first tries
 * authenticateUserLocally.
 */
package com.zenrono.loginlibrary.login;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class CheckEmailLoginTask extends AsyncTask<Void, Integer, Void> {

	protected String username;
	protected String password;
	protected String groupId;
	protected Context context;
	protected boolean loginSuccess = false;
	protected boolean networkError = false;
	/**
	 * Not assigned in this class; if it is null when a reply arrives, the resulting exception is
	 * caught in doInBackground and counted as a network error.
	 */
	protected JsonParser jsonParser;

	public CheckEmailLoginTask(String username, String password, String groupId,
			Context context) {
		this.username = username;
		this.password = password;
		this.groupId = groupId;
		this.context = context;
	}

	private boolean validateServerLogin() {
		// Shadows the field; doInBackground stores the return value into it.
		boolean loginSuccess = false;
		DefaultHttpClient hc = new DefaultHttpClient();
		ResponseHandler<String> res = new BasicResponseHandler();
		try {
			// query values are encoded so that they cannot add or alter parameters
			HttpGet getMethod = new HttpGet("https://author.example/user/userClient/checkLoginWithGroupId"
					+ "?email="
					+ URLEncoder.encode(String.valueOf(username), "UTF-8")
					+ "&password="
					+ URLEncoder.encode(String.valueOf(password), "UTF-8")
					+ "&groupId=" + URLEncoder.encode(String.valueOf(groupId), "UTF-8"));
			// BasicResponseHandler throws for HTTP status 300 and above, so an error reply also
			// lands in the network-error path.
			String webServiceResult = hc.execute(getMethod, res);
			LoginTo loginTo = jsonParser.parseLoginData(webServiceResult);
			// Success means only that the parser returned an object.
			if (loginTo != null) {
				loginTo.setUsername(username);
				loginTo.setPassword(password);
				loginSuccess = true;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			networkError = true;
		} catch (IOException e) {
			e.printStackTrace();
			networkError = true;
		}
		return loginSuccess;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// An offline device skips the request and goes straight to the offline branch of
			// onPostExecute.
			if (!LoginLibUtils.isConnected(context)) {
				networkError = true;
			} else {
				loginSuccess = validateServerLogin();
			}
		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace();
			networkError = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// networkError takes precedence over loginSuccess; both start false and are set only in
		// doInBackground.
		if (networkError) {
			Toast.makeText(context.getApplicationContext(),
					"Unable to connect to server", Toast.LENGTH_SHORT).show();
			boolean loginSuccess = authenticateUserLocally(username, password);
			if(loginSuccess){
				System.out.println("FLASHFLAH- From Login task Called1");
				setUpPostLogin();
			}else {
				setUpFailedLogin();
			}
		} else if(loginSuccess){
			System.out.println("FLASHFLAH- From Login task Called2");
			setUpPostLogin();
		}else {
			Toast.makeText(context.getApplicationContext(),
					"Please enter correct details", Toast.LENGTH_SHORT)
					.show();
			setUpFailedLogin();
		}
	}

	protected abstract void setUpFailedLogin();

	protected abstract void setUpPostLogin();
	
	/**
	 * Returns false for any input, so the offline branch of onPostExecute ends in
	 * setUpFailedLogin.
	 */
	private boolean authenticateUserLocally(String username, String password) {
		boolean validationSuccess = false;
		return validationSuccess;
	}
}
