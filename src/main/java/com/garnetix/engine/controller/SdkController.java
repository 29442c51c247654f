/*
 * Keeps the SDK's process-wide setup: the host activity, the developer-info map and a per-install
 * udid. init sets all three and must run before any request address or tracker is built. Loading
 * dialogs are shown and dismissed by posting to the main looper, so request threads can call them.
 */
package com.garnetix.engine.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.garnetix.entity.DeviceInfo;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * SDK的状态, set up from the host's developer info.
 */
public final class SdkController {

	public static final String sdkVersion = "1.0.0";

	/** "sandbox" is "true" in the developer info. */
	public static boolean sandboxMode = false;

	private static final SdkController instance = new SdkController();

	private Activity activity;
	private Map<String, String> developerInfo = new Hashtable<String, String>();
	private DeviceInfo deviceInfo;
	private ProgressDialog loadingDialog;

	private SdkController() {
	}

	public static SdkController getInstance() {
		return instance;
	}

	public void init(Activity activity, Map<String, String> info) {
		this.activity = activity;
		// The caller's map is kept, not copied, so entries put into it later are still seen.
		this.developerInfo = info;
		// Only the exact string "true" turns sandbox mode on; "TRUE" or a missing entry leaves it
		// off, and a repeated init can turn it off again.
		sandboxMode = "true".equals(info.get("sandbox"));
		SharedPreferences preferences = activity.getSharedPreferences("garnetix", Context.MODE_PRIVATE);
		String udid = preferences.getString("udid", null);
		// The first init on an install makes a random UUID and stores it; later inits reuse it, so
		// the udid sent with requests stays the same.
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			preferences.edit().putString("udid", udid).apply();
		}
		deviceInfo = new DeviceInfo();
		deviceInfo.udid = udid;
	}

	/** The developer info that init was given. */
	public Map<String, String> getDeveloperInfo() {
		return developerInfo;
	}

	public Activity getContext() {
		return activity;
	}

	public String getAppId() {
		return developerInfo.get("app_id");
	}

	public String getChannelId() {
		return developerInfo.get("channel_id");
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	/** Shows a ProgressDialog on the activity, on the main thread whichever thread calls. */
	public void showLoading(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A new dialog is made on first use or when the activity has changed, because the
				// old one belongs to the activity that built it.
				if (loadingDialog == null || loadingDialog.getOwnerActivity() != activity) {
					loadingDialog = new ProgressDialog(activity);
					loadingDialog.setOwnerActivity(activity);
				}
				loadingDialog.setMessage(text);
				loadingDialog.show();
			}
		});
	}

	public void dismissLoading() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Posted on the same looper as showLoading, so a dismiss posted after a show runs
				// after it; if no dialog was ever shown it does nothing.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});
	}
}
