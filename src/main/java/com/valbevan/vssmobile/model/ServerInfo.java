/*
 * Plain mutable holder for a server entry: name, address and port as strings, a numeric type, and
 * login credentials. Nothing is initialised, so the strings read null and type reads 0 until their
 * setters run.
 */
package com.valbevan.vssmobile.model;

public class ServerInfo {
	private String name;
	private String ip;
	private String port;
	private int type;
	private String userName;
	private String password;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}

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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
}
