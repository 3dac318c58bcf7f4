/*
 * Turns stored profile attribute codes into display labels, and reads and writes per-network
 * configuration and enum records through PersistenceHelper. Numeric-code attributes such as
 * education or religion are parsed and looked up in static maps filled once when the class loads.
 * Other attributes are fetched from the database by attribute group name plus code, and a name is
 * returned only when validateEnumType accepts the record. Config getters use the network's name as
 * the group and a fixed key, and they return a value only when both the record's key and value are
 * non-empty. Bad input gives null rather than an exception.
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.EnumType;
import com.bribelia.trust.lovelab.entity.EnumTypeV2;
import com.bribelia.trust.lovelab.entity.LoginInput;
import com.bribelia.trust.lovelab.entity.SimpleStringObject;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ProfileLookups {

	/**
	 * Each map keys an integer code to its label. All are filled in the static block below, so a
	 * code that is not put there reads back as null.
	 */
	public static Map<Integer, String> educationTypes;
	public static Map<Integer, String> incomeTypes;
	public static Map<Integer, String> livingstatusTypes;
	public static Map<Integer, String> interestedInTypes;
	public static Map<Integer, String> ethnicityTypes;
	public static Map<Integer, String> martialStatusTypes;
	public static Map<Integer, String> religionTypes;
	public static Map<Integer, String> withinDistanceTypes;
	public static Map<Integer, String> datingNetworkTypes;
    /**
     * This map is created at its declaration, while the others are created inside the static
     * block. Both run once, in text order, when the class initializes, so the block can put into
     * this map directly.
     */
    public static Map<Integer, String> bodyTypes = new HashMap<>();
	
	static {
		
		/* Body Type */
		bodyTypes.put(0, "None");
        bodyTypes.put(1,"Athletic");
        bodyTypes.put(2,"Curvy");
        bodyTypes.put(3,"Fit");
        bodyTypes.put(4, "Large");
        bodyTypes.put(5,"Petite");
        bodyTypes.put(6,"Slim");
		
		/* Ethnicity Type */
		ethnicityTypes = new HashMap<Integer, String>();
		ethnicityTypes.put(0, "None");
		ethnicityTypes.put(1, "African American");
		ethnicityTypes.put(2, "Asian");
		ethnicityTypes.put(3, "Caucasian");
		ethnicityTypes.put(4, "East Indian");
		ethnicityTypes.put(5, "Hispanic/Latino");
		ethnicityTypes.put(6, "Middle Eastern");
		ethnicityTypes.put(7, "Native American");
		ethnicityTypes.put(8, "Interracial");
		ethnicityTypes.put(9, "Pacific Islander");
		ethnicityTypes.put(10, "Other");
		
		/* Martial Status Type */
		martialStatusTypes = new HashMap<Integer, String>();
		martialStatusTypes.put(0, "None");
		martialStatusTypes.put(1, "Single");
		martialStatusTypes.put(2, "Widowed");
		martialStatusTypes.put(3, "Separated");
		martialStatusTypes.put(4, "Divorced");

		/* Education Type */
		educationTypes = new HashMap<Integer, String>();
		educationTypes.put(0, "None");
		educationTypes.put(1, "Graduated High School");
		educationTypes.put(2, "Some College");
		educationTypes.put(3, "College Degree");
		educationTypes.put(4, "Masters Degree");
		educationTypes.put(5, "Doctorate");

		/* Income Type */
		incomeTypes = new HashMap<Integer, String>();
		incomeTypes.put(0,"None");
		// Codes 1 to 12 are ascending income thresholds and code 13 holds a separate label, so a
		// code is not an amount; for example getYearlyIncome("4") returns "> 100,000".
		incomeTypes.put(1,"> 25,000");
		incomeTypes.put(2,"> 50,000");
		incomeTypes.put(3,"> 75,000");
		incomeTypes.put(4,"> 100,000");
		incomeTypes.put(5,"> 150,000");
		incomeTypes.put(6,"> 200,000");
		incomeTypes.put(7,"> 250,000");
		incomeTypes.put(8,"> 300,000");
		incomeTypes.put(9,"> 400,000");
		incomeTypes.put(10,"> 500,000");
		incomeTypes.put(11,"> 750,000");
		incomeTypes.put(12,"> 1,000,000");
		incomeTypes.put(13,"n/a");

		/* Living Status Type */
		livingstatusTypes = new HashMap<Integer, String>();
		livingstatusTypes.put(0,  "None");
		livingstatusTypes.put(1,  "Alone");
		livingstatusTypes.put(2,  "With Children");
		livingstatusTypes.put(3,  "With Parents");
		livingstatusTypes.put(4,  "With Sibling(s)");
		livingstatusTypes.put(5,  "With Pet(s)");
		livingstatusTypes.put(6,  "With Roommate(s)");

		/* Religion Type */
		religionTypes = new HashMap<Integer, String>();
		religionTypes.put(0,  "None");
		religionTypes.put(1,  "Agnostic");
		religionTypes.put(2,  "Atheist");
		religionTypes.put(3,  "Baptist");
		religionTypes.put(4,  "Catholic");
		religionTypes.put(5,  "Christian");
		religionTypes.put(6,  "Episcopalian");
		religionTypes.put(7,  "Hindu");
		religionTypes.put(8,  "Jewish");
		religionTypes.put(9,  "Jewish Non-Practicing");
		religionTypes.put(10, "Lutheran");
		religionTypes.put(11, "Methodist");
		religionTypes.put(12, "Muslim");
		religionTypes.put(13, "Catholic Non-Practicing");
		religionTypes.put(14, "Presbyterian");
		religionTypes.put(15, "Protestant");
		religionTypes.put(16, "Spiritual");
		religionTypes.put(17, "Spiriual Non-Religious");
		religionTypes.put(18, "Other");

		/* Interested In Type */
		interestedInTypes = new HashMap<Integer, String>();
        // Unlike most maps here, this map and the within-distance map have no "None" entry, so
        // code 0 is a real choice.
        interestedInTypes.put(0,  "Men");
        interestedInTypes.put(1,  "Women");
        interestedInTypes.put(2,  "Both");
		
		/* Within Distance Type */
		withinDistanceTypes = new HashMap<Integer, String>();
		// Values are labels stored as strings, so code 6 gives "1000" and a caller needing a
		// number must parse the label.
		withinDistanceTypes.put(0,  "5");
		withinDistanceTypes.put(1,  "10");
		withinDistanceTypes.put(2,  "15");
		withinDistanceTypes.put(3,  "25");
		withinDistanceTypes.put(4,  "50");
		withinDistanceTypes.put(5,  "100");
        withinDistanceTypes.put(6,  "1000");
		
		/* Dating Network Type */
		datingNetworkTypes = new HashMap<Integer, String>();
		// Codes follow the iteration order of AppConstants.DATING_SITES_LIST starting at 0. The
		// third entry gets code 2, so reordering that list changes which code names which network.
		Integer mapIndex = 0;
		for (String networkType: AppConstants.DATING_SITES_LIST) {
			datingNetworkTypes.put(mapIndex, networkType);
			mapIndex++;
		}
		
	}

	/**
	 * Parses the code, then looks it up in bodyTypes; for example "5" gives "Petite", while "9"
	 * gives null because the map has no key 9.
	 */
	public static String getBodyType(String bodyType){
        Integer bodyTypeAsInt = null;
        try {
		    // Integer.parseInt throws NumberFormatException for null, blank or space-padded text
		    // such as " 3", which is swallowed and leaves the code null; a leading sign as in "+3"
		    // still parses.
		    bodyTypeAsInt = Integer.parseInt(bodyType);
        }
        catch(Exception e) { }
        
		String result = null;
        try{
            result = (bodyTypeAsInt==null? null : bodyTypes.get(bodyTypeAsInt));
        }
        catch(Exception e) { }
        
		return result;
	}
	
	/**
	 * The attribute's group name and the raw code go to getLoveLabEnumType, and the record's name
	 * is returned only when validateEnumType passes; a missing record or empty name gives null.
	 * The other EnumType getters below follow this same path, each with its own attribute.
	 */
	public static String getCannabisHabit(String cannabisHabit) {
		
		EnumType result = ProfileLookups.getLoveLabEnumType(EnumType.Attribute.CANNABISHABBIT.getName(), cannabisHabit);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	/**
	 * The network name is the config group and "clientID" the key. A null network returns null
	 * without querying, and a record failing validateConfigType also gives null.
	 */
	public static String getClientId(LoginInput.Network network) {
		return (network==null? null : getLoveLabConfig(network.getName(),"clientID"));
	}
	
	public static String getDrinkingHabit(String drinkingHabit) {
		
		EnumType result = ProfileLookups.getLoveLabEnumType(EnumType.Attribute.DRINKINGHABIT.getName(), drinkingHabit);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	public static String getDrugHabit(String drugHabit) {
		
		EnumType result = ProfileLookups.getLoveLabEnumType(EnumType.Attribute.DRUGHABIT.getName(), drugHabit);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	public static String getEatingHabit(String eatingHabit) {
		
		EnumType result = ProfileLookups.getLoveLabEnumType(EnumType.Attribute.EATINGHABIT.getName(), eatingHabit);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	/**
	 * Same parse-then-map path as getBodyType, against educationTypes; "3" gives "College Degree".
	 */
	public static String getEducationLevel(String educationLevel) {
		Integer educationLevelAsInt = null;
        try {
		    educationLevelAsInt = Integer.parseInt(educationLevel);
        }
        catch(Exception e) { }
		
		String result = null;
        try{
            result = (educationLevelAsInt==null? null : educationTypes.get(educationLevelAsInt));
        }
        catch(Exception e) { }
		
		return result;
	}
	
	public static String getEmployedType(String employedType) {
		
		EnumType result = ProfileLookups.getLoveLabEnumType(EnumType.Attribute.EMPLOYEDTYPE.getName(), employedType);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	/**
	 * Codes run from 0 to 10, so "10" returns "Other" and "11" returns null.
	 */
	public static String getEthnicity(String ethnicity) {
		Integer ethnicityAsInt = null; 
		try {
            ethnicityAsInt = Integer.parseInt(ethnicity);
		}
		catch(Exception e) { }
		
		String result = null;
		try {
			result = (ethnicityAsInt==null? null : ethnicityTypes.get(ethnicityAsInt));
		}
		catch(Exception e) { }
		
		return result;
	}
	
	public static String getEventType(String eventType) {
		
		EnumType result = ProfileLookups.getLoveLabEnumType(EnumType.Attribute.EVENTTYPE.getName(), eventType);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	public static String getExerciseFrequency(String exerciseFrequency) {
		
		EnumType result = getLoveLabEnumType(EnumType.Attribute.EXERCISEFREQUENCY.getName(), exerciseFrequency);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	public static String getEyeColor(String eyeColor) {
		
		EnumType result = getLoveLabEnumType(EnumType.Attribute.EYECOLOR.getName(), eyeColor);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	public static String getFamilyStatusType(String familyStatusType) {
		String result = null;
		return result;
	}
	
	public static String getFamilyType(String familyType) {
		
		return null;
	}
	
	public static String getFamilyValueType(String familyValueType) {
		
		EnumType result = getLoveLabEnumType(EnumType.Attribute.FAMILYVAULETYPE.getName(), familyValueType);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	/**
	 * Gender codes come from a new map built by getGenderIds on each call, not from a static
	 * field. Non-numeric input leaves the result null and skips the lookup. For parsed input the
	 * result is whatever the map returns: "1" gives "Male" and "7" gives null.
	 */
	public static String getGender(String gender) { 
        Integer genderAsInt = null;
        try {
            genderAsInt = Integer.parseInt(gender);
        }
        catch(Exception e) {}

        String result = null;
        if (genderAsInt != null) {
            result = "Female";
            try {
                result = getGenderIds().get(genderAsInt);
            }
            catch(Exception e) {}
        }
		
		return result;
	}

    /**
     * Builds a new mutable map on every call, holding codes 1 to 3, so a caller changing its copy
     * does not affect later calls.
     */
    public static Map<Integer,String> getGenderIds() {
        Map<Integer,String> genderList = new HashMap<Integer,String>();

        genderList.put(1,"Male");
        genderList.put(2,"Female");
        genderList.put(3,"Other");

        return genderList;
    } 
	
	public static String getHairColor(String hairColor) {
		
		EnumType result = getLoveLabEnumType(EnumType.Attribute.HAIRCOLOR.getName(), hairColor);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	public static String getHairLength(String hairLength) {
		
		EnumType result = getLoveLabEnumType(EnumType.Attribute.HAIRLENGTH.getName(), hairLength);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	public static String getHairType(String hairType) {
		
		EnumType result = getLoveLabEnumType(EnumType.Attribute.HAIRTYPE.getName(), hairType);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	/**
	 * Has, want and with children each read a separate attribute group, so the same code can
	 * resolve to different names in each.
	 */
	public static String getHasChildren(String hasChildren) {
		
		EnumType result = getLoveLabEnumType(EnumType.Attribute.HASCHILDREN.getName(), hasChildren);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	public static String getInvitedStatusType(String invitedStatusType) {
		
		EnumType result = getLoveLabEnumType(EnumType.Attribute.INVITEDSTATUSTYPE.getName(), invitedStatusType);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	public static String getLivingStatus(String livingStatus){
        Integer livingStatusAsInt = null;
        try {
		    livingStatusAsInt = Integer.parseInt(livingStatus);
        }
        catch(Exception e) { }
        
		String result = null;
        try{
            result = (livingStatusAsInt==null? null : livingstatusTypes.get(livingStatusAsInt));
        }
        catch(Exception e) { }
        
		return result;
	}
	
	/**
	 * Returns null without querying when either argument is null. Otherwise the two are joined
	 * into one lookup key by PersistenceHelper.joinStringsForLL and the config record is fetched.
	 * Its value is returned only if validateConfigType finds both its key and value non-empty.
	 */
	public static String getLoveLabConfig(String group, String key) {
		
		String result = null;
		if ( (group != null) && (key != null) )  {		
			
			String groupKey = PersistenceHelper.joinStringsForLL(group, key);		
			
			SimpleStringObject simpleStringObject = PersistenceHelper.queryDatabaseLLConfigTypes(groupKey);			
			if ( validateConfigType(simpleStringObject) ) {
				
				result = simpleStringObject.getValue();
			}
		}
		
		return result;
	}
	
	/**
	 * A null group or key short-circuits to null. Otherwise the joined key is queried and the V2
	 * record is converted with EnumType.convertEnumTypeFromV2. The result is not checked here, so
	 * every getter passes it through validateEnumType before reading its name.
	 */
	public static EnumType getLoveLabEnumType(String group, String key) {
		
		EnumType result = null;
		if ( (group != null) && (key != null) )  {		
			
			String groupKey = PersistenceHelper.joinStringsForLL(group, key);		
			
			EnumTypeV2 json = PersistenceHelper.queryDatabaseLLEnumTypes(groupKey);	
			result = EnumType.convertEnumTypeFromV2(json);
		}
		
		return result;
	}
	
	/**
	 * Reads the martialStatusTypes map; "4" returns "Divorced" and "5" returns null.
	 */
	public static String getMaritalStatus(String maritalStatus) {
		Integer maritalStatusAsInt = null;
        try {
		    maritalStatusAsInt = Integer.parseInt(maritalStatus);
        }
        catch(Exception e) { }
        
		String result = null;
        try{
            result = (maritalStatusAsInt==null? null : martialStatusTypes.get(maritalStatusAsInt));
        }
        catch(Exception e) { }
        
		return result;
	}
	
	public static String getMessageType(String messageType) {
		
		EnumType result = ProfileLookups.getLoveLabEnumType(EnumType.Attribute.MESSAGETYPE.getName(), messageType);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	/**
	 * Even a count is resolved through the stored enum records, so the result is the record's
	 * name, not a parsed number.
	 */
	public static String getNumberOfChildren(String numberOfChildren) {
		
		EnumType result = getLoveLabEnumType(EnumType.Attribute.NUMBEROFCHILDREN.getName(), numberOfChildren);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	public static String getPhysicalStatus(String physicalStatus) {
		
		EnumType result = getLoveLabEnumType(EnumType.Attribute.PHYSICALSTATUS.getName(), physicalStatus);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	/**
	 * Codes run from 0 to 18; for example "12" gives "Muslim" and "19" gives null.
	 */
	public static String getReligion(String religion){
        Integer religionAsInt = null;
        try{
		    religionAsInt = Integer.parseInt(religion);
        }
        catch(Exception e) { }
        
		String result = null;
        try{
            result = (religionAsInt==null? null : religionTypes.get(religionAsInt));
        }
        catch(Exception e) { }
        
		return result;
	}
	
	public static String getSmokingHabit(String smokingHabit) {
		
		EnumType result = getLoveLabEnumType(EnumType.Attribute.SMOKINGHABIT.getName(), smokingHabit);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	/**
	 * State codes are read from stored enum records rather than a static map, so which codes are
	 * valid depends on what has been saved.
	 */
	public static String getState(String state){
		
		EnumType stateType = ProfileLookups.getLoveLabEnumType(EnumType.Attribute.STATE.getName(), state);
		return ProfileLookups.validateEnumType(stateType) ? stateType.getName() : null;
	}
	
	public static String getTrustLevelType(String trustLevelType) {
		
		EnumType result = getLoveLabEnumType(EnumType.Attribute.TRUSTLEVELTYPE.getName(), trustLevelType);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	/**
	 * Input that StringUtils.isNullOrEmpty reports gives "". Otherwise only "0" gives "False", and
	 * any other text, such as "1" or "abc", gives "True".
	 */
	public static String getVisibilityStatus(String visibilityStatus) {
		
		return (StringUtils.isNullOrEmpty( visibilityStatus ) ? "" : (visibilityStatus.equalsIgnoreCase("0") ? "False": "True"));
	}
	
	public static String getWantChildren(String want_children) {

		EnumType result = getLoveLabEnumType(EnumType.Attribute.WANTCHILDREN.getName(), want_children);	
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}

	public static String getWithChildren(String withChildrenVal){
		
		EnumType result = ProfileLookups.getLoveLabEnumType(EnumType.Attribute.WITHCHILDREN.getName(), withChildrenVal);
		return ProfileLookups.validateEnumType(result) ? result.getName() : null;
	}
	
	/**
	 * "13" gives "n/a". "-1" parses but has no key, so it gives null.
	 */
	public static String getYearlyIncome(String yearlyIncome) {
		Integer yearlyIncomeAsInt = null;
        try {
		    yearlyIncomeAsInt = Integer.parseInt(yearlyIncome);;
        }
        catch(Exception e) { }
        
		String result = null;
        try {
            result = (yearlyIncomeAsInt==null? null : incomeTypes.get(yearlyIncomeAsInt));
        }
        catch(Exception e) { }
        
		return result;
	}
	
	/**
	 * Returns the network's "api_key" entry by the same null-guarded path as getClientId; the
	 * getters below differ only in the key they pass.
	 */
	public static String getapi_key(LoginInput.Network network) {
		return (network==null? null : getLoveLabConfig(network.getName(),"api_key"));
	}
	
	public static String getapi_secret(LoginInput.Network network) {
		return (network==null? null : getLoveLabConfig(network.getName(),"api_secret"));
	}
	
	public static String getauthorizationURL(LoginInput.Network network) {
		return (network==null? null : getLoveLabConfig(network.getName(),"authorizationURL"));
	}
	
	public static String getclientSecret(LoginInput.Network network) {
		return (network==null? null : getLoveLabConfig(network.getName(),"clientSecret"));
	}
	
	public static String getcloud_name(LoginInput.Network network) {
		return (network==null? null : getLoveLabConfig(network.getName(),"cloud_name"));
	}

	public static String getconsumerKey(LoginInput.Network network) {
		return (network==null? null : getLoveLabConfig(network.getName(),"consumerKey"));
	}
	
	public static String getconsumerSecret(LoginInput.Network network) {
		return (network==null? null : getLoveLabConfig(network.getName(),"consumerSecret"));
	}	
	
	/**
	 * Passes the whole group-to-key-to-value map to PersistenceHelper.executeInsertIntoLLConfig in
	 * one call, with no per-entry null checks here, unlike saveLoveLabEnumTypes.
	 */
	public static void saveLoveLabConfigsFull(Map<String, Map<String, String>> LoveLabConfigs) {
		
		PersistenceHelper.executeInsertIntoLLConfig(LoveLabConfigs);
	}
	
	/**
	 * Walks each group and each named EnumType in it, and writes one record per entry whose group,
	 * name and value are all non-null, skipping the rest. A null outer map, or a null inner map
	 * for a group, throws NullPointerException, since only each entry's parts are checked.
	 */
	public static void saveLoveLabEnumTypes(Map<String, Map<String, EnumType>> LoveLabEnumTypes) {
		
		for ( Map.Entry<String, Map<String, EnumType>> anEnumTypes: LoveLabEnumTypes.entrySet() ) {
						
			String groupName = anEnumTypes.getKey();
			for (Map.Entry<String, EnumType> anEnum: anEnumTypes.getValue().entrySet() ) {
				
				String name = anEnum.getKey();
				EnumType value = anEnum.getValue();
				
				if ( (groupName != null) && (name != null) && (value != null) ) {

					// The storage key is the group name followed directly by the entry name, for
					// example group "A" with name "1" gives "A1". The value is converted to its V2
					// form before the insert.
					PersistenceHelper.executeInsertIntoLL( groupName + name, 
							                               EnumType.convertEnumTypeToV2(value) );
				}
			}
		}
	}

	/**
	 * True only for a non-null record whose key and value both pass the empty check.
	 * getLoveLabConfig relies on this to return null instead of an empty value.
	 */
	private static boolean validateConfigType(SimpleStringObject simpleStringObject){
		
		boolean result = false;
		if ( simpleStringObject != null ) {
		
			String key = simpleStringObject.getKey();
			String value = simpleStringObject.getValue();
			
			if ( !StringUtils.isNullOrEmpty(key)  &&
				 !StringUtils.isNullOrEmpty(value) )  {
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Guards every EnumType getter. A null record, or one whose name fails the empty check, yields
	 * false, so the getter returns null instead of calling getName on null.
	 */
	private static boolean validateEnumType(EnumType enumType){
		
		boolean result = false;
		if ( (enumType != null)  && (!StringUtils.isNullOrEmpty(enumType.getName())) )  {
				
			result = true;
		}
		
		return result;
	}
}
