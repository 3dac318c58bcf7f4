/*
 * Result of the authentication call: a session token, the user's MatchProfile, and versions and
 * globals objects. Only token and user have getters, and toString prints all four.
 */
package com.bribelia.trust.lovelab.api.model;

public class AuthResult {

    private String token;
    private MatchProfile user;
    private ApiVersions versions;
    private Globals globals;

    public String getToken() {
        return token;
    }

    public MatchProfile getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "Auth{" +
                "token=" + token +
                ", user=" + user +
                ", versions=" + versions +
                ", globals=" + globals +
                '}';
    }
}
