/*
 * Holds the SDK's interface texts in public mutable fields; they are read when a dialog is built,
 * so a change applies to dialogs shown afterwards.
 */
package com.garnetix.utils;

/**
 * SDK界面文字
 */
public final class GarnetixString {

	public static String network_loading_loading = "Loading...";
	public static String bind_email_title = "Bind email";
	public static String bind_email_hint = "Email address";
	public static String bind_email_confirm = "Confirm";
	public static String bind_email_cancel = "Cancel";

	private GarnetixString() {
	}
}
