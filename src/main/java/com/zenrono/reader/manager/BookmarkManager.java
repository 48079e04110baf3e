/*
 * Gives reader code one place to open, close, add, remove and look up bookmarks. Every call goes
 * to a BookmarkDAO taken from the application object at construction. The setter can replace that
 * DAO later, and every method reads it through the getter, so the replacement applies to all later
 * calls.
 */
package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.Bookmark;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.BookmarkDAO;

import java.util.List;

public class BookmarkManager {
	
	private BookmarkDAO bookmarkDAO;
	
	public BookmarkManager() {
		bookmarkDAO = ZenroNoApplication.getInstance().getBookmarkDAO();
	}

	/**
	 * Yields false instead of throwing when open() returns null or raises an android SQLException,
	 * whose stack trace is printed.
	 */
	public boolean openBookmarkDB() {
		boolean isOpen = false;
		try {
			isOpen = (getBookmarkDAO().open() != null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isOpen;
	}

	public void closeBookmarkDB() {
		getBookmarkDAO().close();
	}

	public long insert(Bookmark bookmark) {
		return getBookmarkDAO().insert(bookmark);
	}

	public boolean delete(Bookmark bookmark) {
		return getBookmarkDAO().delete(bookmark);
	}
	
	public boolean delete(Integer bookmark_id) {
		return getBookmarkDAO().delete(bookmark_id);
	}

	public List<Bookmark> getAllBookBookmarks(String bookId) {
		return getBookmarkDAO().getAllBookBookmarks(bookId);
	}

	public Bookmark getPageBookBookmark(String bookId, int pageNumber) {
		return getBookmarkDAO().getPageBookBookmark(bookId, pageNumber);
	}

	public BookmarkDAO getBookmarkDAO() {
		return bookmarkDAO;
	}

	public void setBookmarkDAO(BookmarkDAO bookmarkDAO) {
		this.bookmarkDAO = bookmarkDAO;
	}

	public Bookmark getBookmarkById(int bookmark_id) {
		return getBookmarkDAO().getBookmarkById(bookmark_id);
	}

	/**
	 * Removes by book id and page number rather than by bookmark or bookmark id.
	 */
	public void deleteBookmarkOnBookPage(String currentOpenBookId, int currentPageNumber) {
		getBookmarkDAO().deleteBookmarkOnBookPage(currentOpenBookId, currentPageNumber);
	}
}
