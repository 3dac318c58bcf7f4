/*
 * Builds a dialog that shows one piece of remote media. Type 1 gives a VideoView with playback
 * controls that starts playing at once, and any other type gives an ImageView that Picasso fills
 * from the url. The anonymous ProgressDialog holds on to the chosen view and sets it as its whole
 * content in onCreate, so the view appears only when the caller calls show().
 */
package com.bribelia.trust.lovelab.utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;

public class ImageVideoDialogs {

    /**
     * A dialog showing the image (type 0) or playing the video (type 1) at url. It closes on back
     * or on a tap outside.
     */
    public static ProgressDialog imageVideoDialogBuilder(Context context, int type, String url) {
        final View content;
        if (type == 1) {
            VideoView video = new VideoView(context);
            video.setMediaController(new MediaController(context));
            video.setVideoURI(Uri.parse(url));
            video.start();
            content = video;
        } else {
            // Any type other than 1, unknown values included, lands here. adjustViewBounds lets
            // the view resize to keep the loaded bitmap's aspect ratio.
            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            Picasso.with(context).load(url).into(image);
            content = image;
        }
        ProgressDialog dialog = new ProgressDialog(context) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                setContentView(content);
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
