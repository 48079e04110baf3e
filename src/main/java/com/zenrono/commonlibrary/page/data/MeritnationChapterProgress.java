/*
 * Holds one user's progress value for a chapter under one content type, identified by user,
 * chapter and subject IDs. It is a serialisable bean filled and read through its setters and
 * getters, with no checks on any field.
 */
package com.zenrono.commonlibrary.page.data;

import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;

import java.io.Serializable;

/**
 * Share of a chapter's lessons a user has read (0-100) for one content type; a row of
 * chapter_progress.
 */
public class MeritnationChapterProgress implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	/**
	 * A non-transient field, so serialising this object works only if UserSelection is
	 * serialisable too.
	 */
	private UserSelection contentType;
	private String chapterId;
	private String subjectId;
	/**
	 * Kept exactly as set: nothing here holds it to 0-100.
	 */
	private int progress;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public UserSelection getContentType() {
		return contentType;
	}

	public void setContentType(UserSelection contentType) {
		this.contentType = contentType;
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

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
