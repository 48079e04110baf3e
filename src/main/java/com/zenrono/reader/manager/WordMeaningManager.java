/*
 * Fetches a single word meaning by its gloss id through a WordMeaningDAO taken from the
 * application object when constructed. Opening and closing are forwarded to the same DAO.
 */
package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.WordMeaning;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.WordMeaningDAO;

public class WordMeaningManager {
	private WordMeaningDAO wordMeaningDAO;
	
	public WordMeaningManager() {
		setWordMeaningDAO(ZenroNoApplication.getInstance().getWordMeaningDAO());
	}

	/**
	 * Turns a null result or an android SQLException from open() into false, printing the stack
	 * trace instead of propagating it.
	 */
	public boolean openWordMeaningDB() {
		boolean isOpen = false;
		try {
			isOpen = (getWordMeaningDAO().open() != null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isOpen;
	}
	
	public void closeWordMeaningDB() {
		getWordMeaningDAO().close();
	}

	public WordMeaning getWordMeaningById(int gloss_id) {
		return getWordMeaningDAO().getWordMeaningById(gloss_id);
	}

	public WordMeaningDAO getWordMeaningDAO() {
		return wordMeaningDAO;
	}

	public void setWordMeaningDAO(WordMeaningDAO wordMeaningDAO) {
		this.wordMeaningDAO = wordMeaningDAO;
	}
}
