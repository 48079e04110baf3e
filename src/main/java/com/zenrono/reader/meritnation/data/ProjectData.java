package com.zenrono.reader.meritnation.data;

import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;

/**
 * Server summary of one chapter (project) and content type: how many lessons it has.
 */
public class ProjectData {

	private int project_id;
	private UserSelection selection;
	private int count;

	public int getProject_id() {
		return project_id;
	}

	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}

	public UserSelection getSelection() {
		return selection;
	}

	public void setSelection(UserSelection selection) {
		this.selection = selection;
	}

	/**
	 * Number of lessons in the chapter for this content type.
	 */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
