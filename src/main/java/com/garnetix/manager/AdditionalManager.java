/*
 * Declares the channel-specific extras a platform module can provide: a request whose outcome goes
 * to an AdditionalHandler, and reports for tutorial, first-purchase and level milestones, most of
 * which take a map of partner parameters.
 */
package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.utils.NotProguard;

import java.util.Map;

/**
 * 针对不同渠道附加功能项
 */
public interface AdditionalManager extends NotProguard {

	void requestAdditional(Activity activity, AdditionalHandler handler);
	
	void completedTutorial(Activity activity);
	
	void firstPurchaseUserInfo(Activity activity, Map<String, String> partnerParam);
	
	void firstPurchaseTime(Activity activity, Map<String, String> partnerParam);
	
	void userLevelTrack(Activity activity, Map<String, String> partnerParam);
	
	void commandLevelTrack(Activity activity, Map<String, String> partnerParam);
	
	void achievedLevelTrack(Activity activity, Map<String, String> partnerParam);
}
