/*
 * Gives one object for reading and writing the user's locally stored data. Simple values such as
 * tokens, ids, counts and profile answers go through the static SharedPrefs helpers under fixed or
 * caller-given keys. The user profile, the chat room user list and a map of named string maps are
 * stored as objects through GsonDataStore. The named config maps (cloud, amazon, fb, insta, twt)
 * all live inside one GENERICMAP entry, so each save reads the stored maps, replaces one key and
 * writes the whole set back. Getters fall back to a default when nothing is stored, which is "", a
 * single space, null, 0 or an empty collection depending on the method.
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.ChatRoomUser;
import com.bribelia.trust.lovelab.entity.ChatRoomUsersResponse;
import com.bribelia.trust.lovelab.entity.GenericStringMap;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.ListUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfilePrefs {

    /**
     * Preferences opened by the constructors on the "Userprofile" file; in the two-argument
     * constructor it stays null if every attempt fails.
     */
    SharedPreferences mPrefs;
    private Context mContext;
    private Activity activity;

    /**
     * A null Context falls back to the application context, so this form can be built without an
     * Activity.
     */
    public UserProfilePrefs(Context c) {
        if (c != null) {
            mContext = c;
        } else {
            mContext = MyApplication.getAppContext();
        }
        mPrefs = mContext.getSharedPreferences("Userprofile", Context.MODE_APPEND);
    }

    /**
     * Null arguments fall back to the application context and to ListUtils.getActivity().
     * Preferences are then fetched in up to four steps, each tried only while mPrefs is still
     * null: the named file in MODE_APPEND, the named file in mode 0, then the activity's own
     * preferences in both modes. Exceptions in these steps are caught and printed, and mPrefs can
     * end up null.
     */
    public UserProfilePrefs(Context c, Activity a) {
        if (c != null) {
            mContext = c;
        } else {
            mContext = MyApplication.getAppContext();
        }

        if (a != null) {
            activity = a;
        } else {
            activity = ListUtils.getActivity();
        }

        mPrefs = null;

        try {
            mPrefs = activity.getSharedPreferences("Userprofile", Context.MODE_APPEND);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (null == mPrefs) {
            try {
                AppLog.log("initial call to get shared prefs was null, trying step 2");
                mPrefs = activity.getSharedPreferences("Userprofile", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null == mPrefs) {
            try {
                AppLog.log("second call to get shared prefs was null, trying step 3");
                mPrefs = activity.getPreferences(Context.MODE_APPEND);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null == mPrefs) {
            try {
                AppLog.log("third call to get shared prefs was null, trying step 4");
                mPrefs = activity.getPreferences(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clear() {
        AppLog.log("See when this is called, may need to edit code");
    }

    /**
     * Clears only the stored user object; deleteAcc also removes ids, tokens and the chat room
     * user.
     */
    public void clearData() {

        GsonDataStore.putGsonData(DataType.USER,null);
    }

    /**
     * Full account wipe: the seven id and token keys plus the stored user and chat room user
     * objects. The casts fix the static type of each null argument passed to putGsonData.
     */
    public void deleteAcc() {
        SharedPrefs.clearPref("authorization_id");
        SharedPrefs.clearPref("user_id");
        SharedPrefs.clearPref("chat_id");
        SharedPrefs.clearPref("instagram_access_token");
        SharedPrefs.clearPref("facebook_id");
        SharedPrefs.clearPref("facebook_access_token");
        SharedPrefs.clearPref("instagram_id");
        GsonDataStore.putGsonData(DataType.USER,
                (UserProfile) null);
        GsonDataStore.putGsonData(DataType.CHATROOMUSER,
                (ChatRoomUser) null);

    }

    /**
     * Lighter than deleteAcc: only the auth and chat ids are removed, so user_id, the social
     * tokens and the stored objects remain.
     */
    public void logoutClearToken() {
        SharedPrefs.clearPref("authorization_id");
        SharedPrefs.clearPref("chat_id");
    }

    public void clearFbToken() {
        SharedPrefs.clearPref("facebook_access_token");
    }


    /**
     * Reads every entry through SharedPrefs, not through mPrefs.
     */
    public Map<String, ?> getAll() {

        return SharedPrefs.getAll();
    }


    /**
     * A null profile is ignored, so this can't clear the stored user; clearData does that.
     */
    public void saveData(UserProfile u) {
        if (u != null) {
            GsonDataStore.putGsonData(DataType.USER, u);
        }
    }


    public void clearChatUsers() {
        GsonDataStore.putGsonData(DataType.CHATROOMUSERLIST,
                (ChatRoomUsersResponse) null);
    }

    /**
     * A null or empty list stores null, the same result as clearChatUsers, rather than saving an
     * empty wrapper.
     */
    public void saveChatUsers(List<ChatRoomUser> chatroomUsers) {
        ChatRoomUsersResponse chatUsers = new ChatRoomUsersResponse();
        chatUsers.setChatRoomUsers(chatroomUsers);

        boolean shouldClear = (chatroomUsers == null || chatroomUsers.size() <= 0);
        if (shouldClear) {
            GsonDataStore.putGsonData(DataType.CHATROOMUSERLIST,
                    (ChatRoomUsersResponse) null);
        } else {
            GsonDataStore.putGsonData(DataType.CHATROOMUSERLIST, chatUsers);
        }
    }

    public void setFireBaseURL(String url) {
        SharedPrefs.save("firebase_url", url);
    }

    /**
     * The key gets a prefix, e.g. id "42" is stored under "NbrOfChildren42".
     */
    public void savenumberofchildren(String id, String value) {
        SharedPrefs.save("NbrOfChildren" + id, value);
    }

    public void savechildrennames(String id, String value) {
        // The key is exactly the caller's id. As with all the (id, value) setters here, the method
        // name adds nothing to the key, so two such setters called with the same id write the same
        // entry.
        SharedPrefs.save(id, value);
    }

    public String getnumberofchildrennames(String id) {
        return SharedPrefs.getString(id, "");
    }

    /**
     * Reads id with no prefix, so a count saved by savenumberofchildren has to be read with the
     * full "NbrOfChildren" + id key.
     */
    public String getnumberofchildrenValues(String id) {
        return SharedPrefs.getString(id, "");
    }

    public void saveGenderNames(String id, String value) {
        SharedPrefs.save(id, value);
    }


    /**
     * Stored under "cloud_config" in the shared map; getCloud reads the same key.
     */
    public void saveCloud(Map<String, String> data) {
        setMapOutput("cloud_config", data);
    }
    
    
    
    public Map<String, String> getCloud() {
        return getMapOutput("cloud_config");
    }

    /**
     * A null key or null data is ignored. Maps already stored under other keys are kept.
     */
    public void setMapOutput(String key,Map<String, String>data){

        // Example: with fb_config already stored, saving cloud_config writes a map holding both,
        // and saving fb_config again replaces only its inner map.
        if (data != null && key!=null) {
            GenericStringMap genericMap = new GenericStringMap();
            Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
            // The stored outer map is copied first; without this, each write would drop every
            // other named map.
            GenericStringMap stored = GsonDataStore.getGsonGenericMapObject();
            if (stored != null && stored.getGenericStringMap() != null) {
                map.putAll(stored.getGenericStringMap());
            }
            map.put(key, data);
            genericMap.setGenericStringMap(map);
            GsonDataStore.putGsonData(DataType.GENERICMAP, genericMap);

        }

    }

    /**
     * Each named config uses its own key in the shared map, and the matching get method reads that
     * key back.
     */
    public void saveAmz(Map<String, String> data) {
        setMapOutput("amazon_config", data);
    }

    public void saveFb(Map<String, String> data) {
        setMapOutput("fb_config", data);
    }

    public void saveInsta(Map<String, String> data) {
        setMapOutput("insta_config", data);
    }

    public void saveTwt(Map<String, String> data) {
        setMapOutput("twt_config", data);
    }

    public Map<String, String> getAmz() {
        return getMapOutput("amazon_config");
    }

    public Map<String, String> getFb() {
        return getMapOutput("fb_config");
    }

    public Map<String, String> getInsta() {
        return getMapOutput("insta_config");
    }

    public Map<String, String> getTwt() {


        return getMapOutput("twt_config");
    }

    public void saveGenderValue(String id, String value) {
        SharedPrefs.save(id, value);
    }

    public void saveAuthId(String id) {
        SharedPrefs.save("authorization_id", id);
    }

    /**
     * Stored as a long; getBday returns 0 when nothing is saved.
     */
    public void saveBday(long bday) {
        SharedPrefs.save("user_bday_epoch", bday);
    }

    public void saveChatAuthId(String id) {
        SharedPrefs.save("chat_id", id);
    }

    public void saveId(String id) {
        SharedPrefs.save("user_id", id);
    }

    public void saveBodyType(String id, String value) {
        SharedPrefs.save(id, value);
    }


    public void saveCannabisHabit(String id, String value) {
        SharedPrefs.save(id, value);
    }


    public void saveDrinkingHabit(String id, String value) {
        SharedPrefs.save(id, value);
    }

    public void saveEatingHabit(String id, String value) {
        SharedPrefs.save(id, value);
    }

    public void saveEducationLevel(String id, String value) {
        SharedPrefs.save(id, value);
    }


    public void saveEmployedType(String id, String value) {
        SharedPrefs.save(id, value);
    }


    public void saveEthnicity(String id, String value) {
        SharedPrefs.save(id, value);
    }

    public void saveFamilyStatusType(String id, String value) {
        SharedPrefs.save(id, value);
    }


    public void saveFamilyType(String id, String value) {
        SharedPrefs.save(id, value);
    }

    public void saveFamilyValueType(String id, String value) {
        SharedPrefs.save(id, value);
    }

    public void saveFbToken(String id) {
        SharedPrefs.save("facebook_access_token", id);
    }

    /**
     * Stores insta_token under the key that saveinsta_token also writes and getinstatoken reads.
     */
    public void setinstatoken(String insta_token, String insta_id) {
        SharedPrefs.save("instagram_access_token", insta_token);
    }


    public void saveFb_id(String id) {
        SharedPrefs.save("facebook_id", id);
    }

    public void saveHairType(String id, String value) {
        SharedPrefs.save(id, value);
    }


    public void saveHasChildren(String id, String value) {
        SharedPrefs.save(id, value);
    }


    public void saveInvitedStatusType(String id, String value) {
        SharedPrefs.save(id, value);
    }


    public void saveLivingStatus(String id, String value) {
        SharedPrefs.save(id, value);
    }


    public void saveMaritalStatus(String id, String value) {
        SharedPrefs.save(id, value);
    }

    public void saveReligion(String id, String value) {
        SharedPrefs.save(id, value);
    }


    public void saveSmokingHabit(String id, String value) {
        SharedPrefs.save(id, value);
    }


    public void saveTrustLevelType(String id, String value) {
        SharedPrefs.save(id, value);
    }


    public void saveVisibilityStatus(String id, String value) {
        SharedPrefs.save(id, value);
    }


    public void saveYearlyIncome(String id, String value) {
        SharedPrefs.save(id, value);
    }

    public void saveWithChildren(String id, String value) {
        SharedPrefs.save(id, value);
    }

    public void savePhysicalStatus(String id, String value) {
        SharedPrefs.save(id, value);
    }

    /**
     * Stores the first argument under instagram_id, the key that saveinsta_Id also writes.
     */
    public void setinstaidtoken(String id_token, String id) {
        SharedPrefs.save("instagram_id", id_token);
    }

    /**
     * Read back by getMatchedRequestsCount, which returns 0 when nothing is saved.
     */
    public void saveMatchedRequestsCount(int value) {

        SharedPrefs.save("matched_requests_count", value);
    }

    public void saveUnreadMessagesCount(int value) {
        SharedPrefs.save("unread_count", value);
    }

    public void saveinsta_token(String id) {
        SharedPrefs.save("instagram_access_token", id);
    }

    public void saveinsta_Id(String id) {
        SharedPrefs.save("instagram_id", id);
    }


    public UserProfile getUserObject() {
        return GsonDataStore.getGsonUserObject(); //note that this might still be null
    }

    public List<ChatRoomUser> getChatUser() {
        List<ChatRoomUser> data = GsonDataStore.getGsonChatRoomUserListObject().getChatRoomUsers(); //note that this might still be null
        // Returns a new empty list in place of null, so callers can iterate without a null check.
        return data != null ? data : new ArrayList<ChatRoomUser>();
    }


    public Map<String, String> getMapOutput(String key) {

        Map<String, Map<String, String>> stringMaps = GsonDataStore.getGsonGenericMapObject().getGenericStringMap();
        Map<String, String> data = null;
        // When the stored object holds no outer map, get throws, and the catch turns that into the
        // empty-map fallback below.
        try {
            data = stringMaps.get(key);
        } catch (Exception ex) {
            // no stored maps yet; fall back to an empty map below
        }

        // The fallback is a new HashMap each call; changes to it are not stored unless passed back
        // through setMapOutput.
        return data != null ? data : new HashMap<String, String>();
    }

    public Long getBday() {
        return SharedPrefs.getLong("user_bday_epoch", 0L);

    }

    /**
     * Same key as getinsta_token, but this one returns null when unset, while getinsta_token
     * returns a single space.
     */
    public String getinstatoken() {
        return SharedPrefs.getString("instagram_access_token", null);
    }

    public String getinstaid() {
        return SharedPrefs.getString("instagram_id", null);
    }

    public String getId() {
        // The default is a single space, not "", so an unset id passes an isEmpty() check.
        return SharedPrefs.getString("user_id", " ");

    }

    public String getinsta_Id() {
        return SharedPrefs.getString("instagram_id", " ");

    }

    public String getinsta_token() {
        return SharedPrefs.getString("instagram_access_token", " ");

    }


    public String getAuthId() {
        return SharedPrefs.getString("authorization_id", " ");

    }

    public String getChatAuthId() {
        return SharedPrefs.getString("chat_id", " ");
    }

    public int getMatchedRequestsCount() {
        return SharedPrefs.getInt("matched_requests_count", 0);

    }

    public int getUnreadMessagesCount() {
        return SharedPrefs.getInt("unread_count", 0);

    }

    public String getFb_id() {
        return SharedPrefs.getString("facebook_id", " ");

    }

    public String getFbToken() {
        // Defaults to "", unlike getFb_id, which defaults to a single space.
        return SharedPrefs.getString("facebook_access_token", "");

    }

    public String getFireBaseURL() {
        return SharedPrefs.getString("firebase_url", " ");
    }

    /**
     * Like every (id, value) getter here, it reads the caller's key as given and returns "" when
     * it is unset.
     */
    public String getWithChildren(String id) {
        return SharedPrefs.getString(id, "");

    }

    public String getPhysicalStatus(String id) {
        return SharedPrefs.getString(id, "");

    }


    public String getVisibilityStatus(String id) {
        return SharedPrefs.getString(id, "");

    }

    public String getCannabisHabit(String id) {
        return SharedPrefs.getString(id, "");

    }

    public String getInvitedStatusType(String id) {
        return SharedPrefs.getString(id, "");

    }

    public String getTrustLevelType(String id) {
        return SharedPrefs.getString(id, "");

    }

    public String getSmokingHabit(String id) {
        return SharedPrefs.getString(id, "");

    }

    public String getHasChildren(String id) {
        return SharedPrefs.getString(id, "");

    }

    public String getHairType(String id) {
        return SharedPrefs.getString(id, "");

    }

    public String getFamilyValueType(String id) {
        return SharedPrefs.getString(id, "");

    }

    public String getFamilyType(String id) {
        return SharedPrefs.getString(id, "");

    }

    public String getFamilyStatusType(String id) {
        return SharedPrefs.getString(id, "");

    }

    public String getEmployedType(String id) {
        return SharedPrefs.getString(id, "");

    }

    public String getEatingHabit(String id) {
        return SharedPrefs.getString(id, "");

    }

    public String getDrinkingHabit(String id) {
        return SharedPrefs.getString(id, "");

    }
}
