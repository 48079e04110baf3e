package com.zenrono.loginlibrary.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

/**
 * Finds the e-mail address of the device's account (a Google account first).
 */
public class UserEmailFetcher {

	/**
	 * The e-mail of the device's account, or "" when the device has none.
	 */
	public static String getEmail(Context context) {
		AccountManager accountManager = AccountManager.get(context);
		Account account = getAccount(accountManager);
		if (account == null) {
			return "";
		}
		return account.name;
	}

	private static Account getAccount(AccountManager accountManager) {
		Account[] accounts = accountManager.getAccountsByType("com.google");
		if (accounts.length > 0) {
			return accounts[0];
		}
		for (Account account : accountManager.getAccounts()) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				return account;
			}
		}
		return null;
	}
}
