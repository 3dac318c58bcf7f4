package com.bribelia.trust.lovelab.utilities;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Readies Picasso, which loads the chat images, for a context.
 */
public class ImageLoader {

    public ImageLoader(Context context) {
        Picasso.with(context);
    }
}
