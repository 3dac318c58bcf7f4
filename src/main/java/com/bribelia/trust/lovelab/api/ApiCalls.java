/*
 * Wraps each server endpoint in a static method that checks connectivity, builds a request object
 * from ids kept in SharedPrefs, runs the Retrofit call synchronously on the calling thread and
 * returns the parsed body. Every response goes through checkErrorInResponse, which turns error
 * bodies into thrown ApiErrorException values. Most methods then ask checkIfExpired whether the
 * authorization key was rejected. If it was, they log in again with credentials rebuilt by
 * buildLoginInput and call themselves again. loginSynchronous and createUserSynchronous save the
 * authorization, chat and user ids that getAuthId and getUserId read back, so those ids must be
 * stored before any authenticated call. A failed relogin is replaced by the error from
 * buildExitError.
 */
package com.bribelia.trust.lovelab.api;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.entity.CriminalSearchResponse;
import com.bribelia.trust.lovelab.entity.EnumType;
import com.bribelia.trust.lovelab.entity.LoginCredential;
import com.bribelia.trust.lovelab.entity.LoginInput;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.Quiz;
import com.bribelia.trust.lovelab.entity.QuizScore;
import com.bribelia.trust.lovelab.entity.User;
import com.bribelia.trust.lovelab.entity.UserInfo;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.entity.VerifyRequest;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.utilities.NetworkUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds no instance state; the only shared state is the service client below and the values kept
 * in SharedPrefs.
 */
public class ApiCalls {
    /**
     * Compared, ignoring case, in checkErrorInResponse; every branch of that comparison throws the
     * same exception, so a match does not change the result.
     */
    private static final String UNAUTHORIZED_REQUEST = "Unauthorized request";
    /**
     * Retrofit service used by every request method; it is set when the class is loaded and never
     * reassigned.
     */
    private static ApiV2Service myService;
    static {
        // The field starts null and the static block runs once per class loading, so this test
        // passes on that first run.
        if(myService == null) {
            myService = ServiceFactory.getserviceClientV2();
        }
    }

