/*
 * Gson fills choiceId and text from the matching JSON keys; with getters only, each stays as
 * parsed, or null if absent.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One answer choice of a quiz question.
 */
public class Choice extends BaseResponse {

	@SerializedName("choiceId")
	private String choiceId;

	@SerializedName("text")
	private String text;

	public String getChoiceId() {
		return choiceId;
	}

	public String getText() {
		return text;
	}
}
