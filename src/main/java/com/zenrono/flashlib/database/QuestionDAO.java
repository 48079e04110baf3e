/*
 * Reads and writes question rows, where a project is stored in the question_type column, and joins
 * them with per-user response rows. Most methods check mDb.isOpen() and catch the
 * NullPointerException a never-opened mDb raises, then return -1, null or nothing.
 * getQuestionsByProject and getQuestion test for null instead and return an empty list or the
 * given question. List queries go through getQuestionList, whose rows come from cursorToQuestion
 * with empty story and answer; only getQuestion loads the full row.
 */
package com.zenrono.flashlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.flashlib.data.QUES_FAV;
import com.zenrono.flashlib.data.Question;
import com.zenrono.flashlib.data.Response;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionDAO extends FlashLibDAO {

	public QuestionDAO(Context ctx) {
		super(ctx);

	}
	
	/**
	 * Returns the new row id, or -1 when question is null or the database is not open. Favourite
	 * always starts at 0. Review is written only when present, so a null review leaves the column
	 * null.
	 */
	public long insert(Question question) {
		long insertedRowId = -1;
		if(question != null) {
		
			ContentValues cv = new ContentValues();
			cv.put(QuestionModelConstants.QUESTION_ANSWER, question.getAnswer());
			cv.put(QuestionModelConstants.QUESTION_COMPANY, question.getCompany());
			cv.put(QuestionModelConstants.QUESTION_PROJECT_ID, question.getProjectId());
			cv.put(QuestionModelConstants.QUESTION_QID, question.getqId());
			cv.put(QuestionModelConstants.QUESTION_STORY, question.getQuestionStory());
			cv.put(QuestionModelConstants.QUESTION_SEEN , question.getIsQuestionSeen());
			cv.put(QuestionModelConstants.QUESTION_TEMPLATE, question.getQuestionTemplate());
			cv.put(QuestionModelConstants.ANSWER_TEMPLATE, question.getAnswerTemplate());  
			cv.put(QuestionModelConstants.QUESTION_FAVOURITE, 0);
			if(question.getReview() != null)
				cv.put(QuestionModelConstants.QUESTION_REVIEW, question.getReview());
			
			// mDb is null until open() succeeds; the NullPointerException from isOpen() is treated
			// the same as a closed database.
			try {
				if(!mDb.isOpen())
					return insertedRowId;
			} catch (NullPointerException e) {
				return insertedRowId;
			}
			 
			// insertOrThrow raises on an SQL failure rather than returning -1, so a missing story
			// or answer, both declared not null, surfaces as an exception.
			insertedRowId = mDb.insertOrThrow(QuestionModelConstants.TABLE_QUESTION, null, cv);
			
		}
		return insertedRowId;
	}
	
	/**
	 * Returns every question across all projects, or null if the database is not open.
	 */
	public List<Question> getAllQuestions() {

		List<Question> queList = null;
		try {
			if(!mDb.isOpen())
				return queList;
		} catch (NullPointerException e) {
			return queList;
		}
		Cursor cursor = mDb.query(QuestionModelConstants.TABLE_QUESTION,
				QuestionModelConstants.QUESTION_ALL_COLUMNS, null, null, null, null, null);

		queList = getQuestionList(cursor);
		return queList;
	}
	 
	/**
	 * Counts by loading the whole project list. It gives 0 on a closed database because
	 * getQuestionsByProject returns an empty list then.
	 */
	public Integer getQuestionsCountByProject(int projectId) {
		
		return getQuestionsByProject(projectId).size();
	}
	
	/**
	 * Seen means question_seen = 1. projectId is an int, so concatenating it into the WHERE clause
	 * yields only digits.
	 */
	public List<Question> getSeenQuestionByProject(int projectId) {
		
		List<Question> queList = null;
		try {
			if (!mDb.isOpen())
				return queList;
		} catch (NullPointerException e) {
			return queList;
		}
		Cursor cursor = mDb.query(QuestionModelConstants.TABLE_QUESTION,
				QuestionModelConstants.QUESTION_ALL_COLUMNS, QuestionModelConstants.QUESTION_PROJECT_ID + " = " + projectId + " and " + QuestionModelConstants.QUESTION_SEEN + " = 1 ", null, null, null, null);

		queList = getQuestionList(cursor);
		return queList;
	}
	
	/**
	 * Relies on getSeenQuestionByProject, which returns null when the database is not open, so
	 * this call needs an open database.
	 */
	public Integer getSeenQuestionsCountByProject(int projectId) {
		return getSeenQuestionByProject(projectId).size();
	}
	
	/**
	 * The WHERE clause has no project, so every row with this question_id is marked, in any
	 * project.
	 */
	public void markQuestionSeen(String questionId) {
		try {
			if (!mDb.isOpen())
				return ;
		} catch (NullPointerException e) {
			return ;
		}
		ContentValues values = new ContentValues();
		values.put(QuestionModelConstants.QUESTION_SEEN, 1);
		mDb.update(QuestionModelConstants.TABLE_QUESTION, values,  QuestionModelConstants.QUESTION_QID + " = ? " ,
                new String[]{ questionId });
	}
	
	/**
	 * Clears the flag to 0 with the same all-projects scope as markQuestionSeen.
	 */
	public void markQuestionUnseen(String questionId) {
		try {
			if (!mDb.isOpen())
				return ;
		} catch (NullPointerException e) {
			return ;
		}
		ContentValues values = new ContentValues();
		values.put(QuestionModelConstants.QUESTION_SEEN, 0);
		mDb.update(QuestionModelConstants.TABLE_QUESTION, values,  QuestionModelConstants.QUESTION_QID + " = ? " ,
                new String[]{ questionId });
	}
	
	 
	/**
	 * Returns an empty list, not null, on a closed database, which lets the count and id methods
	 * call size() directly.
	 */
	public List<Question> getQuestionsByProject(int projectId) {
		List<Question> queList;
		if (mDb != null && mDb.isOpen()) {
			Cursor cursor = mDb.query(QuestionModelConstants.TABLE_QUESTION, QuestionModelConstants.QUESTION_ALL_COLUMNS,
					QuestionModelConstants.QUESTION_PROJECT_ID + " = ?",
					new String[] { projectId + "" }, null, null, null);
			queList = getQuestionList(cursor);
		} else {
			queList = new ArrayList<Question>();
		}

		return queList;
	}
	
	
	/**
	 * With no rows, moveToFirst fails and isAfterLast is already true, so the loop is skipped and
	 * the list is empty.
	 */
	private List<Question> getQuestionList(Cursor cursor) {
		List<Question> Questions = new ArrayList<Question>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Question question = cursorToQuestion(cursor);
				Questions.add(question);
				cursor.moveToNext();
			}
		} 
		cursor.close();
		return Questions;
	}
	
	/**
	 * Matches on the given object's project id and question_id. A hit returns a new, fully loaded
	 * Question including story and answer; a closed database or no match returns the argument
	 * itself.
	 */
	public Question getQuestion(Question question) {
		if (mDb != null && mDb.isOpen()) {
			Cursor cursor = mDb.query(QuestionModelConstants.TABLE_QUESTION,
					QuestionModelConstants.QUESTION_ALL_COLUMNS, QuestionModelConstants.QUESTION_PROJECT_ID + " = ?" + " AND "
							+ QuestionModelConstants.QUESTION_QID + " = ?", new String[] { question.getProjectId() + "",
							question.getqId() }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					question = cursorToQuestionWithStory(cursor);
				}
				cursor.close();
			}
		}
		return question;
	}
	
	/**
	 * Columns are read by name, so the order of QUESTION_ALL_COLUMNS does not matter. The stored
	 * favourite integer is turned into a QUES_FAV by getValue.
	 */
	private Question cursorToQuestionWithStory(Cursor c) {
		Question question = new Question();
		question.setAnswer(c.getString(c.getColumnIndex(QuestionModelConstants.QUESTION_ANSWER)));
		question.setCompany(c.getString(c.getColumnIndex(QuestionModelConstants.QUESTION_COMPANY)));
		question.setId(c.getInt(c.getColumnIndex(QuestionModelConstants.QUESTION_ID)));
		question.setQuestionStory(c.getString((c.getColumnIndex(QuestionModelConstants.QUESTION_STORY))));
		question.setProjectId(c.getInt(c.getColumnIndex(QuestionModelConstants.QUESTION_PROJECT_ID)));
		question.setReview(c.getString(c.getColumnIndex(QuestionModelConstants.QUESTION_REVIEW)));
		question.setqId(c.getString(c.getColumnIndex(QuestionModelConstants.QUESTION_QID)));
		question.setIsQuestionSeen(c.getInt((c.getColumnIndex(QuestionModelConstants.QUESTION_SEEN))));
		question.setQuestionTemplate(c.getString(c.getColumnIndex(QuestionModelConstants.QUESTION_TEMPLATE)));
		question.setAnswerTemplate(c.getString(c.getColumnIndex(QuestionModelConstants.ANSWER_TEMPLATE)));
		question.setQuestionFavorite(QUES_FAV.getValue(c.getInt(c.getColumnIndex(QuestionModelConstants.QUESTION_FAVOURITE))));
		return question;
	}
	
	/**
	 * Builds a question without its story and answer.
	 */
	private Question cursorToQuestion(Cursor c) {
		// Story and answer get empty strings even though the query selects both columns;
		// getQuestion is the path that reads their real text.
		Question question = new Question();
		question.setAnswer("");
		question.setQuestionStory("");
		question.setCompany(c.getString(c.getColumnIndex(QuestionModelConstants.QUESTION_COMPANY)));
		question.setId(c.getInt(c.getColumnIndex(QuestionModelConstants.QUESTION_ID)));
		question.setProjectId(c.getInt(c.getColumnIndex(QuestionModelConstants.QUESTION_PROJECT_ID)));
		question.setReview(c.getString(c.getColumnIndex(QuestionModelConstants.QUESTION_REVIEW)));
		question.setqId(c.getString(c.getColumnIndex(QuestionModelConstants.QUESTION_QID)));
		question.setIsQuestionSeen(c.getInt((c.getColumnIndex(QuestionModelConstants.QUESTION_SEEN))));
		question.setQuestionTemplate(c.getString(c.getColumnIndex(QuestionModelConstants.QUESTION_TEMPLATE)));
		question.setAnswerTemplate(c.getString(c.getColumnIndex(QuestionModelConstants.ANSWER_TEMPLATE)));
		question.setQuestionFavorite(QUES_FAV.getValue(c.getInt(c.getColumnIndex(QuestionModelConstants.QUESTION_FAVOURITE))));
		return question;
	}
	
	/**
	 * Keeps the order of getQuestionsByProject, and gives an empty list when the database is
	 * closed.
	 */
	public List<String> getQuestionIdForProject(int projectId) {
		List<Question> questionList = getQuestionsByProject(projectId);
		List<String> questionIdlist = new ArrayList<String>();
		for (int i = 0; i < questionList.size(); i++) {
			questionIdlist.add(questionList.get(i).getqId());
		}
		return questionIdlist;
	}
	
	/**
	 * Returns the project's questions that the current username has no KNEW response for, whatever
	 * their question_seen value. String.valueOf turns a null username into the text "null", so the
	 * bind argument is never null.
	 */
	public List<Question> getUnseenQuestionsByProject(int projectId) {
		List<Question> queList = null;
		try {
			if (!mDb.isOpen())
				return queList;
		} catch (NullPointerException e) {
			return queList;
		}
		
		String query = "Select * from " + QuestionModelConstants.TABLE_QUESTION + " WHERE " + QuestionModelConstants.QUESTION_PROJECT_ID
				+ " = " + projectId + " and " + QuestionModelConstants.QUESTION_QID + " NOT IN  (Select response_question_id FROM response where "
						+ "project_id = " + projectId + " and response_type = " + Response.RESPONSE_TYPE.KNEW.getCode() + " and "
						+ "response_user_id = ?) ;";
		Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(username) });

		queList = getQuestionList(cursor);
		return queList;
	}
	
	/**
	 * The filter on response_type after the LEFT JOIN keeps only questions that have a
	 * DID_NOT_KNEW response, from any user. A question with two such responses yields two list
	 * entries, one per joined row.
	 */
	public List<Question> getUnknownQuestionsByProject(int projectId) {
		List<Question> queList = null;
		try {
			if (!mDb.isOpen())
				return queList;
		} catch (NullPointerException e) {
			return queList;
		}
		String sql = "SELECT * FROM " + QuestionModelConstants.TABLE_QUESTION + " " + " LEFT JOIN response  ON " + QuestionModelConstants.TABLE_QUESTION
				+ "." + QuestionModelConstants.QUESTION_QID + " = response.response_question_id WHERE "
				+ QuestionModelConstants.TABLE_QUESTION + "." + QuestionModelConstants.QUESTION_PROJECT_ID + " = " + projectId + " and response_type = " + Response.RESPONSE_TYPE.DID_NOT_KNEW.getCode()
				+" ;";
		Cursor cursor = mDb.rawQuery(sql, null);

		queList = getQuestionList(cursor);
		return queList;
	}
	
	/**
	 * Removes every question of the project; response rows are left as they are.
	 */
	public void delete(int currentProjectId) {
		try {
			if (!mDb.isOpen())
				return ;
		} catch (NullPointerException e) {
			return ;			
		}

		mDb.delete(QuestionModelConstants.TABLE_QUESTION, QuestionModelConstants.QUESTION_PROJECT_ID + " = ? " ,
                new String[]{ currentProjectId + "" });
	}
	
	/**
	 * Builds an IN list from the id count, then binds ids followed by the project id. For ids [a,
	 * b] and project 7, args is [a, b, 7], so params must hold exactly one placeholder per id. The
	 * caller's list gains the project id, so it must be mutable.
	 */
	public void delete(List<String> questionIdsToBeDeleted, int currentProjectId) {
		
		try {
			if (!mDb.isOpen())
				return ;
		} catch (NullPointerException e) {
			return ;			
		}
				
		String params = LoginLibUtils.getPreparedParamString(questionIdsToBeDeleted.size());
		questionIdsToBeDeleted.add(currentProjectId + "");
		String[] args = new String[questionIdsToBeDeleted.size()];
		questionIdsToBeDeleted.toArray(args);
		mDb.delete(QuestionModelConstants.TABLE_QUESTION, QuestionModelConstants.QUESTION_QID + " IN(" + params + ")  and " + QuestionModelConstants.QUESTION_PROJECT_ID + " = ? ", args);
	}
	
	/**
	 * Matches both question_id and project, so the same question_id in another project keeps its
	 * flag.
	 */
	public void markFavourite(Question question, QUES_FAV fav) {
		try {
			if (!mDb.isOpen())
				return;
		} catch (NullPointerException e) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(QuestionModelConstants.QUESTION_FAVOURITE, fav.getCode());
		mDb.update(QuestionModelConstants.TABLE_QUESTION, values, QuestionModelConstants.QUESTION_QID + " = ? and "
		                                    + QuestionModelConstants.QUESTION_PROJECT_ID + " = ?", new String[] { question.getqId() , question.getProjectId() + ""});
	}
	
	/**
	 * Returns favourites from every project, matched on a stored value of 1.
	 */
	public List<Question> getFavouriteQuestion() {
		List<Question> questionsList = null;
		try {
			if(!mDb.isOpen())
				return questionsList;
		} catch (NullPointerException e) {
			return questionsList;
		}
		Cursor cursor = mDb.query(QuestionModelConstants.TABLE_QUESTION, QuestionModelConstants.QUESTION_ALL_COLUMNS, 
				QuestionModelConstants.QUESTION_FAVOURITE + " = 1 ", 
				null, null, null, null); 

		questionsList = getQuestionList(cursor); 
		return questionsList;
	}
	
	/**
	 * Inside the subquery, question_type is not a response column, so it refers to the outer
	 * question row. A favourite therefore qualifies only if the current user answered DID_NOT_KNEW
	 * for it in that same project.
	 */
	public List<Question> getUnknownFavouriteQuestion() { 
		List<Question> queList = null;
		try {
			if (!mDb.isOpen())
				return queList;
		} catch (NullPointerException e) {
			return queList;
		}
		String query = "Select * from " + QuestionModelConstants.TABLE_QUESTION + " WHERE " + QuestionModelConstants.QUESTION_FAVOURITE 
				+ " = 1  and " + QuestionModelConstants.QUESTION_QID + " IN  (Select response_question_id FROM response where "
						+ "project_id = " + QuestionModelConstants.QUESTION_PROJECT_ID + " and response_type = " + Response.RESPONSE_TYPE.DID_NOT_KNEW.getCode() + " and "
						+ "response_user_id = ?) ;";
		Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(username) });

		queList = getQuestionList(cursor);
		return queList;
	}
	
}
