/*
 * Picasso transformation that runs Android's FaceDetector on the incoming bitmap, draws a gold
 * square around each face found and crops the result to a circle. transform calls faceDetect
 * first, which fills the face array and the static face_count, so detection always runs before
 * drawing within one call. Because face_count is static, its value is shared by every instance of
 * the class. When built with 1 or 2, each detection also saves the face count in SharedPrefs under
 * photo_compare_1 or photo_compare_2.
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.FaceDetector;
import android.util.Log;

import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.squareup.picasso.Request;
import com.squareup.picasso.Transformation;

public class FaceCircleTransformation implements Transformation {
	Context mContext;
	public static int face_count;
	float confidence;
	private static final int MAX_FACES = 10;
	FaceDetector.Face[] face;
	Bitmap image;
	float eyes_dist;
	Paint basePaint, rectPaint;
	private RectF[] rects = new RectF[MAX_FACES];
	int margin, radius, width, height;
	Request data;
	private int varToUpdate;

	{
		basePaint = new Paint();
		rectPaint = new Paint();
	}

	public FaceCircleTransformation() {
		this.radius = 200;
		this.margin = 0;
	}

	public FaceCircleTransformation(int variableToUpdate) {
		this.radius = 200;
		this.margin = 0;
		this.varToUpdate = variableToUpdate;
	}

	public FaceCircleTransformation(int radius, int margin, int variableToUpdate) {
		this.radius = radius;
		this.margin = margin;
		this.varToUpdate = variableToUpdate;
	}

	public FaceCircleTransformation(int radius, int margin, int width, int height, int variableToUpdate) {
		this.radius = radius;
		this.margin = margin;
		this.width = width;
		this.height = height;
		this.varToUpdate = variableToUpdate;
	}

	/**
	 * Returns the eye distance of the last face among the first face_count entries, or 0 when
	 * there are none, and leaves that value in eyes_dist. Any exception is swallowed and 0 is
	 * returned, for example when face is still unset but face_count was set by another instance.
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


		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		int potentialFacesCount = 0;
		// FaceDetector needs an even width
		if (photo.getWidth() % 2 == 0) {
			width = photo.getWidth();
			// The copy uses RGB_565 because FaceDetector only accepts bitmaps in that format.
			image = photo.copy(Bitmap.Config.RGB_565, false);
		} else {
			// An odd width is stretched by one pixel, so 301 becomes 302, matching the even width
			// passed to the detector.
			width = photo.getWidth() + 1;
			Bitmap temp = Bitmap.createScaledBitmap(photo, width, photo.getHeight(), false);
			image = temp.copy(Bitmap.Config.RGB_565, false);
		}
		FaceDetector detector = new FaceDetector(width, image.getHeight(), MAX_FACES);
		face = new FaceDetector.Face[MAX_FACES];
		int foundFaces = detector.findFaces(image, face);
		face_count = foundFaces;
		if (varToUpdate == 1) {
			SharedPrefs.save("photo_compare_1",foundFaces) ;
		}
		if (varToUpdate == 2){
			SharedPrefs.save("photo_compare_2",foundFaces) ;
		}
		Log.e("Face_Detection", "Face Count: " + String.valueOf(face_count) + " " + eyes_dist + " " + width);
		EyesDetect();
		if (foundFaces == 1)
			confidence = face[0].confidence();

		// Returns 1 only when exactly one face is found with confidence of at least 0.3. No faces,
		// several faces or a low-confidence face all give 0.
		if (foundFaces == 1 && confidence >= 0.3) {
			potentialFacesCount = foundFaces;
		}
		return potentialFacesCount;
	}


	@Override
	public Bitmap transform(Bitmap source) {
		
		// The return value is ignored; drawing relies on the face field this call
		// sets.
		faceDetect(source);
		EyesDetect();
		int targetWidth = (source.getWidth());
		int targetHeight = (source.getHeight());

		Logger.error("bitmap w and h" + targetWidth + targetHeight);
		// The new bitmap is 8 pixels wider and taller than source, 4 per side. The filled
		// rectangle and the source cover only its top-left source-sized area.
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

		// The loop stops at the first empty slot, since findFaces fills face from index 0. Each
		// outline is a square four eye distances wide centred on the eye midpoint. For example,
		// eyes 40 apart at (200,150) give a square from 120 to 280 across and 70 to 230 down.
		for (int j = 0; j < face.length && face[j] != null; j++) {
			eyes_dist = face[j].eyesDistance();
			PointF midpoint = new PointF();
			face[j].getMidPoint(midpoint);
			RectF r = new RectF();
			r.left = midpoint.x - (eyes_dist / 2);
			r.right = midpoint.x + (eyes_dist / 2);
			r.top = midpoint.y - (eyes_dist / 2);
			r.bottom = midpoint.y + (eyes_dist / 2);
			rects[j] = r;
			Logger.error("eye distance " + midpoint.x + " " + midpoint.y + " " + eyes_dist);
			canvas.drawRect(midpoint.x - 2 * eyes_dist, midpoint.y - 2 * eyes_dist, midpoint.x + 2 * eyes_dist, midpoint.y + 2 * eyes_dist, myPaint);
		}

		Bitmap circlebitmap = circleCrop(target, margin);
		try {
			// Picasso requires the source to be recycled when a different bitmap is returned. Any
			// error from recycling is ignored.
			source.recycle();
		} catch (Exception e) {

		}
		return circlebitmap;
	}

	/**
	 * Crops the centered square of target to a circle inset by margin, and recycles target.
	 */
	static Bitmap circleCrop(Bitmap target, int margin) {
		int size = Math.min(target.getWidth(), target.getHeight());

		// These offsets centre the square. A 408x308 target gives size 308, x 50 and y 0.
		int x = (target.getWidth() - size) / 2;
		int y = (target.getHeight() - size) / 2;

		// The config is read here because target may be recycled just below.
		Bitmap.Config config = target.getConfig();
		Bitmap squaredBitmap = Bitmap.createBitmap(target, x, y, size, size);
		// createBitmap can return target itself when the square covers all of it, so target is
		// recycled only when a separate bitmap was made.
		if (squaredBitmap != target) {
			target.recycle();
		}

		Bitmap circlebitmap = Bitmap.createBitmap(size, size, config);

		Canvas circleCanvas = new Canvas(circlebitmap);
		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(squaredBitmap,
				Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setAntiAlias(true);

		float r = size / 2f;
		// The circle is inset by margin on every side. Pixels outside it stay transparent in the
		// new bitmap.
		circleCanvas.drawCircle(r, r, r - margin, paint);
		try {
			squaredBitmap.recycle();
		} catch (Exception e) {

		}
		return circlebitmap;
	}

	@Override
	public String key() {
		return "faceCircle(margin=" + margin + ")";
	}

}
