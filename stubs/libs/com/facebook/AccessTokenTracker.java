// Stand-in for the Facebook SDK's AccessTokenTracker: a started tracker (a new one starts at once) is told of every
// change of the current token.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> tracking = new ArrayList<>();

    protected AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        if (!tracking.contains(this)) tracking.add(this);
    }

    public void stopTracking() {
        tracking.remove(this);
    }

    static void changed(AccessToken oldToken, AccessToken newToken) {
        if (oldToken != newToken) for (AccessTokenTracker t : new ArrayList<>(tracking)) t.onCurrentAccessTokenChanged(oldToken, newToken);
    }
}
