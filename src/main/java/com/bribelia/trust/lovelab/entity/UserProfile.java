/*
 * Holds one user's profile as a Gson-mapped data object: each annotated field matches a JSON key,
 * and the class can also go through Java serialization. Most members are plain accessors. The id
 * getters are different: they resolve a user id and a LoveLab id from several alternative fields
 * and write the first non-empty one back into userId or loveLabId, so reading a profile can change
 * it. Several other getters turn a null wrapper into a default; some store that default and some
 * do not. Setters for the alternative id fields also overwrite the canonical field, so the last
 * setter called decides what the id getters return.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Nearly every field is a boxed or reference type, and Gson leaves such a field null when its key
 * is missing from the JSON. The getters then decide what null means, one field at a time. Fields
 * declared in BaseResponse belong to the same object.
 */
public class UserProfile extends BaseResponse implements Serializable {
	/**
	 * Fixes the Java serialization version for this class. If the value changes, profiles written
	 * with the old value fail to read back with InvalidClassException.
	 */
	@SerializedName("serialVersionUID")
	private static final long serialVersionUID = -4563064533842618792L;

	/**
	 * Each constant carries a lowercase key, and getName returns that key rather than the built-in
	 * name(). For example, GOOGLEPLUS.getName() gives "googleplus" while GOOGLEPLUS.name() gives
	 * "GOOGLEPLUS".
	 */
	public enum SocialProvider {
		FACEBOOK("facebook"), GOOGLEPLUS("googleplus"), INSTAGRAM("instagram"), TWITTER(
				"twitter"), LINKEDIN("linkedin"), LOCAL("local");

		private String name;

		SocialProvider(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

	}

	@SerializedName("active")
	private Boolean active;

	@SerializedName("contactVerified")
	private Boolean contactVerified;

	@SerializedName("phoneVerified")
	private Boolean phoneVerified;

	@SerializedName("distance")
	private String distance;

	/**
	 * Integer ids like this one stay null when absent. Their setters come in int and Integer
	 * overloads, and only the Integer overload can put null back.
	 */
	@SerializedName("visibilityStatusId")
	private Integer visibilityStatusId;

	@SerializedName("fcmId")
	private String fcmId;

	@SerializedName("loveLabId")
	private String loveLabId;

	@SerializedName("lxNxId")
	private String lxNxId;

	@SerializedName("email")
	private String email;

	@SerializedName("emailVerificationCode")
	private String emailVerificationCode;

	@SerializedName("emailVerified")
	private Boolean emailVerified;

	@SerializedName("firstName")
	private String firstName;

	@SerializedName("middleName")
	private String middleName;

	@SerializedName("lastName")
	private String lastName;

	@SerializedName("userName")
	private String userName;

	@SerializedName("phone")
	private String phone;

	@SerializedName("dob")
	private Date dob;

	@SerializedName("network")
	private String network;

	@SerializedName("phoneVerificationCode")
	private String phoneVerificationCode;

	@SerializedName("address")
	private String address;

	@SerializedName("city")
	private String city;

	@SerializedName("stateId")
	private Integer stateId;

	@SerializedName("zipcode")
	private String zipcode;

	@SerializedName("genderId")
	private Integer genderId;

	@SerializedName("maritalStatusId")
	private Integer maritalStatusId;

	@SerializedName("height")
	private Double height;

	@SerializedName("weight")
	private Double weight;

	@SerializedName("bodyTypeId")
	private Integer bodyTypeId;

	@SerializedName("physicalStatusId")
	private Integer physicalStatusId;

	@SerializedName("exerciseFrequencyId")
	private Integer exerciseFrequencyId;

	@SerializedName("hairColorId")
	private Integer hairColorId;

	@SerializedName("eyeColorId")
	private Integer eyeColorId;

	@SerializedName("ethnicityId")
	private Integer ethnicityId;

	@SerializedName("religionId")
	private Integer religionId;

	@SerializedName("eatingHabitId")
	private Integer eatingHabitId;

	@SerializedName("smokingHabitId")
	private Integer smokingHabitId;

