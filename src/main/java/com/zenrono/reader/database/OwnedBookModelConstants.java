/*
 * Holds the column names of the owned_books table, which records each book the user owns with its
 * name, book id, location and version.
 */
package com.zenrono.reader.database;

/**
 * Table and column names of owned_books, as created in CommonDAO.
 */
public class OwnedBookModelConstants {

	public static final String TABLE_OWNED_BOOKS = "owned_books";
	public static final String OWNED_BOOK_ID = "_id";
	public static final String OWNED_BOOK_NAME = "book_name";
	public static final String OWNED_BOOK_BOOK_ID = "book_id";
	public static final String OWNED_BOOK_URI = "book_uri";
	public static final String OWNED_BOOK_VERSION = "book_version";

	/**
	 * The projection used to read every column of an owned book.
	 */
	public static String[] OWNED_BOOK_ALL_COLUMNS = { OWNED_BOOK_ID, OWNED_BOOK_NAME, OWNED_BOOK_BOOK_ID,
			OWNED_BOOK_URI, OWNED_BOOK_VERSION };
}
