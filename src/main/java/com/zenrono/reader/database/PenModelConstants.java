/*
 * Holds the column names of the pen table, which stores a user's pen strokes per book page as a
 * path with its color and stroke.
 */
package com.zenrono.reader.database;

/**
 * Table and column names of pen, as created in CommonDAO.
 */
public class PenModelConstants {

	public static final String TABLE_PEN = "pen";
	public static final String PEN_ID = "_id";
	public static final String PEN_USER_ID = "user_id";
	public static final String PEN_PAGE_NO = "pen_page_no";
	public static final String PEN_BOOK_ID = "pen_book_id";
	public static final String PEN_PATH = "pen_path";
	public static final String PEN_COLOR = "pen_color";
	public static final String PEN_STROKE = "pen_stroke";

	/**
	 * The projection used to read every column of a stroke.
	 */
	public static String[] PEN_ALL_COLUMNS = { PEN_ID, PEN_USER_ID, PEN_PAGE_NO, PEN_BOOK_ID, PEN_PATH,
			PEN_COLOR, PEN_STROKE };
}
