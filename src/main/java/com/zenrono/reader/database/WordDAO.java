package com.zenrono.reader.database;

import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.Word;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads lemmas from the words table of the downloaded dictionary.
 */
public class WordDAO extends DictionaryDAO {

	public WordDAO(Context ctx) {
		super(ctx);
	}

	/**
	 * The words sharing a meaning with the given word, the word itself included, each once. The
	 * first entry belongs to the word's first meaning, so its synset id gives that meaning. Empty
	 * when the word is unknown.
	 */
	public List<Word> getSynonymsByWord(String keyword) {
		List<Word> words = new ArrayList<Word>();
		Cursor cursor = mDb.rawQuery("SELECT w2.lemma, w2.synset_id FROM words w1 JOIN words w2 ON w2.synset_id = w1.synset_id"
				+ " WHERE w1.lemma = ? ORDER BY w1.rowid, w2.rowid", new String[] { String.valueOf(keyword) });
		Set<String> seen = new HashSet<String>();
		while (cursor.moveToNext()) {
			String lemma = cursor.getString(0);
			if (seen.add(lemma)) {
				Word word = new Word();
				word.setWord(lemma);
				word.setSynsetId(cursor.getInt(1));
				words.add(word);
			}
		}
		cursor.close();
		return words;
	}
}
