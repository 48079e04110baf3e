package com.zenrono.commonlibrary.page.data;

import java.io.Serializable;

/**
 * A bookmarked page of a book; one row of the bookmarks table.
 */
public class Bookmark implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer bookmarkId;
	private String bookmarkStory;
	private String createDate;
	private int pageNumber;
	private String bookId;

	/**
	 * The _id row id; null until the bookmark is read back from the database.
	 */
	public Integer getBookmarkId() {
		return bookmarkId;
	}

	public void setBookmarkId(Integer bookmarkId) {
		this.bookmarkId = bookmarkId;
	}

	public String getBookmarkStory() {
		return bookmarkStory;
	}

	public void setBookmarkStory(String bookmarkStory) {
		this.bookmarkStory = bookmarkStory;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
}
