/*
 * Connects the app to Facebook login and the Graph API, and keeps one FacebookDataObject stored
 * through GsonDataStore as the shared record of token, profile, albums and photos. An instance
 * registers a login callback on the SDK LoginManager. startGraphRequest either starts the login
 * flow or sends an asynchronous Graph request, and that request's callback passes the response to
 * parseFBObject. parseFBObject parses the JSON with Gson into the stored object, saves it, and
 * reports it to a TaskCompleteListenerV2 with a tag for each request type. Static trackers and
 * parse helpers update the same stored object without needing an instance. The token and user id
 * are also copied into SharedPrefs, so checkFBDataObject can restore a token that the stored
 * object lacks.
 */
package com.bribelia.trust.lovelab.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.facebook.FacebookDataObject.AlbumsResponse;
import com.bribelia.trust.lovelab.facebook.FacebookDataObject.FacebookAlbum;
import com.bribelia.trust.lovelab.facebook.FacebookDataObject.FacebookPhoto;
import com.bribelia.trust.lovelab.facebook.FacebookDataObject.FacebookPhotoParsingData;
import com.bribelia.trust.lovelab.facebook.FacebookDataObject.FacebookProfile;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.DateUtils;
import com.bribelia.trust.lovelab.utilities.NetworkUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Instance state holds the latest token, profile and working copy of the stored object. customTag
 * must be set before each call to the instance updateDB, because that value is the tag the
 * listener receives.
 */
public class FacebookManager
{
    /**
     * Called by the instance updateDB after each successful save, unless customTag is 1012.
     */
    private TaskCompleteListenerV2 listener;
    private AccessToken accessToken;
    private String accessTokenString;
    private Profile profile;
    private String userId;

    private LoginManager loginManager;
    private CallbackManager callbackManager;

    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    /**
     * Tag handed to the listener on the next instance save. Each parseFBObject branch sets it. The
     * value 1012 means save without notifying.
     */
    private int customTag;

    /**
     * Filled by buildUserFromFBObject from the stored Facebook profile data.
     */
    public UserProfile aUser = new UserProfile();

    String email;
    String pass_key;
    boolean isLogin;

    List<String> sources = new ArrayList<>();

    Photo photo = new Photo();

    Context mContext;
    Activity activity;

    /**
     * Working copy of the stored object. parseFBObject and the login callback replace it with the
     * stored copy whenever one exists, so in-memory changes that were never saved are dropped at
     * those points.
     */
    private FacebookDataObject fbDataObject;

    UserProfilePrefs mShared;
    UserProfilePrefs mSharedPreferences;

    /**
     * Builds its own CallbackManager. checkFBDataObject runs before the listener is assigned, but
     * any save it makes uses tag 1012, which never calls the listener, so this order does not
     * matter.
     */
    public FacebookManager(Activity activity, Context mContext, TaskCompleteListenerV2
            listener)
    {
        this.activity = activity;
        this.mContext = mContext;
        checkFBDataObject();
        this.listener = listener;
        callbackManager = buildCallbackManager();
        // Registers the login callback on callbackManager, so the callback manager must be built
        // before this call.
        initializeFacebook();
    }

    /**
     * Takes trackers and a CallbackManager from the caller, typically from the static builders,
     * and starts both trackers here.
     */
    public FacebookManager(Activity activity, Context mContext, TaskCompleteListenerV2
            listener, ProfileTracker profileTracker, AccessTokenTracker accessTokenTracker, CallbackManager
            callbackManager)
    {
        this.activity = activity;
        this.mContext = mContext;
        // Loads the stored object eagerly, so checkFBDataObject only has to fill in a missing
        // token string.
        fbDataObject = GsonDataStore.getFacebookDataObject();
        checkFBDataObject();
        this.listener = listener;
        this.accessTokenTracker = accessTokenTracker;
        this.profileTracker = profileTracker;

        // Any exception from startTracking, including one from a null tracker, is swallowed so
        // construction still completes.
        try
        {
            this.profileTracker.startTracking();
            this.accessTokenTracker.startTracking();
        }
        catch (Exception e)
        {}

        // Assigned before initializeFacebook, which registers the login callback on it.
        this.callbackManager = callbackManager;

        initializeFacebook();
    }

    /**
     * Tracker with no listener; it only saves the new token and user id.
     */
    public static AccessTokenTracker buildAccessTokenTracker()
    {
        return buildAccessTokenTracker(null);
    }

