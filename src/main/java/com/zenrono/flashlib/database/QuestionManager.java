/*
 * Front over one QuestionDAO: each query and update method forwards to a DAO method unchanged, so
 * null, empty and closed-database results pass straight through. openQuestionDB must run before
 * the data methods, because the DAO's mDb is null until opened. setQuestionDAO changes the target
 * of every later call.
 */
package com.zenrono.flashlib.database;

import android.content.Context;
import android.database.SQLException;

import com.zenrono.flashlib.data.QUES_FAV;
import com.zenrono.flashlib.data.Question;

import java.util.List;

public class QuestionManager {

	private QuestionDAO questionDAO;

	public QuestionManager(Context ctx) {
		questionDAO = new QuestionDAO(ctx);
	}

	/**
	 * open() returns this whenever it returns, retrying while the database cannot be opened, so
	 * this call blocks until then and reports true.
	 */
	public boolean openQuestionDB() {
		boolean status = false;
		try {
			if (getQuestionDAO().open() != null) {
				status = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			e.printStackTrace();
		}

		return status;
	}

	public void closeQuestionDB() {
	}

	public long insert(Question question) {
		return questionDAO.insert(question);
	}

	public List<Question> getAllQuestions() {
		return questionDAO.getAllQuestions();
	}

	public List<Question> getQuestionsByProject(int projectId) {
		return questionDAO.getQuestionsByProject(projectId);
	}

	public Integer getQuestionsCountByProject(int projectId) {
		return questionDAO.getQuestionsCountByProject(projectId);
	}
	
	public Integer getSeenQuestionsCountByProject(int projectId) {
		return questionDAO.getSeenQuestionsCountByProject(projectId);
	} 

	public void markQuestionSeen(String questionId) {
		questionDAO.markQuestionSeen(questionId);
	}

	public void markQuestionUnseen(String questionId) {
		questionDAO.markQuestionUnseen(questionId);
	}

	public Question getQuestion(Question question) {
		return questionDAO.getQuestion(question);
	}

	public List<Question> getSeenQuestionByProject(int projectId) {
		return questionDAO.getSeenQuestionByProject(projectId);
	}

	/**
	 * @return the questionDAO
	 */
	public QuestionDAO getQuestionDAO() {
		return questionDAO;
	}

	/**
	 * @param questionDAO
	 *            the questionDAO to set
	 */
	public void setQuestionDAO(QuestionDAO questionDAO) {
		// Later calls, openQuestionDB included, go to the new DAO, which must itself be opened
		// before its queries return data.
		this.questionDAO = questionDAO;
	}

	/**
	 * Delegates to getQuestionIdForProject, so ids come back in project list order, or as an empty
	 * list on a closed database.
	 */
	public List<String> getAllQuestionIds(int projectId) {
		return questionDAO.getQuestionIdForProject(projectId);
	}
	
	public List<Question> getUnknownQuestionsByProject(int projectId) {
		return questionDAO.getUnknownQuestionsByProject(projectId);
	}
	
	public List<Question> getUnseenQuestionsByProject (int projectId) {
		return questionDAO.getUnseenQuestionsByProject(projectId);
	}
	
	/**
	 * The DAO appends the project id to this list, so the caller's list is changed after the call.
	 */
	public void delete(List<String> questionIdsToBeDeleted, int currentProjectId) {
		questionDAO.delete(questionIdsToBeDeleted, currentProjectId);
	}
	
	public void delete(int currentProjectId) {
		questionDAO.delete(currentProjectId);
	}
	
	public void markFavourite(Question question, QUES_FAV fav) {
		questionDAO.markFavourite(question, fav);
	}
	
	public List<Question> getFavouriteQuestion() {
		return questionDAO.getFavouriteQuestion();
	}
	
	public List<Question> getUnknownFavouriteQuestion() {
		return questionDAO.getUnknownFavouriteQuestion();
	}

}
