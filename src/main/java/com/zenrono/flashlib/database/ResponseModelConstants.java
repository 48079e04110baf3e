/*
 * Names the response table and its five columns. It also holds the SQL that creates the table when
 * it is absent, and the column list the DAO passes to its queries.
 */
package com.zenrono.flashlib.database;

public class ResponseModelConstants {
	
	public static final String TABLE_RESPONSE = "response";
	
	public static final String RESPONSE_ID = "_id";
	public static final String RESPONSE_USER_ID= "response_user_id"; 
	public static final String RESPONSE_QUESTION_ID= "response_question_id";
	public static final String RESPONSE_TYPE = "response_type";
	public static final String RESPONSE_PROJECT_ID = "project_id";
		
	/**
	 * Question id, type and project id are not null, user id may be null, and _id is an integer
	 * primary key that serves as the row id.
	 */
	public static final String DATABASE_CREATE_RESPONSE_TABLE = 
		 "create table if not exists " + TABLE_RESPONSE + "(" 
		 + RESPONSE_ID + " integer primary key , " 
		 + RESPONSE_USER_ID +" text , " 
		 + RESPONSE_QUESTION_ID +" text not null , "
		 + RESPONSE_TYPE +" integer not null , "
		 + RESPONSE_PROJECT_ID +" integer not null " 
		 + ");";

	public static String[] RESPONSE_ALL_COLUMNS = new String[]{ RESPONSE_ID, RESPONSE_USER_ID, RESPONSE_QUESTION_ID, RESPONSE_TYPE, RESPONSE_PROJECT_ID};
	
}
