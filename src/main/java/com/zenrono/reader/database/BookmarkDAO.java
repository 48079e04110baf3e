package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the pages a user bookmarks in the bookmarks table, reads them back per book or page and
 * deletes them.
 */
public class BookmarkDAO extends CommonDAO {

	public BookmarkDAO(Context ctx) {
		super(ctx);
	}

	/**
	 * This method inserts the given bookmark, tagged with the current username.
	 * 
	 * @return the new row id, or -1 on failure or for a null bookmark
	 */
	public long insert(Bookmark bookmark) {
		if (mDb == null) {
			open();
		}
		if (bookmark == null) {
			return -1;
		}
		ContentValues cv = new ContentValues();
		cv.put("user_id", username);
		cv.put("bookmark_story", bookmark.getBookmarkStory());
		cv.put("bookmark_create_date", bookmark.getCreateDate());
		cv.put("bookmark_page_no", bookmark.getPageNumber());
		cv.put("bookmark_book_id", bookmark.getBookId());
		return mDb.insert("bookmarks", null, cv);
	}

	/**
	 * Deletes the given bookmark by its row id.
	 */
	public boolean delete(Bookmark bookmark) {
		return delete(bookmark.getBookmarkId());
	}

	public boolean delete(Integer bookmarkId) {
		boolean deleted = false;
		if (mDb == null) {
			open();
		}
		if (bookmarkId != null) {
			if (mDb.delete("bookmarks", "_id = ?", new String[] { String.valueOf(bookmarkId) }) > 0) {
				deleted = true;
			}
		}
		return deleted;
	}

	public List<Bookmark> getAllBookBookmarks(String bookId) {
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query("bookmarks", null, "user_id = ? AND bookmark_book_id = ?",
				new String[] { String.valueOf(username), String.valueOf(bookId) }, null, null, "bookmark_page_no");
		List<Bookmark> bookmarks = new ArrayList<Bookmark>();
		while (cursor.moveToNext()) {
			bookmarks.add(cursorToBookmark(cursor));
		}
		cursor.close();
		return bookmarks;
	}

	/**
	 * @return the current user's bookmark on the page of the book, or null if the page is not
	 *         bookmarked
	 */
	public Bookmark getPageBookBookmark(String bookId, int pageNumber) {
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query("bookmarks", null, "user_id = ? AND bookmark_book_id = ? AND bookmark_page_no = ?",
				new String[] { String.valueOf(username), String.valueOf(bookId), String.valueOf(pageNumber) }, null, null, null);
		return getBookmark(cursor);
	}

	/**
	 * @return the bookmark with the given row id, or null if there is none
	 */
	public Bookmark getBookmarkById(int bookmarkId) {
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query("bookmarks", null, "_id = ?", new String[] { String.valueOf(bookmarkId) }, null, null, null);
		return getBookmark(cursor);
	}

	/**
	 * Removes the current user's bookmarks on the page of the book.
	 */
	public boolean deleteBookmarkOnBookPage(String bookId, int pageNumber) {
		if (mDb == null) {
			open();
		}
		return mDb.delete("bookmarks", "user_id = ? AND bookmark_book_id = ? AND bookmark_page_no = ?",
				new String[] { String.valueOf(username), String.valueOf(bookId), String.valueOf(pageNumber) }) > 0;
	}

	/**
	 * This method returns the first bookmark of the cursor, or null if it is empty, and closes it.
	 */
	private Bookmark getBookmark(Cursor cursor) {
		Bookmark bookmark = null;
		if (cursor != null && cursor.moveToFirst()) {
			bookmark = cursorToBookmark(cursor);
		}
		cursor.close();
		return bookmark;
	}

	private Bookmark cursorToBookmark(Cursor cursor) {
		Bookmark bookmark = new Bookmark();
		bookmark.setBookmarkId(cursor.getInt(cursor.getColumnIndex("_id")));
		bookmark.setBookmarkStory(cursor.getString(cursor.getColumnIndex("bookmark_story")));
		bookmark.setCreateDate(cursor.getString(cursor.getColumnIndex("bookmark_create_date")));
		bookmark.setPageNumber(cursor.getInt(cursor.getColumnIndex("bookmark_page_no")));
		bookmark.setBookId(cursor.getString(cursor.getColumnIndex("bookmark_book_id")));
		return bookmark;
	}
}
