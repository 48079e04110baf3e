package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.Highlight;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the highlights a user makes on book pages in highlight_TABLE, reads them back per book,
 * page or topic, and marks or clears the ones that are on the server.
 */
public class HighlightDAO extends CommonDAO {

	public HighlightDAO(Context ctx) {
		super(ctx);
	}

	/**
	 * This method inserts the given highlight, tagged with the current username.
	 * 
	 * @return the new row id, or -1 on failure or for a null highlight
	 */
	public long insert(Highlight highlight) {
		if (mDb == null) {
			open();
		}
		if (highlight == null) {
			return -1;
		}
		ContentValues cv = new ContentValues();
		cv.put("user_id", username);
		cv.put("highlight_create_date", highlight.getCreateDate());
		cv.put("highlight_page_no", highlight.getPageNumber());
		cv.put("highlight_topic_id", highlight.getTopicId());
		cv.put("highlight_color", highlight.getColor());
		cv.put("HIGHLIGHT_book_id", highlight.getBookId());
		cv.put("html_position", highlight.getHtmlData());
		cv.put("highlight_begin_x", highlight.getBeginX());
		cv.put("highlight_begin_y", highlight.getBeginY());
		cv.put("highlight_end_x", highlight.getEndX());
		cv.put("highlight_end_y", highlight.getEndY());
		cv.put("global_unique_id", highlight.getGlobalUniqueId());
		cv.put("server_downloaded", highlight.getServerDownloaded());
		return mDb.insert("highlight_TABLE", null, cv);
	}

	/**
	 * Deletes the given highlight by its row id.
	 */
	public boolean delete(Highlight highlight) {
		return delete(highlight.getHighlightId());
	}

	public boolean delete(Integer highlightId) {
		boolean deleted = false;
		if (mDb == null) {
			open();
		}
		if (highlightId != null) {
			if (mDb.delete("highlight_TABLE", "_id = ?", new String[] { String.valueOf(highlightId) }) > 0) {
				deleted = true;
			}
		}
		return deleted;
	}

	public List<Highlight> getAllBookHighlights(String bookId) {
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query("highlight_TABLE", null, "user_id = ? AND HIGHLIGHT_book_id = ?",
				new String[] { String.valueOf(username), String.valueOf(bookId) }, null, null, null);
		return getHighlightList(cursor);
	}

	/**
	 * The highlights of one topic of a page (an HTML lesson is a page, its topics are numbered).
	 */
	public List<Highlight> getAllPageBookHighlights(String bookId, int pageNumber, int topicId) {
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query("highlight_TABLE", null,
				"user_id = ? AND HIGHLIGHT_book_id = ? AND highlight_page_no = ? AND highlight_topic_id = ?",
				new String[] { String.valueOf(username), String.valueOf(bookId), String.valueOf(pageNumber),
						String.valueOf(topicId) }, null, null, null);
		return getHighlightList(cursor);
	}

	public List<Highlight> getAllPageBookHighlights(String bookId, int pageNumber) {
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query("highlight_TABLE", null, "user_id = ? AND HIGHLIGHT_book_id = ? AND highlight_page_no = ?",
				new String[] { String.valueOf(username), String.valueOf(bookId), String.valueOf(pageNumber) }, null, null, null);
		return getHighlightList(cursor);
	}

	/**
	 * Marks the current user's highlights of the book as being on the server (before they are
	 * uploaded).
	 */
	public void updateFlag(String bookId) {
		if (mDb == null) {
			open();
		}
		ContentValues cv = new ContentValues();
		cv.put("server_downloaded", 1);
		mDb.update("highlight_TABLE", cv, "user_id = ? AND HIGHLIGHT_book_id = ?",
				new String[] { String.valueOf(username), String.valueOf(bookId) });
	}

	/**
	 * Removes the current user's highlights of the book that are on the server, so that importing
	 * the server's copy does not duplicate them. Highlights only made locally stay.
	 */
	public void deleteLocal(String bookId) {
		if (mDb == null) {
			open();
		}
		mDb.delete("highlight_TABLE", "user_id = ? AND HIGHLIGHT_book_id = ? AND server_downloaded = ?",
				new String[] { String.valueOf(username), String.valueOf(bookId), "1" });
	}

	/**
	 * This method returns the highlights held by the cursor and closes it.
	 */
	private List<Highlight> getHighlightList(Cursor cursor) {
		List<Highlight> highlights = new ArrayList<Highlight>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				highlights.add(cursorToHighlight(cursor));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return highlights;
	}

	private Highlight cursorToHighlight(Cursor cursor) {
		Highlight highlight = new Highlight();
		highlight.setHighlightId(cursor.getInt(cursor.getColumnIndex("_id")));
		highlight.setCreateDate(cursor.getString(cursor.getColumnIndex("highlight_create_date")));
		highlight.setPageNumber(cursor.getInt(cursor.getColumnIndex("highlight_page_no")));
		highlight.setTopicId(cursor.getInt(cursor.getColumnIndex("highlight_topic_id")));
		highlight.setColor(cursor.getInt(cursor.getColumnIndex("highlight_color")));
		highlight.setBookId(cursor.getString(cursor.getColumnIndex("HIGHLIGHT_book_id")));
		highlight.setHtmlData(cursor.getString(cursor.getColumnIndex("html_position")));
		highlight.setBeginX(cursor.getFloat(cursor.getColumnIndex("highlight_begin_x")));
		highlight.setBeginY(cursor.getFloat(cursor.getColumnIndex("highlight_begin_y")));
		highlight.setEndX(cursor.getFloat(cursor.getColumnIndex("highlight_end_x")));
		highlight.setEndY(cursor.getFloat(cursor.getColumnIndex("highlight_end_y")));
		highlight.setGlobalUniqueId(cursor.getLong(cursor.getColumnIndex("global_unique_id")));
		highlight.setServerDownloaded(cursor.getLong(cursor.getColumnIndex("server_downloaded")));
		return highlight;
	}
}
