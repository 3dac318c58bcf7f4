package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson-mapped partner preference set. Each multi-select criterion is a list of integer ids. The
 * lists start empty, so a key missing from the JSON leaves an empty list rather than null. A
 * setter given null still stores null, so callers of the getters should allow for it.
 */
public class PartnerPreference extends BaseResponse implements Serializable {

	/**
	 * Changing this value stops previously serialized PartnerPreference objects from being read
	 * back through Java serialization.
	 */
	private static final long serialVersionUID = -4435156847556161539L;
	
	@SerializedName("genderId")
	private List<Integer> genderId = new ArrayList<Integer>();

	@SerializedName("maritalStatusId")
	private List<Integer> maritalStatusId = new ArrayList<Integer>();

	/**
	 * Height and weight reuse the AgeRange type as well. None of these three has a default, so
	 * each stays null when its key is absent.
	 */
	@SerializedName("age")	
	private AgeRange age;
	
	@SerializedName("height")
	private AgeRange height;
	
	@SerializedName("weight")
	private AgeRange weight;
	
	@SerializedName("bodyTypeId")
	private List<Integer> bodyTypeId = new ArrayList<Integer>();

	@SerializedName("physicalStatusId")
	private List<Integer> physicalStatusId = new ArrayList<Integer>();

	@SerializedName("exerciseFrequencyId")
	private List<Integer> exerciseFrequencyId = new ArrayList<Integer>();
	
	@SerializedName("hairColorId")
	private List<Integer> hairColorId = new ArrayList<Integer>();
	
	@SerializedName("eyeColorId")
	private List<Integer> eyeColorId = new ArrayList<Integer>();
	
	@SerializedName("ethnicityId")
	private List<Integer> ethnicityId = new ArrayList<Integer>();
	
	@SerializedName("religionId")
	private List<Integer> religionId = new ArrayList<Integer>();
	
	@SerializedName("eatingHabitId")
	private List<Integer> eatingHabitId = new ArrayList<Integer>();
	
	@SerializedName("smokingHabitId")
	private List<Integer> smokingHabitId = new ArrayList<Integer>();
	
	@SerializedName("drinkingHabitId")
	private List<Integer> drinkingHabitId = new ArrayList<Integer>();
	
	@SerializedName("drugHabitId")
	private List<Integer> drugHabitId = new ArrayList<Integer>();
	
	@SerializedName("cannabisHabitId")
	private List<Integer> cannabisHabitId = new ArrayList<Integer>();
	
	@SerializedName("hasChildrenId")
	private List<Integer> hasChildrenId = new ArrayList<Integer>();
	
	@SerializedName("wantsChildId")
	private List<Integer> wantsChildId = new ArrayList<Integer>();
	
	@SerializedName("livingStatusId")
	private List<Integer> livingStatusId = new ArrayList<Integer>();
	
	@SerializedName("about")
	private String about;
	
	/**
	 * Primitive int, so an absent key reads as 0. Zero cannot be told apart from an explicit 0.
	 */
	@SerializedName("withIn")
	private int withIn;
	/**
	 * @return the about
	 */
	public String getAbout() {
		return about;
	}
	/**
	 * @return the age
	 */
	public AgeRange getAge() {
		return age;
	}
	
