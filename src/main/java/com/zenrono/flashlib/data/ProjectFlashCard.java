/*
 * Pairs a project ID with its flash card questions. The list can be set, but no getter returns it
 * here.
 */
package com.zenrono.flashlib.data;

import java.util.List;

/**
 * The flash card questions of one project.
 */
public class ProjectFlashCard {

	private int projectId;
	private List<Question> questions;

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}
}
