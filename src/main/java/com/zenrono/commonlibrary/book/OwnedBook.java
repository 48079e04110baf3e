package com.zenrono.commonlibrary.book;

import java.io.Serializable;

/**
 * A book downloaded to the device; one row of owned_books.
 */
public class OwnedBook implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String bookId;
	private String bookName;
	private String uri;
	private String version;

	/**
	 * The _id row id; null until the book is read back from the database.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	/**
	 * Path of the book's folder on external storage.
	 */
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
