/*
 * Unchecked exception carrying an integer status code, an error string and a message, each
 * changeable through setters after construction.
 */
package com.bribelia.trust.lovelab.chatcallbacks;

public class ApiErrorException extends RuntimeException {

	private static final long serialVersionUID = -1039803118047533936L;
	private int statusCode;
	private String err;
	private String message;

	public ApiErrorException (int statusCode, String err, String message) {
		this.statusCode = statusCode;
		this.err = err;
		this.message = message;
	}

	public String getErr() {
		return err;
	}

	/**
	 * Returns this class's own message field; the one held by RuntimeException is never set.
	 */
	@Override
	public String getMessage() {
		return message;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public void setErr(String err) {
		this.err = err;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
}
