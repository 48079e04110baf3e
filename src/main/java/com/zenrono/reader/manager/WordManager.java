/*
 * Looks up synonyms for a keyword through a WordDAO taken from the application object, with open
 * and close forwarded to that DAO.
 */
package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.Word;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.WordDAO;

import java.util.List;

public class WordManager {
	private WordDAO wordDAO;
	
	public WordManager() {
		setWordDAO(ZenroNoApplication.getInstance().getWordDAO());
	}

	/**
	 * True only if open() returns non-null. An android SQLException is printed and reported as
	 * false.
	 */
	public boolean openWordDB() {
		boolean isOpen = false;
		try {
			isOpen = (getWordDAO().open() != null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isOpen;
	}
	
	public void closeWordDB() {
		getWordDAO().close();
	}

	public List<Word> getSynonymsByWord(String keyword) {
		return getWordDAO().getSynonymsByWord(keyword);
	}

	public WordDAO getWordDAO() {
		return wordDAO;
	}

	public void setWordDAO(WordDAO wordDAO) {
		this.wordDAO = wordDAO;
	}
}
