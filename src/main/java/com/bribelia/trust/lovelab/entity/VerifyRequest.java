/*
 * Carries a quiz verification request that Gson serializes: the quiz identifiers, whose JSON keys
 * match those Quiz reads, the userId, and an answers list of QuizAnswer entries that each write
 * questionId and choiceId. The setters and getters store and return the same references, so the
 * answers list is shared with whoever passed it in.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VerifyRequest extends BaseResponse implements Serializable {


	
	@SerializedName("serialVersionUID")	
	private static final long serialVersionUID = 8574864596602362605L;

	@SerializedName("quizId")
	private String quizId;
	
	@SerializedName("transactionID")
	private String transactionID;
	
	@SerializedName("responseUniqueId")
	private String responseUniqueId;
	
	@SerializedName("lexisNexisID")
	private String lexisNexisID;
	
	@SerializedName("userId")
	private String userId;
	
	@SerializedName("answers")
	private ArrayList<QuizAnswer> answers;

	public ArrayList<QuizAnswer> getAnswers() {
		return answers;
	}

	public String getLexisNexisID() {
		return lexisNexisID;
	}

	public String getQuizId() {
		return quizId;
	}

	public String getResponseUniqueId() {
		return responseUniqueId;
	}

	public String getTransactionID() {
		return transactionID;
	}
	
	public String getUserId() {
		return userId;
	}	

	/**
	 * @param answers the answers to set
	 */
	public void setAnswers(ArrayList<QuizAnswer> answers) {
		this.answers = answers;
	}
	
	/**
	 * @param lexisNexisID the lexisNexisID to set
	 */
	public void setLexisNexisID(String lexisNexisID) {
		this.lexisNexisID = lexisNexisID;
	}

	/**
	 * @param quizId the quizId to set
	 */
	public void setQuizId(String quizId) {
		this.quizId = quizId;
	}

	/**
	 * @param responseUniqueId the responseUniqueId to set
	 */
	public void setResponseUniqueId(String responseUniqueId) {
		this.responseUniqueId = responseUniqueId;
	}

	/**
	 * @param transactionID the transactionID to set
	 */
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}
	
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		// Lists the identifiers and the answers list, whose ArrayList toString calls each
		// QuizAnswer.toString. One answer with questionId q1 and choiceId c2 prints
		// answers=[answers [questionId=q1, choiceId=c2]]. The userId is not part of this text.
		return "Verify [quizId=" + quizId + ", lexisNexisID=" + lexisNexisID
				+ ", transactionID=" + transactionID + ", responseUniqueId="
				+ responseUniqueId + ", answers=" + answers + "]";
	}

	
	
	
}
