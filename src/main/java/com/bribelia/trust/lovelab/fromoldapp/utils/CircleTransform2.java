/*
 * Picasso transformation that rescales a bitmap to its own width and a height taken from its
 * aspect ratio, so the size stays the same apart from truncation; transform never reads the stored
 * context or view.
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

public  class CircleTransform2  implements Transformation {

	Context context;
	ImageView mCircleView;

	public CircleTransform2(Context context, ImageView circleView) {
		this.context = context;
		mCircleView = circleView;
	}
	
	public CircleTransform2(Context context) {
		this.context = context;
	}

	@Override
	public Bitmap transform(Bitmap paramBitmap) 
	{
		int targetWidth = paramBitmap.getWidth();  

		double aspectRatio = (double) paramBitmap.getHeight()  
		    / (double) paramBitmap.getWidth();  
		// For 200x300 the ratio is 1.5 and the height 300; the int cast drops any fraction.
		int targetHeight = (int) (aspectRatio * targetWidth);  
		Bitmap result = Bitmap.createScaledBitmap(paramBitmap, targetWidth,  
		    targetHeight, false);  
		// Picasso requires the source to be recycled whenever a different bitmap is returned.
		if (result != paramBitmap) {  
		    // Same bitmap is returned if sizes are the same  
		    paramBitmap.recycle();  
		}  
		return result;
	}
	
	@Override
	public String key() {
		// Picasso adds this key to its cache key for images loaded with this transformation.
		return "circle";
	}

}
