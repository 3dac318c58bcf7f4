/*
 * Reports whether the app currently holds the READ_CONTACTS permission, without asking the user
 * for it.
 */
package com.bribelia.trust.lovelab.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class ContactPermissions {

    public static boolean hasContactPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }
}
