/*
 * Holds the four sign-up strings as plain fields; setters keep values exactly as given, with no
 * trimming or validation, and each reads back null until set.
 */
package com.valbevan.vssmobile.model;

/**
 * A cloud account as sent when signing up.
 */
public class UserInfo {

	private String userName;
	/**
	 * Held in memory exactly as entered.
	 */
	private String password;
	private String mail;
	private String phone;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
