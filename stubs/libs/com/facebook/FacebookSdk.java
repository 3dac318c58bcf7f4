// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context, whose graph_base_url setting names
// the Graph API that GraphRequest and LoginManager ask (the stand-in server's Graph part).
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context context;

    public static void sdkInitialize(Context context) {
        FacebookSdk.context = context.getApplicationContext();
    }

    /** The Graph API's base URL, ending in "/". */
    public static String getGraphBaseUrl() {
        return context.getString(context.getResources().getIdentifier("graph_base_url", "string", context.getPackageName()));
    }
}
