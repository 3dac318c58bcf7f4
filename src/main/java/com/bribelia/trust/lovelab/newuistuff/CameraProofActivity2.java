/*
 * Runs a photo check of the user's face against a profile image. init starts the camera through
 * CameraImageUtilities and picks the plain camera when the "error_in_custom_camera" pref is set.
 * Otherwise it uses the self-photo source. Activity results go back to that utility, and its
 * outcome returns through onTaskCompleteV2 with a tag. After a successful upload,
 * ImageDownloadTask downloads the uploaded image, counts faces, and calls ApiCalls.comparePhotos
 * only when exactly one face is found. A pass opens NewVerifyPhotoResultActivity, and a failure
 * retries with the plain camera.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.utils.FaceRectTransformation;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.CameraImageUtilities;
import com.bribelia.trust.lovelab.utilities.ImageUtilities;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class CameraProofActivity2 extends AppCompatActivity
        implements TaskCompleteListenerV2 {

    /**
     * Created in init and used later from onActivityResult, the task's onPostExecute, and the tag
     * constants. onCreate calls init before any of these can run.
     */
    private CameraImageUtilities cameraImageUtilitiesV2;

    /**
     * Read only inside ImageDownloadTask.doInBackground, so face counting runs off the UI thread.
     */
    private FaceRectTransformation faceDetection;

    private static final String LOG = "CameraProofActivity2 class - ";

    @Override
    protected void onCreate(@Nullable
                                    Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_proof_activity_2);
        writeToLogFile("ON CREATE HIT");
        this.init();
    }

    private void init() {
        faceDetection = new FaceRectTransformation(2);
        // This activity is passed as three of the arguments. As a TaskCompleteListenerV2 it is
        // where results can arrive through onTaskCompleteV2.
        cameraImageUtilitiesV2 = new CameraImageUtilities(this, this, true, true, this);
        // After an earlier custom camera error, fall back to the plain camera
        if(SharedPrefs.getBoolean("error_in_custom_camera", false)) {
            cameraImageUtilitiesV2.startPhotoProcess(CameraImageUtilities.CameraSource.CAMERA);
            writeToLogFile("CameraImageUtilitiesV2.sourceType.CAMERA");
        } else {
            cameraImageUtilitiesV2.startPhotoProcess(CameraImageUtilities.CameraSource.CAMERA_SELF_PHOTO);
            writeToLogFile("CameraImageUtilitiesV2.sourceType.CAMERA_SELF_PHOTO");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Passes results that belong to the camera utility on to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes the utility does not claim are only logged, and the activity stays open.
        if(cameraImageUtilitiesV2.doesCodeBelongToUtility(requestCode)) {
            writeToLogFile("onActivityResult. request code = " + requestCode);
            cameraImageUtilitiesV2.afterOnActivityResult(requestCode, resultCode, data);
        } else {
            writeToLogFile("onActivityResult. Else hit, line 74ish. Need to write in bail here");
            AppLog.m("?");
        }
    }

    /**
     * Handles a result without a custom tag.
     */
    @Override
    public void onTaskCompleteV2(Object result) {
        writeToLogFile("onTaskCompleteV2 hit. (no custom tag");
        // Passes -1 as the tag. Unless a tag constant equals -1, this reaches the final else
        // branch and errorHit.
        onTaskCompleteV2(result, -1);
    }

    /**
     * Handles the outcome of the photo process by its custom tag.
     */
    @Override
    public void onTaskCompleteV2(Object result, int customTag) {
        // Dismissed first so any dialog still showing is closed on every branch. ImageDownloadTask
        // shows its own dialog later.
        ProgressDialogs.dismissProgressDialog();
        // 1041: photo cancelled
        if (customTag == CameraImageUtilities.TAG_PHOTO_CANCEL) {
            // Setting the flag makes the next init of this activity start the plain camera source.
            SharedPrefs.save("error_in_custom_camera", true);
            writeToLogFile("onTaskCompleteV2 hit. CustomTag == cameraImageUtilitiesV2.TAG_PHOTO_CANCEL");
            AppLog.toast(CameraProofActivity2.this, "Try again when you are ready to take your photo. (Remember, it will NOT show up in your photos!)");
            finish();
        // 1039: upload succeeded
        } else if (customTag == CameraImageUtilities.TAG_UPLOAD_SUCCESS) {
            writeToLogFile("onTaskCompleteV2 hit. CustomTag == cameraImageUtilitiesV2.TAG_UPLOAD_SUCCESS");
            try {
                // The profile image URL comes from the launching intent's "url" extra. A
                // non-String result throws ClassCastException on the next line, and the catch
                // below turns that into errorHit.
                String sourceProfileImageUrl = getIntent().getStringExtra("url");
                String cameraImageUrl = (String) result;
                AppLog.m("image uploaded, url (cameraImageUrl) = " + cameraImageUrl);
                if(cameraImageUrl == null || sourceProfileImageUrl == null) {
                    errorHit();
                } else {
                    ImageDownloadTask imageDownloadTask =
                            new ImageDownloadTask(this, sourceProfileImageUrl, cameraImageUrl);
                    // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead
                    // of waiting on the serial default executor.
                    imageDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.m("this shouldn't be caught");
                errorHit();
            }
        } else {
            writeToLogFile("onTaskCompleteV2 hit. Else hit... errorhit() called");
            AppLog.m("this shouldn't be hit");
            errorHit();
        }
    }

    /**
     * A non-static inner task that uses the outer activity's faceDetection,
     * cameraImageUtilitiesV2, writeToLogFile and errorHit. Its Boolean result is true only when
     * one face was found and comparePhotos returned without throwing. The status 666 path returns
     * null. downloadFailed is set on the worker thread and read in onPostExecute, which AsyncTask
     * runs after doInBackground completes.
     */
    private class ImageDownloadTask extends AsyncTask<Void, Void, Boolean> {

        private Context context;
        private String img_url;
        private String cam_url;
        private boolean downloadFailed;

        ImageDownloadTask(Context mContext, String imgurl, String camurl) {
            img_url = imgurl;
            cam_url = camurl;
            context = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            writeToLogFile("checkFacesAndMakeCall hit. Progress bar showing with -1 as 2nd param");
            ProgressDialogs.showProgressDialog(context, -1L);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            writeToLogFile("checkFacesAndMakeCall doInBackground hit");
            Bitmap downloadedPhoto = null;
            boolean abool = false;
            // The temporary file is deleted after face counting whether or not the download
            // worked.
            File downloadedPhotoFile = ImageUtilities.generateFileForImage(context);
            writeToLogFile("downloadedPhotoFile = " + downloadedPhotoFile.getPath());
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(cam_url);
                writeToLogFile("camUrl = " + cam_url);
                URLConnection connection = url.openConnection();
                connection.connect();
                // download the file
                input = new BufferedInputStream(connection.getInputStream());
                output = new FileOutputStream(downloadedPhotoFile);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // read returns -1 at end of stream. Each pass writes only the count bytes actually
                // read, so a short final chunk does not write stale buffer data.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // BitmapFactory.decodeFile returns null when the file cannot be decoded as an
                // image.
                downloadedPhoto = BitmapFactory.decodeFile(downloadedPhotoFile.getPath());
            } catch (Exception e) {
                // If the download fails, face detection is skipped and the activity reports an
                // error.
                downloadFailed = true;
                e.printStackTrace();
            } finally {
                // The streams may already be closed by the try block. Closing again in finally
                // covers the exception path, and any error from the second close is ignored.
                try {
                    if (output != null) output.close();
                } catch (Exception e) {
                    // already closed or not closable
                }
                try {
                    if (input != null) input.close();
                } catch (Exception e) {
                    // already closed or not closable
                }
            }
            // On a failed download the count is forced to 0, so comparePhotos is skipped and the
            // result stays false.
            int numFaces = downloadFailed ? 0 : faceDetection.faceDetect(downloadedPhoto);
            writeToLogFile("Number of faces = " + numFaces);
            AppLog.m("Number of faces = " + numFaces);
            try {
                // File.delete reports failure by returning false, and that result is not checked.
                downloadedPhotoFile.delete();
                writeToLogFile("downloadedPhotoFile deleted");
            } catch (Exception e) {
                // downloaded photo file can't be deleted. It's not a big deal
            }
            // Exactly one face is required. For example, 0 faces or 2 faces leave abool false, and
            // onPostExecute then restarts with the plain camera.
            if(numFaces == 1) {
                try {
                    writeToLogFile("comparePhotos called");
                    // Success is judged only by the call returning without an exception.
                    ApiCalls.comparePhotos(img_url, cam_url);
                    writeToLogFile("comparePhotos completed");
                    abool = true;
                } catch (ApiErrorException ale) {
                    abool = false;
                    writeToLogFile("LovelabError caught on line 188ish. == " + ale.getErr());
                    // On status 666 the code clears all prefs data, starts LandingPage with the
                    // login_expired message, and returns null.
                    if(ale.getStatusCode() == 666) {
                        PersistenceHelper.deleteAllPrefsData(true);
                        Intent intent = new Intent(CameraProofActivity2.this, LandingPage.class);
                        // NEW_TASK combined with CLEAR_TASK clears the existing task, so
                        // LandingPage becomes its only activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        AppLog.toast(CameraProofActivity2.this, MyApplication.getAppContext().getString(R.string.login_expired));
                        startActivity(intent);
                        return null;
                    } else {
                        AppLog.m("LLE errors = " + ale.getMessage() + " - " + ale.getErr());
                    }
                } catch (Exception e) {
                    abool = false;
                    e.printStackTrace();
                }
            }
            return abool;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            writeToLogFile("onPostExecute hit in checkFacesAndMakeCall");
            ProgressDialogs.dismissProgressDialog();
            // A download failure is checked before the result, so it ends in errorHit and finish
            // instead of a retry.
            if (downloadFailed) {
                errorHit();
                return;
            }
            // A null result, which only the status 666 branch returns, is handled as a failure
            // here.
            if(result == null)
                result = new Boolean(false);
            writeToLogFile("abool = " + result);
            AppLog.m("abool = " + result);
            if (!result) {
                AppLog.toast(context, "We're having trouble pinpointing your face in that photo!");

                AppLog.toast(context, "Make sure it's only you and there is sufficient lighting.");
                SharedPrefs.getBoolean("error_in_custom_camera", false);
                try {
                    // The retry stays in this activity and always uses the plain camera source. A
                    // failure to start is only reported through LogFirebaseCrash.
                    cameraImageUtilitiesV2.startPhotoProcess(CameraImageUtilities.CameraSource.CAMERA);
                } catch (Exception e) {
                    AppLog.LogFirebaseCrash(e.getMessage());
                }

            } else {
                writeToLogFile("NewVerifyPhotoResultActivity.class starting");
                // The extra "successImageUrl" carries the profile image URL (img_url), not the
                // camera image. This activity is not finished here.
                Intent data = new Intent(CameraProofActivity2.this, NewVerifyPhotoResultActivity.class);
                data.putExtra("result", true);
                data.putExtra("successImageUrl", img_url);
                startActivity(data);
                try {
                    overridePendingTransition(R.anim.fragment_open_enter, 0);
                } catch (Exception e) {
                    // no transitions loaded
                }
            }
        }
    }

    /**
     * Error occurred. Finish this activity, send a toast message, etc...
     */
    private void errorHit() {
        writeToLogFile("errorhit() - line 249ish");
        // The flag makes the next entry into this activity start the plain camera instead of the
        // self-photo source.
        SharedPrefs.save("error_in_custom_camera", true);
        AppLog.toast(this, "An error occurred! Please try again");
        finish();
    }

    private void writeToLogFile(String comment) {
        // Null or empty comments are dropped. Every written line starts with the Date.toString
        // time, an underscore and the LOG prefix.
        if(StringUtils.isNullOrEmpty(comment))
            return;
        AppLog.writeToOutput(new Date().toString() + "_" + LOG + comment);
    }
}
