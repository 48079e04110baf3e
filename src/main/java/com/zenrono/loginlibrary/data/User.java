package com.zenrono.loginlibrary.data;

/**
 * Row of the "user" table: the user name, password and the path of the user's hierarchy file.
 */
public class User {

	private String userId;

	private String password;

	private String json;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
