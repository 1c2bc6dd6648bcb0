package com.valbevan.vssmobile.model;

/**
 * A command for the open API: who sends it (the session token) and which push channel of this
 * phone it is for, as the login type (1 Firebase, 2 Baidu) with the login id (that channel's
 * token). The push settings screen names the same pair server type and server address.
 */
public class DeviceCommand {

	private String token;
	private int loginType;
	private String loginId;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public void setServerType(int serverType) {
		this.loginType = serverType;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setServerAddress(String serverAddress) {
		this.loginId = serverAddress;
	}
}
