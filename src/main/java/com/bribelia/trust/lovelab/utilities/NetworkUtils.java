/*
 * Two stateless networking helpers. One reports whether the active network is connected. The other
 * wipes the cookie store shared by the app's WebViews, using whichever API the running SDK level
 * provides.
 */
package com.bribelia.trust.lovelab.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class NetworkUtils {

    /**
     * True when the active network is connected.
     */
    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network, so the method returns false instead
        // of throwing.
        NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
        return active != null && active.isConnected();
    }

    /**
     * Removes every web cookie, such as a Facebook login session kept by the web views.
     */
    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With a null callback, removal runs asynchronously and reports no result. flush then
            // persists the emptied store.
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            // Below Lollipop, cookie changes reach storage through CookieSyncManager, which must
            // be created first. sync() forces the write.
            CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
            syncManager.startSync();
            cookieManager.removeAllCookie();
            syncManager.stopSync();
            syncManager.sync();
        }
    }
}
