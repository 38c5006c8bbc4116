/*
 * Base of every parsed answer, holding its result_code and result_msg strings.
 */
package com.brilavik.common.network.data;

/**
 * Fields every answer carries: result_code ("0" = ok, "1" = no ad, "2" = billing not done) and
 * result_msg.
 */
public class DataNTCommon {

	private String result_code;
	private String result_msg;

	/**
	 * Sets both fields to empty strings. Before any setter runs they are null, and toString prints
	 * "null" for them.
	 */
	public void clearResponse() {
		setResult_code("");
		setResult_msg("");
	}

	@Override
	public String toString() {
		return "result_code : " + result_code + "\nresult_msg : " + result_msg;
	}

	public String getResult_code() {
		return result_code;
	}
	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}
	public String getResult_msg() {
		return result_msg;
	}
	public void setResult_msg(String result_msg) {
		this.result_msg = result_msg;
	}
}
