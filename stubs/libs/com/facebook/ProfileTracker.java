// Stand-in for the Facebook SDK's ProfileTracker: the profile never changes here, so it is never called back.
package com.facebook;

public abstract class ProfileTracker {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
    }

    public void stopTracking() {
    }
}
