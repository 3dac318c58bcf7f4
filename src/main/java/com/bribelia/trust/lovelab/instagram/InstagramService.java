/*
 * Declares the two Retrofit GET endpoints, each path prefixed with the version constant; their
 * Gson-parsed bodies land in the nested response types of InstagramData.
 */
package com.bribelia.trust.lovelab.instagram;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface InstagramService {

    String INSTAGRAM_CURRENT_VERSION = "v1";

    /**
     * Paging is driven by max_id, and the access token travels as a query parameter.
     */
    @GET(INSTAGRAM_CURRENT_VERSION + "/users/self/media/recent")
    Call<InstagramData.InstagramResponse> getRecentMedia(@Query("access_token") String accessToken,
                                         @Query("max_id") String maxId);

    //@Path : replaces it with the value of the argument
    @GET(INSTAGRAM_CURRENT_VERSION + "/users/{userId}")
    Call<InstagramData.UserResponse> getUserData(@Path("userId") String id,
                                                  @Query("access_token") String accessToken);
}
