package com.peltetra.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the game's plug-in framework: runs plug-in code on the main thread.
 */
public final class PluginWrapper {

	private PluginWrapper() {
	}

	/** Runs at once when called on the main thread, else posts to it. */
	public static void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			postOnMainThread(runnable);
		}
	}

	/** Always posts to the main looper. */
	public static void postOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
