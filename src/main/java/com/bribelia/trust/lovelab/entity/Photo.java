/*
 * Carries one photo's JSON fields as Gson reads and writes them: an identifier, tag, verification
 * flag, two cloud identifiers, dimension, URL and a match value. Plain getters and setters expose
 * each field, with the two pairs of aliases noted below.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Photo extends BaseResponse implements Serializable {

	private static final long serialVersionUID = -822252806501746985L;
	
	@SerializedName("tag")
	private String tag;
	
	@SerializedName("_id")
	private String _id;
	
	@SerializedName("verified")
	private boolean verified;
	
	@SerializedName("cloudinaryId")
	private String cloudinaryId;
	
	@SerializedName("dimension")
	private String dimension;
	
	@SerializedName("photoCloudId")
	private String photoCloudId;
	
	@SerializedName("url")
	private String url;
	
	/**
	 * Boxed, so a photo whose JSON has no match key keeps null here, which callers can tell apart
	 * from a value of zero.
	 */
	@SerializedName("match")
	private Double match;
	
	public String getCloudinaryId() {
		return cloudinaryId;
	}

	public String getDimension() {
		return dimension;
	}

	public String getId() {
		return _id;
	}

	public Double getMatch() {
		return match;
	}

	public String getPhotoCloudId() {
		return photoCloudId;
	}

	public String getTag() {
		return tag;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Reads the same _id field as getId, just as set_id and setId both write it, so either name
	 * can be used interchangeably.
	 */
	public String get_id() {
		return _id;
	}

	public boolean isVerified() {
		return verified;
	}

	/**
	 * Also writes the same value into photoCloudId, so after this call getPhotoCloudId equals
	 * getCloudinaryId until setPhotoCloudId replaces it.
	 */
	public void setCloudinaryId(String cloudinaryId) {
		this.cloudinaryId = cloudinaryId;
		this.photoCloudId = cloudinaryId;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public void setId(String id) {
		this._id = id;
	}

	public void setMatch(Double match) {
		this.match = match;
	}

	public void setPhotoCloudId(String photoCloudId) {
		this.photoCloudId = photoCloudId;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public void set_id(String id) {
		this._id = id;
	}
	
	@Override
	public String toString() {
		return "Photo [tag=" + tag + ", _id=" + _id + ", verified=" + verified
				+ ", dimension=" + dimension + ", url=" + url + ", match="
				+ match + "]";
	}

}
