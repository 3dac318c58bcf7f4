/*
 * Stores typed objects as JSON strings in the local database, reads them back, and converts
 * between JSON and objects on demand. Each getter fetches the shared Gson through initializeGson,
 * asks PersistenceHelper for the string stored under one DataType, and deserializes it to a fixed
 * class; putGsonData goes the other way through PersistenceHelper. The static gson field is shared
 * by every method: getters overwrite it with GsonProvider's instance, while the two convert
 * methods create a plain Gson only if it is still null. Failure handling differs by getter: some
 * return null on bad JSON and others let the exception reach the caller.
 */
package com.bribelia.trust.lovelab.datapersist;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.entity.ChatData;
import com.bribelia.trust.lovelab.entity.ChatRoom;
import com.bribelia.trust.lovelab.entity.ChatRoomUser;
import com.bribelia.trust.lovelab.entity.ChatRoomUsersResponse;
import com.bribelia.trust.lovelab.entity.CriminalRecord;
import com.bribelia.trust.lovelab.entity.CriminalSearchResponse;
import com.bribelia.trust.lovelab.entity.GenericStringMap;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.facebook.FacebookDataObject;
import com.bribelia.trust.lovelab.instagram.InstagramData;
import com.bribelia.trust.lovelab.misc.AppLog;

import java.io.IOException;

public class GsonDataStore {

    /**
     * Shared by all methods; once any getter runs it holds GsonProvider's instance, which the
     * convert methods then reuse.
     */
    private static Gson gson;

    /*
     * ENTRYPOINT METHODS
     */
    public static Object convertJsonToObject(String json, Class<?> responseClass) {
        init();

        Object o = null;

        try {
            // Gson returns null for null or empty input, and parse errors are caught and printed,
            // so a null result does not tell the caller which of these happened.
            o = gson.fromJson(json, responseClass);
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }

        return o;
    }

    public static String convertObjectToJson(Object object, Class<?> responseClass) {
        init();

        String res = null;

        try {
            // Any serialization exception is swallowed without logging, and null is returned.
            res = gson.toJson(object, responseClass);
        }
        catch (Exception e1) {

        }

        return res;
    }

    public static ChatData getChatObjectForGCM() {
        gson = initializeGson();
        String json = PersistenceHelper.queryDatabaseWithParams(DataType.CHATOBJECTFORGCM);

        // There is no try block here, so malformed JSON throws out of this getter, while a missing
        // string simply yields null.
        ChatData chatObjectForGCM = gson.fromJson(json, ChatData.class);

        return chatObjectForGCM;
    }

    public static ChatRoom getChatRoomObject() {
        gson = initializeGson();
        String json = PersistenceHelper.queryDatabaseWithParams(DataType.CHATOBJECT);

        ChatRoom chatRoomObject = gson.fromJson(json, ChatRoom.class);

        return chatRoomObject;
    }

