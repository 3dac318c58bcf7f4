/*
 * Retrofit interface for three endpoints: POST /auth trades social-login credentials for an
 * AuthResult, POST /updates returns matches, and GET /recs/core returns recommendations. The last
 * two take the session token in the X-Auth-Token header. ApiFactory.create supplies the
 * implementation that MatchApi calls.
 */
package com.bribelia.trust.lovelab.api2;

import com.bribelia.trust.lovelab.api.model.ApiResponse;
import com.bribelia.trust.lovelab.api.model.AuthResult;
import com.bribelia.trust.lovelab.api.model.FacebookAuthRequest;
import com.bribelia.trust.lovelab.api.model.MatchProfile;
import com.bribelia.trust.lovelab.api.model.UpdatesRequest;
import com.bribelia.trust.lovelab.api.model.UpdatesResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    @POST("/auth")
    Call<AuthResult> authenticate(@Body FacebookAuthRequest facebookAuthRequest);

    /**
     * The Content-Type header is a caller argument; MatchApi passes application/json.
     */
    @POST("/updates")
    Call<UpdatesResponse> postUpdates(@Header("X-Auth-Token") String authorization, @Header("Content-Type") String app_json, @Body UpdatesRequest body);

    @GET("/recs/core")
    Call<ApiResponse<MatchProfile>> getRecommendations(@Header("X-Auth-Token") String authorization, @Query("locale") String locale);
}
