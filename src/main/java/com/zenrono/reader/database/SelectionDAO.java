package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.pdflibrary.page.data.Selection;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to store the user selected area in the document page, retrieve the user selections for a book or a page and delete 
 * a selection.
 *
 */
public class SelectionDAO extends CommonDAO {	

	public SelectionDAO(Context ctx) {
		super(ctx);
	}

	/**
	 * This method inserts the user selection made in the document page.
	 */
	public long insert(Selection selection) {
		if (mDb == null) {
			open();
		}

		// The database is opened even for a null selection, and -1 is returned, the same value a
		// failed insert gives.
		if (selection == null) {
			return -1;
		}

		ContentValues cv = new ContentValues();
		cv.put("selection_book_id", selection.getBookId());
		// Rows are tagged with the current username, and both queries filter on it.
		cv.put("user_id", username);
		cv.put("selection_page_no", selection.getPageNumber());
		cv.put("selection_create_date", selection.getCreateDate());
		cv.put("selection_begin_x", selection.getBeginX());
		cv.put("selection_begin_y", selection.getBeginY());
		cv.put("selection_end_x", selection.getEndX());
		cv.put("selection_end_y", selection.getEndY());
		return mDb.insert("selection", null, cv);
	}

	/**
	 * This method deletes the given selection.
	 */
	public boolean delete(Selection selection) {
		// The selection id is the _id row id, which cursorToSelection fills from the stored row.
		return delete(selection.getSelectionId());
	}

	public boolean delete(Integer selectionId) {
		boolean deleted = false;
		if (mDb == null) {
			open();
		}
		if (selectionId != null) {
			// Deletion goes by _id alone, with no user or book filter. A null id deletes nothing
			// and returns false.
			if (mDb.delete("selection", "_id=" + selectionId, null) > 0) {
				deleted = true;
			}
		}
		return deleted;
	}

	public List<Selection> getAllBookSelections(String bookId) {
		if (mDb == null) {
			open();
		}

		// This returns the current user's selections for the book across all pages, in no stated
		// order.
		Cursor cursor = mDb.query("selection", SelectionModelConstants.SELECTION_ALL_COLUMNS, "user_id = ? AND selection_book_id = ?",
				new String[] { String.valueOf(username), String.valueOf(bookId) }, null, null, null);

		return getSelectionList(cursor);
	}

	/**
	 * This method returns the selections of a page of a book.
	 * 
	 * @param bookId
	 *            The id of the book
	 * @param pageNumber
	 *            The selections in this page are returned
	 * @return List of selections
	 */
	public List<Selection> getAllPageBookSelections(String bookId, int pageNumber) {
		if (mDb == null) {
			open();
		}

		Cursor cursor = mDb.query("selection", SelectionModelConstants.SELECTION_ALL_COLUMNS, "user_id = ? AND selection_page_no = "
				+ pageNumber + " AND selection_book_id = ?", new String[] { String.valueOf(username), String.valueOf(bookId) }, null, null, null);

		return getSelectionList(cursor);
	}

	/**
	 * This method returns the list of selections held by the cursor.
	 * 
	 * @param cursor
	 *            This holds the queried selections from the database.
	 * @return list of selections
	 */
	private List<Selection> getSelectionList(Cursor cursor) {
		List<Selection> selections = new ArrayList<Selection>();
		Selection selection;
		if (cursor != null) {
			// On an empty cursor, moveToFirst leaves it after the last row, so the list comes back
			// empty.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				selection = cursorToSelection(cursor);
				selections.add(selection);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return selections;
	}

	/**
	 * This method maps the current cursor row to <class>Selection</class>.
	 * 
	 * @param cursor
	 *            This holds the selection row.
	 * @return Database contents containing selection details
	 */
	private Selection cursorToSelection(Cursor cursor) {
		Selection selection = new Selection();
		selection.setSelectionId(cursor.getInt(cursor.getColumnIndex("_id")));
		selection.setCreateDate(cursor.getString(cursor.getColumnIndex("selection_create_date")));
		selection.setPageNumber(cursor.getInt(cursor.getColumnIndex("selection_page_no")));
		selection.setBookId(cursor.getString(cursor.getColumnIndex("selection_book_id")));
		// Coordinates are read back as floats in the same units they were stored in.
		selection.setBeginX(cursor.getFloat(cursor.getColumnIndex("selection_begin_x")));
		selection.setBeginY(cursor.getFloat(cursor.getColumnIndex("selection_begin_y")));
		selection.setEndX(cursor.getFloat(cursor.getColumnIndex("selection_end_x")));
		selection.setEndY(cursor.getFloat(cursor.getColumnIndex("selection_end_y")));
		return selection;
	}
}
