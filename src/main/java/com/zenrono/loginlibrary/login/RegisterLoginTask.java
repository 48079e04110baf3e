package com.zenrono.loginlibrary.login;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.UserEmailFetcher;

/**
 * Identifies the app's user for a group. Without sign-up the user is the device's e-mail account,
 * stored as the user name (LoginLibUtils.putUserDetails) when none is stored yet; with sign-up
 * it is the stored user name. Then authenticationCompleted(), or authenticationFailed() when
 * there is no user.
 */
public abstract class RegisterLoginTask extends AsyncTask<Void, Integer, Void> {

	protected String groupId;
	protected Context context;
	protected boolean identified = false;

	public RegisterLoginTask(String groupId, Context context) {
		this.groupId = groupId;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// keeps a group already chosen
		LoginLibUtils.setGroupId(Integer.parseInt(groupId), context);

		String username = LoginLibUtils.getUserDataUserName(context);
		if (username.length() == 0 && !LoginLibConstants.SIGNUP_REQUIRED) {
			username = UserEmailFetcher.getEmail(context);
			if (username.length() > 0) {
				LoginTo loginTo = new LoginTo();
				loginTo.setUsername(username);
				loginTo.setPassword("");
				loginTo.setServerUserId(-1);
				LoginLibUtils.putUserDetails(loginTo, context);
			}
		}
		identified = username.length() > 0;
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (identified) {
			authenticationCompleted();
		} else {
			authenticationFailed();
		}
	}

	protected abstract void authenticationCompleted();

	protected abstract void authenticationFailed();
}
