// Stand-in for the Shortbread library, which is not served (see README).
package shortbread;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes the launcher shortcuts of {@link ShortbreadGenerated} and has each created activity run the shortcut
 * method its intent names.
 */
public class Shortbread {

    /**
     * The context must lead to an Application, because its application context is cast to one.
     * Each call registers another callback, so calling this twice makes every created activity
     * dispatch its shortcut twice.
     */
    public static void create(Context context) {
        // API 25 introduced ShortcutManager. Below that level nothing is published, but the
        // dispatch callback is still registered, so an intent carrying the method extra still runs
        // its method.
        if (Build.VERSION.SDK_INT >= 25) {
            List<List<ShortcutInfo>> shortcuts = ShortbreadGenerated.createShortcuts(context);
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            // Index 0 holds the enabled shortcuts, which replace any dynamic shortcuts the app
            // published before. Index 1 holds the ones to disable, by id, so that pinned copies
            // stop working.
            shortcutManager.setDynamicShortcuts(shortcuts.get(0));
            List<String> disabledIds = new ArrayList<>();
            for (ShortcutInfo shortcut : shortcuts.get(1)) {
                disabledIds.add(shortcut.getId());
            }
            shortcutManager.disableShortcuts(disabledIds);
        }
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // This runs on every creation, including recreation after a configuration change.
                // The same intent extra therefore triggers its method again each time the activity
                // is recreated.
                ShortbreadGenerated.callMethodShortcut(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
