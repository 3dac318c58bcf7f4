/*
 * Maps one quiz question from JSON through Gson: its text, type, an array of Choice entries and
 * three identifier strings. The JSON keys nseq, nsquestionId and nssequenceId land in fields named
 * sequenceNumber, questionId and sequenceId. Renaming one of these fields therefore leaves the
 * wire format unchanged, while editing its annotation changes it.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

public class QuizQuestion extends BaseResponse {

	@SerializedName("text")
	private String text;
	
	@SerializedName("choice")
	private Choice[] choice;
	
	@SerializedName("type")
	private String type;
	
	@SerializedName("nseq")
	private String sequenceNumber;
	
	@SerializedName("nsquestionId")
	private String questionId;
	
	@SerializedName("nssequenceId")
	private String sequenceId;

	public Choice[] getChoice() {
		return choice;
	}

	/**
	 * getEq and setEq read and write sequenceNumber, the value under the nseq key.
	 */
	public String getEq() {
		return sequenceNumber;
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getSequenceId() {
		return sequenceId;
	}

	public String getText() {
		return text;
	}

	public String getType() {
		return type;
	}

	public void setChoice(Choice[] choice) {
		this.choice = choice;
	}

	public void setEq(String sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setSequenceId(String sequenceId) {
		this.sequenceId = sequenceId;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(String type) {
		this.type = type;
	}

}
