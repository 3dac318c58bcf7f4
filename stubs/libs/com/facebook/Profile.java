// Stand-in for the Facebook SDK's Profile (Facebook sign-in is not available here): there is never a current profile.
package com.facebook;

import android.net.Uri;

public class Profile {
    static Profile current;
    private String id;
    private String firstName;
    private String lastName;
    private String linkUri;

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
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
