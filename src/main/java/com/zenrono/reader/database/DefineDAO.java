/*
 * Wraps a separate dictionary database file through its own SQLiteOpenHelper. Its onCreate and
 * onUpgrade are empty, so a file created here would have no tables. open() must be called before
 * close(). checkDataBase reports whether the file at DB_PATH can be opened read-only.
 */
package com.zenrono.reader.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DefineDAO  {
	private final Context myContext;

	protected static final int DATABASE_VERSION = 1;
	public static final String DB_NAME = "dictionary.sqlite6";

	private final String DB_PATH;
	protected SQLiteDatabase mDb;
	protected defineDatabaseHelper mDbHelper;
	
	public DefineDAO(Context ctx) {
		this.myContext = ctx;
		// DB_PATH is the app's private databases folder under /data/data, built from the package
		// name, and is used only by checkDataBase.
		DB_PATH = "/data/data/" + myContext.getPackageName() + "/databases/";
	}

	public DefineDAO open() throws SQLException {
		if (mDbHelper == null) {
			mDbHelper = new defineDatabaseHelper(myContext);
		}
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Requires an earlier open(); before that mDbHelper is null.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * An inner, non-static class, so it can read the outer DB_PATH.
	 */
	protected class defineDatabaseHelper extends SQLiteOpenHelper {

		public defineDatabaseHelper(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		/**
		 * Returns true only when the read-only open succeeds. The test handle is closed at once,
		 * and on failure the SQLiteException is logged and false is returned.
		 */
		public boolean checkDataBase() {
			SQLiteDatabase checkDB = null;
			try {
				checkDB = SQLiteDatabase.openDatabase(
						DB_PATH + DB_NAME, null,
						SQLiteDatabase.OPEN_READONLY);

			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			if (checkDB != null)
				checkDB.close();
			return checkDB != null ? true : false;

		}
	}

}
