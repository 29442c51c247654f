/*
 * Defines the event names and parameter keys shared by the tracking layer, together with
 * TrackEvent, the object passed to Tracker.trackEvent. The upper-case names are the keys
 * AdjustTracker uses to look up Adjust tokens; only some of them have a token entry there, and an
 * event whose name has none is logged and not sent. The lower-case constants are plain key strings
 * whose values equal their names.
 */
package com.garnetix.manager;

import com.garnetix.engine.manager.BaseManager;
import com.garnetix.engine.track.Tracker;
import com.garnetix.utils.NotProguard;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计相关接口
 */
public interface TrackManager extends BaseManager, Tracker, NotProguard {
	/**
	 * app打开
	 */
	String OPEN = "OPEN";
	/**
	 * token登录
	 */
	String LOGIN = "LOGIN";
	/**
	 * 第三方登录
	 */
	String LOGIN_TP = "LOGIN_TP";
	/**
	 * 注册
	 */
	String REGISTER = "REGISTER";
	/**
	 * 创建订单
	 */
	String CREATE_ORDER = "CREATE_ORDER";
	/**
	 * 完成订单
	 */
	String FINISH_ORDER = "FINISH_ORDER";
	/**
	 * 订单令牌
	 */
	String VERIFIED_ORDER = "VERIFIED_ORDER";
	/**
	 * 取消订单
	 */
	String CANCLE_ORDER = "CANCLE_ORDER";
	/**
	 * 完成新手引导
	 */
	String COMPLETED_TUTORIAL = "COMPLETED_TUTORIAL";
	
	/**
	 * 第一次付费，收集用户信息
	 */
	String FIRST_PURCHASE_USERINFO = "FIRST_PURCHASE_USERINFO";
	
	/**
	 * 第一次付费，记录时间信息
	 */
	String FIRST_PURCHASE_TIME = "FIRST_PURCHASE_TIME";
	
	/**
	 * 用户等级七级
	 */
	String USER_LEVEL_SEVEN = "USER_LEVEL_SEVEN";
	
	/**
	 * 用户等级十一级
	 */
	String USER_LEVEL_ELEVEN = "USER_LEVEL_ELEVEN";
	
	/**
	 * 指挥官等级八级
	 */
	String COMMAND_LEVEL_EIGHT = "COMMAND_LEVEL_EIGHT";
	
	/**
	 * 成就达到八十级
	 */
	String ACHIEVED_LEVEL_EIGHTY = "ACHIEVED_LEVEL_EIGHTY";
	
	
	/**
	 * 用户等级
	 */
	String user_level = "user_level";
	
	/**
	 * 当前州转
	 */
	String current = "current";
	
	/**
	 * 指挥官等级
	 */
	String command_level = "command_level";
	
	/**
	 * 成就等级
	 */
	String achieved_level = "achieved_level";
	
	/**
	 * 军团的阵营
	 */
	String legion_state = "legion_state";
	
	/**
	 * 总共充值的钱数
	 */
	String amount_money = "amount_money";
	
	/**
	 * 时间
	 */
	String time = "time";
	
	/**
	 * 是否有付费
	 */
	String isPaid = "isPaid";
	
	/**
	 * 战斗力
	 */
	String power = "power";

	/**
	 * tag holds one of the event names above and is compared by string equality in the tracker's
	 * map; partnerParams starts as a fresh empty HashMap for each instance.
	 */
	public final static class TrackEvent {

		/**
		 * event的CODE
		 */
		public String tag;

		/**
		 * 额外参数
		 */
		public Map<String, String> partnerParams = new HashMap<String, String>();

		public TrackEvent() {
			super();
		}

		public TrackEvent(String tag) {
			this();
			this.tag = tag;
		}

		/**
		 * 添加event额外参数
		 * 
		 * @param name
		 * @param key
		 * @return 目标事件
		 */
		public final TrackEvent addPartnerParam(String name, String key) {
			// Stores the second argument as the value under name, replacing any earlier value for
			// that name; returning this lets calls chain, e.g. new
			// TrackEvent(USER_LEVEL_SEVEN).addPartnerParam(user_level, "7").
			partnerParams.put(name, key);
			return this;
		}
	}

}
