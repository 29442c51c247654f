/*
 * Writes debug lines under the tag Garnetix only while the static debug flag is on;
 * GarnetixWrapper.setDebugMode sets this flag together with TrackLogger's.
 */
package com.garnetix.log;

import android.util.Log;

/**
 * SDK日志, only written while the SDK's debug mode is on.
 */
public class LogUtil {

	private static final String TAG = "Garnetix";

	public static boolean debug = false;

	public void log(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}
}
