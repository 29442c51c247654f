/*
 * Keeps the running Application in a static field so that SDK code can reach it; getInstance
 * answers null until onCreate has run.
 */
package com.garnetix.engine;

import android.app.Application;

/**
 * The game's Application, kept so the SDK can register lifecycle callbacks on it.
 */
public class GarnetixApplication extends Application {

	private static GarnetixApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static GarnetixApplication getInstance() {
		return instance;
	}
}
