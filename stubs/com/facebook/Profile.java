package com.facebook;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Facebook SDK's profile: the one the last sign-in set, null until then. */
public class Profile {
	private static Profile currentProfile;
	static final List<ProfileTracker> trackers = new ArrayList<>();
	private final String id;

	Profile(String id) {
		this.id = id;
	}

	public static Profile getCurrentProfile() {
		return currentProfile;
	}

	static void setCurrentProfile(Profile profile) {
		Profile old = currentProfile;
		currentProfile = profile;
		for (ProfileTracker tracker : new ArrayList<>(trackers)) {
			tracker.onCurrentProfileChanged(old, profile);
		}
	}

	public String getId() {
		return id;
	}
}
