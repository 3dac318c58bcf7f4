/*
 * Stateless helpers that tolerate null: emptiness checks for lists and arrays, a copy of a list
 * without its null entries, a check that the Facebook app package is installed, and a reflective
 * lookup of the foreground activity. Each reads only its arguments or the running process.
 */
package com.bribelia.trust.lovelab.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListUtils {

    public static boolean isListNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isArrayNullOrEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static List<Object> removeNullsFromList(List<?> list) {
        List<Object> result = new ArrayList<>();
        // A null list yields a new empty list rather than null, so callers can iterate the result
        // directly. The input list is never modified.
        if (list != null) {
            for (Object item : list) {
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static boolean doesUserHaveFacebookAppInstalled(Context context) {
        try {
            // Flags 0 asks for no extra package details. Only whether NameNotFoundException is
            // thrown matters.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The activity in front (the one not paused), looked up in the process's ActivityThread;
     * null when there is none or the lookup fails.
     */
    public static Activity getActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, which is why invoke(null) below works.
            Method current = threadClass.getMethod("currentActivityThread");
            // mActivities is a private platform field, hence setAccessible. If the field or the
            // record fields are absent on a device, the catch turns the failure into a null
            // result.
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(current.invoke(null));
            // If more than one record is unpaused, the map's iteration order decides which
            // activity is returned, since the first match wins.
            for (Object record : activities.values()) {
                Field paused = record.getClass().getDeclaredField("paused");
                paused.setAccessible(true);
                if (!paused.getBoolean(record)) {
                    Field activity = record.getClass().getDeclaredField("activity");
                    activity.setAccessible(true);
                    return (Activity) activity.get(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
