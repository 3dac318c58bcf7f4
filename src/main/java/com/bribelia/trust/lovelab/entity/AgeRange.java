package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A min/max pair inside PartnerPreference, used for age, height and weight.
 */
public class AgeRange extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("min")
	private Double min;

	@SerializedName("max")
	private Double max;

	public void setMin(double min) {
		this.min = min;
	}

	public void setMax(double max) {
		this.max = max;
	}
}
