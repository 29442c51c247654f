/*
 * Builds request addresses from the developer info's host entries and packs a parameter map into
 * one Base64 value. getBaseAddress moves every later request to the backup host together once
 * ControllerState.useBackupHost is set.
 */
package com.garnetix.engine.controller;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONObject;

/**
 * 工具方法: request packing and the SDK's addresses.
 */
public final class ControllerHelper {

	private static final String DEFAULT_HOST = "https://sdk-host.example/";

	private ControllerHelper() {
	}

	public static boolean isNotEmpty(String value) {
		return value != null && value.length() > 0;
	}

	/**
	 * Packs all parameters into one value: the parameters as a JSON object, Base64 without line
	 * breaks.
	 */
	public static String encodeParams(String address, Map<String, String> params) {
		String json = new JSONObject(params).toString();
		return Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}

	public static String getPrimaryHost() {
		String host = SdkController.getInstance().getDeveloperInfo().get("host");
		// Callers append paths such as api/user/login directly, so a configured host must end with
		// a slash; an absent or empty host falls back to the default.
		return isNotEmpty(host) ? host : DEFAULT_HOST;
	}

	public static String getBackupHost() {
		String host = SdkController.getInstance().getDeveloperInfo().get("backup_host");
		// Without backup_host the backup is the primary host, so switching to it then changes
		// nothing.
		return isNotEmpty(host) ? host : getPrimaryHost();
	}

	/** The address that requests are built on: the backup host once it is in use. */
	public static String getBaseAddress() {
		return ControllerState.useBackupHost ? getBackupHost() : getPrimaryHost();
	}
}
