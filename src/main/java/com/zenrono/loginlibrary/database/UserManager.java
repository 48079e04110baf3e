/*
 * Wraps a UserDAO created from the given Context and forwards open, close, insert, delete and
 * lookup by id to whichever DAO getUserDAO returns, so a DAO passed to setUserDAO takes over every
 * later call.
 */
package com.zenrono.loginlibrary.database;

import android.content.Context;
import android.database.SQLException;

import com.zenrono.loginlibrary.data.User;

public class UserManager {
	private UserDAO userDAO;

	public UserManager(Context context) {
		userDAO = new UserDAO(context);
	}

	/**
	 * Reports true only when the DAO's open() returns a non-null value; an SQLException is printed
	 * and also yields false.
	 */
	public boolean openUserDB() {
		boolean isOpen = false;
		try {
			if (getUserDAO().open() != null) {
				isOpen = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isOpen;
	}

	public void closeUserDB() {
		getUserDAO().close();
	}

	public void insert(User bo) {
		getUserDAO().insert(bo);
	}

	public boolean delete(User bo) {
		return getUserDAO().delete(bo);
	}

	public User getUserById(String user_id) {
		return getUserDAO().getUserById(user_id);
	}

	public UserDAO getUserDAO() {
		return userDAO;
	}

	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}

}
