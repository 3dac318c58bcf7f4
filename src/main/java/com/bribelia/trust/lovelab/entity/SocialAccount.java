/*
 * Holds one linked social-network account as Gson-mapped strings (access token, network name, uid
 * and raw data), each with a plain getter and setter. It implements Serializable with a fixed
 * serialVersionUID, so Java-serialized copies keep loading after rebuilds unless the fields change
 * incompatibly.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SocialAccount extends BaseResponse implements Serializable {

	private static final long serialVersionUID = -8474286030596756515L;

	@SerializedName("accessToken")
	private String accessToken;

	@SerializedName("network")
	private String network;

	@SerializedName("uid")
	private String uid;
	
	@SerializedName("rawData")
	private String rawData;

	public String getAccessToken() {
		return accessToken;
	}

	public String getNetwork() {
		return network;
	}

	public String getRawData() {
		return rawData;
	}
	
	public String getUid() {
		return uid;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