    /**
     * Returns a tracker that has not been started. Its callback saves the new token and user id to
     * SharedPrefs and the stored object, then reports the object with tag 1077 when
     * specialListener is not null.
     */
    public static AccessTokenTracker buildAccessTokenTracker(final TaskCompleteListenerV2 specialListener)
    {
        AccessTokenTracker aTracker;

        aTracker = new AccessTokenTracker()
        {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken)
            {
                // On logout currentAccessToken is null, so getToken throws, the catch swallows the
                // exception, and nothing is cleared or saved.
                try
                {
                    String token = currentAccessToken.getToken();
                    if (token != null)
                    {
                        String userId = currentAccessToken.getUserId();
                        SharedPrefs.save("facebook_access_token", token);
                        SharedPrefs.save("facebook_id", userId);
                        AppLog.log("user id in AccessTokenTracker (newfacebookAPI) = " + userId);

                        MyApplication.getInstance().makeAnalyticsHit("Facebook",
                                "User Logged Into Facebook", "");


                        // Reads the latest stored object so that fields written elsewhere are kept
                        // when the token fields are merged in.
                        FacebookDataObject fbDataObject = GsonDataStore.getFacebookDataObject();

                        if (fbDataObject == null)
                        {
                            fbDataObject = new FacebookDataObject();
                        }

                        fbDataObject.setAccessToken(currentAccessToken);
                        fbDataObject.setFacebookAccessToken(currentAccessToken.getToken());
                        fbDataObject.setFacebookUserId(userId);


                        // Static save: the listener of a FacebookManager instance is not notified.
                        FacebookManager.updateDB(fbDataObject);
                        AppLog.log("facebook access token written - 819");

                        if (specialListener != null)
                            specialListener.onTaskCompleteV2(fbDataObject, 1077);
                    }
                }
                catch (Exception e)
                {}
            }
        };

