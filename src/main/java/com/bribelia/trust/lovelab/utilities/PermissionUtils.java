/*
 * Two entry points share one helper. Each passes a fixed permission set to requestMissing: camera
 * and storage, or those plus audio recording. The helper drops the permissions already granted and
 * raises one system request for the rest. Both entry points use the same request code, so a result
 * handler cannot tell from the code alone which one asked.
 */
package com.bribelia.trust.lovelab.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Each check returns true when all its runtime permissions are held; otherwise it asks for the
 * missing ones and the answer arrives in the activity's onRequestPermissionsResult.
 */
public class PermissionUtils {

    /**
     * Callers compare this with the requestCode passed to onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 1121;

    private static final String[] IMAGE_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[] ALL_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    public static boolean getPermissionsForImagesEntirely(Activity activity) {
        return requestMissing(activity, IMAGE_PERMISSIONS);
    }

    public static boolean getAllRequiredPermissions(Activity activity) {
        return requestMissing(activity, ALL_PERMISSIONS);
    }

    /**
     * Only ungranted permissions are requested. For example, with CAMERA already held,
     * getPermissionsForImagesEntirely asks for just the two storage permissions. A false return
     * means the caller must wait for the result callback rather than proceed.
     */
    private static boolean requestMissing(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        return false;
    }
}
