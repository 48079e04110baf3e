package com.zenrono.reader.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrono.commonlibrary.page.data.WordMeaning;

import java.io.File;

/**
 * Reads definitions from the synsets table of the downloaded dictionary (dictionary.sqlite6, see
 * WordDAO).
 */
public class WordMeaningDAO {

	private final Context mCtx;
	private SQLiteDatabase mDb;

	public WordMeaningDAO(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Opens the dictionary read-only.
	 * 
	 * @return this, or null when the dictionary file is not there (it has not been downloaded yet)
	 */
	public WordMeaningDAO open() {
		if (mDb != null && mDb.isOpen()) {
			return this;
		}
		File dbFile = mCtx.getDatabasePath(WordDAO.DB_NAME);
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

	/**
	 * @return the definition of the synset, or null if there is no such synset
	 */
	public WordMeaning getWordMeaningById(int synsetId) {
		Cursor cursor = mDb.rawQuery("SELECT definition FROM synsets WHERE synset_id = ?",
				new String[] { String.valueOf(synsetId) });
		WordMeaning wordMeaning = null;
		if (cursor.moveToFirst()) {
			wordMeaning = new WordMeaning();
			wordMeaning.setWordMeaningText(cursor.getString(0));
		}
		cursor.close();
		return wordMeaning;
	}
}
