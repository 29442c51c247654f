/*
 * Fans each tracking event out to a list of trackers that is fixed when this is built. The list
 * holds an Adjust tracker only when the developer info has a non-empty appToken at that moment;
 * otherwise events go nowhere.
 */
package com.garnetix.engine.manager;

import com.garnetix.engine.controller.ControllerHelper;
import com.garnetix.engine.controller.SdkController;
import com.garnetix.engine.track.AdjustTracker;
import com.garnetix.engine.track.Tracker;
import com.garnetix.manager.TrackManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 统计实现: hands each event to the trackers that the developer info sets up.
 */
public class TrackManagerImpl implements TrackManager {

	private final List<Tracker> trackers = new ArrayList<Tracker>();

	public TrackManagerImpl() {
		Map<String, String> info = SdkController.getInstance().getDeveloperInfo();
		if (ControllerHelper.isNotEmpty(info.get("appToken"))) {
			trackers.add(new AdjustTracker(info));
		}
	}

	@Override
	public void trackEvent(TrackEvent event) {
		for (Tracker tracker : trackers) {
			tracker.trackEvent(event);
		}
	}
}
