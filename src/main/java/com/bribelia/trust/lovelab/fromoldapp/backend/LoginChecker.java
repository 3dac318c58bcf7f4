/*
 * Runs a login request in the background and turns its outcome into a result object plus an
 * integer code for a TaskCompleteListenerV2. startCheck dismisses any open dialog, resets the
 * error flag and starts LoginTask. LoginTask shows a progress dialog, clears the stored
 * signup-flow and user data, and calls ApiCalls.loginSynchronous. Its result, a LoginCredential or
 * the caught ApiErrorException, goes to an inner listener that matches the server error text
 * against the message constants to pick a code. buildLoginInputFromUser is a static helper that
 * builds the LoginInput for either a Facebook or a local login.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.LoginCredential;
import com.bribelia.trust.lovelab.entity.LoginInput;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;

public class LoginChecker
{
    /**
     * Result codes passed as the second argument to onTaskCompleteV2. LOGIN_CREDENTIAL marks
     * success and comes with a LoginCredential; the others mark failures and come with an
     * ApiErrorException.
     */
    public static final int LOGIN_CREDENTIAL = 123;
    public static final int UNKNOWN_ERROR = 124;
    public static final int PARAMETERS_PROBLEM = 128;

    public static final int ACCOUNT_DOES_NOT_EXIST_SOCIAL_MEDIA = 127;
    public static final int ACCOUNT_DOES_NOT_EXIST_EMAIL = 126;
    public static final int ACCOUNT_EXISTS_WRONG_PW = 125;


    /**
     * Expected server error texts. startCheck compares them with the error case-insensitively, so
     * they must match the server wording apart from case.
     */
    public static final String EMAIL_DOES_NOT_EXIST = "Email does not exist";
    public static final String SOCIAL_MEDIA_DOES_NOT_EXIST = "Social Media does not exist.";

    public static final String SOCIAL_MEDIA_ERROR1_FACEBOOK = "Social Media Access Token is required for " + UserProfile.SocialProvider.FACEBOOK.getName();
    public static final String SOCIAL_MEDIA_ERROR1_GOOGLEPLUS = "Social Media Access Token is required for " + UserProfile.SocialProvider.GOOGLEPLUS.getName();
    public static final String SOCIAL_MEDIA_ERROR1_TWITTER = "Social Media Access Token is required for " + UserProfile.SocialProvider.TWITTER.getName();
    public static final String SOCIAL_MEDIA_ERROR1_INSTAGRAM = "Social Media Access Token is required for " + UserProfile.SocialProvider.INSTAGRAM.getName();
    public static final String SOCIAL_MEDIA_ERROR1_LINKEDIN = "Social Media Access Token is required for " + UserProfile.SocialProvider.LINKEDIN.getName();

    public static final String SOCIAL_MEDIA_ERROR2_FACEBOOK = "Social Media User Id is required for " + UserProfile.SocialProvider.FACEBOOK.getName();
    public static final String SOCIAL_MEDIA_ERROR2_GOOGLEPLUS = "Social Media User Id is required for " + UserProfile.SocialProvider.GOOGLEPLUS.getName();
    public static final String SOCIAL_MEDIA_ERROR2_TWITTER = "Social Media User Id is required for " + UserProfile.SocialProvider.TWITTER.getName();
    public static final String SOCIAL_MEDIA_ERROR2_INSTAGRAM = "Social Media User Id is required for " + UserProfile.SocialProvider.INSTAGRAM.getName();
    public static final String SOCIAL_MEDIA_ERROR2_LINKEDIN = "Social Media User Id is required for " + UserProfile.SocialProvider.LINKEDIN.getName();

    public static final String BLANK_EMAIL = "Email Address cannot be blank";
    public static final String BLANK_PASSWORD = "passKey cannot be blank";
    public static final String PASSWORD_IS_WRONG = "Email exists but the password is incorrect";


    private Context context;

    /**
     * The listener gets defaultError whenever no ApiErrorException is available, and it is always
     * paired with UNKNOWN_ERROR.
     */
    private ApiErrorException defaultError;

    private TaskCompleteListenerV2 listener;
    private LoginInput loginInput;

    private boolean isFacebookSignup;

    private LoginCredential cred;
    private UserProfile user;

    private ApiErrorException lastError;

    /**
     * Shared by both result branches; startCheck resets it so that a flag left over from a
     * previous run cannot affect the next one.
     */
    private boolean errorHappened;



    public LoginChecker(Context context, LoginInput loginInput2, TaskCompleteListenerV2 listner)
    {
        loginInput = loginInput2;
        this.listener = listner;
        this.context = context;
        defaultError = new ApiErrorException(0, "Unknown Error" , "Unknown Error");
    }


    /**
     * Returns null for a null user. With isFB, the network is Facebook, and the id and token come
     * from prefs (null if absent) and are also saved under the signup keys. Otherwise the network
     * is local and the id and token are empty strings. Email and password come from the user in
     * both cases.
     */
    public static LoginInput buildLoginInputFromUser(UserProfile user , boolean isFB)
    {
        LoginInput loginInput = null;
        if (user != null)
        {
            String loginUserId = null;
            String network = null;
            String accessToken = null;

            String email = user.getEmail();
            String passKey = user.getPassword();

            if (isFB)
            {
                network = UserProfile.SocialProvider.FACEBOOK.getName();
                loginUserId = SharedPrefs.getString("facebook_id",null);
                accessToken = SharedPrefs.getString("facebook_access_token",null);

                SharedPrefs.save("signup_social_id", loginUserId);
                SharedPrefs.save("signup_social_access_token", accessToken);
            }

            // True only when isFB is false, since the Facebook branch always sets network.
            if (network == null)
            {
                network = UserProfile.SocialProvider.LOCAL.getName();
                loginUserId = "";
                accessToken = "";
            }

            loginInput = new LoginInput();

            loginInput.setEmail(email);
            loginInput.setNetwork(network);
            loginInput.setPassKey(passKey);
            loginInput.setSocialMediaUserId(loginUserId);
            loginInput.setSocialMediaAccessToken(accessToken);
        }

        return loginInput;
    }

    public void startCheck()
    {
        try
        {
            // Closes any dialog left open so that LoginTask's dialog is the only one shown; a
            // failure here is ignored.
            ProgressDialogs.dismissProgressDialog();
        } catch(Exception e){}

        errorHappened = false;

        new LoginTask(context,loginInput,new TaskCompleteListener()
        {

            @Override
            public void onTaskComplete(Object result) {

                // Every path that reaches the listener call below overwrites this starting value.
                int errorCode = PARAMETERS_PROBLEM;

                // The result is null when LoginTask caught a non-API exception, because apiError
                // was never set.
                if (result == null)
                {
                    listener.onTaskCompleteV2(defaultError,UNKNOWN_ERROR);
                    return;
                }

                if (result instanceof ApiErrorException)
                {
                    try
                    {
                        lastError = (ApiErrorException) result;

                        // The message is preferred over getErr when it is non-empty. Example:
                        // getErr gives "E" and the message is "Email does not exist", so err
                        // becomes the message and the code is 126. If both are empty,
                        // errorHappened is set and the code is 124.
                        String err = lastError.getErr();

                        String errMsg = lastError.getMessage();

                        if (StringUtils.isNullOrEmpty(errMsg))
                            errMsg = null;

                        if (!StringUtils.isNullOrEmpty(errMsg))
                            err = errMsg;

                        if (StringUtils.isNullOrEmpty(err))
                            errorHappened = true;

                        if (!errorHappened)
                        {
                            AppLog.log("checkifUserexists = 138");

                            // Each chain test uses equalsIgnoreCase, so any text that matches no
                            // constant falls through to UNKNOWN_ERROR.
                            if (err.equalsIgnoreCase(EMAIL_DOES_NOT_EXIST))
                            {
                                errorCode = ACCOUNT_DOES_NOT_EXIST_EMAIL;
                            }
                            else if (err.equalsIgnoreCase(SOCIAL_MEDIA_DOES_NOT_EXIST))
                            {
                                errorCode = ACCOUNT_DOES_NOT_EXIST_SOCIAL_MEDIA;
                            }
                            // a missing social token or user id counts as a parameter problem
                            else if (err.equalsIgnoreCase(SOCIAL_MEDIA_ERROR1_FACEBOOK) || err.equalsIgnoreCase(SOCIAL_MEDIA_ERROR1_GOOGLEPLUS) || err.equalsIgnoreCase(SOCIAL_MEDIA_ERROR1_TWITTER) || err.equalsIgnoreCase(SOCIAL_MEDIA_ERROR1_INSTAGRAM) || err.equalsIgnoreCase(SOCIAL_MEDIA_ERROR1_LINKEDIN)|| err.equalsIgnoreCase(SOCIAL_MEDIA_ERROR2_FACEBOOK) || err.equalsIgnoreCase(SOCIAL_MEDIA_ERROR2_GOOGLEPLUS) || err.equalsIgnoreCase(SOCIAL_MEDIA_ERROR2_TWITTER) || err.equalsIgnoreCase(SOCIAL_MEDIA_ERROR2_INSTAGRAM) || err.equalsIgnoreCase(SOCIAL_MEDIA_ERROR2_LINKEDIN))
                            {
                                errorCode = PARAMETERS_PROBLEM;
                            }
                            else if (err.equalsIgnoreCase(PASSWORD_IS_WRONG))
                            {
                                errorCode = ACCOUNT_EXISTS_WRONG_PW;
                            }
                            else if (err.equalsIgnoreCase(BLANK_EMAIL) || err.equalsIgnoreCase(BLANK_PASSWORD))
                            {
                                errorCode = PARAMETERS_PROBLEM;
                            }
                            else
                            {
                                errorCode = UNKNOWN_ERROR;
                            }
                        }
                        else
                        {
                            AppLog.log("checkifUserexists = 177");
                            errorCode = UNKNOWN_ERROR;

                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        errorCode = UNKNOWN_ERROR;
                    }

                    // lastError is passed even with UNKNOWN_ERROR, so the caller still sees the
                    // server's text.
                    listener.onTaskCompleteV2(lastError,errorCode);


                } else if (result instanceof LoginCredential) {

                    try
                    {
                        cred = (LoginCredential) result;

                        // A credential without an id counts as a failure and is reported with
                        // defaultError rather than returned.
                        if (StringUtils.isNullOrEmpty(cred.getId()))
                            errorHappened = true;

                    }
                    catch(Exception e)
                    {
                        errorHappened = true;
                    }

                    if (errorHappened)
                        listener.onTaskCompleteV2(defaultError,UNKNOWN_ERROR );
                    else
                        listener.onTaskCompleteV2(cred,LOGIN_CREDENTIAL);

                }
                else
                {
                    listener.onTaskCompleteV2(defaultError,UNKNOWN_ERROR );
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Owns the network call and keeps its own references to the context, input and listener that
     * startCheck supplies.
     */
    private class LoginTask extends AsyncTask<Void, Void, LoginCredential>
    {
        private ApiErrorException apiError;
        private LoginInput loginInput;
        private Context context;
        private TaskCompleteListener listner;

        LoginTask(Context context, LoginInput LoginInput, TaskCompleteListener listner)
        {
            this.context = context;
            this.loginInput = LoginInput;
            this.listner = listner;
        }

        @Override
        protected LoginCredential doInBackground(Void... params)
        {
            LoginCredential cred = null;

            // The stored signup-flow and user data are cleared before the call, so they stay empty
            // if the login fails.
            GsonDataStore.putGsonData(DataType.USER_SIGNUPFLOW, null);
            GsonDataStore.putGsonData(DataType.USER, null);

            try
            {
                cred = ApiCalls.loginSynchronous(loginInput);
            }
            catch (ApiErrorException  e)
            {
                apiError = e;
                // Status 666 calls MyApplication.exitAndReloadApp from this worker thread;
                // apiError has already been set by then.
                if(e.getStatusCode() == 666)
                    MyApplication.exitAndReloadApp();
            }
            catch (Exception e)
            {
                // apiError stays null on this path, so the listener receives null and reports
                // UNKNOWN_ERROR.
                e.printStackTrace();
            }

            return (cred);

        }

        @Override
        protected void onPostExecute(LoginCredential result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the listener runs, on success and failure alike.
            ProgressDialogs.dismissProgressDialog();
            listner.onTaskComplete(result == null ? apiError : result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogs.showProgressDialog(context, -1L);
        }
    }
}