    /**
     * convenience method to get data from the database
     * 
     * @return FacebookDataObject
     */
    public static FacebookDataObject getFacebookDataObject() {
        gson = initializeGson();
        String json = PersistenceHelper.queryDatabaseWithParams(DataType.FACEBOOKDATAOBJECT);
        FacebookDataObject fdo = null;

        // The first attempt uses the shared Gson; a null result, such as when nothing is stored,
        // is replaced with an empty object, so this path never returns null.
        try {
            // normal way
            fdo = gson.fromJson(json, FacebookDataObject.class);

            if (fdo == null) {
                fdo = new FacebookDataObject(); // to handle issues with it null being present
            }
        }
        catch (Exception e) {
            // Reached only when the first parse throws. The retry adds UriTypeAdapter so Uri
            // fields are read from plain strings, and if it also fails the method returns null.
            try {
                // if errors and not new objects
                Gson tmpGson = null;

                // alternate way for nested crap
                tmpGson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriTypeAdapter()).create();
                fdo = tmpGson.fromJson(json, FacebookDataObject.class);
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        return fdo;
    }


    public static ChatRoomUser getGsonChatRoomUser() {
        gson = initializeGson();
        String json = PersistenceHelper.queryDatabaseWithParams(DataType.CHATROOMUSER);

        ChatRoomUser chatRoomUser = gson.fromJson(json, ChatRoomUser.class);

        return chatRoomUser;
    }

    public static ChatRoomUsersResponse getGsonChatRoomUserListObject() {
        gson = initializeGson();
        String json = PersistenceHelper.queryDatabaseWithParams(DataType.CHATROOMUSERLIST);

        ChatRoomUsersResponse response = gson.fromJson(json, ChatRoomUsersResponse.class);

        return response;
    }

    public static CriminalRecord[] getGsonCriminalArrayObject() {
        gson = initializeGson();
        String json = PersistenceHelper.queryDatabaseWithParams(DataType.CRIMINALS);
        CriminalSearchResponse criminalResponse = gson.fromJson(json, CriminalSearchResponse.class);

        // Null when nothing is stored under CRIMINALS; otherwise the wrapper is unwrapped, and the
        // array it holds may itself be null.
        if (criminalResponse == null) {
            return null;
        }

        CriminalRecord[] crmArray = criminalResponse.getCriminals();

        return crmArray;
    }

    /**
     * convenience method to get data from the database
     * 
     * @return GenericStringMap
     */
    public static GenericStringMap getGsonGenericMapObject() {
        gson = initializeGson();
        String json = PersistenceHelper.queryDatabaseWithParams(DataType.GENERICMAP);

        GenericStringMap map = gson.fromJson(json, GenericStringMap.class);

        return map;
    }

    public static UserProfile getGsonUserObject() {
        gson = initializeGson();
        String json = PersistenceHelper.queryDatabaseWithParams(DataType.USER);
        UserProfile user = null;
        
        try {
            user = gson.fromJson(json, UserProfile.class);
        } catch (Exception e){
            e.printStackTrace();
            // Parse failures are reported to crash logging, and the method returns null instead of
            // throwing.
            AppLog.LogFirebaseCrash(e.getMessage());
        }
        
        return user;
    }

    public static InstagramData getInstagramDataObject() {
        gson = initializeGson();
        String json = PersistenceHelper.queryDatabaseWithParams(DataType.INSTAGRAMDATAOBJECT);
        InstagramData instagramData = null;

        // Same two-step pattern as getFacebookDataObject: an empty object for a null result, a
        // Uri-aware retry after an exception, and null only if the retry fails too.
        try {
            // normal way
            instagramData = gson.fromJson(json, InstagramData.class);

            if (instagramData == null) {
                instagramData = new InstagramData();
            }
        }
        catch (Exception e) {
            try {
                // if errors and not new objects
                Gson tmpGson = null;

                // alternate way for nested crap
                tmpGson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriTypeAdapter()).create();
                instagramData = tmpGson.fromJson(json, InstagramData.class);
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        return instagramData;
    }

    /**
     * convenience method to get data from the database
     * 
     * @return UserProfile
     */
    public static UserProfile getSearchedUserObject() {
        gson = initializeGson();
        String json = PersistenceHelper.queryDatabaseWithParams(DataType.SEARCHEDUSER);

        UserProfile user = gson.fromJson(json, UserProfile.class);

        return user;
    }

    public static UserProfile getUserSignupFlowObject() {
        gson = initializeGson();
        String json = PersistenceHelper.queryDatabaseWithParams(DataType.USER_SIGNUPFLOW);

        UserProfile user = gson.fromJson(json, UserProfile.class);

        return user;
    }

    /*
     * STATIC HELPER METHODS
     */

    private static void init() {
        // Creates a plain Gson lazily, only when no instance is set, so an instance already placed
        // by a getter is kept.
        if (gson == null) {
            gson = new Gson();
        }
    }

    /*
     * ACCESSORS
     */

    /**
     * Create helper for setting up gson.
     */
    public static Gson initializeGson() {
        // getInstance must run first because the provider's constructor is what assigns the Gson
        // that getGson returns; on first use getGson alone would yield null.
        GsonProvider.getInstance();
        return GsonProvider.getGson();
    }
    
    /**
     * Inserts the object into the database under the given data type.
     * 
     * @param dataType
     * @param object
     */
    public static <T extends BaseResponse> boolean putGsonData(final DataType dataType,
            final T object) {
        
        boolean isSuccess = false;
        // A null dataType returns false without touching the store, and any exception from the
        // insert is also reported as false.
        if (dataType != null) {
            try {
                isSuccess = PersistenceHelper.executeInsertInto(object,dataType);
            } catch (Exception e){

            }

        }
        
        return isSuccess;
    }

    /**
     * Reads a Uri from a JSON string token with Uri.parse and writes it back with toString, so a
     * value round-trips as its text form; a JSON null token makes nextString throw.
     */
    public static class UriTypeAdapter extends TypeAdapter<Uri> {
        @Override
        public Uri read(JsonReader jsonReader)
                throws IOException {
            return Uri.parse(jsonReader.nextString());
        }

        @Override
        public void write(JsonWriter jsonWriter, Uri uri)
                throws IOException {
            jsonWriter.value(uri.toString());
        }
    }
}
