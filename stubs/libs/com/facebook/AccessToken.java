// Stand-in for the Facebook SDK's AccessToken (Facebook sign-in is not available here): no session
// ever exists, so there is no current token.
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    static AccessToken current;
    private String token;
    private String userId;
    private Set<String> declinedPermissions = new HashSet<>();

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }
}
