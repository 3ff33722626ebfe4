package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * Stand-in for the Facebook SDK's callback manager (a sign-in service, not rebuilt here). The sign-in
 * screen's result (request code 64206) carries the user's id in the extra "user_id": RESULT_OK with an id
 * is a success, which sets the current profile, RESULT_CANCELED a cancel, anything else an error.
 */
public class CallbackManager {
	private FacebookCallback<LoginResult> loginCallback;

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/** Called by LoginManager.registerCallback. */
	public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
		loginCallback = callback;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 64206 || loginCallback == null) {
			return false;
		}
		String userId = data == null ? null : data.getStringExtra("user_id");
		if (resultCode == Activity.RESULT_CANCELED) {
			loginCallback.onCancel();
		} else if (resultCode != Activity.RESULT_OK || userId == null) {
			loginCallback.onError(new FacebookException("Facebook sign-in failed"));
		} else if (Profile.getCurrentProfile() == null) {
			// As the real SDK does, the profile arrives only after the sign-in's success.
			loginCallback.onSuccess(new LoginResult());
			Profile.setCurrentProfile(new Profile(userId));
		} else {
			Profile.setCurrentProfile(new Profile(userId));
			loginCallback.onSuccess(new LoginResult());
		}
		return true;
	}
}
