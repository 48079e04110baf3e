/*
 * Serializable holder for one topic; serializing it also writes its nugget list and content type.
 * All ids are Strings here. Nuggets can be held twice, as raw text in nuggetsJSON and as objects
 * in meritnationNugget; the class does not keep the two in step, so whoever fills one must fill
 * the other if both are read.
 */
package com.zenrono.loginlibrary.meritnation.data;

import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A topic (page) of a lesson: its ids, study/test/revise type, HTML content (null: read from
 * the database) and nuggets.
 */
public class MeritnationTopic implements Serializable {

	private static final long serialVersionUID = 1L;

	private String chapterId;

	private String lessonId;

	private String subjectId;

	private String topicId;

	private String lessonTitle;

	/**
	 * A Java enum, which always serializes by its constant name, so the topic stays serializable
	 * with it.
	 */
	private UserSelection contentType;

	/**
	 * Written with the object when serialized, so a large HTML page makes the serialized topic
	 * large.
	 */
	private String topicContent;

	private String nuggetsJSON;

	/**
	 * Starts as an empty list rather than null, so it can be looped over without a null check
	 * unless setMeritnationNugget is passed null.
	 */
	private ArrayList<MeritnationNugget> meritnationNugget = new ArrayList<MeritnationNugget>();

	private String userId;

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getLessonTitle() {
		return lessonTitle;
	}

	public void setLessonTitle(String lessonTitle) {
		this.lessonTitle = lessonTitle;
	}

	public UserSelection getContentType() {
		return contentType;
	}

	public void setContentType(UserSelection contentType) {
		this.contentType = contentType;
	}

	public String getTopicContent() {
		return topicContent;
	}

	public void setTopicContent(String topicContent) {
		this.topicContent = topicContent;
	}

	public String getNuggetsJSON() {
		return nuggetsJSON;
	}

	public void setNuggetsJSON(String nuggetsJSON) {
		this.nuggetsJSON = nuggetsJSON;
	}

	public ArrayList<MeritnationNugget> getMeritnationNugget() {
		return meritnationNugget;
	}

	/**
	 * Replaces the list reference; it does not copy, so the caller and the topic share the list
	 * afterwards.
	 */
	public void setMeritnationNugget(ArrayList<MeritnationNugget> meritnationNugget) {
		this.meritnationNugget = meritnationNugget;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
