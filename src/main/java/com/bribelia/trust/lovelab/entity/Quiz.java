/*
 * Receives a quiz from a response through Gson: its identifiers, status, deadline and question
 * count, all as strings, plus an array of QuizQuestion entries. Apart from plain accessors, the
 * only logic is toString, which builds a text dump with one line per field.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import com.bribelia.trust.lovelab.utilities.StringUtils;

public class Quiz extends BaseResponse {

	@SerializedName("quizId")
	private String quizId;
	
	@SerializedName("status")
	private String status;
	
	/**
	 * Kept as the raw string from the JSON, and nothing in this class parses it into a number; the
	 * same holds for numQuestions.
	 */
	@SerializedName("respondByMS")
	private String respondByMS;
	
	@SerializedName("numQuestions")
	private String numQuestions;
	
	@SerializedName("transactionID")
	private String transactionID;
	
	@SerializedName("responseUniqueId")
	private String responseUniqueId;
	
	@SerializedName("lexisNexisID")
	private String lexisNexisID;
	
	/**
	 * Each QuizQuestion carries its own text, choices and identifiers; the array is held by
	 * reference and is null when the key is absent.
	 */
	@SerializedName("question")
	private QuizQuestion[] question;

	public String getLexisNexisID() {
		return lexisNexisID;
	}

	public String getNumQuestions() {
		return numQuestions;
	}

	public QuizQuestion[] getQuestion() {
		return question;
	}

	public String getQuizId() {
		return quizId;
	}

	public String getRespondByMS() {
		return respondByMS;
	}

	public String getResponseUniqueId() {
		return responseUniqueId;
	}

	public String getStatus() {
		return status;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public void setLexisNexisID(String lexisNexisID) {
		this.lexisNexisID = lexisNexisID;
	}

	public void setNumQuestions(String numQuestions) {
		this.numQuestions = numQuestions;
	}

	public void setQuestion(QuizQuestion[] question) {
		this.question = question;
	}

	public void setQuizId(String quizId) {
		this.quizId = quizId;
	}

	public void setRespondByMS(String respondByMS) {
		this.respondByMS = respondByMS;
	}

	public void setResponseUniqueId(String responseUniqueId) {
		this.responseUniqueId = responseUniqueId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}
	
	@Override
	public String toString() {
		// Builds name=value lines in a fixed field order, each ended by a newline, and skips any
		// field for which StringUtils.isNullOrEmpty holds. For example, status open adds the line
		// status=open, while an empty status adds nothing, so a quiz with every field empty yields
		// an empty string.
		StringBuilder builder = new StringBuilder();
		if (!StringUtils.isNullOrEmpty(quizId)) {
			builder.append("quizId");
			builder.append("=");
			builder.append(quizId);
			builder.append("\n");
		}		
		if (!StringUtils.isNullOrEmpty(status)) {
			builder.append("status");
			builder.append("=");
			builder.append(status);
			builder.append("\n");
		}
		// respondByMS is printed as its raw string, with no unit conversion.
		if (!StringUtils.isNullOrEmpty(respondByMS)) {
			builder.append("respondByMS");
			builder.append("=");
			builder.append(respondByMS);
			builder.append("\n");
		}
		if (!StringUtils.isNullOrEmpty(numQuestions)) {
			builder.append("numQuestions");
			builder.append("=");
			builder.append(numQuestions);
			builder.append("\n");
		}
		if (!StringUtils.isNullOrEmpty(transactionID)) {
			builder.append("transactionID");
			builder.append("=");
			builder.append(transactionID);
			builder.append("\n");
		}
		if (!StringUtils.isNullOrEmpty(responseUniqueId)) {
			builder.append("responseUniqueId");
			builder.append("=");
			builder.append(responseUniqueId);
			builder.append("\n");
		}
		if (!StringUtils.isNullOrEmpty(lexisNexisID)) {
			builder.append("lexisNexisID");
			builder.append("=");
			builder.append(lexisNexisID);
			builder.append("\n");
		}
		if (!StringUtils.isNullOrEmpty(quizId)) {
			builder.append("quizId");
			builder.append("=");
			builder.append(quizId);
			builder.append("\n");
		}
		if (!StringUtils.isNullOrEmpty(quizId)) {
			builder.append("quizId");
			builder.append("=");
			builder.append(quizId);
			builder.append("\n");
		}
		if (!StringUtils.isNullOrEmpty(quizId)) {
			builder.append("quizId");
			builder.append("=");
			builder.append(quizId);
			builder.append("\n");
		}
		if (!StringUtils.isNullOrEmpty(quizId)) {
			builder.append("quizId");
			builder.append("=");
			builder.append(quizId);
			builder.append("\n");
		}		
		
		// The question array never appears in this text; only the string fields do.
		return builder.toString();
	}
}
