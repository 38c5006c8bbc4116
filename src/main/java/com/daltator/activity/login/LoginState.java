package com.daltator.activity.login;

/**
 * Where the main user's login stands; only LOGINED counts as logged on.
 */
public enum LoginState {
	LOGINED, LOGING, FAILED, LOGOUTING, INVALID, LOGOUT;

	/**
	 * LOGING and LOGOUTING are in-between states and do not count as logged on.
	 */
	public boolean isLogon() {
		return this == LOGINED;
	}
}
