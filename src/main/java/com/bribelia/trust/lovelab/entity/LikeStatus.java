/*
 * Holds four string arrays that Gson fills from the likes, dislikes, likedBy and dislikedBy keys
 * of a response. The fields are public, and the accessors read or replace the same array
 * references, so a key missing from the JSON leaves its array null rather than empty.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

public class LikeStatus extends BaseResponse {

	@SerializedName("likes")
	public String[] likes;

	@SerializedName("dislikes")
	public String[] dislikes;

	@SerializedName("likedBy")
	public String[] likedBy;

	@SerializedName("dislikedBy")
	public String[] dislikedBy;

	public String[] getDislikedBy() {
		return dislikedBy;
	}

	public String[] getDislikes() {
		return dislikes;
	}

	public String[] getLikedBy() {
		return likedBy;
	}

	public String[] getLikes() {
		return likes;
	}

	public void setDislikedBy(String[] dislikedBy) {
		this.dislikedBy = dislikedBy;
	}

	public void setDislikes(String[] dislikes) {
		this.dislikes = dislikes;
	}

	public void setLikedBy(String[] likedBy) {
		this.likedBy = likedBy;
	}

	public void setLikes(String[] likes) {
		this.likes = likes;
	}

}
