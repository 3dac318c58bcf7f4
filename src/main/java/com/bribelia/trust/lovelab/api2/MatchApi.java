/*
 * Static entry points that send the authentication, updates and recommendations calls
 * asynchronously through one shared ApiService, and report each outcome to a
 * TaskCompleteListenerV2. Each method first checks connectivity and, when offline, returns without
 * sending or notifying. The two token-bearing calls read the session token from SharedPrefs, which
 * nothing here writes, so it must be saved there before they run or the header value is null. Each
 * callback passes the parsed body, or null, along with a fixed code naming the call: 999 for auth,
 * 998 for updates and 996 for recommendations.
 */
package com.bribelia.trust.lovelab.api2;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.api.model.ApiFactory;
import com.bribelia.trust.lovelab.api.model.ApiResponse;
import com.bribelia.trust.lovelab.api.model.AuthResult;
import com.bribelia.trust.lovelab.api.model.FacebookAuthRequest;
import com.bribelia.trust.lovelab.api.model.MatchProfile;
import com.bribelia.trust.lovelab.api.model.UpdatesRequest;
import com.bribelia.trust.lovelab.api.model.UpdatesResponse;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.utilities.NetworkUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.misc.AppLog;

import java.lang.reflect.Type;

import okhttp3.Headers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MatchApi {

    /**
     * Shared by every call and created once when the class loads.
     */
    private static ApiService apiService;

    static{
        // Runs once in the static initializer, so all methods reuse the single ApiService from
        // ApiFactory.create.
        if ( apiService == null ) {
            apiService = ApiFactory.create();
        }
    }

    /**
     * Requests recommendations with locale en, then hands the ApiResponse of MatchProfile, or
     * null, to the listener with code 996.
     */
    public static void fetchRecommendations(@NonNull final TaskCompleteListenerV2 listener) {

        // Make API call to get RECOMMENDATIONS (pre-match)

        if ( isNetworkAvailable() ) {

            // getAccessToken returns null when no token is saved; the call is still built and
            // queued in that case.
            Call<ApiResponse<MatchProfile>> call = apiService.getRecommendations( getAccessToken(), "en" );

            // enqueue returns at once. The try covers only exceptions thrown while queuing, and
            // the empty catch means the listener is not notified then.
            try {

                call.enqueue(new Callback<ApiResponse<MatchProfile>>() {
                    @Override
                    public void onFailure(Call<ApiResponse<MatchProfile>> call, Throwable t) {
                        // Transport errors such as timeouts land here. The listener gets null with
                        // the same 996 code, so it can still tell which call ended.
                        t.printStackTrace();
                        listener.onTaskCompleteV2( null, 996 );
                    }

                    @Override
                    public void onResponse(Call<ApiResponse<MatchProfile>> call, Response<ApiResponse<MatchProfile>> response) {
                        // mapped objects returned in response.body()

                        Integer responseCode = response.code();

                        // body() is null for non-2xx replies such as a 401, so the listener then
                        // receives null just as it does on failure.
                        ApiResponse<MatchProfile> multResponse = response.body();

                        // The TypeToken keeps the generic argument, so Gson serializes results as
                        // MatchProfile objects rather than by the erased raw type.
                        Type baseResponseType = new TypeToken<ApiResponse<MatchProfile>>() { }.getType();

                        // Used only for logging; a null body skips it.
                        if ( multResponse != null ) {
                            String multResponseJson = new Gson().toJson( multResponse, baseResponseType );
                            AppLog.log( "multResponse TO JSON = " + multResponseJson );}

                        listener.onTaskCompleteV2( multResponse, 996 );
                    }
                });

            } catch ( Exception e ) {
            }

        }

    }

    /**
     * Sends the social-login id and token, then hands the AuthResult, or null, to the listener
     * with code 999. It is the only call here that needs no stored token.
     */
    public static void authenticate(@NonNull final TaskCompleteListenerV2 listener, String facebookID, String facebookToken) {

        // Make API call to AUTHENTICATE

        if ( isNetworkAvailable() ) {

            FacebookAuthRequest auth = new FacebookAuthRequest();
            auth.setFacebookToken( facebookToken );
            auth.setFacebookId( facebookID );

            Call<AuthResult> call = apiService.authenticate( auth );

            try {

                call.enqueue(new Callback<AuthResult>() {
                    @Override
                    public void onFailure(Call<AuthResult> call, Throwable t) {
                        // Failure and success both report code 999, so the listener must tell them
                        // apart by checking for a null result.
                        t.printStackTrace();
                        listener.onTaskCompleteV2( null, 999 );
                    }

                    @Override
                    public void onResponse(Call<AuthResult> call, Response<AuthResult> response) {
                        // mapped objects returned in response.body()

                        Integer responseCode = response.code();

                        AuthResult multResponse = response.body();

                        if ( multResponse != null ) {
                            // the auth result carries the session token, so only its presence is logged
                            AppLog.log( "AUTH TOKEN RECEIVED = " + ( multResponse.getToken() != null ) );}

                        // Storing the returned token for later calls is up to the listener,
                        // because this class only reads SharedPrefs.
                        listener.onTaskCompleteV2( multResponse, 999 );
                    }
                });

            } catch ( Exception e ) {
            }

        }

    }

    /**
     * When offline, this calls MainActivity.showNoConnectionSnackbarGlobal and ignores any exception from
     * it, so the check still returns false. Callers then send nothing and never notify their
     * listener.
     */
    public static boolean isNetworkAvailable(){
        Context context = MyApplication.getAppContext();
        boolean connected = NetworkUtils.haveNetworkConnection( context );

        if ( !connected ) {
            try {
                MainActivity.showNoConnectionSnackbarGlobal();
            } catch (Exception e) {}
        }

        return connected;
    }

    /**
     * Reads the saved session token, or null when none is stored. It is read fresh on each call,
     * so a token saved after login is used by the next request.
     */
    private static String getAccessToken() {
        return SharedPrefs.getString( "tinder_access_token", null );
    }

    /**
     * Posts an updates request with a limit of 40, then hands the UpdatesResponse, or null, to the
     * listener with code 998.
     */
    public static void fetchUpdates(@NonNull final TaskCompleteListenerV2 listener) {

        // Make API call to get MATCHES / UPDATES

        if ( isNetworkAvailable() ) {

            UpdatesRequest body = new UpdatesRequest();
            // The limit is the only body field, so Gson writes the body as {"limit":40}.
            body.setLimit( 40 );

            Call<UpdatesResponse> call = apiService.postUpdates( getAccessToken(), "application/json", body );

            try {

                String bodyJson = new Gson().toJson( body, UpdatesRequest.class );
                AppLog.log( "BODY BEING SENT TO GET MATCHES / UPDATES = " + bodyJson );

                // call.request() builds the request without sending it, so the headers can be
                // logged before enqueue. It sits inside the try because building it can throw.
                Headers headerStuff = call.request().headers();
                String xAuthToken = headerStuff.get("X-Auth-Token");
                // the token itself is a secret, so only whether it is set is logged
                AppLog.log( "TESTING AUTH HEADER = " + ( xAuthToken != null ? "<redacted>" : null ) );

                String contentType = headerStuff.get("Content-Type");
                AppLog.log( "TESTING APP/JSON HEADER = " + contentType );

                int size = headerStuff.size();
                AppLog.log( "TOTAL # OF HEADERS = " + size );

                // From here the flow matches the other two calls, using code 998 for both failure
                // and success.
                call.enqueue( new Callback<UpdatesResponse>() {
                    @Override
                    public void onFailure(Call<UpdatesResponse> call, Throwable t) {
                        t.printStackTrace();
                        listener.onTaskCompleteV2( null, 998 );
                    }

                    @Override
                    public void onResponse(Call<UpdatesResponse> call, Response<UpdatesResponse> response) {
                        // mapped objects returned in response.body()

                        Integer responseCode = response.code();

                        UpdatesResponse multResponse = response.body();

                        // UpdatesResponse is not generic, so its plain class is enough as the Gson
                        // type.
                        Type baseResponseType = UpdatesResponse.class;

                        if ( multResponse != null ) {
                            String multResponseJson = new Gson().toJson( multResponse, baseResponseType );
                            AppLog.log( "updates TO JSON = " + multResponseJson );}

                        listener.onTaskCompleteV2( multResponse, 998 );
                    }

                } );

            } catch ( Exception e ) {
            }

        }

    }

}
