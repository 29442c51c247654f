/*
 * Answers region and currency from the activity's locale and turns the game's purchase and level
 * milestones into tracking events. Each tracking method names one TrackManager event, copies any
 * partner parameters into it and hands it to the shared TrackManager. The level methods send only
 * at fixed milestones.
 */
package com.garnetix.engine.manager;

import android.app.Activity;

import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.manager.AdditionalManager;
import com.garnetix.manager.TrackManager;
import com.garnetix.manager.TrackManager.TrackEvent;

import java.util.Currency;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本渠道附加功能: currency and region from the activity's locale, and the purchase and level
 * tracks.
 */
public class AdditionalManagerImpl implements AdditionalManager {

	private final TrackManager trackManager;

	public AdditionalManagerImpl(TrackManager trackManager) {
		this.trackManager = trackManager;
	}

	/**
	 * Answers on the calling thread: {"currency":"USD","region":"US"} for en-US, a failure for a
	 * locale without a region or a region without a currency.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void requestAdditional(Activity activity, AdditionalHandler handler) {
		Locale locale = activity.getResources().getConfiguration().locale;
		String region = locale.getCountry();
		Currency currency = null;
		try {
			// Currency.getInstance throws for a locale with no country, so an empty region skips
			// it. A region that Currency does not know throws IllegalArgumentException, caught
			// below, and a region without a currency gives null; both end in failed.
			currency = region.length() == 0 ? null : Currency.getInstance(locale);
		} catch (IllegalArgumentException e) {
			currency = null;
		}
		if (currency == null) {
			handler.failed();
			return;
		}
		try {
			handler.success(new JSONObject().put("currency", currency.getCurrencyCode())
					.put("region", region).toString());
		} catch (JSONException e) {
			handler.failed();
		}
	}

	@Override
	public void completedTutorial(Activity activity) {
		track(TrackManager.COMPLETED_TUTORIAL, null);
	}

	@Override
	public void firstPurchaseUserInfo(Activity activity, Map<String, String> partnerParam) {
		track(TrackManager.FIRST_PURCHASE_USERINFO, partnerParam);
	}

	@Override
	public void firstPurchaseTime(Activity activity, Map<String, String> partnerParam) {
		track(TrackManager.FIRST_PURCHASE_TIME, partnerParam);
	}

	@Override
	public void userLevelTrack(Activity activity, Map<String, String> partnerParam) {
		// Only level "7" or "11" sends an event, USER_LEVEL_SEVEN or USER_LEVEL_ELEVEN; "8" or a
		// missing level sends nothing, and a null map throws here.
		String level = partnerParam.get(TrackManager.user_level);
		if ("7".equals(level)) {
			track(TrackManager.USER_LEVEL_SEVEN, partnerParam);
		} else if ("11".equals(level)) {
			track(TrackManager.USER_LEVEL_ELEVEN, partnerParam);
		}
	}

	@Override
	public void commandLevelTrack(Activity activity, Map<String, String> partnerParam) {
		// Exact string match: "8" sends COMMAND_LEVEL_EIGHT, while "08" or a missing value sends
		// nothing.
		if ("8".equals(partnerParam.get(TrackManager.command_level))) {
			track(TrackManager.COMMAND_LEVEL_EIGHT, partnerParam);
		}
	}

	@Override
	public void achievedLevelTrack(Activity activity, Map<String, String> partnerParam) {
		if ("80".equals(partnerParam.get(TrackManager.achieved_level))) {
			track(TrackManager.ACHIEVED_LEVEL_EIGHTY, partnerParam);
		}
	}

	private void track(String name, Map<String, String> partnerParam) {
		TrackEvent event = new TrackEvent(name);
		// completedTutorial passes null, which leaves the event with no partner parameters.
		if (partnerParam != null) {
			event.partnerParams.putAll(partnerParam);
		}
		trackManager.trackEvent(event);
	}
}
