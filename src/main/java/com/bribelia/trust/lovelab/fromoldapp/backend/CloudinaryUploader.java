/*
 * Uploads media to Cloudinary on a background thread and hands the resulting URL, or list of URLs,
 * to a TaskCompleteListener on the main thread. The constructor fixes the source: a File or a path
 * for execute, executeVideo and executeoneFB, or a list of strings for executeFB. Each execute
 * method first checks connectivity. In doInBackground it then fetches the Cloudinary config
 * through ApiHelper, stamps it with the current time, builds a client, and uploads with a tag
 * string plus options specific to that method. onPostExecute passes the url when one was found;
 * otherwise it passes the captured ApiErrorException, which is null for any other failure.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.cloudinary.Cloudinary;
import com.cloudinary.Transformation;
import com.bribelia.trust.lovelab.api.ApiHelper;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.Logger;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.DateUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudinaryUploader {
    private Context mContext;
    private File file;
    private String fbImg,TAG=CloudinaryUploader.class.getCanonicalName();
    /**
     * imgs is set only by the list constructor. cloudURLS is created once per instance and only
     * ever appended to, so a second executeFB on the same instance returns the earlier URLs as
     * well as the new ones.
     */
    private List<String> imgs, cloudURLS = new ArrayList<String>();
    private Uri imageUri;
    private TaskCompleteListener listner;

    public CloudinaryUploader(Context context, File file, TaskCompleteListener listner) {
        mContext = context;
        this.listner = listner;
        this.file = file;
    }

    /**
     * Keeps the path both as a File, which is what gets uploaded, and as the raw string in fbImg.
     */
    public CloudinaryUploader(Context context, String file, TaskCompleteListener listner) {
        mContext = context;
        this.listner = listner;
        this.file = new File(file);
        this.fbImg = file;
    }

    /**
     * Leaves file null and sets imgs, which only executeFB reads.
     */
    public CloudinaryUploader(Context context, List<String> imgs, TaskCompleteListener listner) {
        mContext = context;
        this.listner = listner;
        this.imgs = imgs;
    }


    /**
     * Uploads file with the stored width and height transformation (500x500 by default) and
     * shows no progress dialog.
     */
    public void execute() {
        // When offline, no task is started and the listener is never called, so the caller gets no
        // callback at all.
        if (AppUtils.isConnectedToInternet(mContext)) {
            new AsyncTask<UserProfile, Void, String>() {
                // err stays null unless an ApiErrorException is caught, so after any other
                // exception the listener receives null.
                private ApiErrorException err;
                String url;

                @Override
                protected String doInBackground(UserProfile... params) {

                    try {
                        // The config is fetched synchronously on every call from this worker
                        // thread, and the timestamp is added to the returned map before the client
                        // is built from it.
                        Map config = ApiHelper.getAdminConfigSynchronous("cloudinery");
                        config.put("timestamp", "" + DateUtils.getCurrentDateLong());
                        Cloudinary cloudinary = new Cloudinary(config);

                        // The size comes from prefs that a caller sets before execute, with 500 as
                        // the default. Both keys are cleared right after reading, so the next
                        // upload falls back to 500x500 unless they are stored again. Example:
                        // width 800 is stored and height is not, so this upload uses 800x500 and
                        // the next one uses 500x500.
                        int width = SharedPrefs.getInt("photo_to_upload_width",500);
                        int height = SharedPrefs.getInt("photo_to_upload_height",500);

                        SharedPrefs.clearPref("photo_to_upload_height");
                        SharedPrefs.clearPref("photo_to_upload_width");

                        AppLog.log("SETTING PHOTO WIDTH = " + width);
                        AppLog.log("SETTING PHOTO HEIGHT = " + height);



                        Map params1 = new HashMap();

                        Transformation tans = new Transformation()
                                .width(width)
                                .height(height);

                        params1.put("tags", "aUser, LoveLab, Original, Android");
                        params1.put("transformation",tans);

                        // This is a blocking upload; the result map it returns is scanned for the
                        // url key below.
                        Map uploadResult = cloudinary.uploader().upload(file, params1);

                        // The key match ignores case. If no url key comes back, url stays null and
                        // onPostExecute forwards err instead, which may itself be null.
                        for (Object key : uploadResult.keySet()) {
                            // you will get keys in your case "url", etc
                            Object value = uploadResult.get(key);
                            try {
                                if (key.toString().equalsIgnoreCase("url")) {
                                    url = value.toString();
                                    AppLog.log("URL STRING RETURNED = " + url);
                                }
                            } catch (Exception e) {
                            }
                        }
                    } catch (ApiErrorException ae) {
                        ae.printStackTrace();
                        err = ae;
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    return url;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    Logger.debug("check the url " + result);
                    // The listener receives an Object: a String on success, otherwise the
                    // ApiErrorException or null.
                    listner.onTaskComplete(result == null ? err : result);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }



    /**
     * Uploads every entry of imgs in order, using one client and one params map, and collects each
     * returned url into cloudURLS; a progress dialog covers the whole batch. Any exception aborts
     * the loop and returns null, so URLs from images already uploaded are not passed on.
     */
    public void executeFB() {
        if (AppUtils.isConnectedToInternet(mContext)) {
            new AsyncTask<List<String>, Void, List<String>>() {
                private ApiErrorException err;
                String url;

                @Override
                protected List<String> doInBackground(List<String>... params) {

                    try {
                        Map config = ApiHelper.getAdminConfigSynchronous("cloudinery");
                        config.put("timestamp", "" + DateUtils.getCurrentDateLong());
                        Cloudinary cloudinary = new Cloudinary(config);

                        Map params1 = new HashMap();
                        params1.put("tags", "aUser, LoveLab, Original, Android");

                        for (int i = 0; i < imgs.size(); i++) {

                            // Each entry is handed to upload as a String rather than a File.
                            Map uploadResult = cloudinary.uploader().upload(imgs.get(i), params1);

                            for (Object key : uploadResult.keySet()) {
                                // you will get keys in your case "url", etc
                                Object value = uploadResult.get(key);

                                try {
                                    if (key.toString().equalsIgnoreCase("url")) {
                                        url = value.toString();
                                        // Entries whose result has no url key add nothing, so the
                                        // list can be shorter than imgs.
                                        cloudURLS.add(url);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        // Logs only the last url found.
                        Logger.debug(url);
                    } catch (ApiErrorException ae) {
                        ae.printStackTrace();
                        err = ae;
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    // Returns the field itself, so the listener gets the same list object that
                    // later executeFB calls keep appending to.
                    return cloudURLS;
                }

                @Override
                protected void onPostExecute(List<String> result) {
                    super.onPostExecute(result);
                    ProgressDialogs.dismissProgressDialog();
                    Logger.debug("check the url " + result);
                    listner.onTaskComplete(result == null ? err : result);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog is shown before the worker starts and is dismissed in
                    // onPostExecute on both success and failure.
                    ProgressDialogs.showProgressDialog(mContext, " ", "Getting all details...");

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Uploads file as a raw resource with a fractional width and height transformation and limit
     * crop, without a progress dialog and without reading the size prefs that execute uses.
     */
    public void executeVideo() {
        if (AppUtils.isConnectedToInternet(mContext)) {
            new AsyncTask<UserProfile, Void, String>() {
                private ApiErrorException err;
                String url;

                @Override
                protected String doInBackground(UserProfile... params) {

                    try {
                        Map config = ApiHelper.getAdminConfigSynchronous("cloudinery");
                        config.put("timestamp", "" + DateUtils.getCurrentDateLong());
                        Cloudinary cloudinary = new Cloudinary(config);

                        Map params1 = new HashMap();

                        Transformation ntans = new Transformation()
                                       .width(0.5)
                                       .height(0.5)
                                .crop("limit");

                        params1.put("tags", "aUser, LoveLab, Original, Android");
                        params1.put("resource_type", "raw");
                        params1.put("transformation",ntans);

                        Map uploadResult = cloudinary.uploader().upload(file, params1);


                        for (Object key : uploadResult.keySet()) {
                            // you will get keys in your case "url", etc
                            Object value = uploadResult.get(key);

                            try {
                                if (key.toString().equalsIgnoreCase("url")) {
                                    url = value.toString();
                                }
                            } catch (Exception e) {

                            }
                        }
                        Logger.debug(url);
                    } catch (ApiErrorException ae) {
                        ae.printStackTrace();
                        err = ae;
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    return url;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    Logger.debug("check the url " + result);
                    listner.onTaskComplete(result == null ? err : result);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Uploads file with the tags only, with no transformation and no size prefs, behind the same
     * progress dialog as executeFB.
     */
    public void executeoneFB() {
        if (AppUtils.isConnectedToInternet(mContext)) {
            new AsyncTask<UserProfile, Void, String>() {
                private ApiErrorException err;
                String url;

                @Override
                protected String doInBackground(UserProfile... params) {

                    try {
                        Map config = ApiHelper.getAdminConfigSynchronous("cloudinery");
                        config.put("timestamp", "" + DateUtils.getCurrentDateLong());
                        Cloudinary cloudinary = new Cloudinary(config);

                        Map params1 = new HashMap();
                        params1.put("tags", "aUser, LoveLab, Original, Android");
                        Map uploadResult = cloudinary.uploader().upload(file, params1);

                        for (Object key : uploadResult.keySet()) {
                            // you will get keys in your case "url", etc
                            Object value = uploadResult.get(key);

                            try {
                                if (key.toString().equalsIgnoreCase("url")) {
                                    url = value.toString();
                                }
                            } catch (Exception e) {

                            }
                        }
                        Logger.debug(url);
                    } catch (ApiErrorException ae) {
                        ae.printStackTrace();
                        err = ae;
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    return url;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // The dialog is dismissed before the listener runs, so the listener may open
                    // its own dialog.
                    ProgressDialogs.dismissProgressDialog();
                    Logger.debug("check the url " + result);
                    listner.onTaskComplete(result == null ? err : result);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ProgressDialogs.showProgressDialog(mContext, " ", "Getting all details...");

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
