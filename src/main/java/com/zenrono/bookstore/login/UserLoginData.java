/*
 * Plain mutable bean for a login reply, with server message fields first and the user's account
 * fields after them. Each getter returns exactly what its setter stored, with no checks or
 * conversion. Any field never set stays null, 0 or false.
 */
package com.zenrono.bookstore.login;

import java.util.List;

/**
 * Result of a book-store login: the user's data, or the server's error (title, message, code,
 * popup description).
 */
public class UserLoginData {

	private String title;

	private String message;

	/**
	 * Stays 0 when never set, so an unset code cannot be told apart from a code of 0.
	 */
	private int code;

	private boolean showPopup;

	private String description;

	/**
	 * Defaults to false until setLogin_result is called.
	 */
	private boolean login_result;

	/**
	 * The list is held by reference: setGroupSubscribed keeps the caller's list and
	 * getGroupSubscribed hands back that same list, so changes made on either side show in this
	 * object.
	 */
	private List<String> groupSubscribed;

	private String userName;

	private String name;

	private String password;

	private String userId;

	/**
	 * Held as an int rather than a boolean, and it can only be set through this class.
	 */
	private int isAuthor;

	private boolean activated;

	private String useType;

	/**
	 * Kept as the raw String; this class does no date parsing or checking.
	 */
	private String registerDate;

	private String isUserTemp;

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

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public boolean isShowPopup() {
		return showPopup;
	}

	public void setShowPopup(boolean showPopup) {
		this.showPopup = showPopup;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isLogin_result() {
		return login_result;
	}

	public void setLogin_result(boolean login_result) {
		this.login_result = login_result;
	}

	public List<String> getGroupSubscribed() {
		return groupSubscribed;
	}

	public void setGroupSubscribed(List<String> groupSubscribed) {
		this.groupSubscribed = groupSubscribed;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setIsAuthor(int isAuthor) {
		this.isAuthor = isAuthor;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public void setUseType(String useType) {
		this.useType = useType;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}

	public void setIsUserTemp(String isUserTemp) {
		this.isUserTemp = isUserTemp;
	}
}