        return aTracker;
    }

    public static CallbackManager buildCallbackManager()
    {
        return CallbackManager.Factory.create();

    }
    /**
     * Returns a tracker that has not been started. It copies the profile id, names and link URI
     * into the stored object, and ignores a null profile.
     */
    public static ProfileTracker buildProfileTracker()
    {
        ProfileTracker pTracker;
        pTracker = new ProfileTracker()
        {
            @Override
            protected void onCurrentProfileChanged(
                    Profile oldProfile,
                    Profile currentProfile)
            {
                if (currentProfile != null)
                {
                    try
                    {
                        // The id reaches SharedPrefs before the steps below, so it is kept even if
                        // one of them throws.
                        SharedPrefs.save("facebook_id", currentProfile.getId());

                        FacebookDataObject fbDataObject = GsonDataStore.getFacebookDataObject();

                        if (fbDataObject == null)
                        {
                            fbDataObject = new FacebookDataObject();
                        }

                        String id = currentProfile.getId();
                        String firstName = currentProfile.getFirstName();
                        String lastname = currentProfile.getLastName();
                        // The profile link URI is stored as imageUrl. A null link URI throws here
                        // and skips the whole save.
                        String imageUrl = currentProfile.getLinkUri().toString();


                        fbDataObject.setFacebookUserId(id);
                        fbDataObject.setFirstName(firstName);
                        fbDataObject.setLastName(lastname);
                        fbDataObject.setImageUrl(imageUrl);

                        AppLog.log("image url being set = " + imageUrl);

                        FacebookManager.updateDB(fbDataObject);
                    }
                    catch (Exception e)
                    {}
                }
            }
        };
        return pTracker;
    }

    /**
     * Makes sure fbDataObject exists by loading it or creating an empty one, then restores a
     * missing token string from SharedPrefs. Example: the stored token is empty and the prefs hold
     * one, so the token is copied in and saved with tag 1012, and the listener is not called.
     */
    private void checkFBDataObject()
    {
        AppLog.checkpoint(223);
        if (fbDataObject == null)
        {
            AppLog.checkpoint(225);
            fbDataObject = GsonDataStore.getFacebookDataObject();

            if (fbDataObject == null)
            {
                AppLog.checkpoint(228);
                fbDataObject = new FacebookDataObject();
            }
        }
        AppLog.checkpoint(232);
        // Only the token string is restored. The AccessToken object that startGraphRequest checks
        // is not rebuilt here.
        String fbToken = fbDataObject.getFacebookAccessToken();
        if (StringUtils.isNullOrEmpty(fbToken))
        {
            AppLog.checkpoint(235);
            fbToken = SharedPrefs.getString("facebook_access_token", null);
            if (fbToken != null)
            {
                fbDataObject.setFacebookAccessToken(fbToken);
                AppLog.checkpoint(239);
                customTag = 1012;
                updateDB();
            }
        }
    }

    private void fetchAllFBPhotoAlbums()
    {
    }

    /**
     * Copies the album array of a Graph albums response into the stored object and saves it. An
     * empty array keeps the previous album list but still saves. A null response or null data
     * returns the stored object unsaved.
     */
    public static FacebookDataObject getFacebookDataObjectBuilt(AlbumsResponse albumParsingObject)
    {
        FacebookDataObject fbDataObject;

        fbDataObject = GsonDataStore.getFacebookDataObject();
        AppLog.log("getFacebookDataobjectBuilt(FacebookDataObject.FacebookAlbumObject parsingObject)");
        if (albumParsingObject != null)
        {
            FacebookAlbum[] albumObjects = albumParsingObject.getData();

            if (albumObjects != null)
            {
                List<FacebookAlbum> albums = new ArrayList<>();
                for (FacebookAlbum FacebookAlbum : albumObjects)
                {
                    albums.add(FacebookAlbum);
                }

                AppLog.log("size of the bloody albums = " + albums.size());
                if (albums.size() > 0)
                    fbDataObject.setFacebookPhotoAlbums(albums);

                FacebookManager.updateDB(fbDataObject);
                AppLog.checkpoint(687);
            }
        }
        return fbDataObject;
    }

    /**
     * Copies a photo-list response into the stored object and maps photo id to image URL. Only
     * photos with both values non-empty are mapped, and a repeated id keeps the last URL. Example:
     * photos (a, urlA) and (b, "") give the map {a: urlA}.
     */
    public static void parseOutFacebookAlbum(FacebookPhotoParsingData facebookPhotoParsingData)
    {
        if (facebookPhotoParsingData != null)
        {
            FacebookPhoto[]  facebookPhotos = facebookPhotoParsingData.getData();
            if (facebookPhotos != null)
            {
                List<FacebookPhoto> aList = new ArrayList<>();

                for (FacebookPhoto photo : facebookPhotos)
                {
                    aList.add(photo);
                }
                // Reads the current stored copy so other saved fields survive the update.
                FacebookDataObject fbDataObject =
                        GsonDataStore.getFacebookDataObject();
                fbDataObject.setFacebookPhotoObjects(aList);

                Map<String,String> facebookPhotoIDUrls = new HashMap<>();
                String photoID;
                String imageUrl;
                for (FacebookPhoto photo : aList)
                {
                    photoID = photo.getId();
                    imageUrl = photo.getImageUrl();
                    if (!StringUtils.isNullOrEmpty(photoID) &&
                            !StringUtils.isNullOrEmpty(imageUrl))
                                facebookPhotoIDUrls.put(photoID, imageUrl);
                }
                // If no photo has both values, the previous id-to-URL map stays in place.
                if (facebookPhotoIDUrls.size() > 0)
                    fbDataObject.setFacebookPhotoIDUrls(facebookPhotoIDUrls);
                FacebookManager.updateDB(fbDataObject);
            }
        }
    }
    /**
     * Same album copy as the static getFacebookDataObjectBuilt, but it returns nothing.
     */
    public static void parseOutFacebookAlbums(AlbumsResponse albumParsingObject)
    {
        if (albumParsingObject != null)
        {
            FacebookAlbum[] albums = albumParsingObject.getData();

            if (albums != null)
            {
                List<FacebookAlbum> aList = new ArrayList<>();
                for (FacebookAlbum album : albums)
                {
                    aList.add(album);
                }
                FacebookDataObject fbDataObject = GsonDataStore.getFacebookDataObject();
                if (aList.size() > 0)
                    fbDataObject.setFacebookPhotoAlbums(aList);

                FacebookManager.updateDB(fbDataObject);
            }
        }
    }
    /**
     * Saves fbDataObject and, when the store reports success, passes the object and customTag to
     * the listener. Any exception, including one thrown by the listener, is swallowed.
     */
    private void updateDB()
    {
        try
        {
            if (fbDataObject != null)
            {
                boolean successful = GsonDataStore.putGsonData(DataType
                        .FACEBOOKDATAOBJECT, fbDataObject);
                if (successful)
                {
                    // Tag 1012 stores the object without notifying the listener
                    if (customTag == 1012)
                        AppLog.log("FBDATAOBJECT SET INTO DB, CUSTOMTAG OF NOTHING HIT");
                    else
                        listener.onTaskCompleteV2(fbDataObject, customTag);
                }
            }
        }
        catch (Exception e)
        {}
    }
    /**
     * Static save used by the trackers and parse helpers. It calls no listener and ignores the
     * store result.
     */
    private static void updateDB(FacebookDataObject fbDataObject)
    {
        try
        {
            if (fbDataObject != null)
            {
                boolean successful = GsonDataStore.putGsonData(DataType
                        .FACEBOOKDATAOBJECT, fbDataObject);
            }
        }
        catch (Exception e)
        {}
    }

    /**
     * Maps the stored Facebook profile onto aUser. If the birthday cannot be parsed, the date
     * falls back to the current time. The filled user is read from aUser, because the method
     * returns null.
     */
    public UserProfile buildUserFromFBObject()
    {
        String fbEmail;
        String fbGender;
        String fbFirstName;
        String fbLastname;
        String fbBirthday;
        Date dob;
        int genderId;

        if (fbDataObject == null)
            fbDataObject = GsonDataStore.getFacebookDataObject();

        if (fbDataObject != null)
        {
            FacebookProfile profile = fbDataObject.getFacebookUserData();
            if (profile != null)
            {
                fbEmail = profile.getEmail();
                fbGender = profile.getGender();
                fbFirstName = profile.getFirstName();
                fbLastname = profile.getLastName();
                fbBirthday = profile.getBirthday();

                try
                {
                    dob = DateUtils.convertStringToDate(fbBirthday, DateUtils.FORMAT_MONTH_DAY_YEAR,
                            "/", Locale.US);
                } catch (Exception e)
                {
                    dob = new Date();
                }

                // Example: "Male" gives 1 and "FEMALE" gives 2, because case is ignored. Any other
                // text, or null, keeps 0.
                genderId = 0;
                if (fbGender != null)
                {
                    if (fbGender.equalsIgnoreCase("Male"))
                        genderId = 1;
                    else if (fbGender.equalsIgnoreCase("Female"))
                        genderId = 2;
                }
                aUser.setEmail(fbEmail);
                aUser.setGenderId(genderId);
                aUser.setFirstName(fbFirstName);
                aUser.setLastName(fbLastname);
                aUser.setDob(dob);
            }
        }

        return null;
    }

    /**
     * Returns the stored album list, or null when the list is missing or empty, so callers only
     * need to test for null.
     */
    public List<FacebookAlbum> getAlbumData() {
        List<FacebookAlbum> albums = new ArrayList<>();

        albums = fbDataObject.getFacebookPhotoAlbums();

        if (albums == null || albums.size() <= 0)
            return null;

        return albums;
    }

    /**
     * Same photo handling as parseOutFacebookAlbum, but it returns the updated object. For a null
     * response or null data, the stored object is returned unchanged and unsaved.
     */
    public FacebookDataObject getFacebookDataObjectBuilt(FacebookPhotoParsingData
                                                                 facebookPhotoParsingData) {
        FacebookDataObject fbDataObject;
        fbDataObject = GsonDataStore.getFacebookDataObject();
        AppLog.log("getFacebookDataobjectBuilt(FacebookDataObject.FacebookPhotoParsingData " +
                "albumObjects)");

        if (facebookPhotoParsingData != null)
        {
            FacebookPhoto[]  facebookPhotos = facebookPhotoParsingData.getData();

            if (facebookPhotos != null)
            {

                List<FacebookPhoto> aList = new ArrayList<>();

                for (FacebookPhoto photo : facebookPhotos)
                {
                    aList.add(photo);
                }
                fbDataObject.setFacebookPhotoObjects(aList);

                Map<String,String> facebookPhotoIDUrls = new HashMap<>();
                String photoID;
                String imageUrl;
                for (FacebookPhoto photo : aList)
                {
                    photoID = photo.getId();
                    imageUrl = photo.getImageUrl();
                    if (!StringUtils.isNullOrEmpty(photoID) &&
                            !StringUtils.isNullOrEmpty(imageUrl))
                        facebookPhotoIDUrls.put(photoID, imageUrl);
                }
                if (facebookPhotoIDUrls.size() > 0)
                    fbDataObject.setFacebookPhotoIDUrls(facebookPhotoIDUrls);
                FacebookManager.updateDB(fbDataObject);

                AppLog.checkpoint(720);
            }
        }
        return fbDataObject;

    }

    /**
     * Collects the link of each photo in the stored photo-parsing data and skips null links.
     * Returns null when that data or its array is missing or empty, and an empty list when every
     * link is null.
     */
    public List<String> getFacebookImageUrls() {
        List<String> aList = null;
        String link;
        FacebookPhotoParsingData parsingObject = fbDataObject.getFacebookPhotoParsingData();

        if (parsingObject != null) {
            FacebookPhoto[] photoObjects = parsingObject.getData();
            if (photoObjects != null && photoObjects.length != 0) {
                aList = new ArrayList<>();
                for (FacebookPhoto photo : photoObjects) {
                    link = photo.getLink();
                    if (link != null)
                        aList.add(link);
                }
                if (photoObjects.length <= 0)
                    aList = null;
            }
        }

        return aList;
    }

    /**
     * Registers the login callback with callbackManager on the shared LoginManager singleton.
     * Results only arrive once the activity result is handed to that callback manager.
     */
    public void initializeFacebook() {
        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult)
            {
                AppLog.checkpoint(140);
                // Prefers the stored copy so that data saved by the trackers is kept.
                FacebookDataObject storedObject = GsonDataStore.getFacebookDataObject();
                if (storedObject != null)
                {
                    fbDataObject = storedObject;
                }
                // Reads the SDK's current token rather than the token inside loginResult.
                accessToken = AccessToken.getCurrentAccessToken();
                fbDataObject.setAccessToken(accessToken);
                AppLog.log("--FACEBOOK ACCESS TOKEN SET INTO OBJECT--");
                accessTokenString = accessToken.getToken();
                userId = accessToken.getUserId();
                fbDataObject.setFacebookAccessToken(accessTokenString);
                // SharedPrefs is only updated when a token string exists, while the object is
                // given the token even if it is null.
                if (accessTokenString != null)
                {
                    SharedPrefs.save("facebook_access_token", accessTokenString);
                    SharedPrefs.save("facebook_id", userId);
                    AppLog.log("facebook access token written - 142");
                }
                profile = Profile.getCurrentProfile();
                fbDataObject.setLoginResult(loginResult);


                Set<String> deniedPermissions = accessToken.getDeclinedPermissions();
                fbDataObject.setDeniedPermissions(deniedPermissions);

                // Saved silently with tag 1012, so a successful login is not reported to the
                // listener; callers go on with startGraphRequest.
                customTag = 1012;
                updateDB();
            }

            @Override
            public void onCancel()
            {
                AppLog.log("Cancelled");
                AppLog.checkpoint(170);
            }

            @Override
            public void onError(FacebookException exception)
            {
                exception.printStackTrace();
                AppLog.log("Error!");
                AppLog.checkpoint(178);
            }
        });
    }

    /**
     * Logged in means the SDK holds a current token. When it does, the token and user id are
     * copied into SharedPrefs again as a side effect.
     */
    public boolean isFacebookLoggedIn()
    {
        boolean isLoggedIn = AccessToken.getCurrentAccessToken() != null;

        if (isLoggedIn)
        {
            accessToken = AccessToken.getCurrentAccessToken();
            userId = accessToken.getUserId();

            if (accessToken != null)
            {
                accessTokenString = accessToken.getToken();
                if (accessTokenString != null)
                {
                    SharedPrefs.save("facebook_access_token", accessTokenString);
                    SharedPrefs.save("facebook_id", userId);
                    AppLog.log("facebook access token written - 193");
                }
            }
        }

        return isLoggedIn;
    }

    /**
     * Logs out of the SDK, removes the copied prefs, and clears the stored object by saving null.
     * loginManager is set by initializeFacebook, which both constructors call.
     */
    public void logoutOfFacebook() {
        AppLog.log("Logging user out");
        loginManager.logOut();
        SharedPrefs.clearPref("facebook_access_token");
        SharedPrefs.clearPref("facebook_id");
        fbDataObject = null;
        GsonDataStore.putGsonData(DataType.FACEBOOKDATAOBJECT, null);
    }

    /**
     * Parses a Graph response into the stored object according to requestType, then saves it
     * through updateDB with a tag per type: LOGIN 1005, USER 1006, ALL_ALBUMS 1007, ALL_PHOTOS
     * 1008, ONE_ALBUM 1009, ONE_PHOTO 1010, ALBUM_COVER 1011. Each parse first tries
     * response.toString() and retries once on text reformatted by FacebookUtils. If the retry also
     * throws, the user sees a toast and the activity is finished.
     */
    public void parseFBObject(GraphResponse response, GraphRequestType requestType)
    {
        FacebookProfile userProfileData;
        AlbumsResponse albumParsingObject;
        FacebookPhotoParsingData facebookPhotoParsingData;
        FacebookPhoto facebookPhotoObject;

        // Reloads the stored copy so that data saved by trackers or earlier requests is merged
        // into, not overwritten.
        FacebookDataObject storedObject = GsonDataStore.getFacebookDataObject();
        if (storedObject != null)
        {
            fbDataObject = storedObject;
        }

        if (fbDataObject == null)
        {
            fbDataObject = new FacebookDataObject();
        }

        // A null response, as sent for ONE_PHOTO, saves with whatever customTag was set last.
        if (response == null)
        {
            updateDB();
        }
        else
        {
            try
            {
                AppLog.log("FACEBOOK RAW RESPONSE = " + response.getRawResponse());
                AppLog.log("FACEBOOK TO STRING = " + response.toString());
            }
            catch (Exception e)
            {}

            response.getJSONObject();
            Gson gson = new Gson();

            try
            {
                switch (requestType) {
                    case LOGIN:
                        customTag = 1005;
                        AppLog.log("facebook login hit");
                        updateDB();
                        break;

                    case USER:
                        customTag = 1006;
                        userProfileData = new FacebookProfile();
                        try
                        {
                            // Parses the text of response.toString(), not the raw response body.
                            userProfileData = gson.fromJson(response.toString(), FacebookProfile.class);
                        }
                        catch (Exception e)
                        {
                            userProfileData = gson.fromJson(
                                    FacebookUtils.fixFacebooksStupidFormatting
                                            (response.toString()),
                                    FacebookProfile.class);
                        }

                        fbDataObject.setFacebookUserData(userProfileData);
                        updateDB();
                        break;

                    case ALL_ALBUMS: //For albums
                        AppLog.checkpoint(504);
                        customTag = 1007;
                        albumParsingObject = new AlbumsResponse();
                        try
                        {
                            albumParsingObject = gson.fromJson(response.toString(), AlbumsResponse.class);
                        }
                        catch (Exception e)
                        {
                            albumParsingObject = gson.fromJson(
                                    FacebookUtils.fixFacebooksStupidFormatting
                                            (response.toString()),
                                    AlbumsResponse.class);
                        }

                        // Null album data is saved silently with tag 1012, so the listener hears
                        // nothing for that response.
                        FacebookAlbum[] albumObjects = albumParsingObject.getData();
                        AppLog.checkpoint(509);
                        if (albumObjects != null) {
                            AppLog.checkpoint(517);
                            List<FacebookAlbum> albums = new ArrayList<>();
                            for (FacebookAlbum album : albumObjects) {
                                albums.add(album);
                            }
                            AppLog.checkpoint(522);

                            // An empty album array keeps the previous list but is still reported
                            // with tag 1007.
                            if (albums.size() > 0)
                                fbDataObject.setFacebookPhotoAlbums(albums);

                            AppLog.checkpoint(526);
                            customTag = 1007;
                            updateDB();
                        } else {
                            AppLog.checkpoint(512);
                            customTag = 1012;
                            updateDB();
                        }
                        break;

                    case ALL_PHOTOS:
                        customTag = 1008;

                        facebookPhotoParsingData = new FacebookPhotoParsingData();
                        try
                        {
                            facebookPhotoParsingData = gson.fromJson(response.toString(),
                                    FacebookPhotoParsingData.class);
                        }

                        catch (Exception e)
                        {
                            facebookPhotoParsingData = gson.fromJson(
                                    FacebookUtils.fixFacebooksStupidFormatting
                                            (response.toString()),
                                    FacebookPhotoParsingData.class);
                        }

                        List<FacebookPhoto> aList = new ArrayList<>();

                        FacebookPhoto[] facebookPhotos = facebookPhotoParsingData.getData();

                        if (facebookPhotos != null)
                        {
                            for (FacebookPhoto photo : facebookPhotos)
                            {
                                aList.add(photo);
                            }
                        }

                        // An empty photo list skips the save, so the listener is not called for
                        // this request.
                        if (aList.size() > 0)
                        {
                            fbDataObject.setFacebookPhotoObjects(aList);
                            updateDB();
                        }
                        else
                            AppLog.log("no photos returned!");

                        break;

                    case ONE_PHOTO: //For photo call
                        customTag = 1010;

                        facebookPhotoObject = new FacebookPhoto();

                        try
                        {
                            facebookPhotoObject = gson.fromJson(response.toString(), FacebookPhoto.class);
                        }

                        catch (Exception e)
                        {
                            facebookPhotoObject = gson.fromJson(
                                    FacebookUtils.fixFacebooksStupidFormatting
                                            (response.toString()),
                                    FacebookPhoto.class);
                        }

                        fbDataObject.setFacebookPhotoObject(facebookPhotoObject);

                        updateDB();
                        break;

                    case ALBUM_COVER: //For album cover call
                        customTag = 1011;
                        // The cover response is only logged; the object is saved unchanged and
                        // reported with tag 1011.
                        AppLog.log("album cover, string = " + response.toString());

                        updateDB();
                        break;

                    case ONE_ALBUM:
                        customTag = 1009;

                        facebookPhotoParsingData = new FacebookPhotoParsingData();
                        try
                        {
                            AppLog.checkpoint(570);
                            facebookPhotoParsingData = gson.fromJson(response.toString(), FacebookPhotoParsingData.class);
                        }

                        catch (Exception e)
                        {
                            AppLog.checkpoint(573);
                            facebookPhotoParsingData = gson.fromJson(
                                    FacebookUtils.fixFacebooksStupidFormatting
                                            (response.toString()),
                                    FacebookPhotoParsingData.class);
                        }

                        FacebookPhoto[] data = facebookPhotoParsingData.getData();
                        List<FacebookPhoto> photoObjects = new ArrayList<>();

                        if (data != null)
                        {
                            for (FacebookPhoto photo1 : data)
                            {
                                photoObjects.add(photo1);
                            }
                        }

                        // Unlike ALL_PHOTOS, an empty result here replaces the stored photo list
                        // with an empty one and is still reported.
                        fbDataObject.setFacebookPhotoObjects(photoObjects);
                        Map<String,String> facebookPhotoIDUrls = new HashMap<>();
                        String photoID;
                        String imageUrl;
                        for (FacebookPhoto photo1 : photoObjects)
                        {
                            photoID = photo1.getId();
                            imageUrl = photo1.getImageUrl();

                            if (!StringUtils.isNullOrEmpty(photoID) &&
                                    !StringUtils.isNullOrEmpty(imageUrl))
                                facebookPhotoIDUrls.put(photoID, imageUrl);
                        }
                        // The id-to-URL map only replaces the old one when at least one photo has
                        // both an id and an image URL.
                        if (facebookPhotoIDUrls.size() > 0)
                            fbDataObject.setFacebookPhotoIDUrls(facebookPhotoIDUrls);
                        updateDB();
                        break;
                }
            }
            catch (Exception e)
            {
                // Reached when the reformatted parse also fails or a branch throws. The hosting
                // activity is finished, so callers should not expect the listener for this
                // response.
                AppLog.log("if this gets hit, likely a malformedJsonException");

                AppLog.toast(mContext, "An error occured while trying to access Facebook");
                activity.finish();
            }
        }
    }

    /**
     * Starting point for Facebook work. LOGIN starts the SDK login flow. Every other type sends an
     * asynchronous Graph GET whose callback passes the response to parseFBObject with the same
     * type. Every type except LOGIN needs a stored AccessToken and otherwise returns without
     * calling the listener.
     */
    public void startGraphRequest(final GraphRequestType type)
    {
        AppLog.log("Facebook graph request started");
        checkFBDataObject();

        AccessToken currentToken;
        String tempAlbumId = null;
        String userInfo = null;
        if (type != GraphRequestType.LOGIN)
        {
            // The stored token supplies the user id for the request paths, while the requests
            // below use the SDK's current token.
            currentToken = fbDataObject.getAccessToken();
            if (currentToken == null)
            {
                AppLog.log("Facebook access token null");
                return;
            }

            AppLog.log("Facebook access token not null");
            userInfo = currentToken.getUserId();
            tempAlbumId = fbDataObject.getTempAlbumId();
        }

        try
        {
            // Without a current SDK token, the exception thrown here is caught and the permission
            // check is skipped.
            this.accessToken = AccessToken.getCurrentAccessToken();
            Set<String> deniedPermissions = accessToken.getDeclinedPermissions();

            boolean acknowledgeDialog = true;
            String report;

            // Only a declined email permission changes the outcome. A declined birthday or photos
            // permission is tolerated.
            for (String permission : deniedPermissions)
            {
                report = null;

                if (permission.equalsIgnoreCase("user_birthday"))
                {
                    report = null;
                }

                else if (permission.equalsIgnoreCase("email"))
                {
                    acknowledgeDialog = false;
                    report = mContext.getString(R.string.facebook_denied_permissions_email);
                }
                else if (permission.equalsIgnoreCase("user_photos"))
                {
                    report = null;
                }
            }

            // A denied email permission logs the user out again
            if (!acknowledgeDialog)
            {
                // Clears the SDK login, web cookies, prefs and stored object, then returns without
                // sending a request. If any of these steps throws, execution continues and the
                // request is still sent.
                try
                {
                    MyApplication.getInstance().makeAnalyticsHit("Facebook", "User Denied Facebook Permissions", "");
                    LoginManager fbManager = LoginManager.getInstance();
                    fbManager.logOut();
                    NetworkUtils.clearCookies(mContext);
                    SharedPrefs.clearPref("facebook_access_token");
                    SharedPrefs.clearPref("facebook_id");
                    GsonDataStore.putGsonData(DataType.FACEBOOKDATAOBJECT, null);
                    return;
                }
                catch (Exception e){}
            }

            // Logs only whether a token exists, never its value.
            AppLog.log("ACCESS TOKEN RIGHT NOW = "
                    + (accessToken.getToken() != null ? "[present]" : "null"));
        }
        catch (Exception e){}

        GraphRequest request;

        switch (type)
        {
            // The read-permission list decides what the user is asked to grant. The result arrives
            // through the callback registered in initializeFacebook, not through parseFBObject.
            case LOGIN: //For Login Method
                Bundle params = new Bundle();
                params.putString("fields", "first,last,name,email,locale,gender,birthday," +
                        "user_birthday,user_hometown,user_location," +
                        "user_photos,location,link,significant_other,timezone,age_range," +
                        "id,relationship_status,cover");
                List<String> permissionsList = new ArrayList<>();

                permissionsList.add("email");
                permissionsList.add("public_profile");
                permissionsList.add("user_birthday");
                permissionsList.add("user_photos");

                // Needs the activity, because the SDK starts its login screen from it.
                loginManager.logInWithReadPermissions(activity, permissionsList);

                AppLog.log("last line/ execute called within registerCallback");

                break;
            case USER:
                // Fetches the user node by the id taken from the stored token. Example: user id
                // 123 gives the path /123.
                request = new GraphRequest(accessToken,"/"+ userInfo,
                        null, HttpMethod.GET, new GraphRequest.Callback()
                {
                    public void onCompleted(GraphResponse response)
                    {
                        parseFBObject(response, type);
                    }
                });
                request.executeAsync();
                break;

            case ALL_ALBUMS: //For albums
                AppLog.log("all_albums hit in graph requests switch");
                // Example: user id 123 gives the path /123/albums.
                request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                        "/"+ userInfo + "/albums",
                        null, HttpMethod.GET, new GraphRequest.Callback()
                {
                    public void onCompleted(GraphResponse response)
                    {
                        parseFBObject(response, type);
                    }
                });
                request.executeAsync();
                break;

            case ALL_PHOTOS:
                // Limits the photos to those the user uploaded, using the type query parameter in
                // the path.
                request = new GraphRequest(accessToken,
                        "/"+ userInfo + "/photos?type=uploaded",
                        null, HttpMethod.GET, new GraphRequest.Callback()
                {
                    public void onCompleted(GraphResponse response)
                    {
                        parseFBObject(response, type);
                    }
                });
                request.executeAsync();
                break;

            case ONE_PHOTO: //For photo call
                // No request is sent. The null response makes parseFBObject only save the object.
                parseFBObject(null, type);
                break;

            case ALBUM_COVER:
                //For the cover of the album
                if (tempAlbumId == null)
                    tempAlbumId = "";

                // A missing album id becomes an empty string, which gives the path //picture.
                request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                        "/" + tempAlbumId + "/picture",
                        null, HttpMethod.GET, new GraphRequest.Callback()
                {

                    public void onCompleted(GraphResponse response)
                    {
                        parseFBObject(response, type);
                    }
                });
                request.executeAsync();
                break;
            // Reads the photos of the album whose id is stored in the object as tempAlbumId.
            // Example: album id 55 gives the path /55/photos.
            case ONE_ALBUM:
                //For albums API data
                request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                        "/"+ tempAlbumId + "/photos",
                        null, HttpMethod.GET, new GraphRequest.Callback()
                {
                    public void onCompleted(GraphResponse response)
                    {
                        parseFBObject(response, type);
                    }
                });
                request.executeAsync();
        }
    }
    /**
     * Chooses both the request built in startGraphRequest and, in parseFBObject, the parse branch
     * and the tag sent to the listener.
     */
    public enum GraphRequestType
    {
        LOGIN,
        USER,
        ALL_ALBUMS,
        ALL_PHOTOS,
        ONE_ALBUM,
        ONE_PHOTO,
        ALBUM_COVER
    }
}
