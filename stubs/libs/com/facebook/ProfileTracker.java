// Stand-in for the Facebook SDK's ProfileTracker: a started tracker is told of every change of the current profile.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> tracking = new ArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (!tracking.contains(this)) tracking.add(this);
    }

    public void stopTracking() {
        tracking.remove(this);
    }

    static void changed(Profile oldProfile, Profile newProfile) {
        if (oldProfile != newProfile) for (ProfileTracker t : new ArrayList<>(tracking)) t.onCurrentProfileChanged(oldProfile, newProfile);
    }
}
