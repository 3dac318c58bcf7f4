package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One answer, pairing a question id with the chosen choice id. Both are strings as sent by the
 * server.
 */
public class QuizAnswer extends BaseResponse implements Serializable {

	private static final long serialVersionUID = -5135954735035772660L;

	@SerializedName("questionId")
	private String questionId;
	
	@SerializedName("choiceId")
	private String choiceId;
	

	/**
	 * @return the choiceId
	 */
	public String getChoiceId() {
		return choiceId;
	}	

	/**
	 * @return the questionId
	 */
	public String getQuestionId() {
		return questionId;
	}

	/**
	 * @param choiceId the choiceId to set
	 */
	public void setChoiceId(String choiceId) {
		this.choiceId = choiceId;
	}

	/**
	 * @param questionId the questionId to set
	 */
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	/**
	 * The "answers" prefix shows up inside VerifyRequest's output. Two answers print as
	 * answers=[answers [questionId=q1, choiceId=c2], answers [questionId=q2, choiceId=c1]].
	 */
	@Override
	public String toString() {
		return "answers [questionId=" + questionId + ", choiceId=" + choiceId
				+ "]";
	}	
	
}
