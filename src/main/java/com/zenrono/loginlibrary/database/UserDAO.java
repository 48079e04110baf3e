package com.zenrono.loginlibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.loginlibrary.data.User;
import com.zenrono.reader.database.CommonDAO;

/**
 * Reads and writes the "user" table (user_id, password, user_json) of the shared database.
 */
public class UserDAO extends CommonDAO {

	private static final String TABLE_USER = "user";
	private static final String[] USER_ALL_COLUMNS = { "user_id", "password", "user_json" };

	public UserDAO(Context ctx) {
		super(ctx);
	}

	/**
	 * Updates the row of the user if one exists, otherwise inserts a new one.
	 */
	public long insert(User user) {
		if (mDb == null) {
			open();
		}
		ContentValues cv = new ContentValues();
		cv.put("user_id", user.getUserId());
		cv.put("password", user.getPassword());
		cv.put("user_json", user.getJson());
		if (getUserById(user.getUserId()) != null) {
			return mDb.update(TABLE_USER, cv, "user_id=?", new String[] { user.getUserId() });
		}
		return mDb.insert(TABLE_USER, null, cv);
	}

	public boolean delete(User user) {
		if (mDb == null) {
			open();
		}
		return mDb.delete(TABLE_USER, "user_id=?", new String[] { user.getUserId() }) > 0;
	}

	/**
	 * The user with the given user_id, or null.
	 */
	public User getUserById(String userId) {
		if (mDb == null) {
			open();
		}
		User user = null;
		Cursor cursor = mDb.query(TABLE_USER, USER_ALL_COLUMNS, "user_id=?", new String[] { userId },
				null, null, null);
		if (cursor.moveToFirst()) {
			user = new User();
			user.setUserId(cursor.getString(0));
			user.setPassword(cursor.getString(1));
			user.setJson(cursor.getString(2));
		}
		cursor.close();
		return user;
	}
}
