// Stand-in for the Facebook SDK's Profile: the signed-in Facebook user's public profile (see login.LoginManager);
// setting the current profile tells the started ProfileTrackers.
package com.facebook;

import android.net.Uri;

public class Profile {
    static Profile current;
    private String id;
    private String firstName;
    private String lastName;
    private String linkUri;

    public Profile(String id, String firstName, String lastName, String linkUri) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.linkUri = linkUri;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        ProfileTracker.changed(old, profile);
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Uri getLinkUri() {
        return linkUri == null ? null : Uri.parse(linkUri);
    }
}
