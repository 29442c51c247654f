/*
 * Lazily builds one set of managers shared by the whole SDK: a TrackManagerImpl first, then user
 * and additional managers that send their events through it. getInstance and release are
 * synchronized, so two threads never build two sets.
 */
package com.garnetix.engine;

import com.garnetix.engine.manager.AdditionalManagerImpl;
import com.garnetix.engine.manager.TrackManagerImpl;
import com.garnetix.engine.manager.UserManagerImpl;
import com.garnetix.manager.AdditionalManager;
import com.garnetix.manager.TrackManager;
import com.garnetix.manager.UserManager;

/**
 * SDK入口: holds the managers, created on first use.
 */
public final class GarnetixPlatform {

	private static GarnetixPlatform instance;

	private final TrackManager trackManager;
	private final UserManager userManager;
	private final AdditionalManager additionalManager;

	/**
	 * TrackManagerImpl reads the developer info when it is built, so the first getInstance must
	 * come after SdkController.init or no tracker is added.
	 */
	private GarnetixPlatform() {
		trackManager = new TrackManagerImpl();
		userManager = new UserManagerImpl(trackManager);
		additionalManager = new AdditionalManagerImpl(trackManager);
	}

	public static synchronized GarnetixPlatform getInstance() {
		if (instance == null) {
			instance = new GarnetixPlatform();
		}
		return instance;
	}

	/** Drops the instance with its managers. */
	public static synchronized void release() {
		// The next getInstance builds fresh managers, so the logged-in user held by the old
		// UserManagerImpl is lost.
		instance = null;
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public AdditionalManager getAdditionalManager() {
		return additionalManager;
	}

	public TrackManager getTrackManager() {
		return trackManager;
	}
}
