/*
 * Forwards selection storage calls to a SelectionDAO fetched from the application object at
 * construction. Selections can be looked up for a whole book or for one page of it, and deleted
 * either as an object or by id. Apart from that DAO reference, the class holds no state.
 */
package com.zenrono.reader.manager;

import com.zenrono.pdflibrary.page.data.Selection;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.SelectionDAO;

import java.util.List;

public class SelectionManager {
	
	private SelectionDAO selectionDAO;
	
	public SelectionManager() {
		selectionDAO = ZenroNoApplication.getInstance().getSelectionDAO();
	}

	/**
	 * Returns nothing and catches nothing, so any failure from open() reaches the caller, unlike
	 * the boolean open methods in the other managers.
	 */
	public void openSelectionDB() {
		getSelectionDAO().open();
	}

	public void closeSelectionDB() {
		getSelectionDAO().close();
	}

	public long insert(Selection selection) {
		return getSelectionDAO().insert(selection);
	}

	public boolean delete(Selection selection) {
		return getSelectionDAO().delete(selection);
	}
	
	public boolean delete(Integer selection_id) {
		return getSelectionDAO().delete(selection_id);
	}

	public List<Selection> getAllBookSelections(String bookId) {
		return getSelectionDAO().getAllBookSelections(bookId);
	}

	public List<Selection> getAllPageBookSelections(String bookId, int pageNumber) {
		return getSelectionDAO().getAllPageBookSelections(bookId, pageNumber);
	}

	public SelectionDAO getSelectionDAO() {
		return selectionDAO;
	}

	public void setSelectionDAO(SelectionDAO selectionDAO) {
		this.selectionDAO = selectionDAO;
	}
}
