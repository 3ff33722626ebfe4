package com.facebook;

/** Stand-in for the Facebook SDK's profile tracker: told when a sign-in sets the profile. */
public abstract class ProfileTracker {

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	/**
	 * The real tracker starts on construction; this stub starts tracking only here.
	 */
	public void startTracking() {
		Profile.trackers.add(this);
	}

	public void stopTracking() {
		Profile.trackers.remove(this);
	}
}
