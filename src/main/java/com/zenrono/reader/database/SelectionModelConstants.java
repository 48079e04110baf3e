/*
 * Holds the column names of the selection table, which stores a user's page selections per book
 * with their creation date and position.
 */
package com.zenrono.reader.database;

/**
 * Table and column names of selection, as created in CommonDAO.
 */
public class SelectionModelConstants {

	public static final String TABLE_SELECTION = "selection";
	public static final String SELECTION_ID = "_id";
	public static final String SELECTION_USER_ID = "user_id";
	public static final String SELECTION_CREATE_DATE = "selection_create_date";
	public static final String SELECTION_PAGE_NO = "selection_page_no";
	public static final String SELECTION_BOOK_ID = "selection_book_id";
	/**
	 * A selection's begin and end points are kept as four separate x and y columns.
	 */
	public static final String SELECTION_BEGIN_X = "selection_begin_x";
	public static final String SELECTION_BEGIN_Y = "selection_begin_y";
	public static final String SELECTION_END_X = "selection_end_x";
	public static final String SELECTION_END_Y = "selection_end_y";

	/**
	 * The projection used to read every column of a selection.
	 */
	public static String[] SELECTION_ALL_COLUMNS = { SELECTION_ID, SELECTION_USER_ID, SELECTION_CREATE_DATE,
			SELECTION_PAGE_NO, SELECTION_BOOK_ID, SELECTION_BEGIN_X, SELECTION_BEGIN_Y, SELECTION_END_X,
			SELECTION_END_Y };
}
