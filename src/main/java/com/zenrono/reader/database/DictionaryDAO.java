package com.zenrono.reader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The downloaded dictionary (dictionary.sqlite6, tables words(lemma, synset_id) and
 * synsets(synset_id, definition)), opened read-only by WordDAO and WordMeaningDAO.
 */
public abstract class DictionaryDAO {

	public static final String DB_NAME = "dictionary.sqlite6";

	private final Context mCtx;
	protected SQLiteDatabase mDb;

	public DictionaryDAO(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Opens the dictionary read-only.
	 * 
	 * @return this, or null when the dictionary file is not there (it has not been downloaded yet)
	 */
	public DictionaryDAO open() {
		if (mDb != null && mDb.isOpen()) {
			return this;
		}
		File dbFile = mCtx.getDatabasePath(DB_NAME);
		if (!dbFile.exists()) {
			return null;
		}
		mDb = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		return this;
	}

	public void close() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}
}
