/*
 * Plain holder of profile fields; only name, groupId and password have setters here, so e-mail,
 * city, phone number and package name have no setter in this class and stay null unless filled by
 * other means.
 */
package com.zenrono.loginlibrary.data;

/**
 * Profile data of the user written to JSON by LoginLibUtils.writeUserMetaJson.
 */
public class UserMetaData {

	private String name;

	private String emailId;

	private String city;

	/**
	 * An int, so it reads 0 when never set.
	 */
	private int groupId;

	private String password;

	private String phoneNumber;

	private String packageName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmailId() {
		return emailId;
	}

	public String getCity() {
		return city;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPackageName() {
		return packageName;
	}
}
