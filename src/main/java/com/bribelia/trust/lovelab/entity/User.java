/*
 * Maps a user from JSON through Gson, where the identifier may arrive under userId, id or _id, and
 * holds an array of Photo entries. All three identifier getters resolve through one fallback, so
 * they return the same value for a given object.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.io.Serializable;

public class User extends BaseResponse implements Serializable {

	private static final long serialVersionUID = -822252806501736985L;
	
	@SerializedName("_id")
	private String _id;
	
	@SerializedName("id")
	private String id;
	
	@SerializedName("userId")
	private String userId;
	
	@SerializedName("photos")
	private Photo[] photos;
	
	// Falls back from userId to id to _id, caching the first one found in userId
	private String convertOldIdToNewId() {
		String newId = null;
		if (StringUtils.isNullOrEmpty(userId)) {
			if (StringUtils.isNullOrEmpty(id)) {
				if (StringUtils.isNullOrEmpty(_id)) {
					AppLog.log("If this hits, no clue what is up with the user object");
				} else {
					newId = _id;
					// Once a value has been cached in userId, a later setId or set_id no longer
					// affects the getters. For example, with only id set to a, getId returns a and
					// stores it in userId, and after setId(b) getId still returns a; only
					// setUserId changes the result.
					userId = newId;
				}
			} else {
				newId = id;
				userId = newId;
			}
		} else {
			newId = userId;
		}
		return newId;
	}
	
	public String get_id() {

		return convertOldIdToNewId();
		
	}
	public String getId() {
	
		return convertOldIdToNewId();
	}
	
	public String getUserId() {
		
		return convertOldIdToNewId();
	}
	
	public Photo[] getPhotos() {
		return photos;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void set_id(String id) {
		this._id = id;
		this.id = id;
	}
	
	public void setPhotos(Photo[] photos) {
		this.photos = photos;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

}
