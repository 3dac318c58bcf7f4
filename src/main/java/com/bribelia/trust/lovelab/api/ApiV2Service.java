/*
 * Declares each backend endpoint as a Retrofit method; ServiceFactory.getserviceClientV2 turns it
 * into a client whose Gson converter writes the @Body object as JSON and reads the reply with
 * dates in DATE_FORMAT. Every method returns an unsent Call, so nothing reaches the network until
 * the caller runs execute or enqueue, and enqueued callbacks come back on the main thread. All
 * endpoints but getAdminTypes are POSTs with a JSON body. Those with no AUTH header parameter,
 * such as login, the guest lookups and sendInvite, send no Authorization header.
 */
package com.bribelia.trust.lovelab.api;

import com.bribelia.trust.lovelab.entity.CriminalSearchResponse;
import com.bribelia.trust.lovelab.entity.EnumType;
import com.bribelia.trust.lovelab.entity.LoginCredential;
import com.bribelia.trust.lovelab.entity.LoginInput;
import com.bribelia.trust.lovelab.entity.Quiz;
import com.bribelia.trust.lovelab.entity.QuizScore;
import com.bribelia.trust.lovelab.entity.User;
import com.bribelia.trust.lovelab.entity.UserInfo;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.entity.VerifyRequest;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's backend (version 2). Paths are relative to the api_base_url setting; the first String
 * of the authorized calls is the Authorization key, left out when null.
 */
public interface ApiV2Service {

    String AUTH = "Authorization";

    /**
     * Neither createUser nor login takes an Authorization parameter; both answer with a
     * LoginCredential.
     */
    @POST("users")
    Call<LoginCredential> createUser(@Body UserProfile userProfile);

    @POST("auth/login")
    Call<LoginCredential> login(@Body LoginInput loginInput);

    @POST("auth/logout")
    Call<UserInfo> logout(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo);

    @POST("auth/forgot-password")
    Call<UserInfo> forgotPassword(@Body UserInfo userInfo);

    @POST("users/delete")
    Call<UserInfo> deleteUser(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo);

    @POST("users/details")
    Call<UserProfile> getUserDetails(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo);

    @POST("users/other-details")
    Call<UserProfile> getOtherUserDetails(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo);

    /**
     * Pages through matches: skip 20 and limit 10 gives users/matches?skip=20&limit=10, with the
     * UserInfo still in the body.
     */
    @POST("users/matches")
    Call<List<UserProfile>> getMatches(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo, @Query("skip") int skip, @Query("limit") int limit);

    /**
     * Guest form of getUserDetails: the same body type, with no Authorization header.
     */
    @POST("guest/users/details")
    Call<UserProfile> getGuestModeUserDetails(@Body UserInfo userInfo);

    @POST("users/update")
    Call<UserProfile> updateUser(@Header(AUTH) String authorizeKey, @Body UserProfile userProfile);

    /**
     * Answers with a single UserProfile, not a list.
     */
    @POST("users/search")
    Call<UserProfile> searchUsers(@Header(AUTH) String authorizeKey, @Body UserProfile userProfile);

    @POST("guest/users/search")
    Call<UserProfile> searchUsersInGuestMode(@Body UserProfile userProfile);

    @POST("users/validate-lovelab-id")
    Call<UserInfo> validateLoveLabId(@Body UserInfo userInfo);

    @POST("users/report")
    Call<UserInfo> reportProfile(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo);

    /**
     * Takes a whole User as the body; deletePhotos and setPhotoAsProfilePic also answer with a
     * User.
     */
    @POST("photos/add")
    Call<User> addPhotos(@Header(AUTH) String authorizeKey, @Body User user);

    @POST("photos/delete")
    Call<User> deletePhotos(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo);

    @POST("photos/profile")
    Call<User> setPhotoAsProfilePic(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo);

    @POST("photos/compare")
    Call<UserInfo> comparePhotos(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo);

    @POST("quiz/generate")
    Call<Quiz> generateQuiz(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo);

    /**
     * The only call whose body is a VerifyRequest; the score comes back as a QuizScore.
     */
    @POST("quiz/verify")
    Call<QuizScore> verifyQuiz(@Header(AUTH) String authorizeKey, @Body VerifyRequest verifyRequest);

    @POST("background/criminal-report")
    Call<CriminalSearchResponse> generateCriminalReport(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo);

    @POST("verify/email")
    Call<UserInfo> verifyEmail(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo);

    @POST("verify/phone")
    Call<UserInfo> verifyPhone(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo);

    @POST("verify/phone-code")
    Call<UserInfo> verifyPhoneCode(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo);

    @POST("invites")
    Call<UserInfo> sendInvite(@Body UserInfo userInfo);

    @POST("chat/invitations")
    Call<UserInfo> inviteUserToChat(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo);

    @POST("chat/invitations/accept")
    Call<UserInfo> acceptChatInvitation(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo);

    @POST("chat/invitations/deny")
    Call<UserInfo> denyChatInvitation(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo);

    @POST("notifications/increment")
    Call<UserInfo> incrementNotificationCount(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo);

    /**
     * Answers with a map from section name to that section's key/value settings.
     */
    @POST("admin/config")
    Call<Map<String, Map<String, String>>> getAdminConfig(@Header(AUTH) String authorizeKey, @Body UserInfo userInfo);

    /**
     * The only GET, with no body and no Authorization header; each type name maps to a map of
     * EnumType values.
     */
    @GET("admin/types")
    Call<Map<String, Map<String, EnumType>>> getAdminTypes();
}
