/*
 * Names the topic_data table and the columns shared by the DAO queries, and holds the SQL that
 * creates the table.
 */
package com.zenrono.reader.meritnation.database;

public class MeritnationTopicModelConstants {

	// ===============================================================================================
	// Table/Column Declaration
	// ===============================================================================================
	public static final String TABLE_TOPIC = "topic_data";
	public static final String TOPIC_ID = "_id";
	public static final String TOPIC_CHAPTER_ID = "chapter_id";
	public static final String TOPIC_NUGGETS = "topic_nuggets";
	public static final String TOPIC_TOPIC_ID = "topic_id";
	public static final String TOPIC_SUBJECT_ID  = "subject_id";
	public static final String TOPIC_LESSON_TITLE  = "lesson_title";
	public static final String TOPIC_LESSON_ID = "lesson_id";
	public static final String TOPIC_TYPE  = "topic_type";
	public static final String TOPIC_CONTENT = "topic_content";
	
	
	/**
	 * The DAO looks up cursor columns by name, so the order of this projection does not affect
	 * reading.
	 */
	public static String[] TOPIC_ALL_COLUMNS = { TOPIC_ID, TOPIC_CHAPTER_ID, TOPIC_LESSON_ID,
			TOPIC_CONTENT, TOPIC_SUBJECT_ID, TOPIC_TOPIC_ID,
			TOPIC_TYPE, TOPIC_CONTENT, TOPIC_LESSON_TITLE,
			TOPIC_NUGGETS };
	
	/**
	 * Because of the if not exists clause, running this on an existing database changes nothing.
	 * Every id column is text, so the DAO's numeric ids and types are stored and compared as text.
	 * _id autoincrement supplies the insertion order the DAO sorts by, and a topic without content
	 * cannot be inserted.
	 */
	public static final String DATABASE_CREATE_TOPIC_TABLE  = "create table "
												+ " if not exists " 
												+ TABLE_TOPIC 
												+ "(" + TOPIC_ID + " integer primary key autoincrement, "
												+ TOPIC_CHAPTER_ID + " text not null, "
												+ TOPIC_TOPIC_ID + " text not null, "
												+ TOPIC_SUBJECT_ID + " text not null, "
												+ TOPIC_LESSON_ID + " text not null, "
												+ TOPIC_LESSON_TITLE + " text , "
												+ TOPIC_NUGGETS + " text , "
												+ TOPIC_TYPE + " text, "
												+ TOPIC_CONTENT + " text not null "
												+ ");";
	
}
