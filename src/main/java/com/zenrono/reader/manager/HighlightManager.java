/*
 * Forwards highlight storage calls to a HighlightDAO taken from the application object when
 * constructed, and holds no other state. Lookups come in a whole-book form and a per-page form,
 * and the per-page form has overloads with and without a topic id. Results are passed back exactly
 * as the DAO returns them.
 */
package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.Highlight;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.HighlightDAO;

import java.util.List;

public class HighlightManager {
	
	private HighlightDAO highlightDAO;
	
	public HighlightManager() {
		highlightDAO = ZenroNoApplication.getInstance().getHighlightDAO();
	}

	/**
	 * True only if open() returns non-null. An android SQLException is printed and reported as
	 * false instead of propagating.
	 */
	public boolean openHighlightDB() {
		boolean isOpen = false;
		try {
			isOpen = (getHighlightDAO().open() != null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isOpen;
	}

	public void closeHighlightDB() {
		getHighlightDAO().close();
	}

	public long insert(Highlight highlight) {
		return getHighlightDAO().insert(highlight);
	}

	public boolean delete(Highlight highlight) {
		return getHighlightDAO().delete(highlight);
	}
	
	public boolean delete(Integer highlight_id) {
		return getHighlightDAO().delete(highlight_id);
	}

	public List<Highlight> getAllBookHighlights(String bookId) {
		return getHighlightDAO().getAllBookHighlights(bookId);
	}

	/**
	 * Also narrows the per-page lookup by topic id. The two-argument overload below leaves it out.
	 */
	public List<Highlight> getAllPageBookHighlights(String bookId, int pageNumber, int topicId) {
		return getHighlightDAO().getAllPageBookHighlights(bookId, pageNumber, topicId);
	}
	
	public List<Highlight> getAllPageBookHighlights(String bookId, int pageNumber) {
		return getHighlightDAO().getAllPageBookHighlights(bookId, pageNumber);
	}

	public HighlightDAO getHighlightDAO() {
		return highlightDAO;
	}

	public void setHighlightDAO(HighlightDAO highlightDAO) {
		this.highlightDAO = highlightDAO;
	}

	/**
	 * These two calls take only a book id and return nothing.
	 */
	public void updateFlag(String bookId) {
		getHighlightDAO().updateFlag(bookId);
	}

	public void deleteLocal(String bookId) {
		getHighlightDAO().deleteLocal(bookId);
	}
}
