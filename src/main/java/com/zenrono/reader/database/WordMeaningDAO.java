package com.zenrono.reader.database;

import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.WordMeaning;

/**
 * Reads definitions from the synsets table of the downloaded dictionary.
 */
public class WordMeaningDAO extends DictionaryDAO {

	public WordMeaningDAO(Context ctx) {
		super(ctx);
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
