package com.zenrono.reader.database;

/**
 * Table and column names of book_content, as BookContentDAO reads and writes them (created in
 * CommonDAO's onCreate). _id holds the user id.
 */
public class BookContentModelConstants {

	public static final String TABLE_BOOK_CONTENT = "book_content";
	public static final String BOOK_ID = "_id";
	public static final String BOOK_CHAPTER_ID = "book_chapter_id";
	public static final String BOOK_CONTENT = "book_content";
	public static final String BOOK_CONTENT_TYPE = "content_type";
	public static final String BOOK_LESSON_ID = "book_lesson_id";
	public static final String BOOK_SUBJECT_ID = "book_subject_id";
	public static final String BOOK_TOPIC_ID = "book_topic_id";

	public static String[] BOOK_ALL_COLUMNS = { BOOK_CHAPTER_ID, BOOK_CONTENT, BOOK_CONTENT_TYPE, BOOK_LESSON_ID,
			BOOK_SUBJECT_ID, BOOK_TOPIC_ID, BOOK_ID };
}
