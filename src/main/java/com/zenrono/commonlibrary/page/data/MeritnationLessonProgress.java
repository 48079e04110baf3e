/*
 * Holds one lesson's read status for a user, identified by user, chapter, subject and lesson IDs
 * plus a content type. It is a plain serialisable bean. The fields start null or 0 and keep
 * whatever the setters are given.
 */
package com.zenrono.commonlibrary.page.data;

import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;

import java.io.Serializable;

/**
 * Read state of one lesson of a chapter for a user and content type; a row of lesson_progress.
 * Read status: -1 not opened, 0 opened, 1 read.
 */
public class MeritnationLessonProgress implements Serializable {

	/**
	 * Fixed stream version, so serialised copies still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String chapterId;
	private String subjectId;
	private String lessonId;
	private UserSelection contentType;
	/**
	 * Starts at 0 ("opened" by the class comment), not -1, until setReadStatus is called. The
	 * setter takes any int.
	 */
	private int readStatus;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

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

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public UserSelection getContentType() {
		return contentType;
	}

	public void setContentType(UserSelection contentType) {
		this.contentType = contentType;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}
}
