/*
 * Picasso transformation that runs Android's FaceDetector on the bitmap and returns an enlarged
 * copy with a gold square drawn around each face, without cropping. transform calls faceDetect
 * first, so the face array and the static face_count are filled before drawing. When built with 1
 * or 2, each detection also saves the face count in SharedPrefs under photo_compare_1 or
 * photo_compare_2.
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.util.Log;

import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.squareup.picasso.Request;
import com.squareup.picasso.Transformation;

public class FaceRectTransformation implements Transformation {
	Context mContext;
	public static int face_count;
	float confidence;
	private static final int MAX_FACES = 10;
	FaceDetector.Face[] face;
	Bitmap image;
	float eyes_dist;
	int width;
	Paint basePaint, rectPaint;
	private RectF[] rects = new RectF[MAX_FACES];
	Request data;
	private int varToUpdate;

	{
		basePaint = new Paint();
		rectPaint = new Paint();
	}

	public FaceRectTransformation() {
	}

	public FaceRectTransformation(int variableToUpdate) {
		this.varToUpdate = variableToUpdate;
	}

	/**
	 * Returns the eye distance of the last counted face, or 0 when there is none or reading a face
	 * throws. The value is also left in eyes_dist.
	 */
	public float EyesDetect() {
		// stays 0 when no face was found or reading a face failed
		float detectedDist = 0;
		try {
			if (0 != face_count) {

				for (int i = 0; i < face_count; i++) {

					eyes_dist = face[i].eyesDistance();

					Logger.error("eye distance " + eyes_dist);

				}
				detectedDist = eyes_dist;

			}
		} catch (Exception e) {

		}
		return detectedDist;
	}

	public int faceDetect(Bitmap photo) {

		// A null photo returns -1 before any field is touched.
		if (photo == null) {
			return -1;
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// FaceDetector needs an even width
			if (photo.getWidth() % 2 == 0) {
				width = photo.getWidth();
				// The copy uses RGB_565 because FaceDetector only accepts that format.
				image = photo.copy(Bitmap.Config.RGB_565, false);
			} else {
				// An odd width is stretched by one pixel, so 301 becomes 302, giving the even
				// width the detector needs.
				width = photo.getWidth() + 1;
				Bitmap temp = Bitmap.createScaledBitmap(photo, width, photo.getHeight(), false);
				image = temp.copy(Bitmap.Config.RGB_565, false);
			}
			FaceDetector detector = new FaceDetector(width, image.getHeight(),
					MAX_FACES);
			face = new FaceDetector.Face[MAX_FACES];
			int count = detector.findFaces(image, face);
			face_count = count;
			if (varToUpdate == 1) {
				SharedPrefs.save("photo_compare_1",count) ;
			}
			if (varToUpdate == 2){
				SharedPrefs.save("photo_compare_2",count) ;
			}
			Log.e("Face_Detection",
					"Face Count: " + String.valueOf(count) + " "
							+ eyes_dist + " " + width);
			EyesDetect();
			if (count == 1)
				confidence = face[0].confidence();
			// Only exactly one face with confidence of at least 0.3 yields 1. Every other outcome
			// yields 0.
			if (count != 1 || confidence < 0.3) {
				return 0;
			} else
				return count;
		}
	}


	@Override
	public Bitmap transform(Bitmap source) {
		faceDetect(source);
		EyesDetect();
		int targetWidth = (source.getWidth());
		int targetHeight = (source.getHeight());

		Logger.error("bitmap w and h" + targetWidth + targetHeight);
		// The output is 8 pixels wider and taller than source, 4 per side. The source is drawn at
		// the top-left of it.
		Bitmap target = Bitmap.createBitmap(targetWidth + 4 * 2, targetHeight + 4 * 2, Bitmap.Config.ARGB_8888);
		basePaint.setAntiAlias(true);
		Canvas canvas = new Canvas(target);

		// Step 2: Create a rect shape
		canvas.drawARGB(0, 0, 0, 0);
		basePaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, targetWidth, targetHeight, basePaint);

		// Step 3: Apply the rect bitmap to the target canvas
		canvas.drawBitmap(source, 0, 0, null);

		Paint myPaint = new Paint();
		myPaint.setColor(Color.rgb(223, 187, 00));
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setStrokeWidth(3);

		FaceDetector.Face[] faces = face;
		// The loop stops at the first null slot. Each square is four eye distances wide around the
		// eye midpoint, so a distance of 40 gives a side of 160.
		for (int j = 0; j < faces.length && faces[j] != null; j++) {
			eyes_dist = faces[j].eyesDistance();
			PointF midpoint = new PointF();
			faces[j].getMidPoint(midpoint);
			RectF r = new RectF();
			r.left = midpoint.x - (eyes_dist / 2);
			r.right = midpoint.x + (eyes_dist / 2);
			r.top = midpoint.y - (eyes_dist / 2);
			r.bottom = midpoint.y + (eyes_dist / 2);
			rects[j] = r;
			Logger.error("eye distance " + midpoint.x + " " + midpoint.y + " " + eyes_dist);
			canvas.drawRect(midpoint.x - 2 * eyes_dist, midpoint.y - 2 * eyes_dist, midpoint.x + 2 * eyes_dist, midpoint.y + 2 * eyes_dist, myPaint);
		}

		// target is always a new bitmap here, so source is recycled, as Picasso requires when
		// returning a different bitmap.
		if (target != source) {
			source.recycle();
		}
		Logger.error("width n height " + target.getWidth() + target.getHeight());
		return target;
	}

	@Override
	public String key() {
		return "rect";
	}

}
