/*
 * Keeps the app's local state as JSON strings in a database reached through a static
 * DatabaseUtils, plus flags and tokens in SharedPrefs. Each DataType maps to a fixed row id and
 * entity class. executeInsertInto serializes an object with Gson and stores it under that id, or
 * deletes the row when given null. queryDatabaseWithParams reads the same row back as raw JSON for
 * the caller to parse. Enum rows and a flattened two-level configuration map have their own insert
 * and lookup methods, and the delete methods wipe both the database and the preferences.
 */
package com.bribelia.trust.lovelab.datapersist;

import com.google.gson.Gson;
import com.bribelia.trust.lovelab.entity.ChatData;
import com.bribelia.trust.lovelab.entity.ChatRoom;
import com.bribelia.trust.lovelab.entity.ChatRoomUser;
import com.bribelia.trust.lovelab.entity.ChatRoomUsersResponse;
import com.bribelia.trust.lovelab.entity.CriminalRecord;
import com.bribelia.trust.lovelab.entity.CriminalSearchResponse;
import com.bribelia.trust.lovelab.entity.EnumTypeV2;
import com.bribelia.trust.lovelab.entity.GenericStringMap;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.entity.SimpleStringObject;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.facebook.FacebookDataObject;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.instagram.InstagramData;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersistenceHelper {

    /**
     * Every database call in this class goes through this reference. It is read once, when the
     * class is initialized, so all later calls use that same instance.
     */
    private static DatabaseUtils dbUtils = MyApplication.getDatabaseInstance();
    /**
     * Stays null until the first executeInsertInto, which reassigns it on every call; no other
     * method here reads it.
     */
    private static Gson gson = null;

    /**
     * The database delete runs first and the preference delete second. Each result is stored
     * separately, so both steps always run before the && is checked. The flag goes to the database
     * call as-is and negated. When isDeletingData is false, deleteAllPrefsData returns false, so
     * this method returns false too.
     */
    public static boolean deleteAllPrefsAndDBData(boolean isDeletingData) {
        boolean prefsDeleted;
        boolean dbDeleted;
        dbDeleted = dbUtils.deleteAllPersistedObjects(isDeletingData, !isDeletingData);
        prefsDeleted = deleteAllPrefsData(isDeletingData);
        return dbDeleted && prefsDeleted;
    }

    /**
     * Does nothing and returns false unless isDeletingData is true. In that case it clears the
     * listed preference keys, writes a marker flag, nulls the Gson store entries and deletes
     * database data. It returns true even when those later steps throw, because each block catches
     * and prints its own exception.
     */
    public static boolean deleteAllPrefsData(boolean isDeletingData) {
        boolean rtnBool = false;
        if (isDeletingData){
            SharedPrefs.clearPref("firebase_user_id");
            SharedPrefs.clearPref("firebase_chat_token");
            SharedPrefs.clearPref("app_has_been_installed");
            SharedPrefs.clearPref("authorization_id");
            SharedPrefs.clearPref("chat_id");
            SharedPrefs.clearPref("user_id");
            SharedPrefs.clearPref("user_bday_epoch");
            SharedPrefs.clearPref("facebook_access_token");
            SharedPrefs.clearPref("facebook_id");
            SharedPrefs.clearPref("unread_count");
            SharedPrefs.clearPref("instagram_id");
            SharedPrefs.clearPref("instagram_access_token");
            SharedPrefs.clearPref("photo_url_added_for_slider");
            SharedPrefs.clearPref("fb_config");
            SharedPrefs.clearPref("twt_config");
            SharedPrefs.clearPref("insta_config");
            SharedPrefs.clearPref("cloud_config");
            SharedPrefs.clearPref("amazon_config");
            SharedPrefs.clearPref("matched_requests_count");
            SharedPrefs.clearPref("is_guest_mode");
            SharedPrefs.clearPref("entering_from_activity");
            SharedPrefs.clearPref("entering_from_fragment");
            SharedPrefs.clearPref("user_token");
            SharedPrefs.clearPref("first_name");
            SharedPrefs.clearPref("facebook_sign_up");
            SharedPrefs.clearPref("first_time_in_app");
            SharedPrefs.clearPref("signup_social_access_token");
            SharedPrefs.clearPref("signup_social_id");
            SharedPrefs.clearPref("facebook_link_string");
            SharedPrefs.clearPref("user_password");
            SharedPrefs.clearPref("user_trust_level");
            SharedPrefs.clearPref("photo_compare_2");
            SharedPrefs.clearPref("last_person_to_send_you_a_message");
            SharedPrefs.clearPref("coming_from_chat");
            SharedPrefs.clearPref("most_recent_photo_added");
            SharedPrefs.clearPref("firebase_chat_token");
            SharedPrefs.clearPref("user_email");
            SharedPrefs.clearPref("facebook_access_token_tinder");
            SharedPrefs.clearPref("tinder_access_token");
            SharedPrefs.clearPref("tinder_user_id");
            SharedPrefs.clearPref("most_recent_photo_added");
            SharedPrefs.clearPref("most_recent_photo_added");
            // Written after the keys above are cleared, so this marker is the one value the
            // clearing leaves set for later screens to check.
            SharedPrefs.save("just_deleted_or_logged_out", true);
            try {
                // ENUMTYPE is skipped, so its Gson entry survives. The try wraps the whole loop,
                // so an exception on one type also skips every type after it.
                for (DataType type : DataType.values()){
                    if (type != DataType.ENUMTYPE){
                        GsonDataStore.putGsonData(type, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                AppLog.log("starting delete in delete all");
                // The USER profile row is removed on its own before the whole database is deleted.
                // Both calls share one try, so if the first throws, deleteEntireDB is never
                // reached.
                dbUtils.dePersistObjectCustom(UserProfile.class, "USER");
                dbUtils.deleteEntireDB(true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached whenever isDeletingData is true, whatever happened in the caught blocks
            // above.
            rtnBool = true;
        }
        return rtnBool;
    }

    /**
     * A null object takes the delete path and a non-null one takes the write path. Each case casts
     * the object to the class for its type. An object of the wrong class throws
     * ClassCastException, which is caught, and false is returned. A DataType with no case here,
     * such as ENUMTYPE, leaves id null, so nothing is touched and false is returned.
     */
    public static <T extends BaseResponse> boolean executeInsertInto(T objectToInsert, DataType dataType) {
        boolean rtnBool = false;
        String id;
        Class<?> className = null;
        try {
            // Re-created on every insert, which replaces the shared static field.
            gson = GsonDataStore.initializeGson();

            id = null;
            String jsonObject = null;
            boolean nullData = false;
            // Null input means remove the row for this type. The empty jsonObject is not used on
            // that path.
            if (objectToInsert == null) {
                nullData = true;
                jsonObject = "";
            }

            if (!nullData) {
                switch (dataType) {
                    case CHATOBJECTFORGCM:
                        jsonObject = gson.toJson((ChatData) objectToInsert);
                        id = "CHATOBJECTFORGCM";
                        className = ChatData.class;
                        break;
                    case CHATOBJECT:
                        jsonObject = gson.toJson((ChatRoom) objectToInsert);
                        id = "CHATOBJECT";
                        className = ChatRoom.class;
                        break;
                    case USER:
                        jsonObject = gson.toJson((UserProfile) objectToInsert);
                        id = "USER";
                        className = UserProfile.class;
                        break;
                    case USER_SIGNUPFLOW:
                        jsonObject = gson.toJson((UserProfile) objectToInsert);
                        id = "USER_SIGNUPFLOW";
                        className = UserProfile.class;
                        break;
                    case FACEBOOKDATAOBJECT:
                        jsonObject = gson.toJson((FacebookDataObject) objectToInsert);
                        id = "FACEBOOKDATAOBJECT";
                        className = FacebookDataObject.class;
                        break;
                    case INSTAGRAMDATAOBJECT:
                        jsonObject = gson.toJson((InstagramData) objectToInsert);
                        id = "INSTAGRAMDATAOBJECT";
                        className = InstagramData.class;
                        break;
                    case CHATROOMUSER:
                        jsonObject = gson.toJson((ChatRoomUser) objectToInsert);
                        id = "CHATROOMUSER";
                        className = ChatRoomUser.class;
                        break;
                    case GENERICMAP:
                        jsonObject = gson.toJson((GenericStringMap) objectToInsert);
                        id = "GENERICMAP";
                        className = GenericStringMap.class;
                        break;
                    case CHATROOMUSERLIST:
                        jsonObject = gson.toJson((ChatRoomUsersResponse) objectToInsert);
                        id = "CHATROOMUSERLIST";
                        className = ChatRoomUsersResponse.class;
                        break;
                    case SEARCHEDUSER:
                        jsonObject = gson.toJson((UserProfile) objectToInsert);
                        id = "SEARCHEDUSER";
                        className = UserProfile.class;
                        break;
                    // A single record is wrapped in a one-element array inside a
                    // CriminalSearchResponse. It is stored under the same "CRIMINALS" id as the
                    // list case, so saving one record replaces a saved list and the other way
                    // round. For example, inserting one CriminalRecord stores JSON whose criminals
                    // array has length 1.
                    case CRIMINAL:
                        CriminalRecord[] criminalArray = new CriminalRecord[1];
                        criminalArray[0] = (CriminalRecord) objectToInsert;
                        CriminalSearchResponse csr = new CriminalSearchResponse();
                        csr.setCriminals(criminalArray);
                        jsonObject = gson.toJson(csr);
                        id = "CRIMINALS";
                        className = CriminalSearchResponse.class;
                        break;
                    case CRIMINALS:
                        jsonObject = gson.toJson((CriminalSearchResponse) objectToInsert);
                        id = "CRIMINALS";
                        className = CriminalSearchResponse.class;
                        break;
                }
            } else {
                // Repeats the id and class pairs of the write switch, so a delete targets the same
                // row a write would have used. When adding a type, this switch, the one above and
                // the one in queryDatabaseWithParams must stay in step.
                switch (dataType) {
                    case CHATOBJECTFORGCM:
                        id = "CHATOBJECTFORGCM";
                        className = ChatData.class;
                        break;
                    case CHATOBJECT:
                        id = "CHATOBJECT";
                        className = ChatRoom.class;
                        break;
                    case USER:
                        id = "USER";
                        className = UserProfile.class;
                        break;
                    case USER_SIGNUPFLOW:
                        id = "USER_SIGNUPFLOW";
                        className = UserProfile.class;
                        break;
                    case FACEBOOKDATAOBJECT:
                        id = "FACEBOOKDATAOBJECT";
                        className = FacebookDataObject.class;
                        break;
                    case INSTAGRAMDATAOBJECT:
                        id = "INSTAGRAMDATAOBJECT";
                        className = InstagramData.class;
                        break;
                    case CHATROOMUSER:
                        id = "CHATROOMUSER";
                        className = ChatRoomUser.class;
                        break;
                    case GENERICMAP:
                        id = "GENERICMAP";
                        className = GenericStringMap.class;
                        break;
                    case CHATROOMUSERLIST:
                        id = "CHATROOMUSERLIST";
                        className = ChatRoomUsersResponse.class;
                        break;
                    case SEARCHEDUSER:
                        id = "SEARCHEDUSER";
                        className = UserProfile.class;
                        break;
                    // Both criminal types clear the one shared "CRIMINALS" row.
                    case CRIMINAL: case CRIMINALS:
                        id = "CRIMINALS";
                        className = CriminalSearchResponse.class;
                        break;
                }
            }

            // Both values are still null when the type has no case, and then false is returned
            // without any database call.
            if (id != null && className != null) {
                if (nullData) {
                    rtnBool = dbUtils.dePersistObjectCustom(className, id);
                } else {
                    rtnBool = dbUtils.persistObjectCustomLL(className, jsonObject, id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtnBool;
    }

    /**
     * Writes enumName into the caller's enumObject before it is stored, so the passed object is
     * changed. A null or empty name, or a null object, returns false without touching the
     * database. Exceptions from the insert are printed and give false.
     */
    public static boolean executeInsertIntoLL(String enumName, EnumTypeV2 enumObject) {
        boolean rtnBool = false;
        if (!StringUtils.isNullOrEmpty(enumName) && enumObject != null) {
            enumObject.setEnumNameString(enumName);
            try {
                rtnBool = dbUtils.executeEnumInsertIntoDB(enumObject);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rtnBool;
    }

    /**
     * Flattens a map of maps into key/value rows. Each key joins the outer and inner keys with
     * joinStringsForLL. For example, {"fb": {"key": "abc"}} becomes one row with key "fbkey" and
     * value "abc". Entries with a null or empty outer key, inner key or value are skipped. A null
     * configuration returns false, while an empty map still sends an empty list to the database
     * and returns true.
     */
    public static boolean executeInsertIntoLLConfig(Map<String, Map<String, String>> configuration) {
        if (configuration == null) {
            return false;
        } else {
            List<SimpleStringObject> listOfStringObjects = new ArrayList<>();
            for (Map.Entry<String, Map<String, String>> entry : configuration.entrySet()) {
                String outerKey = entry.getKey();
                Map<String, String> value = entry.getValue();
                for (Map.Entry<String, String> innerEntry: value.entrySet()) {
                    String innerKey = innerEntry.getKey();
                    String innerValue = innerEntry.getValue();
                    if (!StringUtils.isNullOrEmpty(outerKey)
                            && !StringUtils.isNullOrEmpty(innerKey)
                            && !StringUtils.isNullOrEmpty(innerValue)){
                        SimpleStringObject sso = new SimpleStringObject();
                        sso.setKey(joinStringsForLL(outerKey, innerKey));
                        sso.setValue(innerValue);
                        listOfStringObjects.add(sso);
                    }
                }
            }

            // True means only that the insert call finished without throwing; any exception gives
            // false.
            try {
                dbUtils.executeLLConfigInsertIntoDB(listOfStringObjects);
                return true;
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Plain concatenation with no separator, so ("ab", "c") and ("a", "bc") both give "abc".
     * Lookups through queryDatabaseLLConfigTypes must build their name the same way to hit the
     * rows stored by executeInsertIntoLLConfig.
     */
    public static String joinStringsForLL(String item1, String item2) {
        return item1 + item2;
    }

    /**
     * A null or empty name returns null without querying.
     */
    public static SimpleStringObject queryDatabaseLLConfigTypes(String nameOfObject){
        SimpleStringObject rtn = null;
        if (!StringUtils.isNullOrEmpty(nameOfObject)){
            try {
                rtn = dbUtils.retrieveLLConfigFromDB(nameOfObject);
            } catch (Exception e) {
                // Lookup failures are ignored; null is returned
            }

        }
        return rtn;
    }

    /**
     * A null or empty name returns null. Otherwise the call has no try, so exceptions from the
     * database reach the caller, unlike the config lookup above.
     */
    public static EnumTypeV2 queryDatabaseLLEnumTypes(String nameOfObject){
        return StringUtils.isNullOrEmpty(nameOfObject) ? null : dbUtils.retrieveEnumFieldFromDB(EnumTypeV2.class, nameOfObject);
    }

    /**
     * Returns the stored JSON string for the type's id and class, and the caller deserializes it.
     * A type with no case here, such as ENUMTYPE, returns null without a database call. CRIMINAL
     * and CRIMINALS read the same row, which always holds a CriminalSearchResponse, even when it
     * was written through CRIMINAL.
     */
    public static String queryDatabaseWithParams(DataType dataType) {
        String id = null;
        Class<?> className = null;
        switch (dataType) {
            case CHATOBJECTFORGCM:
                id = "CHATOBJECTFORGCM";
                className = ChatData.class;
                break;
            case CHATOBJECT:
                id = "CHATOBJECT";
                className = ChatRoom.class;
                break;
            case USER:
                id = "USER";
                className = UserProfile.class;
                break;
            case USER_SIGNUPFLOW:
                id = "USER_SIGNUPFLOW";
                className = UserProfile.class;
                break;
            case FACEBOOKDATAOBJECT:
                id = "FACEBOOKDATAOBJECT";
                className = FacebookDataObject.class;
                break;
            case INSTAGRAMDATAOBJECT:
                id = "INSTAGRAMDATAOBJECT";
                className = InstagramData.class;
                break;
            case CHATROOMUSER:
                id = "CHATROOMUSER";
                className = ChatRoomUser.class;
                break;
            case GENERICMAP:
                id = "GENERICMAP";
                className = GenericStringMap.class;
                break;
            case CHATROOMUSERLIST:
                id = "CHATROOMUSERLIST";
                className = ChatRoomUsersResponse.class;
                break;
            case SEARCHEDUSER:
                id = "SEARCHEDUSER";
                className = UserProfile.class;
                break;
            // Shares one row with the CRIMINAL case, matching the id used by executeInsertInto.
            case CRIMINAL: case CRIMINALS:
            id = "CRIMINALS";
            className = CriminalSearchResponse.class;
            break;
        }
        String returnObject = null;
        if (id != null && className != null) {
            returnObject = dbUtils.getPersistedObjectCustomLL(className, id);
        }
        return returnObject;
    }

    /**
     * Logs each result's fields with its zero-based position, between begin and end marker lines.
     * An empty result logs only the two markers.
     */
    private static void testingPrintOut(RealmResults<EnumTypeV2> returnResults){
        int count = 0;
        AppLog.log("---BEGIN PRINTOUT OF ENUMTYPEV2 RESULTS---");
        for (EnumTypeV2 enumTypeV2 : returnResults){
            AppLog.log("at position " + count);
            count++;
            AppLog.log("result name = " + enumTypeV2.getName());
            AppLog.log("result order = " + enumTypeV2.getOrder());
            AppLog.log("result code = " + enumTypeV2.getCode());
            AppLog.log("result _id = " + enumTypeV2.get_id());
            AppLog.log("result enumNameString = " + enumTypeV2.getEnumNameString());
        }
        AppLog.log("---END PRINTOUT OF ENUMTYPEV2 RESULTS---");
    }
}
