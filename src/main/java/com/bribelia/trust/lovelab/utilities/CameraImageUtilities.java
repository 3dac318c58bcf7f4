/*
 * Moves a media request through the activity result loop. startPhotoProcess launches the camera,
 * gallery or video intent, or goes straight on for a web URL. afterOnActivityResult routes each
 * returned code, imageChosen sends the image to the crop screen when cropping is on, and imageDone
 * either returns the local result or uploads it. Each instance keeps its flags and listener, while
 * the camera's output file is held statically between the launch and the result. Failures in these
 * steps reach the listener as error tags.
 */
package com.bribelia.trust.lovelab.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bribelia.trust.lovelab.fromoldapp.backend.CloudinaryUploader;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;

/**
 * Gets a photo from the camera, the gallery or a web URL (or a video from the camera), crops it
 * with UCrop and uploads it to Cloudinary. The owning activity passes every request code for which
 * doesCodeBelongToUtility is true to afterOnActivityResult. Results reach the listener by tag:
 * 1039 the uploaded URL; 1038 a CameraResult when uploading is off; 21 a picked video's URI; the
 * other tags a String.
 */
public class CameraImageUtilities {

    /**
     * The listener tags sit in 1037–1043, away from the request codes. REQUEST_VIDEO (21) doubles
     * as the tag for a recorded video.
     */
    public static final int TAG_CROP_ERROR = 1037;
    public static final int TAG_CROP_SUCCESS = 1038;
    public static final int TAG_UPLOAD_SUCCESS = 1039;
    public static final int TAG_UPLOAD_ERROR = 1040;
    public static final int TAG_PHOTO_CANCEL = 1041;
    public static final int TAG_PHOTO_UNKNOWN_ERROR = 1042;
    public static final int TAG_PHOTO_BAD_URL = 1043;

    /**
     * These codes are passed to startActivityForResult, and doesCodeBelongToUtility claims them
     * along with UCrop's crop code, so the host activity must not use them for its own requests.
     */
    private static final int REQUEST_CAMERA = 20;
    private static final int REQUEST_VIDEO = 21;
    private static final int REQUEST_GALLERY = 22;

    /**
     * CAMERA_SELF_PHOTO differs from CAMERA only by the front-camera extra. WEB_URL needs the
     * constructor that takes a URL string.
     */
    public enum CameraSource {CAMERA, CAMERA_SELF_PHOTO, GALLERY, WEB_URL, VIDEO}

    /**
     * A cropped (or picked) image in three forms.
     */
    public static class CameraResult {
        public Uri androidUri;
        public URI javaUri;
        public String stringPath;

        CameraResult(Uri uri) {
            androidUri = uri;
            javaUri = URI.create(uri.toString());
            stringPath = uri.getPath();
        }
    }

    private Context context;
    private Activity activity;
    private boolean crop, upload;
    private String webUrl;
    private TaskCompleteListenerV2 listener;
    // Static, as the camera's result may reach another instance (a recreated activity's own)
    private static File cameraFile;

    public CameraImageUtilities(Context context, Activity activity, boolean crop, boolean upload,
                                TaskCompleteListenerV2 listener) {
        this.context = context;
        this.activity = activity;
        this.crop = crop;
        this.upload = upload;
        this.listener = listener;
    }

    /**
     * For CameraSource.WEB_URL: the image at webUrl is cropped and always uploaded.
     */
    public CameraImageUtilities(Context context, Activity activity, boolean crop, String webUrl,
                                TaskCompleteListenerV2 listener) {
        this(context, activity, crop, true, listener);
        this.webUrl = webUrl;
    }

