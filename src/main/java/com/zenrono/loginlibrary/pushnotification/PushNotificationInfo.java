/*
 * Serializable bean of push-message fields, every one a String, with a getter and setter for each
 * and no validation. Unset fields stay null, so readers must check the fields their action type
 * needs.
 */
package com.zenrono.loginlibrary.pushnotification;

import java.io.Serializable;

/**
 * The content of a push message: action type (openApp, install, showNotification, ...), its
 * url/json/class, title, message and image.
 */
public class PushNotificationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String actionType;

	/**
	 * A class name as plain text; it is not resolved or checked here.
	 */
	private String actionClass;

	private String imagePath;

	private String json;

	/**
	 * Kept as a String; callers that need a number must parse it, as RegisterLoginTask does with
	 * Integer.parseInt, which throws on non-numeric text.
	 */
	private String groupId;

	private String url;

	private String title;

	private String message;

	/**
	 * Stored as given; nothing here derives it from the title or message.
	 */
	private String firstLetter;

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getActionClass() {
		return actionClass;
	}

	public void setActionClass(String actionClass) {
		this.actionClass = actionClass;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
}
