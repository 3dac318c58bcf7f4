package com.bribelia.trust.lovelab.fromoldapp.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the centered square to a circle, leaving a transparent ring
 * of margin pixels. The circle always spans the shorter side, so radius is not needed.
 */
public class CircleTransform implements Transformation {

	private int margin;

	public CircleTransform(int radius, int margin) {
		this.margin = margin;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		return FaceCircleTransformation.circleCrop(source, margin);
	}

	@Override
	public String key() {
		return "circle" + margin;
	}
}
