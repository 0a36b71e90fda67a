/*
 * Read-only holder of an answer's code and msg, with no setters.
 */
package com.lanrator.mswk.mode;

/**
 * An answer read only for its code and message.
 */
public class BaseDataBean {

	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
