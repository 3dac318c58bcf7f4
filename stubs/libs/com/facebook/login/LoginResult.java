// Stand-in for the Facebook SDK's LoginResult: a sign-in never succeeds here, so none is ever made.
package com.facebook.login;

public class LoginResult {
}
