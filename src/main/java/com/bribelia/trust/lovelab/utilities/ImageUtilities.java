/*
 * Wraps Picasso for the app's image views. load chooses between the placeholder alone and the URL
 * with the placeholder shown while loading and on error, and the two setters differ only by the
 * circle crop. Three AsyncTask classes fetch a bitmap, copy a video to a local file, or warm
 * Picasso's cache. The first two report to TaskCompleteListenerV2 on the main thread.
 * generateFileForImage supplies the file names that the camera and crop steps write to.
 */
package com.bribelia.trust.lovelab.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.utils.CircleTransform;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Picasso helpers and image/video download tasks.
 */
public class ImageUtilities {

    /**
     * Shows url in imageView; a null or empty url shows the placeholder.
     */
    public static void setImageWithPicasso(String url, ImageView imageView, int placeholder) {
        // Picasso's into() must be called on the main thread.
        load(url, imageView, placeholder).into(imageView);
    }

    public static void setCircularImageWithPicasso(String url, ImageView imageView, int placeholder) {
        load(url, imageView, placeholder).transform(new RoundedTransformation()).into(imageView);
    }

    private static RequestCreator load(String url, ImageView imageView, int placeholder) {
        Picasso picasso = Picasso.with(imageView.getContext());
        // A null or empty url loads the placeholder resource itself, which also keeps an empty
        // string away from Picasso's load(String).
        return StringUtils.isNullOrEmpty(url) ? picasso.load(placeholder)
                : picasso.load(url).placeholder(placeholder).error(placeholder);
    }

    /**
     * A new, not yet created, file in the app's cache for an image.
     */
    public static File generateFileForImage(Context context) {
        File dir = context.getExternalCacheDir();
        // The external cache is preferred, falling back to internal storage when
        // getExternalCacheDir returns null. Names come from the current milliseconds, so two calls
        // within the same millisecond get the same name.
        return new File(dir != null ? dir : context.getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Crops an image to a circle.
     */
    public static class RoundedTransformation extends CircleTransform {
        public RoundedTransformation() {
            super(0, 0);
        }
    }

    /**
     * Downloads url to a Bitmap and passes it (null on failure) to the one-argument
     * onTaskCompleteV2.
     */
    public static class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {
        private Context context;
        private String url;
        private TaskCompleteListenerV2 listener;
        private boolean showProgress;

        public ImageDownloadTask(Context context, String url, TaskCompleteListenerV2 listener, boolean showProgress) {
            this.context = context;
            this.url = url;
            this.listener = listener;
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            // This runs on the main thread before the download starts.
            if (showProgress) {
                ProgressDialogs.showProgressDialog(context);
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // get() loads synchronously, which is why it sits in doInBackground; Picasso
                // throws if it is called on the main thread.
                return Picasso.with(context).load(url).get();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failure arrives as null with no reason attached.
            listener.onTaskCompleteV2(bitmap);
        }
    }

    /**
     * Downloads a video to a local file and reports it with tag 1044, or calls the one-argument
     * onTaskCompleteV2 with null on failure.
     */
    public static class VideoDownloadTask extends AsyncTask<Void, Void, File> {
        private Context context;
        private String url;
        private TaskCompleteListenerV2 listener;

        public VideoDownloadTask(Context context, String url, TaskCompleteListenerV2 listener) {
            this.context = context;
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected File doInBackground(Void... params) {
            try {
                return CameraImageUtilities.fixImageUriAndBuildFile(context, url);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file != null) {
                // Tag 1044 is used only on success. Failure takes the one-argument overload with
                // null, so the listener must handle both.
                listener.onTaskCompleteV2(file, 1044);
            } else {
                listener.onTaskCompleteV2(null);
            }
        }
    }

    /**
     * Warms Picasso's cache with the given image URLs.
     */
    public static class ImagePrefetchTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... urls) {
            for (String url : urls) {
                if (!StringUtils.isNullOrEmpty(url)) {
                    // fetch() queues the download into Picasso's caches without a target and
                    // returns at once; null or empty URLs are skipped.
                    Picasso.with(MyApplication.getAppContext()).load(url).fetch();
                }
            }
            return null;
        }
    }
}
