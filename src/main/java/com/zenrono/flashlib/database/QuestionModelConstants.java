/*
 * Defines the questions table, whose column names are shared by the create statement, the DAO
 * queries and the cursor readers. The project id lives in the column named question_type, so the
 * project index and every project filter use that name. QUESTION_ALL_COLUMNS lists all eleven
 * columns for queries; readers look columns up by name, so its order is free. question_favourite
 * is created here for new databases, while version-1 databases gain it through the upgrade's
 * ALTER.
 */
package com.zenrono.flashlib.database;

/**
 * The create statement marks story and answer not null and gives no other column a default, so an
 * insert must supply both texts.
 */
public class QuestionModelConstants {
				
	/**
	 * Name of question table.
	 */
	public static final String TABLE_QUESTION = "questions";
	/**
	 * Auto generated.
	 */ 
	public static final String QUESTION_ID = "_id";
	/**
	 * Id as a question.
	 */
	public static final String QUESTION_QID = "question_id";
	/**
	 * Question story.
	 */
	public static final String QUESTION_STORY = "question_story";
	/**
	 * Answer.
	 */
	public static final String QUESTION_ANSWER = "question_answer";

	/**
	 * Review.
	 */	
	public static final String QUESTION_REVIEW = "question_review";
	/**
	 * company 
	 */
	public static final String QUESTION_COMPANY = "question_company";
	/**
	 * isQuestionSeen 
	 */
	public static final String QUESTION_SEEN = "question_seen";
	/**
	 * ProjectId  
	 */
	public static final String QUESTION_PROJECT_ID = "question_type";
	/**
	 * questionTemplate
	 */
	public static final String QUESTION_TEMPLATE = "question_template";
	/**
	 * answerTemplate
	 */
	public static final String ANSWER_TEMPLATE = "answer_template";
	/**
	 * Favourite flag.
	 */
	public static final String QUESTION_FAVOURITE = "question_favourite";
	/**
	 * List of All column names of question table
	 */
	public static String[] QUESTION_ALL_COLUMNS = { QUESTION_ID , QUESTION_QID , QUESTION_STORY ,QUESTION_REVIEW , QUESTION_ANSWER , QUESTION_PROJECT_ID , QUESTION_SEEN , QUESTION_COMPANY , QUESTION_TEMPLATE , ANSWER_TEMPLATE ,  QUESTION_FAVOURITE};
	/**
	 * Creates the question table.
	 */
	public static final String DATABASE_CREATE_QUESTION_TABLE = "create table if not exists " + TABLE_QUESTION
            + "("
            + QUESTION_ID
            + " integer primary key , "
            + QUESTION_QID
            + " text , "
            + QUESTION_STORY
            + " text not null, "
            + QUESTION_REVIEW
            + " text , "
            + QUESTION_ANSWER
            + " text not null, "
            + QUESTION_PROJECT_ID
            + " integer, "
            + QUESTION_SEEN
            + " integer, "
            + QUESTION_TEMPLATE
            + " text, "
            + ANSWER_TEMPLATE
            + " text, "
            + QUESTION_FAVOURITE 
            + " integer, "
            + QUESTION_COMPANY
            + " text );";
	
}
