package com.valbevan.vssmobile.utils;

/**
 * The P2P server account the app logs in with: its name (CN) and password.
 */
public class ServerConfig {
	public static String CN = "";
	public static String password = "";
}
