/*
 * Base for the app's SQLite access. The nested helper creates the questions and response tables
 * with their indexes, and when upgrading from version 1 it adds the favourite column. Subclasses
 * must call open() before any query, because mDb stays null until then. The static username is
 * shared by every instance and subclass.
 */
package com.zenrono.flashlib.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FlashLibDAO {
	public static final String DATABASE_NAME = "flash-lib-database";
	/**
	 * Raising this past 2 makes SQLiteOpenHelper call onUpgrade on existing databases, and the
	 * upgrade code below only handles oldVersion < 2.
	 */
	protected static final int DATABASE_VERSION = 2;
	protected final Context mCtx;

	protected static String username;
	protected static final String TAG = "FlashLibDAO";

	protected SQLiteDatabase mDb;
	protected DatabaseHelper mDbHelper;

	protected static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(QuestionModelConstants.DATABASE_CREATE_QUESTION_TABLE);
			// Responses are keyed by user, question id and project. Their response_type is what
			// the unseen and unknown queries in QuestionDAO filter on.
			db.execSQL("create table if not exists response(_id integer primary key , response_user_id text , response_question_id text not null , response_type integer not null , project_id integer not null );");
			// Index creation sits in its own try, so a failure there is only printed and the two
			// tables still exist.
			try {
				db.execSQL("CREATE INDEX if not exists question_id_idx  ON questions(question_id);");
				db.execSQL("CREATE INDEX if not exists question_project_id_idx  ON questions(question_type);");
				db.execSQL("CREATE INDEX if not exists response_question_id_idx  ON response(response_question_id);");
				db.execSQL("CREATE INDEX if not exists response_question_poject_id_idx ON response(project_id);");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

			// A version-1 database lacks question_favourite. Adding it with default 0 makes
			// existing rows read as not favourite, and any failure in this block is swallowed.
			if (oldVersion < 2) {
				try {
					db.execSQL("alter table questions add question_favourite integer default 0;");

					db.execSQL("CREATE INDEX if not exists question_id_idx  ON questions(question_id);");
					db.execSQL("CREATE INDEX if not exists question_project_id_idx  ON questions(question_type);");
					db.execSQL("CREATE INDEX if not exists response_question_id_idx  ON response(response_question_id);");
					db.execSQL("CREATE INDEX if not exists response_question_poject_id_idx ON response(project_id);");
				} catch (Exception e) {
				}

			}
		}
	}

	public FlashLibDAO(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * The helper is created once and reused. Returns this, so callers can chain a query after it.
	 */
	public FlashLibDAO open() throws SQLException {
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(mCtx);
		}
		try {
			mDb = mDbHelper.getWritableDatabase();
		} catch (RuntimeException ex) {
			int i = 0;
			// keeps retrying until the database can be opened
			while (true) {
				try {
					Thread.sleep(1 * 100L);
				} catch (InterruptedException e) {
					// Restores the interrupt flag. Once the flag is set, later sleeps throw at
					// once, so further retries run without the 100 ms pause.
					Thread.currentThread().interrupt();
				}
				try {
					mDb = mDbHelper.getWritableDatabase();
					break;
				} catch (RuntimeException iex) {
					i++;
				}
			}
		}
		return this;
	}
}
