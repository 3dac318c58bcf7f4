/*
 * Unchecked exception whose message is the given error string, passed to RuntimeException.
 */
package com.bribelia.trust.lovelab.chatcallbacks;

public class AppException extends RuntimeException {

	private static final long serialVersionUID = 1295898598181005029L;

	public AppException(String err) {
		
		super(err);
	}
	
}