    /**
     * Sends an accept for a chat invitation and returns the server's UserInfo. It returns null
     * when offline or when the request fails with an IOException. The argument goes into the
     * invitee field, while the stored user id goes into invitedBy.
     */
    public static UserInfo acceptChatInvitation(String invitedBy) {
        UserInfo theUserInfo = null;

        if (!doIProceed()) {
            return theUserInfo;
        }

        UserInfo userInfo = buildDefaultConvertToPostObject();
        userInfo.setInvitedBy(getUserId());
        userInfo.setInvitee(invitedBy);
        //We do NOT want userId to be sent in this object..
        userInfo.setUserId(null);
        // The user id placed by buildDefaultConvertToPostObject was cleared just above, so only
        // invitedBy and invitee identify the two parties. getAuthId is read here, so a retry after
        // relogin picks up the newly stored key.
        Call<UserInfo> theCall = myService.acceptChatInvitation(getAuthId(),userInfo);

        try {
            // execute blocks the calling thread until the response arrives, so these methods have
            // to be called off the main thread.
            Response<UserInfo> theResponse = theCall.execute();
            // Throws for any error body. When it returns normally, the body was present and was
            // not an error object, so the assignment below receives a non-null value.
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            theUserInfo = theResponse.body();
        } catch (ApiErrorException theError) {
            // When checkIfExpired returns true, it has also deleted the stored authorization key.
            if(checkIfExpired(theError)) {
                try {
                    // buildLoginInput throws the exit error itself when stored credentials are
                    // missing; that error lands in the catch below, like a failed login.
                    loginSynchronous(buildLoginInput());
                    // The recursive call repeats the whole request with the key that
                    // loginSynchronous just saved. If loginSynchronous returned null because the
                    // device went offline, the recursive call returns null at its own connectivity
                    // check.
                    return acceptChatInvitation(invitedBy);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            // Either the original non-expiry error or the exit error from a failed relogin reaches
            // the caller.
            throw theError;
        } catch (IOException theException) {
            // The IOException is only printed here, so a network failure surfaces as a null result
            // rather than an exception.
            theException.printStackTrace();
        }

        return theUserInfo;
    }

    /**
     * Uploads the photos carried by the given User after stamping it with the stored user id. The
     * argument is changed in place, and the retry sends the same object again.
     */
    public static User addPhotos(User user) {
        User theUser = null;

        if (!doIProceed()) {
            return theUser;
        }

        user.setUserId(getUserId());
        Call<User> theCall = myService.addPhotos(getAuthId(), user);

        try {
            Response<User> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            theUser = theResponse.body();
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return addPhotos(user);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
            // Unlike acceptChatInvitation, a transport failure here becomes an ApiErrorException
            // with code 0 rather than a null return.
            throw new ApiErrorException(0,"Unknown Error", "Unknown Error");
        }

        return theUser;
    }

    /**
     * Seeds a request body with the stored user id; most authenticated calls start from this
     * object and add their own fields.
     */
    private static UserInfo buildDefaultConvertToPostObject() {
        final String userId = getUserId();
        return buildDefaultConvertToPostObject(userId);
    }

    /**
     * Overload for callers that send a different id, such as the reported member's id in
     * reportProfile or the requested id in getUserDetailsSynchronous.
     */
    private static UserInfo buildDefaultConvertToPostObject(String userId) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(userId);

        return userInfo;
    }

    /**
     * Error thrown when the session cannot be recovered: after a failed relogin, when stored
     * credentials are missing, and on a null pointer in getUserDetailsSynchronous.
     */
    private static ApiErrorException buildExitError() {
        return new ApiErrorException(666, "Error, Reload", "Error, Reload");
    }

    /**Builds a LoginInput object to send to the method to login again.  Throws the exit error if the
     *  stored credentials can not be used.
     *  Any error that results from this login method must cause the user to be sent back to startup.
     */
    private static LoginInput buildLoginInput() {
        // The email is copied in both branches; only the secret and the network name differ
        // between a password login and a social login.
        LoginInput loginInput = new LoginInput();

        // These four keys are the ones loginSynchronous writes after a successful login, so they
        // hold what was used for the last login.
        String userEmail = SharedPrefs.getString("user_email",null);
        String socialId = SharedPrefs.getString("signup_social_id",null);
        String socialAccessKey = SharedPrefs.getString("signup_social_access_token",null);
        String userPass = SharedPrefs.getString("user_password",null);

        loginInput.setEmail(userEmail);
        // An empty stored password selects the social branch. For example, a user whose last login
        // was social has only the token and social id stored, so that branch is taken.
        if(StringUtils.isNullOrEmpty(userPass)) {
            //Social Account
            if(StringUtils.anyNullsOrEmptyInStrings(socialId,socialAccessKey)) {
                loginInput = null;
                // globalErrorExit always throws, so the null assignment above is never returned;
                // the exit error travels up to the caller's relogin catch.
                globalErrorExit();
            } else {
                loginInput.setSocialMediaAccessToken(socialAccessKey);
                loginInput.setSocialMediaUserId(socialId);
                loginInput.setPassKey("");
                // An empty passKey together with the social provider's name asks for
                // authentication by access token.
                loginInput.setNetwork(UserProfile.SocialProvider.FACEBOOK.getName());
            }
        } else {
            //User pass provided
            if(StringUtils.isNullOrEmpty(userPass)) {
                loginInput = null;
                globalErrorExit();
            } else {
                // For a password login the social fields are sent as empty strings rather than
                // null, just as the social branch sends an empty passKey.
                loginInput.setSocialMediaAccessToken("");
                loginInput.setSocialMediaUserId("");
                loginInput.setPassKey(userPass);
                loginInput.setNetwork(UserProfile.SocialProvider.LOCAL.getName());
            }

        }

        return loginInput;
    }

    /**
     * Turns a null search field into an empty string, so the search request carries an empty
     * string instead of null. Non-null input, including a blank string, is returned unchanged.
     */
    private static String changeStringsForRaghu(String inputString) {
        /*
        Replaces a null input String for search with an empty one.
         */
        if(inputString==null) {
            inputString ="";
        }

        return inputString;
    }

    /**
     * Throws an ApiErrorException for any error it detects and otherwise returns null. It returns
     * normally only when there is no error body and the body is a non-null object that is neither
     * an ApiErrorException nor a BaseResponse with a non-empty err. Callers may therefore use the
     * body after it returns.
     */
    private static ApiErrorException checkErrorInResponse(Response theResponse) throws ApiErrorException {
        String errorAsString = null;
        BaseResponse theBaseResponse = null;

        /*
        First, we read the error body to check for errors if there are any.
        If trying to do this raises an exception, we should use theResponse.body to verify any errors.
         */
        try {
            // A successful Retrofit response has no error body, so errorBody() returns null and
            // the NullPointerException moves control to the second stage below. An IOException
            // while reading the error body goes the same way.
            errorAsString = theResponse.errorBody().string();
            Gson theGson = new Gson();
            // Gson returns null for an empty error body, which leads to the generic code 1 error
            // below.
            ApiErrorException apiException = theGson.fromJson(errorAsString,ApiErrorException.class);
            // Every branch below throws, so a response that has any error body never returns
            // normally.
            if (apiException != null) {
                String errorString = apiException.getErr();
                if (StringUtils.isNullOrEmpty(errorString)) {
                    throw apiException;
                } else if (errorString.equalsIgnoreCase(UNAUTHORIZED_REQUEST)) {
                    //TODO: do something if this is the case!
                    throw apiException;
                } else {
                    throw apiException;
                }
            } else {
                throw new ApiErrorException(1,"Error", "An Error Occurred");
            }
        }
        catch (JsonSyntaxException e) {
            // An error body with malformed JSON, or JSON of the wrong shape, becomes the generic
            // code 1 error instead of a Gson exception.
            throw new ApiErrorException(1,"Error", "An Error Occurred");
        } catch (IllegalStateException e) {
            throw new ApiErrorException(1,"Error", "An Error Occurred");
        }
        catch(NullPointerException | IOException nologin) {
            /*
            Second, we try the body as an error object. If the cast fails, the body is checked as a
            BaseResponse, which could carry a regular Api Error (Bad Response in actuality).
             */
            try {
                // Response is used as a raw type, so this cast is checked at run time. For
                // ordinary bodies such as UserInfo it fails and falls to the ClassCastException
                // handler. A null body passes the cast and reaches the generic code 1 error.
                ApiErrorException apiException = (ApiErrorException) theResponse.body();
                if (apiException != null) {
                    String errorString = apiException.getErr();
                    if (StringUtils.isNullOrEmpty(errorString)) {
                        throw apiException;
                    } else if (errorString.equalsIgnoreCase(UNAUTHORIZED_REQUEST)) {
                        //TODO: do something if this is the case!
                        throw apiException;
                    } else {
                        throw apiException;
                    }
                } else {
                    throw new ApiErrorException(1,"Error", "An Error Occurred");
                }
            } catch (ClassCastException classCast) {
                // Only a BaseResponse with a non-empty err becomes an error, thrown with code 200
                // and the err text passed twice. Any other body type, or an empty err, falls
                // through to the null return.
                if (theResponse.body() instanceof BaseResponse) {
                    theBaseResponse = (BaseResponse) theResponse.body();
                    String theErr = theBaseResponse.getErr();
                    if (!StringUtils.isNullOrEmpty(theErr)) {
                        throw new ApiErrorException(200,theErr,theErr);
                    }
                }
            }  catch (JsonSyntaxException e) {
                throw new ApiErrorException(1,"Error", "An Error Occurred");
            } catch (IllegalStateException e) {
                throw new ApiErrorException(1,"Error", "An Error Occurred");
            }
            catch(NullPointerException noBody) {
                //No problem
            }

            // Reached only on the success path described at the top of this method.
            return null;
        }
    }

    /**
     * Checks if an Authorization key has expired or is invalid.  If it has but the header in app is sti;ll
     * there, we need to remove the key so that next app start up logs the user in again
     */
    private static boolean checkIfExpired(ApiErrorException apiException) {
        // Only these two exact messages, ignoring case, count as a rejected key. Any other error,
        // including the unauthorized text checked in checkErrorInResponse, returns false and is
        // rethrown by the caller.
        boolean theReturn = false;

        if(apiException != null) {
            String theErrorString = apiException.getErr();
            if(!StringUtils.isNullOrEmpty(theErrorString)) {
                if(theErrorString.equalsIgnoreCase("Not authorized [Expired Authorization key]") || theErrorString.equalsIgnoreCase("Not authorized [Invalid Authorization key]")) {
                    theReturn = true;
                    // Once the key is cleared, getAuthId returns null until loginSynchronous saves
                    // a new one; during that gap searchUsers switches to guest mode.
                    SharedPrefs.clearPref("authorization_id");

                }
            }
        }
        return theReturn;
    }

    /**
     * Compares the trust level in a fresh profile with the level saved last time and reports the
     * direction of change. With 3 stored and 5 received, the difference of 2 sends the "more than
     * 1" hit. With nothing stored, the -1 default suppresses the hit and only the save runs.
     */
    private static void checkTrustLevelForAnalytics(UserProfile userProfile) {
        if(userProfile == null) {return;}

        // A profile without a trust level returns before the save, leaving the stored value
        // untouched.
        Integer currentTL = userProfile.gettrustLevel();
        if(currentTL != null) {
        } else {
            return;
        }

        MyApplication myApplication = MyApplication.getInstance();
        int theInt = SharedPrefs.getInt("user_trust_level",-1);
        // A missing stored level reads as -1, and any negative stored value is treated as absent.
        if(theInt>=0) {} else {theInt=-1;}
        int currentTrust = currentTL.intValue ();
        if(theInt<0) {
            //do nothing
        } else if((currentTrust-theInt)==0) {
            //do nothing no change
        } else if((currentTrust-theInt)==1) {
            myApplication.makeAnalyticsHit("Trust Level","Increased by 1","User Trust Level Change");
        } else if((currentTrust-theInt)>1) {
            myApplication.makeAnalyticsHit("Trust Level","Increased by more than 1","User Trust Level Change");
        } else if((currentTrust-theInt)<0) {
            // With 4 stored and 2 received, the difference of -2 lands here; every decrease shares
            // this one label.
            myApplication.makeAnalyticsHit("Trust Level","Decreased by >= 1","User Trust Level Change");
        }

        // Runs whenever the profile has a level, so the next profile is compared against this one
        // and each change is reported once.
        SharedPrefs.save("user_trust_level", currentTL.intValue ());
    }

    /**
     * Entry point for profile-driven analytics; it runs only the trust level check.
     */
    private static void checkUserForAnalytics(UserProfile userProfile) {
        checkTrustLevelForAnalytics(userProfile);

    }

    /**
     * Asks the server to compare an album image URL with a camera image URL. The result body is
     * read but discarded, so the method returns null in every path and failures show only as
     * exceptions.
     */
    public static Void comparePhotos(String albumString, String takenString) {
        Void theUserInfo = null;

        if (!doIProceed()) {
            return theUserInfo;
        }

        UserInfo theCompareObject = buildDefaultConvertToPostObject();
        theCompareObject.setCam_img_url(takenString);
        theCompareObject.setAlb_img_url(albumString);

        Call<UserInfo> theCall = myService.comparePhotos(getAuthId(), theCompareObject);

        try {
            Response<UserInfo> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            UserInfo theResultObject = theResponse.body();
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return comparePhotos(albumString,takenString);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
            throw new ApiErrorException(0,"Unknown Error", "Unknown Error");
        }

        return theUserInfo;
    }

    /**
     * Registers a new account with no authorization key and no relogin retry. Like
     * loginSynchronous, it saves whichever of the authorization, chat and user ids the server
     * returned, which makes later authenticated calls possible. Transport failures give null.
     */
    public static LoginCredential createUserSynchronous(UserProfile userProfile) {
        LoginCredential theUserInfo = null;

        if (!doIProceed()) {
            return theUserInfo;
        }

        Call<LoginCredential> theCall = myService.createUser(userProfile);

        try {
            Response<LoginCredential> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            LoginCredential theCreatedUser = theResponse.body();
            theUserInfo = theCreatedUser;
            if(theCreatedUser!=null) {

                String authId, chatId, userId;

                authId = theCreatedUser.getAuthorizeKey();
                chatId = theCreatedUser.getChatAuthKey();
                userId = theCreatedUser.getId();

                // Each id is saved only if present, so a missing field leaves any older stored
                // value in place.
                if(authId!=null) {
                    SharedPrefs.save("authorization_id", authId);
                }

                if(chatId!=null) {
                    SharedPrefs.save("chat_id", chatId);
                }

                if(userId!=null) {
                    SharedPrefs.save("user_id", userId);
                }
            }
        } catch (ApiErrorException theError) {
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
        }

        return theUserInfo;
    }

    /**
     * Deletes one photo by id and returns the User that the server sends back.
     */
    public static User deletePhotosSynchronous(String photoId) {
        User theUser = null;

        if (!doIProceed()) {
            return theUser;
        }

        // This check comes after the connectivity gate, so an offline device still shows the
        // snackbar even when the id is null.
        if(photoId==null) {
            return null;
        }

        UserInfo theDeletePhotoObject = buildDefaultConvertToPostObject();
        theDeletePhotoObject.setPhotoId(photoId);

        Call<User> theCall = myService.deletePhotos(getAuthId(), theDeletePhotoObject);

        try {
            Response<User> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            theUser = theResponse.body();
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return deletePhotosSynchronous(photoId);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
            throw new ApiErrorException(0,"Unknown Error", "Unknown Error");
        }

        return theUser;
    }

    /**
     * Sends only the stored user id. Stored ids and credentials are left as they are, so clearing
     * local state is up to the caller.
     */
    public static UserInfo deleteUser() {
        UserInfo theUserInfo = null;

        if (!doIProceed()) {
            return theUserInfo;
        }

        UserInfo theUserObject = buildDefaultConvertToPostObject();

        Call<UserInfo> theCall = myService.deleteUser(getAuthId(), theUserObject);

        try {
            Response<UserInfo> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            theUserInfo = theResponse.body();
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return deleteUser();
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
        }

        return theUserInfo;
    }

    /**
     * Same request shape as acceptChatInvitation, sent to the deny endpoint; an IOException gives
     * null.
     */
    public static UserInfo denyChatInvitation(String invitedBy) {
        UserInfo theUserInfo = null;

        if (!doIProceed()) {
            return theUserInfo;
        }

        UserInfo userInfo = buildDefaultConvertToPostObject();
        userInfo.setInvitedBy(getUserId());
        userInfo.setInvitee(invitedBy);
        //We do NOT want userId to be sent in this object..
        userInfo.setUserId(null);
        Call<UserInfo> theCall = myService.denyChatInvitation(getAuthId(),userInfo);

        try {
            Response<UserInfo> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            theUserInfo = theResponse.body();
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return denyChatInvitation(invitedBy);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
        }

        return theUserInfo;
    }

    /**
     * Gate that every request method runs first. When offline, it asks MainActivity to show its
     * snackbar, and the caller then returns its default value without sending anything.
     */
    public static boolean doIProceed() {
        boolean value = NetworkUtils.haveNetworkConnection(MyApplication.getAppContext());
        if(!value) {
            try {
                // Any exception while showing the snackbar is ignored, so the connectivity answer
                // is still returned.
                MainActivity.showNoConnectionSnackbarGlobal();
            } catch (Exception e) {
                //ok
            }

        }
        return value;
    }

    /**
     * Sends only the email, with no user id or authorization key, so it can be used before login.
     * Errors are rethrown without the relogin step, and an IOException gives null.
     */
    public static UserInfo forgotPassword(String emailString) {
        UserInfo theUserInfo = null;

        if (!doIProceed()) {
            return theUserInfo;
        }

        UserInfo theResetPasswordObject = new UserInfo();
        theResetPasswordObject.setEmail(emailString);

        Call<UserInfo> theCall = myService.forgotPassword(theResetPasswordObject);

        try {
            Response<UserInfo> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            theUserInfo = theResponse.body();
        } catch (ApiErrorException theError) {
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
        }

        return theUserInfo;
    }

    /**
     * Requests a report for the stored user. In addition to the usual handling, an
     * IllegalStateException or JsonSyntaxException raised in the try block is also turned into the
     * code 0 error.
     */
    public static CriminalSearchResponse generateCriminalReport() {
        CriminalSearchResponse cResponse = null;

        if (!doIProceed()) {
            return cResponse;
        }

        UserInfo theUserObject = buildDefaultConvertToPostObject();

        Call<CriminalSearchResponse> theCall = myService.generateCriminalReport(getAuthId(), theUserObject);

        try {
            Response<CriminalSearchResponse> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            cResponse = theResponse.body();
        } catch (ApiErrorException theError) {
            if (checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return generateCriminalReport();
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
            throw new ApiErrorException(0, "Unknown Error", "Unknown Error");

        } catch (JsonSyntaxException exception) {
            exception.printStackTrace();
            throw new ApiErrorException(0, "Unknown Error", "Unknown Error");
        }

        catch (IOException error) {
            error.printStackTrace();
            throw new ApiErrorException(0, "Unknown Error", "Unknown Error");
        }

        return cResponse;
    }

    /**
     * Requests a quiz for the stored user; the id is set again on an object that already carries
     * it from buildDefaultConvertToPostObject.
     */
    public static Quiz generateQuiz() {
        Quiz theQuiz = null;

        if (!doIProceed()) {
            return theQuiz;
        }

        UserInfo theGenerateQuizObject = buildDefaultConvertToPostObject();
        theGenerateQuizObject.setUserId(getUserId());

        Call<Quiz> theCall = myService.generateQuiz(getAuthId(), theGenerateQuizObject);

        try {
            Response<Quiz> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            theQuiz = theResponse.body();
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return generateQuiz();
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
            throw new ApiErrorException(0,"Unknown Error", "Unknown Error");
        }

        return theQuiz;
    }

    /**
     * Fetches the whole admin configuration and copies out the key-value pairs of one section.
     * Only the eight listed section names are copied, so any other name yields an empty map. This
     * call skips checkErrorInResponse and has no relogin retry.
     */
    public static Map<String,String> getAdminConfigSynchronous(String sectionName) {
        Map<String, String> theReturnMap = null;

        if (!doIProceed()) {
            return theReturnMap;
        }

        Map<String, String> theMapOfValuesInSection = new HashMap<String, String>();
        Map<String, Map<String, String>> theTopLevelMap = null;
        UserInfo theObject = buildDefaultConvertToPostObject();
        Call<Map<String, Map<String, String>>> theCall = myService.getAdminConfig(getAuthId(),theObject);

        try {
            // An error response has a null body here, which later surfaces as a
            // NullPointerException caught by the generic handler.
            theTopLevelMap = theCall.execute().body();
            theReturnMap = new HashMap<String,String>();

            // The names are matched ignoring case, but the lookup below uses sectionName exactly
            // as passed. A name that matches only when case is ignored is therefore still looked
            // up in its given casing.
            if((sectionName.equalsIgnoreCase("cloudinery") || sectionName.equalsIgnoreCase("facebook") || sectionName.equalsIgnoreCase("twitter") || sectionName.equalsIgnoreCase("google") || sectionName.equalsIgnoreCase("instagram") || sectionName.equalsIgnoreCase("amazon_s3") || sectionName.equalsIgnoreCase("firebase") || sectionName.equalsIgnoreCase("fcm"))) {
                theMapOfValuesInSection = theTopLevelMap.get(sectionName);
                for(Map.Entry<String,String> entry : theMapOfValuesInSection.entrySet()) {
                    theReturnMap.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (IOException e) {
            // An IOException from execute leaves the result null, because the return map is
            // created only after the call returns.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure, such as a null body, a missing section or a null sectionName,
            // returns a map holding a single "key" entry with an empty value instead of null.
            theReturnMap = new HashMap<String,String>();
            theReturnMap.put("key","");
        }

        return theReturnMap;
    }

    /**Returns a Map with default Strings for certain parts of the app for use without
     * definitive user details from the server.
     */
    public static Map<String,Map<String,EnumType>> getAdminTypesSynchronous() {
        // No authorization key or user id is sent, so this works before login. Errors propagate
        // without a relogin attempt, and transport failures become the code 0 error.
        Map<String,Map<String,EnumType>> theList = null;

        if (!doIProceed()) {
            return theList;
        }

        Call<Map<String,Map<String,EnumType>>> theCall = myService.getAdminTypes();

        try {
            Response<Map<String,Map<String,EnumType>>> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            theList = theResponse.body();

        } catch (IOException theException) {
            theException.printStackTrace();
            throw new ApiErrorException(0,"Unknown Error", "Unknown Error");
        }

        return theList;
    }

    /**
     * Returns the stored authorization key, or null when none is stored or the read throws;
     * callers pass it straight to the service.
     */
    private static String getAuthId() {
        String authId = null;
        try {
            authId = SharedPrefs.getString("authorization_id", null);
        }
        catch(Exception e) {
            //ok baby
        }
        return authId;
    }

    /**
     * Same request as getAdminConfigSynchronous but returns the whole map of sections. An
     * IOException or an error response gives null, since no error check runs and Retrofit leaves
     * the body null on a non-2xx response.
     */
    public static Map<String,Map<String,String>> getFullAdminConfigSynchronous() {
        Map<String, Map<String, String>> theTopLevelMap = null;

        if (!doIProceed()) {
            return theTopLevelMap;
        }

        UserInfo theObject = buildDefaultConvertToPostObject();
        Call<Map<String, Map<String, String>>> theCall = myService.getAdminConfig(getAuthId(),theObject);

        try {
            theTopLevelMap = theCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return theTopLevelMap;
    }

    /**
     * Looks up a profile by the given id through the service method that takes no authorization
     * key, which lets it be used in guest mode.
     */
    public static UserProfile getGuestModeUserDetails(String userId) {
        UserProfile theUser = null;

        if (!doIProceed()) {
            return theUser;
        }

        UserInfo theUserInfoToSearch = buildDefaultConvertToPostObject(userId);

        // Only the body is sent. The relogin retry below runs only if the server answers with one
        // of the two expired or invalid key messages.
        Call<UserProfile> theCall = myService.getGuestModeUserDetails(theUserInfoToSearch);

        try {
            Response<UserProfile> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            theUser = theResponse.body();
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return getGuestModeUserDetails(userId);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        }  catch (IOException theException) {
            theException.printStackTrace();
            throw new ApiErrorException(0,"Unknown Error", "Unknown Error");
        }

        return theUser;
    }

    /**
     * The next limit members who fit the signed-in member's partner preferences, after the first skip
     */
    public static List<UserProfile> getMatches(int skip, int limit) {
        // skip and limit are passed straight to the service for paging; for example, skip 20 with
        // limit 10 asks for the third page of ten.
        List<UserProfile> theUsers = null;

        if (!doIProceed()) {
            return theUsers;
        }

        Call<List<UserProfile>> theCall = myService.getMatches(getAuthId(), buildDefaultConvertToPostObject(), skip, limit);

        try {
            Response<List<UserProfile>> theResponse = theCall.execute();
            // The error check runs only for non-2xx responses. A successful response with an empty
            // body therefore returns null here, where the other methods would raise the generic
            // code 1 error.
            if (!theResponse.isSuccessful()) {
                checkErrorInResponse(theResponse);
            }
            theUsers = theResponse.body();
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return getMatches(skip, limit);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
            throw new ApiErrorException(0,"Unknown Error", "Unknown Error");
        }

        return theUsers;
    }

    /**
     * Fetches another member's profile, sending the stored user id alongside the id to look up; an
     * IOException gives null.
     */
    public static UserProfile getOtherUserDetails(String userIdToSearch) {
        UserProfile theUser = null;

        if (!doIProceed()) {
            return theUser;
        }

        UserInfo theUserInfoToSearch = buildDefaultConvertToPostObject();
        theUserInfoToSearch.setUserIdToSearch(userIdToSearch);

        Call<UserProfile> theCall = myService.getOtherUserDetails(getAuthId(), theUserInfoToSearch);

        try {
            Response<UserProfile> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            theUser = theResponse.body();
        } catch (ApiErrorException theError) {
                if(checkIfExpired(theError)) {
                    try {
                        loginSynchronous(buildLoginInput());
                        return getOtherUserDetails(userIdToSearch);
                    } catch (ApiErrorException loginError) {
                        //If we can't login, we need to exit
                        theError = buildExitError();
                    }
                }
                throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
        }

        return theUser;
    }

    /**
     * Loads the signed-in user's profile through the overload, using the stored id. The overload
     * already logs in again on an expired key, so this outer catch mostly rethrows what it
     * receives. An IllegalStateException is swallowed and gives null.
     */
    public static UserProfile getUserDetailsSynchronous() {
        UserProfile theUser = null;
        final String UserId = getUserId();

        try{
            theUser = getUserDetailsSynchronous(UserId);
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return getUserDetailsSynchronous();
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IllegalStateException exception) {
            //Do nothing
        }

        return theUser;
    }

    /**
     * Fetches a profile and, when one comes back, makes it the locally cached signed-in user. The
     * profile is stored in GsonDataStore, its token, first name, email and user id are copied into
     * SharedPrefs, analytics are checked and guest mode is switched off.
     */
    public static UserProfile getUserDetailsSynchronous(String userId) {
        UserProfile theUser = null;

        if (!doIProceed()) {
            return theUser;
        }

        UserInfo theUserInfoToSearch = buildDefaultConvertToPostObject(userId);

        Call<UserProfile> theCall = myService.getUserDetails(getAuthId(), theUserInfoToSearch);

        try {
            Response<UserProfile> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            theUser = theResponse.body();
            if(theUser!= null) {
                /*Update data store object*/
                AppLog.m("WRITING USER TO STORAGE");
                // verifyEmail later reads the user from this store, so the last profile fetched
                // here decides which id and email it sends.
                GsonDataStore.putGsonData(DataType.USER, theUser);
                AppLog.m("DOB in writing user to storage = "+theUser.getDob());
                /*end*/

                String token = theUser.getToken();
                if(token!=null) {
                    SharedPrefs.save("user_token",token);
                    AppLog.m("Love Lab ID == "+token);
                }

                String theUserFirstName = theUser.getFirstName();
                if(theUserFirstName != null) {
                    SharedPrefs.save("first_name",theUserFirstName);
                }

                String theUserEmail = theUser.getEmail();
                if(theUserEmail != null) {
                    SharedPrefs.save("user_email", theUserEmail);
                }
                if (!StringUtils.isNullOrEmpty(theUser.getUserId())) {
                    // Saves the requested id, not the one in the response; the response id only
                    // decides whether the save happens.
                    SharedPrefs.save("user_id", userId);
                }

                // Compares against the trust level saved by the previous profile fetch, then
                // replaces it.
                checkUserForAnalytics(theUser);

                /*
                Need to check for isGuestMode here..
                 */
                SharedPrefs.save("is_guest_mode",false);
            }
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return getUserDetailsSynchronous(userId);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
            throw new ApiErrorException(0,"Unknown Error", "Unknown Error");
        } catch (NullPointerException e) {
            // A null pointer anywhere in the request or caching steps is treated as a broken
            // session and becomes the exit error.
            throw buildExitError();
        }

        return theUser;
    }

    /**
     * Same pattern as getAuthId for the stored user id, which stays null until a login or account
     * creation has saved one.
     */
    private static String getUserId() {
        String userId = null;
        try {
            userId = SharedPrefs.getString("user_id", null);
        } catch (Exception e) {
            //ok
        }
        return userId;
    }

    /**
     * Always throws; it never returns normally.
     */
    private static void globalErrorExit() {
        throw buildExitError();
    }

    /**
     * Fire-and-forget: after the connectivity check, it runs the request on an AsyncTask and
     * returns at once. Every failure is printed and dropped, with no relogin attempt.
     */
    public static void incrementNotificationCount(String actualUserId) {
        if (!doIProceed()) {
            return;
        }

        // Copied into a final local so the anonymous task can capture it.
        final String otherUserId = actualUserId;

        AsyncTask<Void, Void, Void> incrementTask =
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // The stored user id and authorization key are read on the background
                        // thread when the task runs, not when the method is called.
                        UserInfo theUserInfo = buildDefaultConvertToPostObject();
                        theUserInfo.setOtherUserId(otherUserId);

                        Call<UserInfo> theCall = myService.incrementNotificationCount(getAuthId(), theUserInfo);
                        try {
                            Response<UserInfo> theResponse = theCall.execute();
                            checkErrorInResponse(theResponse);
                            Integer theCode = theResponse.code();
                            UserInfo theUserInfoReturned = theResponse.body();
                        } catch (ApiErrorException theError) {
                            theError.printStackTrace();
                        } catch (IOException theException) {
                            theException.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }
                };

        // Starts the background work; nothing is delivered back to the caller.
        incrementTask.execute();
    }

    /**
     * Sends a chat invitation using the same body as acceptChatInvitation: the stored id as
     * invitedBy and the argument as invitee.
     */
    public static UserInfo inviteUserToChat(String invitedBy) {
        UserInfo theUserInfo = null;

        if (!doIProceed()) {
            return theUserInfo;
        }

        UserInfo userInfo = buildDefaultConvertToPostObject();
        userInfo.setInvitedBy(getUserId());
        userInfo.setInvitee(invitedBy);
        //We do NOT want userId to be sent in this object..
        userInfo.setUserId(null);
        Call<UserInfo> theCall = myService.inviteUserToChat(getAuthId(),userInfo);

        try {
            Response<UserInfo> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            theUserInfo = theResponse.body();
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return inviteUserToChat(invitedBy);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
        }

        return theUserInfo;
    }

    /**
     * Logs in and, on success, saves the returned ids together with the credentials that were
     * used, so buildLoginInput can rebuild the same login later. There is no retry on an expired
     * key, and the method returns null when offline.
     */
    public static LoginCredential loginSynchronous(LoginInput loginInputObject) throws ApiErrorException {
        LoginCredential theReturnCredentials = null;

        if (!doIProceed()) {
            return theReturnCredentials;
        }

        Gson theGson = new Gson();

        Call<LoginCredential> theLoginCall = myService.login(loginInputObject);

        try {
            Response<LoginCredential> theResponse = theLoginCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            theReturnCredentials = theResponse.body();
            if(theReturnCredentials!=null) {

                String authId, chatId, userId;

                authId = theReturnCredentials.getAuthorizeKey();
                chatId = theReturnCredentials.getChatAuthKey();
                userId = theReturnCredentials.getId();

                if(authId!=null) {
                    SharedPrefs.save("authorization_id", authId);
                }

                if(chatId!=null) {
                    SharedPrefs.save("chat_id", chatId);
                }

                if(userId!=null) {
                    SharedPrefs.save("user_id", userId);
                }

                // The email is stored even when it is null, so a later buildLoginInput sends
                // exactly what was used here.
                SharedPrefs.save("user_email",loginInputObject.getEmail());

                // A non-empty passKey marks a password login; otherwise the social token and id
                // are stored. Stored keys of the other kind are left as they were.
                if(!StringUtils.isNullOrEmpty(loginInputObject.getPassKey())) {
                    SharedPrefs.save("user_password", loginInputObject.getPassKey());
                } else {
                    SharedPrefs.save("signup_social_access_token",loginInputObject.getSocialMediaAccessToken());
                    SharedPrefs.save("signup_social_id",loginInputObject.getSocialMediaUserId());
                }
            } else {
                theReturnCredentials = null;
            }
        }  catch (ApiErrorException theError) {
            AppLog.m("apicallsv2 - 124");
            // The error is rethrown unchanged; the callers that retry a request turn it into the
            // exit error.
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
            // A transport failure during login becomes the code 0 error. Inside a relogin catch,
            // it is then replaced by the exit error.
            throw new ApiErrorException(0,"Unknown Error", "Unknown Error");
        }
        return theReturnCredentials;
    }

    /**
     * Tells the server to end the session for the stored user. Stored keys are not cleared here,
     * and an IOException gives null.
     */
    public static UserInfo logout() {
        UserInfo theUserInfo = null;

        if (!doIProceed()) {
            return theUserInfo;
        }

        UserInfo theUserObject = buildDefaultConvertToPostObject();

        Call<UserInfo> theCall = myService.logout(getAuthId(), theUserObject);

        try {
            Response<UserInfo> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            theUserInfo = theResponse.body();
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return logout();
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
        }

        return theUserInfo;
    }

    /**
     * The reported member's id goes in the user id field, in place of the stored id that other
     * calls send; the reporter is identified only by the authorization key.
     */
    public static UserInfo reportProfile(String userIdToReport) {
        UserInfo theUserInfo = null;

        if (!doIProceed()) {
            return theUserInfo;
        }

        UserInfo theUserObject = buildDefaultConvertToPostObject(userIdToReport);

        Call<UserInfo> theCall = myService.reportProfile(getAuthId(),theUserObject);

        try {
            Response<UserInfo> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            theUserInfo = theResponse.body();
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return reportProfile(userIdToReport);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
        }

        return theUserInfo;
    }

    /**
     * Searches for users; without an Authorization Id the guest mode search is used
     */
    public static UserProfile searchUsers(String phone, String email, String lovelabId) {
        UserProfile theUser = null;

        if (!doIProceed()) {
            return theUser;
        }

        // With no stored authorization key, for example after checkIfExpired cleared it, the
        // search goes to guest mode before any normalisation.
        if(StringUtils.isNullOrEmpty(getAuthId())) {
            return searchUsersInGuestMode(phone,email,lovelabId);
        }

        // Null arguments become empty strings; the retry below reuses these normalised values.
        phone = changeStringsForRaghu(phone);
        email = changeStringsForRaghu(email);
        lovelabId = changeStringsForRaghu(lovelabId);

        UserProfile theUserProfileToSearch = new UserProfile();
        // Only the authenticated search carries the stored user id.
        theUserProfileToSearch.setUserId(getUserId());
        theUserProfileToSearch.setPhone(phone);
        theUserProfileToSearch.setEmail(email);
        theUserProfileToSearch.setLoveLabId(lovelabId);

        Call<UserProfile> theCall = myService.searchUsers(getAuthId(),theUserProfileToSearch);

        try {
            Response<UserProfile> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
             theUser = theResponse.body();
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return searchUsers(phone,email,lovelabId);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
            throw new ApiErrorException(0,"Unknown Error", "Unknown Error");
        }

        return theUser;
    }

    /**
     * Same search without a user id or authorization key. The relogin retry runs only if the
     * server reports an expired or invalid key.
     */
    public static UserProfile searchUsersInGuestMode(String phone, String email, String lovelabId) {
        UserProfile theUser = null;

        if (!doIProceed()) {
            return theUser;
        }

        phone = changeStringsForRaghu(phone);
        email = changeStringsForRaghu(email);
        lovelabId = changeStringsForRaghu(lovelabId);

        UserProfile theUserProfileToSearch = new UserProfile();
        theUserProfileToSearch.setPhone(phone);
        theUserProfileToSearch.setEmail(email);
        theUserProfileToSearch.setLoveLabId(lovelabId);

        Call<UserProfile> theCall = myService.searchUsersInGuestMode(theUserProfileToSearch);

        try {
            Response<UserProfile> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            theUser = theResponse.body();
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return searchUsersInGuestMode(phone,email,lovelabId);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
            throw new ApiErrorException(0,"Unknown Error", "Unknown Error");
        }

        return theUser;
    }

    /**
     * Sends invitations to the given emails and phones. The response body is never read and the
     * result variable is never assigned, so success returns null and failure shows only as an
     * exception.
     */
    public static UserProfile sendInviteSynchronous(String[] emailsToAdd, String[] phonesToAdd) {
        UserProfile theGroupInviteToUser = null;

        if (!doIProceed()) {
            return theGroupInviteToUser;
        }

        String safeUserId = getUserId();
        // A missing stored id is sent as an empty string rather than null.
        if(safeUserId==null) {
            safeUserId = "";
        }
        UserInfo theUserObjectToAddToGroup = buildDefaultConvertToPostObject(safeUserId);

        /*
        At this point, muliple phones and emails should be formatted.
         */
        theUserObjectToAddToGroup.setPhoneArray(phonesToAdd);
        theUserObjectToAddToGroup.setEmailArray(emailsToAdd);

        // Only the body is sent, with no authorization key; the user id inside it identifies the
        // sender.
        Call<UserInfo> theCall = myService.sendInvite(theUserObjectToAddToGroup);

        try {
            Response<UserInfo> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return sendInviteSynchronous(emailsToAdd,phonesToAdd);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
            throw new ApiErrorException(0,"Unknown Error", "Unknown Error");
        }

        return theGroupInviteToUser;
    }

    /**
     * Marks a photo as the profile picture and returns the user's photos from the response, copied
     * in order into a new list.
     */
    public static List<Photo> setPhotoAsProfilePic(@NonNull String photoId) {
        List<Photo> theList = null;

        if (!doIProceed()) {
            return theList;
        }

        UserInfo theUserInfo = buildDefaultConvertToPostObject();
        theUserInfo.setPhotoId(photoId);

        Call<User> theCall = myService.setPhotoAsProfilePic(getAuthId(), theUserInfo);

        try {
            Response<User> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            User theUser = theResponse.body();
            // checkErrorInResponse has already made sure the body is non-null before this
            // dereference.
            Photo[] theArray = theUser.getPhotos();
            theList = new ArrayList<Photo>();
            for(Photo theCurrentPhoto : theArray) {
                theList.add(theCurrentPhoto);
            }
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return setPhotoAsProfilePic(photoId);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
            throw new ApiErrorException(0,"Unknown Error", "Unknown Error");
        }

        return theList;
    }

    /**
     * Sends profile changes and returns the profile the server sends back. A null argument returns
     * null without a request, but only after the connectivity gate.
     */
    public static UserProfile updateUser(UserProfile theNewInfoToUpdate) {
        UserProfile theUserObject = null;

        if (!doIProceed()) {
            return theUserObject;
        }

        if(theNewInfoToUpdate==null) {
            return theUserObject;
        }

        // The argument itself is changed: it is forced active and its chat room ids and
        // invitations are removed before sending. The retry sends the changed object.
        if(!theNewInfoToUpdate.isActive()) {
            theNewInfoToUpdate.setActive(true);
        }
        theNewInfoToUpdate.setChatRoomIds(null);
        theNewInfoToUpdate.setChatInvitations(null);

        Call<UserProfile> theCall = myService.updateUser(getAuthId(), theNewInfoToUpdate);

        try {
            Response<UserProfile> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            theUserObject = theResponse.body();
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return updateUser(theNewInfoToUpdate);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            // Transport failures give null here rather than an exception.
            theException.printStackTrace();
        }

        return theUserObject;
    }

    /**
     * Validates a LoveLabId ID
     */
    public static Boolean validateLoveLabId(String loveLabId) {
        // Has three outcomes: true or false for the matching result text, ignoring case, and null
        // when offline, when the result is empty, or when it is any other text.
        Boolean theBoolean = null;

        if (!doIProceed()) {
            return theBoolean;
        }

        UserInfo theUserInfoToSearch = buildDefaultConvertToPostObject();
        // The default user id is removed, so only the id being checked is sent, and no
        // authorization key goes with it.
        theUserInfoToSearch.setUserId(null);
        theUserInfoToSearch.setLoveLabId(loveLabId);

        Call<UserInfo> theCall = myService.validateLoveLabId(theUserInfoToSearch);

        try {
            Response<UserInfo> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            UserInfo theUserInfo = theResponse.body();
            String theString = theUserInfo.getResult();
            if(!StringUtils.isNullOrEmpty(theString)) {
                if(theString.equalsIgnoreCase("True")) {
                    return true;
                } else if (theString.equalsIgnoreCase("False")) {
                    return false;
                }
            } else {
                theBoolean = null;
            }
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return validateLoveLabId(loveLabId);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
            throw new ApiErrorException(0,"Unknown Error", "Unknown Error");
        }

        return theBoolean;
    }

    /**
     * Asks the server to verify the cached user's email. It reads the user stored by
     * getUserDetailsSynchronous and returns false if that user lacks an id or email. It returns
     * true whenever the request completes without error, whatever result text comes back.
     */
    public static boolean verifyEmail() {
        UserProfile theUser;
        String userId, email = null;


        if (!doIProceed()) {return false;}

            theUser = GsonDataStore.getGsonUserObject();
            userId = theUser.getUserId();
            email = theUser.getEmail();

        // Both the id and the email must be non-empty; otherwise the values are logged and nothing
        // is sent.
        if(StringUtils.anyNullsOrEmptyInStrings(userId, email)) {
            AppLog.m("email = "+email);
            AppLog.m("userid = "+userId);
            return false;
        }



        // The cached id and email overwrite the stored id in the body, so the cached profile
        // decides which account is verified.
        UserInfo theUserInfo = buildDefaultConvertToPostObject();
        theUserInfo.setUserId(userId);
        theUserInfo.setEmail(email);

        Call<UserInfo> theCall = myService.verifyEmail(getAuthId(), theUserInfo);

        try {
            Response<UserInfo> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            UserInfo theUserInfoReceived = theResponse.body();
            String theString = theUserInfoReceived.getResult();
            return true;
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return verifyEmail();
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
            throw new ApiErrorException(0,"Unknown Error", "Unknown Error");
        }
    }

    /**
     * Submits a phone number for the stored user. Any response that passes the error check gives
     * true, regardless of its result text.
     */
    public static boolean verifyPhone(String phone) {
        if (!doIProceed()) {
            return false;
        }

        UserInfo theUserInfo = buildDefaultConvertToPostObject();
        theUserInfo.setPhone(phone);

        Call<UserInfo> theCall = myService.verifyPhone(getAuthId(), theUserInfo);

        try {
            Response<UserInfo> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            UserInfo theUserInfoReceived = theResponse.body();
            String theString = theUserInfoReceived.getResult();
            return true;
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return verifyPhone(phone);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
            throw new ApiErrorException(0,"Unknown Error", "Unknown Error");
        }
    }

    /**
     * Sends the phone and code for checking. Only a result equal to "true", ignoring case, gives
     * true; an empty or any other result gives false.
     */
    public static boolean verifyPhoneCode(final String phoneString, final String codeString) {
        boolean theReturn = false;

        if (!doIProceed()) {
            return theReturn;
        }

        UserInfo theObjectToSearchFor = buildDefaultConvertToPostObject();
        theObjectToSearchFor.setCode(codeString);
        theObjectToSearchFor.setPhone(phoneString);

        Call<UserInfo> theCall = myService.verifyPhoneCode(getAuthId(), theObjectToSearchFor);

        try {
            Response<UserInfo> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            UserInfo theUserInfo = theResponse.body();
            String theResult = theUserInfo.getResult();
            if(StringUtils.isNullOrEmpty(theResult)) {
                theReturn = false;
            } else if(theResult.equalsIgnoreCase("true")) {
                theReturn = true;
            } else {
                theReturn = false;
            }
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return verifyPhoneCode(phoneString,codeString);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
            throw new ApiErrorException(0,"Unknown Error", "Unknown Error");
        }

        return theReturn;
    }

    /**
     * Submits quiz answers. The given request is stamped in place with the stored user id, and the
     * retry sends that same object again.
     */
    public static QuizScore verifyQuiz(VerifyRequest verifyRequest) {
        QuizScore theQuiz = null;

        if (!doIProceed()) {
            return theQuiz;
        }

        verifyRequest.setUserId(getUserId());

        Call<QuizScore> theCall = myService.verifyQuiz(getAuthId(), verifyRequest);

        try {
            Response<QuizScore> theResponse = theCall.execute();
            checkErrorInResponse(theResponse);
            Integer theCode = theResponse.code();
            theQuiz = theResponse.body();
        } catch (ApiErrorException theError) {
            if(checkIfExpired(theError)) {
                try {
                    loginSynchronous(buildLoginInput());
                    return verifyQuiz(verifyRequest);
                } catch (ApiErrorException loginError) {
                    //If we can't login, we need to exit
                    theError = buildExitError();
                }
            }
            throw theError;
        } catch (IOException theException) {
            theException.printStackTrace();
            throw new ApiErrorException(0,"Unknown Error", "Unknown Error");
        }

        return theQuiz;
    }

}
