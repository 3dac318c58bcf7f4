/*
 * Runs in place of FaceDetector.findFaces and looks for faces by flood-filling the bitmap's
 * pixels. Pixels are scanned row by row, and each skin pixel not yet seen starts a depth-first
 * fill over its four neighbours. The fill keeps an explicit stack and counts the blob's size and
 * bounding box. Large enough blobs become Face objects through reflection, and the scan stops once
 * the caller's array is full.
 */
package com.bribelia.trust.lovelab;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * The host's part of android.media.FaceDetector, whose detector is native code that Robolectric cannot run: a face
 * is a blob of skin-coloured pixels (at least 1% of the image). Each face found gets its midpoint, an eye distance
 * of a third of its width and confidence 0.9. Named in robolectric.properties.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight(), found = 0;
        // The stack can be as large as the image because a pixel is marked seen when it is pushed,
        // so each pixel is pushed at most once.
        int[] px = new int[w * h], stack = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        boolean[] seen = new boolean[w * h];
        // Stops when the faces array is full, and any later blobs are ignored.
        for (int start = 0; start < px.length && found < faces.length; start++) {
            if (seen[start] || !skin(px[start])) continue;
            int size = 0, top = 0, minX = w, maxX = 0, minY = h, maxY = 0;
            seen[start] = true;
            stack[top++] = start;
            while (top > 0) {
                // The index is x + y·w; with w = 100, index 250 gives x = 50 and y = 2.
                int p = stack[--top], x = p % w, y = p / w;
                size++;
                minX = Math.min(minX, x); maxX = Math.max(maxX, x); minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                // Left and right are allowed only inside the row, so an edge pixel does not wrap
                // to the next row; -1 marks a missing neighbour. Above and below are range-checked
                // on the next line.
                for (int q : new int[]{x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, p - w, p + w})
                    if (q >= 0 && q < px.length && !seen[q] && skin(px[q])) { seen[q] = true; stack[top++] = q; }
            }
            // Blobs under 1% of the image are skipped, using whole-number maths; on a 100×100
            // image, a blob needs at least 100 pixels.
            if (size * 100 < w * h) continue;
            // The Face constructor is private and takes the outer FaceDetector, so null is passed
            // as that outer instance.
            Constructor<FaceDetector.Face> c = FaceDetector.Face.class.getDeclaredConstructor(FaceDetector.class);
            c.setAccessible(true);
            FaceDetector.Face face = c.newInstance((FaceDetector) null);
            set(face, "mConfidence", 0.9f);
            set(face, "mMidPointX", (minX + maxX) / 2f);
            set(face, "mMidPointY", (minY + maxY) / 2f);
            set(face, "mEyesDist", (maxX - minX) / 3f);
            faces[found++] = face;
        }
        // Only the first found slots are filled; later slots keep what the caller put there.
        return found;
    }

    private static boolean skin(int argb) {
        int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
        // Alpha is ignored. For example, (220, 180, 140) passes: 220 > 170, 220 > 205 and 180 >
        // 165.
        return r > 170 && r > g + 25 && g > b + 25;
    }

    private static void set(Object o, String name, float value) throws Exception {
        // The names must match the platform's private fields of Face; a missing one throws, and
        // findFaces fails.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.setFloat(o, value);
    }
}
