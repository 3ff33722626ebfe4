package com.facebook.login;

/** Stand-in for the Facebook SDK's sign-in result (see com.facebook.CallbackManager). */
public class LoginResult {
}
