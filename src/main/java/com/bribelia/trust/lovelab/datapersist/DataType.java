/*
 * Names the slots in the local store that hold serialized objects; GsonDataStore hands one
 * constant to PersistenceHelper for every read or insert, so each getter there reads exactly one
 * slot and each slot holds JSON for one class.
 */
package com.bribelia.trust.lovelab.datapersist;

/**
* 
* A Datatype which is analogous to Java class but represents collection or table in realm database.
*
*/ 
public enum DataType {
    TYPE_STRING,
    TYPE_BOOLEAN,
    TYPE_NULL,
    GENERICMAP,
    /**
     * SEARCHEDUSER, USER_SIGNUPFLOW and USER are all read back as UserProfile, so the constant,
     * not the class, decides which stored profile is returned.
     */
    SEARCHEDUSER,
    FACEBOOKDATAOBJECT,
    USER_SIGNUPFLOW,
    TWITTERDATAOBJECT,
    INSTAGRAMDATAOBJECT,
    
    CONTACT,
    CONTACT_ADDRESS,
    CONTACT_PHONE,
    CONTACT_EMAIL,
    
    CHATOBJECTFORGCM,
    CHATOBJECT,
    CHATROOMUSERLIST,
    
    ADDRESS,
    ADMINACT,
    ANSWER,
    AUTHDATA,
    BACKGROUNDPROOF,
    CASEFILINGDATE,
    CHATROOMUSER,
    CHOICE,
    COURT,
    CRIMINAL,
    CRIMINALS,
    DETAILS,
    DISPOSITIONDATE,
    DOB,
    EDUCATION,
    ENUMTYPE,
    FAMILY,
    LASTMESSAGE,
    LOGINCREDENTIAL,
    LOGININPUT,
    MASTEROBJECT,
    MESSAGE,
    NAME,
    OCCUPATION,
    OFFENSE,
    OFFENSEDATE,
    OFFENSES,
    PARTNERPREFERENCE,
    PHOTO,
    QUIZVERIFY,
    
    PHOTO_RETURN_OBJECT,
    
    QUESTIONS,
    QUIZ,
    QUIZRESPONSE,
    
    COMPARE_PHOTO_RESULTS,
    RANGE,
    USER,
    
    /** ALL err objs */
    EXCEPTION_ACTIONFAILEDEXCEPTION,
    EXCEPTION_INVALIDURIEXCEPTION,
    EXCEPTION_INVALIDUSEREXCEPTION,
    EXCEPTION_RETRIEVALFAILEDEXCEPTION,
    EXCEPTION_LOVELABERROR,
    
    /** MISC */
    NAVIGATIONDRAWERTABITEM,
    NAVIGATIONDRAWERTABITEM_GUEST
}