	@SerializedName("drinkingHabitId")
	private Integer drinkingHabitId;

	@SerializedName("drugHabitId")
	private Integer drugHabitId;

	@SerializedName("cannabisHabitId")
	private Integer cannabisHabitId;

	@SerializedName("hasChildrenId")
	private Integer hasChildrenId;

	/**
	 * The JSON key is numberOfChildren but the field is all lower case; the annotation maps one to
	 * the other. The value is held as a String, not a number.
	 */
	@SerializedName("numberOfChildren")
	private String numberofchildren;

	/**
	 * Left null when absent. getLikeabilityScore reports that as 0.0f without storing it.
	 */
	@SerializedName("likeabilityScore")
	private Float likeabilityScore;

	@SerializedName("wantsChildId")
	private Integer wantsChildId;

	@SerializedName("livingStatusId")
	private Integer livingStatusId;

	@SerializedName("about")
	private String about;

	@SerializedName("enjoys")
	private String enjoys;

	@SerializedName("ssn")
	private String ssn;

	@SerializedName("passportNumber")
	private String passportNumber;

	@SerializedName("lxNxVerified")
	private Boolean lxNxVerified;

	@SerializedName("hasTakenBgCheck")
	private Boolean hasTakenBgCheck;

	@SerializedName("hasCriminalRecords")
	private Boolean hasCriminalRecords;

	@SerializedName("searchableByLoveLabId")
	private Boolean searchableByLoveLabId;

	@SerializedName("searchableByPhone")
	private Boolean searchableByPhone;

	@SerializedName("searchableByEmail")
	private Boolean searchableByEmail;

	@SerializedName("criminalRecord")
	private CriminalRecord[] criminalRecord;

	@SerializedName("education")
	private Education education;

	@SerializedName("occupation")
	private Occupation occupation;

	@SerializedName("family")
	private Family family;

	/**
	 * The empty list created here does not survive, because the constructor body runs after field
	 * initializers and sets this to null. Code that reads photos must handle null until addPhoto
	 * or setPhotos assigns a list.
	 */
	@SerializedName("photos")
	private List<Photo> photos = new ArrayList<Photo>();

	/**
	 * Starts as null for the same reason as photos. Only setAuthData assigns a list, since no add
	 * method exists for it.
	 */
	@SerializedName("authData")
	private List<SocialAccount> authData = new ArrayList<SocialAccount>();

	@SerializedName("votes")
	private LikeStatus votes;

	/**
	 * Fallback source for loveLabId. getToken does not return this field directly; it returns the
	 * resolved loveLabId.
	 */
	@SerializedName("token")
	private String token;

	@SerializedName("invitations")
	private MessageReceipt[] invitations;

	/**
	 * Canonical id read by getUserId, getId, get_id and get__mmmId. When it is empty,
	 * convertOldIdToNewId fills it from id, then _id, then __mmmId.
	 */
	@SerializedName("userId")
	private String userId;

	@SerializedName("id")
	private String id;

	@SerializedName("_id")
	private String _id;
	@SerializedName("password")
	private String password;

	@SerializedName("preferredNetworkUsername")
	private String preferredNetworkUsername;

	@SerializedName("preferredNetwork")
	private String preferredNetwork;

	@SerializedName("chatRoomIds")
	private List<String> chatRoomIds;

	@SerializedName("chatInvitations")
	private List<String> chatInvitations;

	@SerializedName("userCreatedOrUpdatedAfterV3")
	private Boolean userCreatedOrUpdatedAfterV3;

	@SerializedName("userHasNewChats")
	private Boolean userHasNewChats;

	@SerializedName("tmpPassword")
	private String tmpPassword;

	private Date createdAt;

	private Date updatedAt;

	@SerializedName("__mmmId")
	private String __mmmId;

	@SerializedName("socialMediaUserId")
	private String socialMediaUserId;

	@SerializedName("socialMediaAccessToken")
	private String socialMediaAccessToken;

	@SerializedName("partnerPreference")
	private PartnerPreference partnerPreference;

