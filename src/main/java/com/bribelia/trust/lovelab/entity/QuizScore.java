/*
 * Holds a scored quiz result that Gson maps from the quizId, overallStatus and score keys. Every
 * value, the score included, stays a string, so callers must parse it themselves.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

public class QuizScore extends BaseResponse {

	@SerializedName("quizId")
	private String quizId;
	
	@SerializedName("overallStatus")
	private String overallStatus;
	
	@SerializedName("score")
	private String score;

	public String getOverallStatus() {
		return overallStatus;
	}

	public String getQuizId() {
		return quizId;
	}

	public String getScore() {
		return score;
	}

	public void setOverallStatus(String overallStatus) {
		this.overallStatus = overallStatus;
	}

	public void setQuizId(String quizId) {
		this.quizId = quizId;
	}

	public void setScore(String score) {
		this.score = score;
	}	
}
