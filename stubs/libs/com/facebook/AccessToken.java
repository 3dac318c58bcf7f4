// Stand-in for the Facebook SDK's AccessToken: the token of the Facebook sign-in (see login.LoginManager), with its
// user id and permissions; setting the current token tells the started AccessTokenTrackers.
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    static AccessToken current;
    private String token;
    private String userId;
    private Set<String> permissions = new HashSet<>();
    private Set<String> declinedPermissions = new HashSet<>();

    public AccessToken(String token, String userId, Set<String> permissions, Set<String> declinedPermissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
        this.declinedPermissions = declinedPermissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        AccessTokenTracker.changed(old, token);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }
}