	@SerializedName("unreadMsgCount")
	private Integer unreadMsgCount;

	/**
	 * Can arrive as null, but getTrustLevel and gettrustLevel replace null with 0 and store it.
	 */
	@SerializedName("trustLevel")
	private Integer trustLevel;

	/**
	 * Runs after the field initializers, so both lists end up null rather than empty. Gson uses
	 * this no-arg constructor as well, so JSON without photos or authData keys leaves both null.
	 */
	public UserProfile() {
		photos = null;
		authData = null;

	}

	/**
	 * Falls back to the legacy id fields and stores the first non-empty one
	 * in userId.
	 */
	private String convertOldIdToNewId(){
		// Starts from userId. The alternative fields are tried only when it is null or empty, and
		// the first usable one is written into userId, so later calls return at once without
		// searching.
		String newId = this.userId;

		// Order matters: id, then _id, then __mmmId. With userId null, id "", _id "a1" and __mmmId
		// "b2", userId becomes "a1" and "a1" is returned; __mmmId is never read.
		if (StringUtils.isNullOrEmpty(newId)) {
			newId = this.id;
			if (!StringUtils.isNullOrEmpty(newId)) {
				this.userId = newId;
			} else {
				newId = this._id;
				if (!StringUtils.isNullOrEmpty(newId)) {
					this.userId = newId;
				} else {
					newId = this.__mmmId;
					if (!StringUtils.isNullOrEmpty(newId)) {
						this.userId = newId;
					}else{
						// Reached when all four are empty. The message is logged on every such
						// call and null is returned even if userId held "". userId itself is left
						// as it was.
						AppLog.log("If this hits, no clue what is up with the user object");
						newId = null;
					}
				}
			}
		}
		
		return newId;

	}

	/**
	 * Falls back to the legacy token field and stores it in loveLabId.
	 */
	private String convertOldLoveLabIdToNewId() {
		// Same pattern for the LoveLab id, with token as the only fallback. A non-empty token is
		// copied into loveLabId, so later reads return it directly.
		String newId = this.loveLabId;

		if (StringUtils.isNullOrEmpty(newId)) {
			newId = this.token;
			if (!StringUtils.isNullOrEmpty(newId)) {
				this.loveLabId = newId;
			} else {
				// loveLabId and token are both empty: the message is logged and null is returned,
				// even if loveLabId held "".
				AppLog.log("If this hits, no clue what is up with the user object");
				newId = null;
			}
		}
		return newId;
	}

	/**
	 * The list is created on demand because the constructor leaves it null. Neither null photos
	 * nor duplicates are rejected; each call appends one entry.
	 */
	public void addPhoto(Photo photo) {
		if (photos == null) {
			photos = new ArrayList<Photo>();
		}
		photos.add(photo);
	}

