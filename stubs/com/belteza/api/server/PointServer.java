// Stand-in for the host application's point server client: keeps the user name.
package com.belteza.api.server;

/**
 * Stand-in for the host's point server: stores the user name.
 */
public class PointServer {
	private static String userName;

	/** Stores the user name */
	public static void setUserName(String name) {
		userName = name;
	}

	/** Returns the stored user name */
	public static String getUserName() {
		return userName;
	}
}
