/*
 * Writes tracking debug lines under the tag GarnetixTrack only while debug is on;
 * GarnetixWrapper.setDebugMode switches this flag together with LogUtil's.
 */
package com.garnetix.utils;

import android.util.Log;

/**
 * 统计日志, only written while the SDK's debug mode is on.
 */
public final class TrackLogger {

	private static final String TAG = "GarnetixTrack";

	public static boolean debug = false;

	private TrackLogger() {
	}

	public static void log(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}
}
