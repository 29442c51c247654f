/*
 * Holds the process-wide flag that ControllerHelper.getBaseAddress reads on every request.
 */
package com.garnetix.engine.controller;

/**
 * SDK的全局状态
 */
public final class ControllerState {

	/** Once set, every later request is built on the backup host. */
	public static boolean useBackupHost = false;

	private ControllerState() {
	}
}
