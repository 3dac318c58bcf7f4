/*
 * Fetches a user's recent Instagram media and profile through the Retrofit service, and turns a
 * media response into a map from media id to image URL plus a paging cursor. Both fetch methods
 * first check the network, then read the stored access token (and user id) from SharedPrefs,
 * enqueue the call asynchronously and report back through TaskCompleteListenerV2 with a result
 * object and an integer code. Every failure reaches the listener as null with 1028, so callers
 * branch on the code alone. buildInstagramDataObject is a separate static step that takes the kind
 * of response delivered with 1029.
 */
package com.bribelia.trust.lovelab.instagram;

import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.NetworkUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InstagramRepository {

    private static final String NO_INTERNET = "Uh oh, it looks like you have no network connection! Please check your " +
            "internet connectivity and try again";
    /**
     * A single service instance shared by every call; the static block creates it once, when the
     * class is loaded.
     */
    private static InstagramService myService;

    static {
        if (myService == null)
            myService = ServiceClientFactory.getServiceClient();
    }

    /**
     * Returns null when given null. Otherwise the result always holds a map, possibly empty, and a
     * next max id that may be null.
     */
    public static InstagramData buildInstagramDataObject(InstagramData.InstagramResponse instagramResponse) {
        InstagramData instagramData = null;
        if (instagramResponse != null) {
            instagramData = new InstagramData();
            InstagramData.InstagramMedia [] instagramMediaArray = instagramResponse.getData();
            Map<String, String> instagramIDUrlMap = new HashMap<>();
            // Example: a media item with id "a" and no images object throws NullPointerException
            // inside the chain. That exception is caught, so the item's link is used instead. An
            // item that lacks both a URL and a link, or lacks an id, is dropped, and a repeated id
            // keeps the last URL seen.
            for (InstagramData.InstagramMedia instagramMedia : instagramMediaArray) {
                String instagramId = instagramMedia.getId();
                String instagramUrl = null;
                try {
                    instagramUrl =  instagramMedia.getImages().getStandard_resolution().getUrl();
                }
                catch (NullPointerException e) {
                    // no standard resolution image, fall back to the link below
                }
                if (instagramUrl == null)
                    instagramUrl = instagramMedia.getLink();
                if (instagramId != null && instagramUrl != null)
                    instagramIDUrlMap.put(instagramId, instagramUrl);
            }
            instagramData.setInstagramPhotoIDUrls(instagramIDUrlMap);
            // Any exception, such as a missing pagination object, leaves the cursor null.
            String nextMaxID = null;
            try {
                nextMaxID =  instagramResponse.getPagination().getNext_max_id();
            }
            catch (Exception e) {
                // no pagination, next max id stays null
            }
            instagramData.setNextMaxId(nextMaxID);
        }
        return instagramData;
    }

    public static boolean doIProceed() {
        return NetworkUtils.haveNetworkConnection(MyApplication.getAppContext());
    }

    private static String getInstagramAccessToken() {
        return SharedPrefs.getString("instagram_access_token", null);
    }

    private static String getInstagramId() {
        return SharedPrefs.getString("instagram_id", null);
    }

    public static void getRecentMedia(final TaskCompleteListenerV2 listener, String nextMaxID) {

        // Without a connection, the listener is called at once on the calling thread, before any
        // request is made.
        if (!doIProceed()) {
            listener.onTaskCompleteV2(null, 1028);
        } else {
            // Retrofit leaves a null nextMaxID or token out of the query, so the first call can
            // pass null.
            Call<InstagramData.InstagramResponse> call = myService.getRecentMedia(getInstagramAccessToken(), nextMaxID);
            call.enqueue(new Callback<InstagramData.InstagramResponse>() {
                @Override
                public void onResponse(Call<InstagramData.InstagramResponse> call, Response<InstagramData.InstagramResponse> response) {
                    Integer statusCode = response.code();
                    InstagramData.InstagramResponse instagramResponse = response.body();
                    // Retrofit returns a null body for non-2xx responses, so HTTP errors also end
                    // up in the 1028 branch.
                    if (instagramResponse != null) {
                        listener.onTaskCompleteV2(instagramResponse, 1029);
                    } else {
                        listener.onTaskCompleteV2(null, 1028);
                    }
                }

                @Override
                public void onFailure(Call<InstagramData.InstagramResponse> call, Throwable t) {
                    AppLog.error("error within call - getRecentMedia");
                    t.printStackTrace();
                    listener.onTaskCompleteV2(null, 1028);
                }
            });
        }
    }

    public static void getUserData(final TaskCompleteListenerV2 listener) {
        if (!doIProceed()) {
            listener.onTaskCompleteV2(null, 1028);
        }
        else {
            // The stored Instagram id fills the path segment and the stored token goes in as a
            // query parameter.
            Call<InstagramData.UserResponse> call = myService.getUserData(getInstagramId(), getInstagramAccessToken());
            call.enqueue(new Callback<InstagramData.UserResponse>() {
                @Override
                public void onResponse(Call<InstagramData.UserResponse> call, Response<InstagramData.UserResponse> response) {
                    Integer statusCode = response.code();
                    InstagramData.UserResponse userResponse = response.body();
                    if (userResponse != null) {
                        listener.onTaskCompleteV2(userResponse, 1030);
                    } else {
                        listener.onTaskCompleteV2(null, 1028);
                    }
                }

                @Override
                public void onFailure(Call<InstagramData.UserResponse> call, Throwable t) {
                    AppLog.error("error within call - getUserData");
                    t.printStackTrace();
                    listener.onTaskCompleteV2(null, 1028);
                }
            });
        }
    }


}