	/**
	 * @return the bodyTypeId
	 */
	public List<Integer> getBodyTypeId() {
		// Like every list getter here, this returns the stored list itself, not a copy. Changes
		// made by the caller show up in this object.
		return bodyTypeId;
	}
	/**
	 * @return the cannabisHabitId
	 */
	public List<Integer> getCannabisHabitId() {
		return cannabisHabitId;
	}
	/**
	 * @return the drinkingHabitId
	 */
	public List<Integer> getDrinkingHabitId() {
		return drinkingHabitId;
	}
	/**
	 * @return the drugHabitId
	 */
	public List<Integer> getDrugHabitId() {
		return drugHabitId;
	}
	/**
	 * @return the eatingHabitId
	 */
	public List<Integer> getEatingHabitId() {
		return eatingHabitId;
	}
	/**
	 * @return the ethnicityId
	 */
	public List<Integer> getEthnicityId() {
		return ethnicityId;
	}
	/**
	 * @return the exerciseFrequencyId
	 */
	public List<Integer> getExerciseFrequencyId() {
		return exerciseFrequencyId;
	}
	/**
	 * @return the eyeColorId
	 */
	public List<Integer> getEyeColorId() {
		return eyeColorId;
	}
	/**
	 * @return the genderId
	 */
	public List<Integer> getGenderId() {
		return genderId;
	}
	/**
	 * @return the hairColorId
	 */
	public List<Integer> getHairColorId() {
		return hairColorId;
	}	
	/**
	 * @return the hasChildrenId
	 */
	public List<Integer> getHasChildrenId() {
		return hasChildrenId;
	}
	/**
	 * @return the height
	 */
	public AgeRange getHeight() {
		return height;
	}
	/**
	 * @return the livingStatusId
	 */
	public List<Integer> getLivingStatusId() {
		return livingStatusId;
	}
	/**
	 * @return the maritalStatusId
	 */
	public List<Integer> getMaritalStatusId() {
		return maritalStatusId;
	}
	/**
	 * @return the physicalStatusId
	 */
	public List<Integer> getPhysicalStatusId() {
		return physicalStatusId;
	}
	/**
	 * @return the religionId
	 */
	public List<Integer> getReligionId() {
		return religionId;
	}
	/**
	 * @return the smokingHabitId
	 */
	public List<Integer> getSmokingHabitId() {
		return smokingHabitId;
	}
	/**
	 * @return the wantsChildId
	 */
	public List<Integer> getWantsChildId() {
		return wantsChildId;
	}
	/**
	 * @return the weight
	 */
	public AgeRange getWeight() {
		return weight;
	}
	/**
	 * @param about the about to set
	 */
	public void setAbout(String about) {
		this.about = about;
	}
	/**
	 * @param age the age to set
	 */
	public void setAge(AgeRange age) {
		this.age = age;
	}
	/**
	 * @param bodyTypeId the bodyTypeId to set
	 */
	public void setBodyTypeId(List<Integer> bodyTypeId) {
		// Like every list setter here, this keeps the caller's list reference. Later changes to
		// that list change this preference.
		this.bodyTypeId = bodyTypeId;
	}
	/**
	 * @param cannabisHabitId the cannabisHabitId to set
	 */
	public void setCannabisHabitId(List<Integer> cannabisHabitId) {
		this.cannabisHabitId = cannabisHabitId;
	}
	/**
	 * @param drinkingHabitId the drinkingHabitId to set
	 */
	public void setDrinkingHabitId(List<Integer> drinkingHabitId) {
		this.drinkingHabitId = drinkingHabitId;
	}
	/**
	 * @param drugHabitId the drugHabitId to set
	 */
	public void setDrugHabitId(List<Integer> drugHabitId) {
		this.drugHabitId = drugHabitId;
	}
	/**
	 * @param eatingHabitId the eatingHabitId to set
	 */
	public void setEatingHabitId(List<Integer> eatingHabitId) {
		this.eatingHabitId = eatingHabitId;
	}
	/**
	 * @param ethnicityId the ethnicityId to set
	 */
	public void setEthnicityId(List<Integer> ethnicityId) {
		this.ethnicityId = ethnicityId;
	}
	/**
	 * @param exerciseFrequencyId the exerciseFrequencyId to set
	 */
	public void setExerciseFrequencyId(List<Integer> exerciseFrequencyId) {
		this.exerciseFrequencyId = exerciseFrequencyId;
	}
	/**
	 * @param eyeColorId the eyeColorId to set
	 */
	public void setEyeColorId(List<Integer> eyeColorId) {
		this.eyeColorId = eyeColorId;
	}
	/**
	 * @param genderId the genderId to set
	 */
	public void setGenderId(List<Integer> genderId) {
		this.genderId = genderId;
	}
	/**
	 * @param hairColorId the hairColorId to set
	 */
	public void setHairColorId(List<Integer> hairColorId) {
		this.hairColorId = hairColorId;
	}
	/**
	 * @param hasChildrenId the hasChildrenId to set
	 */
	public void setHasChildrenId(List<Integer> hasChildrenId) {
		this.hasChildrenId = hasChildrenId;
	}
	/**
	 * @param height the height to set
	 */
	public void setHeight(AgeRange height) {
		this.height = height;
	}
	/**
	 * @param livingStatusId the livingStatusId to set
	 */
	public void setLivingStatusId(List<Integer> livingStatusId) {
		this.livingStatusId = livingStatusId;
	}
	/**
	 * @param maritalStatusId the maritalStatusId to set
	 */
	public void setMaritalStatusId(List<Integer> maritalStatusId) {
		this.maritalStatusId = maritalStatusId;
	}
	/**
	 * @param physicalStatusId the physicalStatusId to set
	 */
	public void setPhysicalStatusId(List<Integer> physicalStatusId) {
		this.physicalStatusId = physicalStatusId;
	}
	/**
	 * @param religionId the religionId to set
	 */
	public void setReligionId(List<Integer> religionId) {
		this.religionId = religionId;
	}
	/**
	 * @param smokingHabitId the smokingHabitId to set
	 */
	public void setSmokingHabitId(List<Integer> smokingHabitId) {
		this.smokingHabitId = smokingHabitId;
	}
	/**
	 * @param wantsChildId the wantsChildId to set
	 */
	public void setWantsChildId(List<Integer> wantsChildId) {
		this.wantsChildId = wantsChildId;
	}
	/**
	 * @param weight the weight to set
	 */
	public void setWeight(AgeRange weight) {
		this.weight = weight;
	}
	/**
	 * @param withIn the withIn to set
	 */
	public void setWithIn(int withIn) {
		this.withIn = withIn;
	}
	
	/**
	 * Boxes the int field, so the result is never null even though the type allows it.
	 */
	public Integer getWithIn() {
		return this.withIn;
	}
	
	/**
	 * Prints every field, including the free-text about value. The lists print in the form [1, 2];
	 * an empty list prints as [].
	 */
	@Override
	public String toString() {
		return "PartnerPreference [genderId=" + genderId
				+ ", maritalStatusId=" + maritalStatusId + ", age=" + age
				+ ", height=" + height + ", weight=" + weight
				+ ", bodyTypeId=" + bodyTypeId + ", physicalStatusId="
				+ physicalStatusId + ", exerciseFrequencyId="
				+ exerciseFrequencyId + ", hairColorId=" + hairColorId
				+ ", eyeColorId=" + eyeColorId + ", ethnicityId=" + ethnicityId
				+ ", religionId=" + religionId + ", eatingHabitId="
				+ eatingHabitId + ", smokingHabitId=" + smokingHabitId
				+ ", drinkingHabitId=" + drinkingHabitId + ", drugHabitId="
				+ drugHabitId + ", cannabisHabitId=" + cannabisHabitId
				+ ", hasChildrenId=" + hasChildrenId + ", wantsChildId="
				+ wantsChildId + ", livingStatusId=" + livingStatusId
				+ ", about=" + about + ", withIn=" + withIn + "]";
	}

	
}