	public String getAbout() {
		return about;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Returns the stored list itself, possibly null, so a caller that changes it changes this
	 * profile.
	 */
	public List<SocialAccount> getAuthData() {
		return authData;
	}

	public Integer getBodyTypeId() {
		return bodyTypeId;
	}

	public Integer getCannabisHabitId() {
		return cannabisHabitId;
	}

	public List<String> getChatInvitations() {
		return chatInvitations;
	}

	public List<String> getChatRoomIds() {
		return chatRoomIds;
	}

	public String getCity() {
		return city;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	/**
	 * Returns the stored array itself, so element changes by callers show in this profile.
	 */
	public CriminalRecord[] getCriminalRecord() {
		return criminalRecord;
	}

	public String getDistance() {
		return distance;
	}

	public Date getDob() {
		return dob;
	}

	public Integer getDrinkingHabitId() {
		return drinkingHabitId;
	}

	public Integer getDrugHabitId() {
		return drugHabitId;
	}

	public Integer getEatingHabitId() {
		return eatingHabitId;
	}

	public Education getEducation() {
		return education;
	}

	public String getEmail() {
		return email;
	}

	public String getEmailVerificationCode() {
		return emailVerificationCode;
	}

	public String getEnjoys() {
		return enjoys;
	}

	public Integer getEthnicityId() {
		return ethnicityId;
	}

	public Integer getExerciseFrequencyId() {
		return exerciseFrequencyId;
	}

	public Integer getEyeColorId() {
		return eyeColorId;
	}

	public Family getFamily() {
		return family;
	}

	public String getFcmId() {
		return fcmId;
	}

	public String getFirstName() {
		return firstName;
	}

	public Integer getGenderId() {
		return genderId;
	}

	public Integer getHairColorId() {
		return hairColorId;
	}

	public Integer getHasChildrenId() {
		return hasChildrenId;
	}

	public Double getHeight() {
		return height;
	}

	/**
	 * Returns the resolved canonical id, not the id field. With userId "u1" and id "x9" it returns
	 * "u1", and it may write into userId.
	 */
	public String getId() {
		return convertOldIdToNewId();
	}

	public MessageReceipt[] getInvitations() {
		return invitations;
	}

	public String getLastName() {
		return lastName;
	}

	/**
	 * Unboxes with a 0.0f default when the field is null, without writing the default back.
	 */
	public float getLikeabilityScore() {
		return likeabilityScore == null ? 0.0f : likeabilityScore;

	}

	public Integer getLivingStatusId() {
		return livingStatusId;
	}

	/**
	 * Returns loveLabId, filled from token on first read if empty. It gives the same result as
	 * getToken.
	 */
	public String getLoveLabId() {
		return convertOldLoveLabIdToNewId();
	}

	public String getLxNxId() {
		return lxNxId;
	}

	public Integer getMaritalStatusId() {
		return maritalStatusId;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getNetwork() {
		return network;
	}

	public String getNumberofchildren() {
		return numberofchildren;
	}

	public Occupation getOccupation() {
		return occupation;
	}

	public PartnerPreference getPartnerPreference() {
		return partnerPreference;
	}

	public String getPassportNumber() {
		return passportNumber;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhoneVerificationCode() {
		return phoneVerificationCode;
	}

	/**
	 * May return null: a new profile has no list until addPhoto or setPhotos assigns one.
	 */
	public List<Photo> getPhotos() {
		return photos;
	}

	public Integer getPhysicalStatusId() {
		return physicalStatusId;
	}

	public String getPreferredNetwork() {
		return preferredNetwork;
	}

	public String getPreferredNetworkUsername() {
		return preferredNetworkUsername;
	}

	public Integer getReligionId() {
		return religionId;
	}

	public Integer getSmokingHabitId() {
		return smokingHabitId;
	}

	public String getSocialMediaAccessToken() {
		return socialMediaAccessToken;
	}

	public String getSocialMediaUserId() {
		return socialMediaUserId;
	}

	public String getSsn() {
		return ssn;
	}

	public Integer getStateId() {
		return stateId;
	}

	public String getTmpPassword() {
		return tmpPassword;
	}

	/**
	 * Returns the resolved loveLabId rather than the token field. After setLoveLabId("L1") with
	 * token "T1", this returns "L1".
	 */
	public String getToken() {

		return convertOldLoveLabIdToNewId();

	}

	/**
	 * Writes 0 into the field the first time it finds null, so toString prints 0 after this call
	 * instead of null.
	 */
	public Integer getTrustLevel() {
		if (this.trustLevel == null) {
			this.trustLevel = 0;
		}
		return trustLevel;
	}

	/**
	 * Same store-on-read default as getTrustLevel: a null count becomes 0 and stays 0 in the
	 * field.
	 */
	public Integer getUnreadMsgCount() {
		if (unreadMsgCount == null)
			unreadMsgCount = 0;
		return unreadMsgCount;

	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	/**
	 * Same resolution as getId, so both always agree.
	 */
	public String getUserId() {
		return convertOldIdToNewId();
	}

	public String getUserName() {
		return userName;
	}

	public Integer getVisibilityStatusId() {
		return visibilityStatusId;
	}

	public LikeStatus getVotes() {

		return votes;
	}

	public Integer getWantsChildId() {
		return wantsChildId;
	}

	public Double getWeight() {
		return weight;
	}

	public String getZipcode() {

		return zipcode;
	}

	/**
	 * Returns the canonical id, which equals __mmmId only when userId, id and _id are all empty.
	 */
	public String get__mmmId() {

		return convertOldIdToNewId();
	}

	/**
	 * Returns the canonical id, which equals _id only when userId and id are both empty.
	 */
	public String get_id() {

		return convertOldIdToNewId();
	}

	/**
	 * Lowercase twin of getNumberofchildren; both read the same field.
	 */
	public String getnumberofchildren() {

		return numberofchildren;
	}

	/**
	 * Twin of getTrustLevel with the same store-on-read 0 default.
	 */
	public Integer gettrustLevel() {
		if (this.trustLevel == null) {
			this.trustLevel = 0;
		}
		return trustLevel;
	}

	public boolean isActive() {
		// A missing active flag reads as false, but the field itself stays null.
		return active == null ? false : active;
	}

	public boolean isContactVerified() {

		return contactVerified == null ? false : contactVerified;
	}

	/**
	 * Same null-as-false rule as isActive. The boolean setters take primitives, so through this
	 * class a flag can only go from null to a value, never back.
	 */
	public boolean isEmailVerified() {

		return emailVerified == null ? false : emailVerified;
	}

	public boolean isHasCriminalRecords() {

		return hasCriminalRecords == null ? false : hasCriminalRecords;
	}

	public boolean isHasTakenBgCheck() {
		return hasTakenBgCheck == null ? false : hasTakenBgCheck;
	}

	public boolean isLxNxVerified() {
		return lxNxVerified == null ? false : lxNxVerified;
	}

	public boolean isPhoneVerified() {
		return phoneVerified == null ? false : phoneVerified;
	}

	/**
	 * Unlike the verification flags, a missing value here means true, and that true is stored, so
	 * the field is no longer null after this call.
	 */
	public boolean isSearchableByEmail() {

		if (searchableByEmail == null) {
			searchableByEmail = true;
		}
		return searchableByEmail;
	}

	/**
	 * Logs only on the first read that finds null, because true is then stored and the null branch
	 * is not reached again.
	 */
	public boolean isSearchableByLoveLabId() {

		if (searchableByLoveLabId == null) {
			AppLog.log("searchableByLLID = null in the orignal getter");
			searchableByLoveLabId = true;
		}
		return searchableByLoveLabId;
	}

	public boolean isSearchableByPhone() {

		if (searchableByPhone == null) {
			searchableByPhone = true;
		}
		return searchableByPhone;
	}

	public boolean isUserCreatedOrUpdatedAfterV3() {
		return userCreatedOrUpdatedAfterV3 == null ? false
				: userCreatedOrUpdatedAfterV3;
	}

	/**
	 * Missing means false, and the false is stored, unlike isActive, which leaves the field null.
	 */
	public boolean isUserHasNewChats() {
		if (userHasNewChats == null) {
			userHasNewChats = false;
		}
		return userHasNewChats;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	/**
	 * Takes a primitive, so it can set true or false but cannot restore the unset null state.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAuthData(List<SocialAccount> authData) {
		this.authData = authData;
	}

	/**
	 * The int overload boxes its argument. A null argument can only bind to the Integer overload,
	 * which clears the field.
	 */
	public void setBodyTypeId(int bodyTypeId) {
		this.bodyTypeId = bodyTypeId;

	}

	public void setBodyTypeId(Integer bodyTypeId) {
		this.bodyTypeId = bodyTypeId;
	}

	public void setCannabisHabitId(int cannabisHabitId) {
		this.cannabisHabitId = cannabisHabitId;

	}

	public void setCannabisHabitId(Integer cannabisHabitId) {
		this.cannabisHabitId = cannabisHabitId;
	}

	public void setChatInvitations(List<String> chatInvitations) {
		this.chatInvitations = chatInvitations;
	}

	public void setChatRoomIds(List<String> chatRoomIds) {
		this.chatRoomIds = chatRoomIds;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setContactVerified(boolean contactVerified) {
		this.contactVerified = contactVerified;

	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setCriminalRecord(CriminalRecord[] criminalRecord) {
		this.criminalRecord = criminalRecord;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setDob(Date dob) {
		this.dob = dob;
	}

	public void setDrinkingHabitId(int drinkingHabitId) {
		this.drinkingHabitId = drinkingHabitId;

	}

	public void setDrinkingHabitId(Integer drinkingHabitId) {
		this.drinkingHabitId = drinkingHabitId;
	}

	public void setDrugHabitId(int drugHabitId) {
		this.drugHabitId = drugHabitId;

	}

	public void setDrugHabitId(Integer drugHabitId) {
		this.drugHabitId = drugHabitId;
	}

	public void setEatingHabitId(int eatingHabitId) {
		this.eatingHabitId = eatingHabitId;

	}

	public void setEatingHabitId(Integer eatingHabitId) {
		this.eatingHabitId = eatingHabitId;
	}

	public void setEducation(Education education) {
		this.education = education;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmailVerificationCode(String emailVerificationCode) {
		this.emailVerificationCode = emailVerificationCode;
	}

	public void setEmailVerified(boolean emailVerified) {
		this.emailVerified = emailVerified;

	}

	public void setEnjoys(String enjoys) {
		this.enjoys = enjoys;
	}

	public void setEthnicityId(int ethnicityId) {
		this.ethnicityId = ethnicityId;

	}

	public void setEthnicityId(Integer ethnicityId) {
		this.ethnicityId = ethnicityId;
	}

	public void setExerciseFrequencyId(int exerciseFrequencyId) {
		this.exerciseFrequencyId = exerciseFrequencyId;

	}

	public void setExerciseFrequencyId(Integer exerciseFrequencyId) {
		this.exerciseFrequencyId = exerciseFrequencyId;
	}

	public void setEyeColorId(int eyeColorId) {
		this.eyeColorId = eyeColorId;

	}

	public void setEyeColorId(Integer eyeColorId) {
		this.eyeColorId = eyeColorId;
	}

	public void setFamily(Family family) {
		this.family = family;
	}

	public void setFcmId(String fcmId) {
		this.fcmId = fcmId;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setGenderId(int genderId) {
		this.genderId = genderId;

	}

	public void setGenderId(Integer genderId) {
		this.genderId = genderId;
	}

	public void setHairColorId(int hairColorId) {
		this.hairColorId = hairColorId;

	}

	public void setHairColorId(Integer hairColorId) {
		this.hairColorId = hairColorId;
	}

	public void setHasChildrenId(int hasChildrenId) {
		this.hasChildrenId = hasChildrenId;

	}

	public void setHasChildrenId(Integer hasChildrenId) {
		this.hasChildrenId = hasChildrenId;
	}

	public void setHasCriminalRecords(boolean hasCriminalRecords) {
		this.hasCriminalRecords = hasCriminalRecords;

	}

	public void setHasTakenBgCheck(boolean hasTakenBgCheck) {
		this.hasTakenBgCheck = hasTakenBgCheck;

	}

	public void setHeight(Double height) {
		this.height = height;
	}

	/**
	 * Also overwrites userId, so the id getters return this value even if userId held another.
	 * Passing null or "" clears userId too, and the next read falls back to _id, then __mmmId.
	 */
	public void setId(String id) {
		this.id = id;
		this.userId = id;
	}

	public void setInvitations(MessageReceipt[] invitations) {
		this.invitations = invitations;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * The primitive is boxed, so once this is called getLikeabilityScore returns the set value
	 * rather than the 0.0f default.
	 */
	public void setLikeabilityScore(float likeabilityScore) {
		this.likeabilityScore = likeabilityScore;
	}

	public void setLivingStatusId(int livingStatusId) {
		this.livingStatusId = livingStatusId;
	}

	public void setLivingStatusId(Integer livingStatusId) {
		this.livingStatusId = livingStatusId;
	}

	/**
	 * Sets only loveLabId; token is untouched, but getToken will now return this value.
	 */
	public void setLoveLabId(String loveLabId) {
		this.loveLabId = loveLabId;
	}

	public void setLxNxId(String lxNxId) {
		this.lxNxId = lxNxId;
	}

	public void setLxNxVerified(boolean lxNxVerified) {
		this.lxNxVerified = lxNxVerified;

	}

	public void setMaritalStatusId(int maritalStatusId) {
		this.maritalStatusId = maritalStatusId;
	}

	public void setMaritalStatusId(Integer maritalStatusId) {
		this.maritalStatusId = maritalStatusId;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setNumberofchildren(String numberofchildren) {
		this.numberofchildren = numberofchildren;
	}

	public void setOccupation(Occupation occupation) {
		this.occupation = occupation;
	}

	public void setPartnerPreference(PartnerPreference partnerPreference) {
		this.partnerPreference = partnerPreference;
	}

	public void setPassportNumber(String passportNumber) {
		this.passportNumber = passportNumber;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPhoneVerificationCode(String phoneVerificationCode) {
		this.phoneVerificationCode = phoneVerificationCode;
	}

	public void setPhoneVerified(boolean phoneVericative) {
		this.phoneVerified = phoneVericative;

	}

	/**
	 * Stores the given reference as is, null included; addPhoto then appends to that same list.
	 */
	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

	public void setPhysicalStatusId(int physicalStatusId) {
		this.physicalStatusId = physicalStatusId;

	}

	public void setPhysicalStatusId(Integer physicalStatusId) {
		this.physicalStatusId = physicalStatusId;
	}

	public void setPreferredNetwork(String preferredNetwork) {
		this.preferredNetwork = preferredNetwork;
	}

	public void setPreferredNetworkUsername(String preferredNetworkUsername) {
		this.preferredNetworkUsername = preferredNetworkUsername;
	}

	public void setReligionId(int religionId) {
		this.religionId = religionId;

	}

	public void setReligionId(Integer religionId) {
		this.religionId = religionId;
	}

	public void setSearchableByEmail(boolean searchableByEmail) {
		this.searchableByEmail = searchableByEmail;

	}

	public void setSearchableByLoveLabId(boolean searchableByLoveLabId) {
		this.searchableByLoveLabId = searchableByLoveLabId;

	}

	public void setSearchableByPhone(boolean searchableByLPhone) {
		this.searchableByPhone = searchableByLPhone;

	}

	public void setSmokingHabitId(int smokingHabitId) {
		this.smokingHabitId = smokingHabitId;

	}

	public void setSmokingHabitId(Integer smokingHabitId) {
		this.smokingHabitId = smokingHabitId;
	}

	public void setSocialMediaAccessToken(String socialMediaAccessToken) {
		this.socialMediaAccessToken = socialMediaAccessToken;
	}

	public void setSocialMediaUserId(String socialMediaUserId) {
		this.socialMediaUserId = socialMediaUserId;
	}

	public void setSsn(String ssn) {
		this.ssn = ssn;
	}

	public void setStateId(int stateId) {
		this.stateId = stateId;

	}

	public void setStateId(Integer stateId) {
		this.stateId = stateId;
	}

	public void setTmpPassword(String tmpPassword) {
		this.tmpPassword = tmpPassword;
	}

	/**
	 * Writes both fields, so getToken and getLoveLabId both return the new value. Passing null or
	 * "" makes the next read log and return null.
	 */
	public void setToken(String token) {
		this.token = token;
		this.loveLabId = token;
	}

	/**
	 * Accepts null; the next call to getTrustLevel turns it into a stored 0.
	 */
	public void setTrustLevel(Integer trustLevel) {
		this.trustLevel = trustLevel;
	}

	public void setUnreadMsgCount(Integer unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUserCreatedOrUpdatedAfterV3(boolean userCreatedOrUpdatedAfterV3) {
		this.userCreatedOrUpdatedAfterV3 = userCreatedOrUpdatedAfterV3;
	}

	/**
	 * The only flag setter taking a Boolean; a null argument is stored as false, so this never
	 * leaves the field null.
	 */
	public void setUserHasNewChats(Boolean b) {
		this.userHasNewChats = b == null ? false : b;

	}

	/**
	 * Sets only userId. Setting null or "" makes the next id getter search id, _id and __mmmId
	 * again and possibly replace it.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setVisibilityStatusId(int visibilityStatusId) {
		this.visibilityStatusId = visibilityStatusId;

	}

	public void setVisibilityStatusId(Integer visibilityStatusId) {
		this.visibilityStatusId = visibilityStatusId;
	}

	public void setVotes(LikeStatus votes) {
		this.votes = votes;
	}

	public void setWantsChildId(int wantsChildId) {
		this.wantsChildId = wantsChildId;

	}

	public void setWantsChildId(Integer wantsChildId) {
		this.wantsChildId = wantsChildId;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	/**
	 * Also overwrites userId, so this value wins over id or _id until another id setter runs.
	 */
	public void set__mmmId(String __mmmId) {
		this.__mmmId = __mmmId;
		this.userId = __mmmId;
	}

	/**
	 * Also overwrites userId, so this value wins over id or __mmmId until another id setter runs.
	 */
	public void set_id(String _id) {
		this._id = _id;
		this.userId = _id;
	}

	/**
	 * Lowercase twin of setNumberofchildren; both write the same field.
	 */
	public void setnumberofchildren(String numberofchildren) {
		this.numberofchildren = numberofchildren;
	}

	/**
	 * Twin of setTrustLevel; null is allowed and read back as 0.
	 */
	public void settrustLevel(Integer trustLevel) {
		this.trustLevel = trustLevel;
	}

	@Override
	public String toString() {
		// Reads fields directly, not through the getters, so no fallback or default is applied.
		// userId, id, _id and loveLabId are not printed, trustLevel shows null unless a getter has
		// stored 0, and photos or authData print null when unset. Only part of the fields are
		// included; password, tmpPassword and socialMediaAccessToken are left out.
		return "User [__mmmId=" + __mmmId + ", firstName=" + firstName
				+ ", middleName=" + middleName + ", lastName=" + lastName
				+ ", userName=" + userName + ", email=" + email
				+ ", emailVerificationCode=" + emailVerificationCode
				+ ", emailVerified=" + emailVerified + ", phone=" + phone
				+ ", dob=" + dob + ", phoneVerificationCode="
				+ phoneVerificationCode + ", phoneVerified=" + phoneVerified
				+ ", active=" + active + ", visibilityStatusId="
				+ visibilityStatusId + ", address=" + address + ", city="
				+ city + ", stateId=" + stateId + ", zipcode=" + zipcode
				+ ", genderId=" + genderId + ", maritalStatusId="
				+ maritalStatusId + ", height=" + height + ", weight="
				+ weight + ", bodyTypeId=" + bodyTypeId + ", physicalStatusId="
				+ physicalStatusId + ", exerciseFrequencyId="
				+ exerciseFrequencyId + ", hairColorId=" + hairColorId
				+ ", eyeColorId=" + eyeColorId + ", ethnicityId=" + ethnicityId
				+ ", religionId=" + religionId + ", eatingHabitId="
				+ eatingHabitId + ", smokingHabitId=" + smokingHabitId
				+ ", drinkingHabitId=" + drinkingHabitId + ", drugHabitId="
				+ drugHabitId + ", cannabisHabitId=" + cannabisHabitId
				+ ", hasChildrenId=" + hasChildrenId + ", wantsChildId="
				+ wantsChildId + ", livingStatusId=" + livingStatusId
				+ ", about=" + about + ", enjoys=" + enjoys + ", ssn=" + ssn
				+ ", passportNumber=" + passportNumber + ", education="
				+ education + ", occupation=" + occupation + ", family="
				+ family + ", photos=" + photos + ", authData=" + authData
				+ ", token=" + token + ", partnerPreference="
				+ partnerPreference + ", createdAt=" + createdAt
				+ ", updatedAt=" + updatedAt + ", trustLevel=" + trustLevel
				+ "]";
	}
}
