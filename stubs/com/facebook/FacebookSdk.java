package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): nothing to initialise. */
public final class FacebookSdk {

	public static void sdkInitialize(Context context) {
	}
}
