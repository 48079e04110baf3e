/*
 * Mutable bean with a getter and setter for each field and no other logic.
 */
package com.zenrono.loginlibrary.login;

/**
 * Credentials and ids of the app's user (stored in the "userData" preferences by LoginLibUtils).
 */
public class LoginTo {

	private String username;

	private String password;

	/**
	 * Numeric server id; RegisterLoginTask stores -1 here for a user taken from the device
	 * account, who has no server id.
	 */
	private int serverUserId;

	private String email;

	private String name;

	/**
	 * Stays null unless set; nothing in this class derives it from the other fields.
	 */
	private String connectId;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getServerUserId() {
		return serverUserId;
	}

	public void setServerUserId(int serverUserId) {
		this.serverUserId = serverUserId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConnectId() {
		return connectId;
	}

	public void setConnectId(String connectId) {
		this.connectId = connectId;
	}
}
