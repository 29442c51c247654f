/*
 * Forwards SDK tracking events to Adjust. The constructor turns a configuration map into a lookup
 * from TrackManager event names to Adjust event tokens and then starts Adjust, so creating an
 * instance is enough to initialize it. initAdjust picks sandbox or production from SdkController,
 * starts Adjust with the application context and, when a GarnetixApplication instance exists,
 * registers callbacks that report activity resume and pause to Adjust. trackEvent resolves the
 * token for a TrackEvent's name, builds an Adjust event, copies its partner parameters onto it and
 * sends it.
 */
package com.garnetix.engine.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.controller.ControllerHelper;
import com.garnetix.engine.controller.SdkController;
import com.garnetix.manager.TrackManager;
import com.garnetix.manager.TrackManager.TrackEvent;
import com.garnetix.utils.TrackLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * adjust接口实现
 */
public class AdjustTracker implements Tracker {

    private String appToken;
    private Map<String, String> adjustTagMap;

    /**
     * adjustMap must not be null. Any config key it lacks stores a null token, and trackEvent then
     * logs the event as not found instead of sending it; event names with no entry here, such as
     * FINISH_ORDER, end the same way.
     */
    public AdjustTracker(Map<String, String> adjustMap) {
        appToken = adjustMap.get("appToken");
        adjustTagMap = new HashMap<String, String>();

        adjustTagMap.put(TrackManager.OPEN, adjustMap.get("open_tag"));
        adjustTagMap.put(TrackManager.LOGIN, adjustMap.get("login_tag"));
        adjustTagMap.put(TrackManager.LOGIN_TP, adjustMap.get("tp_login_tag"));
        adjustTagMap.put(TrackManager.REGISTER,
                adjustMap.get("register_tag"));
        adjustTagMap.put(TrackManager.CREATE_ORDER,
                adjustMap.get("create_order_tag"));
        adjustTagMap.put(TrackManager.COMPLETED_TUTORIAL,
                adjustMap.get("completed_tutorial_tag"));
        adjustTagMap
                .put(TrackManager.FIRST_PURCHASE_USERINFO,
                        adjustMap.get("first_purchase_userInfo_tag"));
        adjustTagMap.put(TrackManager.FIRST_PURCHASE_TIME,
                adjustMap.get("first_purchase_time_tag"));

        adjustTagMap.put(TrackManager.USER_LEVEL_SEVEN,
                adjustMap.get("user_level_seven"));
        adjustTagMap.put(TrackManager.USER_LEVEL_ELEVEN,
                adjustMap.get("user_level_eleven"));
        adjustTagMap.put(TrackManager.COMMAND_LEVEL_EIGHT,
                adjustMap.get("command_level_eight"));
        adjustTagMap.put(TrackManager.ACHIEVED_LEVEL_EIGHTY,
                adjustMap.get("achieved_level_eighty"));

        // Runs last so that appToken is already read when the Adjust config is built.
        initAdjust();
    }

    /**
     * 初始化adjust
     */
    public void initAdjust() {
        // The static sandboxMode flag decides which Adjust environment receives the data.
        String environment = SdkController.sandboxMode ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        // Uses the application context so Adjust is not handed a single activity.
        Context context = SdkController.getInstance().getContext().getApplicationContext();
        AdjustConfig config = new AdjustConfig(context, appToken,
                environment);
        config.setLogLevel(LogLevel.VERBOSE);
        config.setSendInBackground(true);
        Adjust.onCreate(config);

        Application app = GarnetixApplication.getInstance();
        // Without an application instance no lifecycle callbacks are registered, so nothing in
        // this class reports resume and pause to Adjust.
        if (app != null) {
            app.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
        }
    }

    /**
     * Only resumed and paused are forwarded to Adjust; the other lifecycle methods are left empty.
     */
    static final class LifecycleCallbacks implements
            Application.ActivityLifecycleCallbacks {

        @Override
        public final void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public final void onActivityStarted(Activity activity) {
        }

        @Override
        public final void onActivityStopped(Activity activity) {
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity,
                Bundle outState) {
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
        }
    }

    private AdjustEvent mEvent = null;

    @Override
    public void trackEvent(TrackEvent event) {
        String tag = null;
        double revenue = 0;// 商品价格
        if (ControllerHelper.isNotEmpty(tag)) {
            TrackLogger.log("Adjust Track Event by Tag : " + tag);
            tag = adjustTagMap.get(event.tag);
            mEvent = new AdjustEvent(tag);
            if (revenue != 0) {// 支付
                mEvent.setRevenue(revenue, null);
        	    setPartnerParam(mEvent, event);
                Adjust.trackEvent(mEvent);
            } else {
        	    setPartnerParam(mEvent, event);
                Adjust.trackEvent(mEvent);
            }
        } else {
            // Looks up the Adjust token for the event name; a missing or empty token is logged and
            // the event is dropped.
            TrackLogger.log("Adjust Track Event by Name : " + event.tag);
            // 获取tag
            tag = adjustTagMap.get(event.tag);
            if (ControllerHelper.isNotEmpty(tag)) {
                if (revenue != 0) {// 支付
                	AdjustEvent adjustEvent = new AdjustEvent(tag);
                    adjustEvent.setRevenue(revenue, "USD");
                    setPartnerParam(adjustEvent, event);
                    Adjust.trackEvent(adjustEvent);
                } else {
                	AdjustEvent adjustEvent = new AdjustEvent(tag);
                    setPartnerParam(adjustEvent, event);
                    Adjust.trackEvent(adjustEvent);
                }
            } else {
                TrackLogger.log("Cannot find Adjust tag by Name : " + event.tag);
            }
        }
    }

    /**
     * 设置额外参数
     * @param adjustEvent 
     * @param event 
     */
    private void setPartnerParam(AdjustEvent adjustEvent, TrackEvent event) {
    	// Copies each entry as an Adjust partner parameter; a null or empty map adds nothing, and
    	// the caller still sends the event.
    	Map<String, String> map = event.partnerParams;
    	if (map != null && map.size() > 0) {
	    	Set<String> keys = map.keySet();
	    	for (String key : keys) {
	    		adjustEvent.addPartnerParameter(key, map.get(key));
	    	}
    	}
	}

}
