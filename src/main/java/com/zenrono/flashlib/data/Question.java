package com.zenrono.flashlib.data;

import java.io.Serializable;

/**
 * A flash card: question and answer texts with their templates, the project it belongs to, and
 * (in memory only) whether the user marked it known or unknown in this session.
 */
public class Question implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The user's answer shown on the buttons; NONE until the user answers.
	 */
	public enum Background {
		NONE, KNOWN, UNKNOWN
	}

	// Row _id of the questions table.
	private int id;
	// questionId of the flash card JSON.
	private String qId;
	private String questionStory;
	private String answer;
	private String review;
	private String company;
	private int projectId;
	private int isQuestionSeen;
	private String questionTemplate;
	private String answerTemplate;
	private QUES_FAV questionFavorite;
	private Background status = Background.NONE;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getqId() {
		return qId;
	}

	public void setqId(String qId) {
		this.qId = qId;
	}

	public String getQuestionStory() {
		return questionStory;
	}

	public void setQuestionStory(String questionStory) {
		this.questionStory = questionStory;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getReview() {
		return review;
	}

	public void setReview(String review) {
		this.review = review;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getIsQuestionSeen() {
		return isQuestionSeen;
	}

	public void setIsQuestionSeen(int isQuestionSeen) {
		this.isQuestionSeen = isQuestionSeen;
	}

	public String getQuestionTemplate() {
		return questionTemplate;
	}

	public void setQuestionTemplate(String questionTemplate) {
		this.questionTemplate = questionTemplate;
	}

	public String getAnswerTemplate() {
		return answerTemplate;
	}

	public void setAnswerTemplate(String answerTemplate) {
		this.answerTemplate = answerTemplate;
	}

	public void setQuestionFavorite(QUES_FAV questionFavorite) {
		this.questionFavorite = questionFavorite;
	}

	public Background getStatus() {
		return status;
	}

	public void setStatus(Background status) {
		this.status = status;
	}
}
