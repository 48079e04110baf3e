/*
 * Serializable, so a lesson is written together with its topics; this works because ArrayList and
 * MeritnationTopic are Serializable as well.
 */
package com.zenrono.loginlibrary.meritnation.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A lesson of a book: its ids, title and topics.
 */
public class MeritnationLesson implements Serializable {

	/**
	 * Fixed version id; changing the fields without changing it can make older serialized copies
	 * fail to read or read wrongly.
	 */
	private static final long serialVersionUID = 1L;

	private String chapterId;

	private String subjectId;

	/**
	 * An int here, while MeritnationTopic keeps its lessonId as a String, so matching topics to a
	 * lesson needs a conversion.
	 */
	private int lessonId;

	private String lessonTitle;

	/**
	 * Null until set; the getter returns the stored list itself, so changes a caller makes to it
	 * change the lesson.
	 */
	private ArrayList<MeritnationTopic> topicArray;

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public int getLessonId() {
		return lessonId;
	}

	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
	}

	public String getLessonTitle() {
		return lessonTitle;
	}

	public void setLessonTitle(String lessonTitle) {
		this.lessonTitle = lessonTitle;
	}

	public ArrayList<MeritnationTopic> getTopicArray() {
		return topicArray;
	}

	public void setTopicArray(ArrayList<MeritnationTopic> topicArray) {
		this.topicArray = topicArray;
	}
}
