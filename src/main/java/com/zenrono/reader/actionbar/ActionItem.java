package com.zenrono.reader.actionbar;

import android.graphics.drawable.Drawable;

/**
 * One item of a QuickAction popup: an id, a title and an icon. A sticky item leaves the popup open
 * when clicked.
 */
public class ActionItem {

	private int actionId;
	private String title;
	private Drawable icon;
	private boolean sticky;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isSticky() {
		return sticky;
	}
}
