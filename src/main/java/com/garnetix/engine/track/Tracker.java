/*
 * One tracking platform; TrackManagerImpl hands it every event it receives.
 */
package com.garnetix.engine.track;

import com.garnetix.manager.TrackManager.TrackEvent;

/**
 * 统计平台接口
 */
public interface Tracker {

	void trackEvent(TrackEvent event);
}