    /**
     * The camera sources first ask for the camera permission (request 1122) when it is missing;
     * the screens then replay the click.
     */
    public void startPhotoProcess(CameraSource source) {
        try {
            if (source == CameraSource.WEB_URL) {
                Uri uri = StringUtils.isNullOrEmpty(webUrl) ? null : Uri.parse(webUrl);
                if (uri == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
                    listener.onTaskCompleteV2("Bad image url: " + webUrl, TAG_PHOTO_BAD_URL);
                } else {
                    // No activity result is involved here: the URL goes directly to UCrop, or to
                    // imageDone, whose upload first downloads it through fixImageUriAndBuildFile.
                    imageChosen(uri);
                }
                return;
            }
            if (source == CameraSource.GALLERY) {
                // The gallery needs no camera permission, so it is launched before that check.
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
                return;
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // When permission is missing, the request ends here with no listener call; the
                // answer arrives in the activity's onRequestPermissionsResult with code 1122.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1122);
                return;
            }
            if (source == CameraSource.VIDEO) {
                activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
                return;
            }
            // A fresh file is made for each launch. Because EXTRA_OUTPUT is set, the camera writes
            // there and returns no data URI, which is why REQUEST_CAMERA is handled before the
            // data null check in afterOnActivityResult.
            cameraFile = ImageUtilities.generateFileForImage(context);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, StringUtils.fixFileUri(context, Uri.fromFile(cameraFile)));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (source == CameraSource.CAMERA_SELF_PHOTO) {
                // This is a non-standard extra; camera apps that do not read it open their default
                // camera.
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1); // front camera
            }
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            // This covers, for example, ActivityNotFoundException when no installed app handles
            // the intent.
            listener.onTaskCompleteV2("Could not start the photo process: " + e.getMessage(), TAG_PHOTO_UNKNOWN_ERROR);
        }
    }

    public boolean doesCodeBelongToUtility(int requestCode) {
        return requestCode == REQUEST_CAMERA || requestCode == REQUEST_VIDEO
                || requestCode == REQUEST_GALLERY || requestCode == UCrop.REQUEST_CROP;
    }

    public void afterOnActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.m("CameraImageUtilities result, request " + requestCode + ", result " + resultCode);
        // RESULT_ERROR is tested first because it is not RESULT_OK; otherwise a crop failure would
        // be reported as a cancel.
        if (resultCode == UCrop.RESULT_ERROR) {
            Throwable error = UCrop.getError(data);
            listener.onTaskCompleteV2(error == null ? "Crop failed" : error.getMessage(), TAG_CROP_ERROR);
        } else if (resultCode != Activity.RESULT_OK) {
            // Every other non-OK code, including backing out of the camera, gallery or crop
            // screen, becomes tag 1041.
            listener.onTaskCompleteV2("Cancelled", TAG_PHOTO_CANCEL);
        } else if (requestCode == REQUEST_CAMERA) {
            // A null cameraFile passes null on, and imageDone then reports tag 1042.
            imageChosen(cameraFile == null ? null : Uri.fromFile(cameraFile));
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // UCrop's output goes straight to imageDone rather than imageChosen, so a cropped
            // image is never sent to crop again.
            imageDone(UCrop.getOutput(data));
        } else if (data == null || data.getData() == null) {
            listener.onTaskCompleteV2("No media returned", TAG_PHOTO_UNKNOWN_ERROR);
        } else if (requestCode == REQUEST_VIDEO) {
            listener.onTaskCompleteV2(data.getData().toString(), REQUEST_VIDEO);
        } else {
            imageChosen(data.getData());
        }
    }

    private void imageChosen(Uri uri) {
        // With cropping off, or a null uri, imageDone handles the value, so a null ends in an
        // error tag and never launches UCrop.
        if (uri != null && crop) {
            // The crop is written to a new cache file, and its result returns under
            // UCrop.REQUEST_CROP, so the host must forward that code too.
            UCrop.of(uri, Uri.fromFile(ImageUtilities.generateFileForImage(context)))
                    .withOptions(LoveLabUtils.buildUCropOptionsForLoveLab())
                    .start(activity);
        } else {
            imageDone(uri);
        }
    }

    private void imageDone(Uri uri) {
        if (uri == null) {
            listener.onTaskCompleteV2("No image returned", TAG_PHOTO_UNKNOWN_ERROR);
        } else if (!upload) {
            listener.onTaskCompleteV2(new CameraResult(uri), TAG_CROP_SUCCESS);
        } else {
            // The local URI string is kept so that each failure path below can hand the image back
            // to the listener.
            final String local = uri.toString();
            // A String from the uploader counts as success and goes out under 1039. Any other
            // result reports the local string under 1040.
            try {
                if (!AppUtils.isConnectedToInternet(context)) {
                    listener.onTaskCompleteV2(local, TAG_UPLOAD_ERROR);
                    return;
                }
                // The failed upload reports the local image, which the chat screens upload again
                new CloudinaryUploader(context, fixImageUriAndBuildFile(context, local), result ->
                        listener.onTaskCompleteV2(result instanceof String ? result : local,
                                result instanceof String ? TAG_UPLOAD_SUCCESS : TAG_UPLOAD_ERROR)).execute();
            } catch (Exception e) {
                // Reached when building the file or starting the upload throws; the listener gets
                // the same local string as for a failed upload.
                listener.onTaskCompleteV2(local, TAG_UPLOAD_ERROR);
            }
        }
    }

    /**
     * A local file for a file path, a file:// URI, a content:// URI or a web URL; the last two are
     * copied into the cache first.
     */
    public static File fixImageUriAndBuildFile(Context context, String uriString) throws IOException {
        Uri uri = Uri.parse(uriString);
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            return new File(scheme == null ? uriString : uri.getPath());
        }
        // Every other scheme is copied into a uniquely named temp file in the cache; with a null
        // suffix the name ends in ".tmp".
        File file = File.createTempFile("media", null, context.getCacheDir());
        try (InputStream in = scheme.equals("content") ? context.getContentResolver().openInputStream(uri)
                : new URL(uriString).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // The copy runs in 8 KB chunks until read returns -1.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
