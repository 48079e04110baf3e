/*
 * One class carries either a signed-in profile or a login error; nothing here checks that only one
 * group is filled or ties the two together. Every field has a plain getter and setter with no
 * validation, so unset fields keep Java defaults: null for text, 0 for numbers, false for flags.
 */
package com.zenrono.loginlibrary.meritnation;

/**
 * The signed-in user's profile (ids, name, board, class, subscription, picture; stored in the
 * "meritnation_user" preferences), or a login error (title, code, popup description).
 */
public class MerinationLoginResult {

	private String connectId;

	private String email;

	/**
	 * Numeric id kept beside the text name userBoard; the two are set separately, so nothing keeps
	 * them in agreement.
	 */
	private int boardId;

	private String userBoard;

	/**
	 * Numeric id kept beside the text name userClass, set separately in the same way as the board
	 * pair.
	 */
	private int classId;

	private String userClass;

	private String subscriptionType;

	private int groupId;

	private String name;

	/**
	 * Held as a String here, while LoginTo holds its server user id as an int, so copying between
	 * them needs a conversion.
	 */
	private String serverUserId;

	private String userName;

	/**
	 * Defaults to false; its accessors are named isFBConnected and setFBConnected rather than
	 * after the field.
	 */
	private boolean fbConnected;

	private String profileImage;

	private String fbUserId;

	private String description;

	private boolean showPopup;

	private String title;

	/**
	 * An int error code that reads 0 when no error was set.
	 */
	private int code;

	/**
	 * Defaults to false until setLogin_result is called; its accessors keep the underscore name.
	 */
	private boolean login_result;

	public String getConnectId() {
		return connectId;
	}

	public void setConnectId(String connectId) {
		this.connectId = connectId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getBoardId() {
		return boardId;
	}

	public void setBoardId(int boardId) {
		this.boardId = boardId;
	}

	public String getUserBoard() {
		return userBoard;
	}

	public void setUserBoard(String userBoard) {
		this.userBoard = userBoard;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getUserClass() {
		return userClass;
	}

	public void setUserClass(String userClass) {
		this.userClass = userClass;
	}

	public String getSubscriptionType() {
		return subscriptionType;
	}

	public void setSubscriptionType(String subscriptionType) {
		this.subscriptionType = subscriptionType;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServerUserId() {
		return serverUserId;
	}

	public void setServerUserId(String serverUserId) {
		this.serverUserId = serverUserId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isFBConnected() {
		return fbConnected;
	}

	public void setFBConnected(boolean fbConnected) {
		this.fbConnected = fbConnected;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public String getFbUserId() {
		return fbUserId;
	}

	public void setFbUserId(String fbUserId) {
		this.fbUserId = fbUserId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isShowPopup() {
		return showPopup;
	}

	public void setShowPopup(boolean showPopup) {
		this.showPopup = showPopup;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public boolean isLogin_result() {
		return login_result;
	}

	public void setLogin_result(boolean login_result) {
		this.login_result = login_result;
	}
}
