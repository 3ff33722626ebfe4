package com.facebook.login;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

/** Stand-in for the Facebook SDK's login manager (see com.facebook.CallbackManager). */
public class LoginManager {
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.registerLoginCallback(callback);
	}
}
