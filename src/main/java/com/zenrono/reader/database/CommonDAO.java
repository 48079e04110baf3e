/*
 * Base for DAOs that share one SQLite database named "one-learn". A subclass calls open(), which
 * builds a DatabaseHelper once per instance and gets a writable database into mDb. The helper
 * creates every table with "if not exists". onUpgrade re-runs that creation and then applies
 * column and table changes one by one, ignoring the SQLException of any change already present.
 * The static username is shared by all DAOs and is refreshed whenever a helper is constructed.
 */
package com.zenrono.reader.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenrono.loginlibrary.common.LoginLibUtils;

public abstract class CommonDAO {
	/**
	 * Raising this above the version stored in the file makes SQLiteOpenHelper call onUpgrade on
	 * the next open.
	 */
	protected static final int DATABASE_VERSION = 9;
	protected static final String TAG = "CommonDAO";
	protected static final String DATABASE_NAME = "one-learn";
	
	/**
	 * Static and null until a DatabaseHelper is built; each new helper overwrites it with the
	 * logged-in user's name.
	 */
	protected static String username;

	protected final Context mCtx;
	protected SQLiteDatabase mDb;
	protected DatabaseHelper mDbHelper;

	/**
	 * A static nested class, so a helper holds no reference to the DAO that created it.
	 */
	protected static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			username = LoginLibUtils.getUserData(context).getUsername();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table  if not exists notes_table(_id integer primary key autoincrement, "
					+ "user_id integer , note_topic text not null, note_story text , html_position text , note_create_date text not null, "
					+ "note_page_no integer, note_topic_id integer, note_type text not null, note_book_id text not null, note_x real, note_y real,"
					+ " note_audio text, server_downloaded integer, global_unique_id integer " + ");");

			db.execSQL("create table  if not exists highlight_TABLE(_id integer primary key autoincrement, "
					+ "user_id integer, highlight_create_date text not null, highlight_page_no integer,highlight_topic_id integer,"
					+ "highlight_color integer,HIGHLIGHT_book_id text not null, html_position text , highlight_begin_x real, highlight_begin_y real, "
					+ "highlight_end_x real, highlight_end_y real, global_unique_id INTEGER, server_downloaded INTEGER );");

			db.execSQL("create table  if not exists owned_books(_id integer primary key autoincrement, "
					+ "book_name text not null, book_id text not null, book_uri text not null, book_version text not null );");

			db.execSQL("create table if not exists pen(_id integer primary key autoincrement, "
					+ "user_id integer , pen_page_no integer, pen_book_id text not null, pen_path text not null, pen_color integer, pen_stroke integer );");

			db.execSQL("create table  if not exists selection(_id integer primary key autoincrement, "
					+ "user_id integer , selection_create_date text not null, selection_page_no integer, selection_book_id text not null,"
					+ " selection_begin_x real, selection_begin_y real, selection_end_x real, selection_end_y real );");

			db.execSQL("create table  if not exists bookmarks(_id integer primary key autoincrement, "
					+ "user_id integer , bookmark_story text not null, bookmark_create_date text not null, bookmark_page_no integer, "
					+ "bookmark_book_id text not null );");

			db.execSQL("create table  if not exists ownedbookmeta(_id integer primary key autoincrement, "
					+ "project_pdf text, book_id text, cover_image text, cover_image_filename text, download_link text, "
					+ "price text, price_currency text, project_desc text, published_on text, publisher text, rating text, "
					+ "no_of_videos integer, no_of_images integer, no_of_interactive_objs integer, is_flash_card_node integer, no_of_flash_cards integer );");

			db.execSQL("create table  if not exists  user(_id integer primary key autoincrement, user_id text , password TEXT , user_json TEXT  );");

			db.execSQL("create table  if not exists lesson_progress(_id integer primary key autoincrement, user_id integer"
					+ " , chapter_id text not null, type integer, subject_id text not null, lesson_id text not null, sent_status text, read_status integer );");
			db.execSQL("create table  if not exists chapter_progress(_id integer primary key autoincrement, user_id text not null"
					+ " , type integer , chapter_id text not null, subject_id text not null, progress integer );");

			db.execSQL("create table  if not exists topic_data(_id integer primary key autoincrement, chapter_id text not null, "
					+ "topic_id text not null, subject_id text not null, lesson_id text not null," + " lesson_title text , topic_nuggets text , "
					+ "topic_type text, topic_content text not null );");

			// _id holds the user id (see BookContentDAO), so it is no key: a user has many rows.
			db.execSQL("create table  if not exists book_content(_id text, book_chapter_id text, book_content text, content_type integer,"
					+ " book_lesson_id text, book_subject_id text, book_topic_id text );");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			onCreate(db);
			// Each change sits in its own try, so a failure such as adding a column that already
			// exists does not stop the later steps.
			try {
				db.execSQL("create table  if not exists lesson_progress(_id integer primary key autoincrement, user_id integer"
						+ " , chapter_id text not null, type integer, subject_id text not null, lesson_id text not null, sent_status text, read_status integer );");
			} catch (SQLException e) {
			}
			try {
				db.execSQL("create table  if not exists chapter_progress(_id integer primary key autoincrement, user_id text not null"
						+ " , type integer , chapter_id text not null, subject_id text not null, progress integer );");
			} catch (SQLException e) {
			}
			try {
				db.execSQL("ALTER TABLE notes_table ADD COLUMN html_position text  ");
			} catch (SQLException e) {
			}

			try {
				db.execSQL("ALTER TABLE highlight_TABLE ADD COLUMN html_position text  ");
			} catch (SQLException e) {
			}

			/*
			 * Fall through , because different values of the oldVersion has to
			 * be executed. Hence below switch statement is used to fall through
			 */
			switch (oldVersion) {
			case 5:
				try {
					db.execSQL("ALTER TABLE lesson_progress ADD COLUMN sent_status text  ");
				} catch (SQLException e) {
				}
			case 6:
				try {
					db.execSQL("create table  if not exists topic_data(_id integer primary key autoincrement, chapter_id text not null, "
							+ "topic_id text not null, subject_id text not null, lesson_id text not null," + " lesson_title text , topic_nuggets text , "
							+ "topic_type text, topic_content text not null );");
				} catch (SQLException e) {
				}
				// A topic_data table just made by onCreate already has these columns, so these
				// ALTERs fail and are ignored; they matter only for an older table that lacked
				// them.
				try {
					db.execSQL("ALTER TABLE topic_data ADD COLUMN lesson_title text  ");
				} catch (SQLException e) {
				}
				try {
					db.execSQL("ALTER TABLE topic_data ADD COLUMN topic_nuggets text  ");
				} catch (SQLException e) {
				}
			}
		}
	}

	public CommonDAO(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * getWritableDatabase throws a RuntimeException when the file cannot be opened, for example
	 * while it is locked. The loop then retries every 100 ms with no limit and returns only on
	 * success. An interrupt only restores the thread's interrupt flag and does not end the loop.
	 */
	public CommonDAO open() throws SQLException {
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(mCtx);
		}
		try {
			mDb = mDbHelper.getWritableDatabase();
			return this;
		} catch (RuntimeException locked) {
			// keep retrying until the database can be opened
			while (true) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				try {
					mDb = mDbHelper.getWritableDatabase();
					return this;
				} catch (RuntimeException stillLocked) {
				}
			}
		}
	}

	/**
	 * Does nothing: the database and mDb stay open after this call.
	 */
	public void close() {
	}
}
