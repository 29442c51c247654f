package com.peltetra.framework;

import java.util.Hashtable;

/**
 * Stand-in for the game's plug-in framework: holds the developer info (the plug-in's settings)
 * that the host fills before it loads a plug-in.
 */
public final class Wrapper {

	private static final Hashtable<String, String> developerInfo = new Hashtable<String, String>();

	private Wrapper() {
	}

	public static Hashtable<String, String> getDeveloperInfo() {
		return developerInfo;
	}
}
