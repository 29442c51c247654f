/*
 * Connects the game's InterfaceUser calls to the GarnetixWrapper helper and the GarnetixPlatform
 * SDK managers. The constructor stores the Activity and this instance in static fields, then
 * starts SDK initialisation. actionResult posts each asynchronous outcome to UserWrapper on the
 * main thread as a numeric code and a message. setGameUserInfo binds the player's game identity
 * and may start a currency and region query that fills customData and the static currency;
 * customAction runs the same query but blocks its caller until the SDK answers. The analytics
 * methods turn JSON strings from the game into string maps for the SDK's purchase and level
 * tracking calls.
 */
package com.peltetra.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.entity.User;
import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.event.handler.BindEmailHandler;
import com.garnetix.event.handler.UserLogoutHandler;
import com.garnetix.manager.UserManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class UserGarnetix implements InterfaceUser {

	private static final String LOG_TAG = "Usermovga";
		
	/**
	 * Static, so every instance shares it and the most recently constructed instance's Activity is
	 * the one used.
	 */
	private static Activity mActivity = null;

	/**
	 * Passed as the source of every UserWrapper callback; until the constructor runs it is null.
	 */
	private static InterfaceUser mUserInterface = null;

	/**
	 * Static and shared across instances; stays "" until a currency lookup succeeds or falls back.
	 */
	public static String currency = "";
	
	/**
	 * Gates only LogD; the direct Log.d and Log.i calls below are logged whatever this is.
	 */
	private static boolean mDebug = false;
	/**
	 * Holds "<currency>_<region>" after a successful lookup, e.g. currency "EUR" and region "DE"
	 * give "EUR_DE"; it stays "" until then.
	 */
	public String customData = "";
	/**
	 * The context must be an Activity or the cast throws ClassCastException. Both static fields
	 * are set before configDeveloperInfo so that the init callback already finds mUserInterface.
	 */
	public UserGarnetix(final Context context) {
		super();
		mActivity = (Activity) context;
		mUserInterface = this;
		this.configDeveloperInfo(Wrapper.getDeveloperInfo());
	}

	@Override
    public String getUserIDWithPrefix() {
        return GarnetixWrapper.getUserIDWithPrefix();
    }

    @Override
    public String getUserIDPrefix() {
        return GarnetixWrapper.getUserIDPrefix();
    }
    
    @Override
    public String getLoginUserType() {
        return GarnetixWrapper.getLoginUserType();
    }

	private static void LogD(final String msg) {
		if (mDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	/**
	 * Posting means the listener runs on the main thread whatever thread the SDK callback came
	 * from; code and msg are forwarded unchanged.
	 */
	public static void actionResult(final int code, final String msg) {
		LogD("actionResult code=" + code + " msg=" + msg);
		PluginWrapper.postOnMainThread(new Runnable() {
			@Override
			public void run() {
				UserWrapper.onActionResult(mUserInterface, code, msg);
			}
		});
	}

	/**
	 * 把应用信息传给联运
	 */
	private void configDeveloperInfo(final Hashtable<String, String> info) {
		// info must be non-null, since toString() is called on it before the SDK sees it.
		LogD("initDeveloperInfo invoked " + info.toString());
		// The SDK's own code is dropped: success is reported as 0 and failure as 1.
		ILoginCallback initCallback = new ILoginCallback() {

			@Override
			public void onFailed(int code, String msg) {
				actionResult(1, msg);
			}

			@Override
			public void onSuccessed(int code, String msg) {
				actionResult(0, msg);
			}
		};
		GarnetixWrapper.initSDK(mActivity, info, initCallback);
	}

	@Override
	public String getPluginId() {
		return GarnetixWrapper.getPluginId();
	}

	@Override
	public String getPluginVersion() {
		return GarnetixWrapper.getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		return GarnetixWrapper.getSDKVersion();
	}

	@Override
	public String getUserID() {
		return GarnetixWrapper.getUserID();
	}

	@Override
	public boolean isLogined() {
		return GarnetixWrapper.isLogined();
	}

	@Override
	public boolean isSupportFunction(final String key) {
		boolean ret = false;
		// getMethods lists public methods, inherited ones included, and only names are compared.
		// "logout" or "toString" gives true; an unknown name like "foo" gives false.
		Method[] methods = UserGarnetix.class.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(key)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	public void login() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// If initialisation has not finished, code 5 is reported and the SDK login is
				// never started; otherwise both callbacks forward the SDK's code unchanged.
				if (!GarnetixWrapper.isInited()) {
					actionResult(5, "initSDK fail!");
				} else {
					GarnetixWrapper.userLogin(mActivity, new ILoginCallback() {
						
						@Override
						public void onSuccessed(int code, String msg) {
							actionResult(code, msg);
						}
						
						@Override
						public void onFailed(int code, String msg) {
							actionResult(code, msg);							
						}
					});
				}
			}
		});
	}
	

	/**
	 * Outcomes: with non-empty currency and region, both fields are set; if either is empty
	 * nothing changes; malformed JSON falls back to "EUR_DE" and "EUR"; cancel and failure leave
	 * both fields as they were.
	 */
	private void callCurrency() {
		GarnetixPlatform.getInstance().getAdditionalManager().requestAdditional(mActivity, new AdditionalHandler(){

			@Override
			protected void onCancel() {
			}

			@Override
			protected void getAdditionalSuccess(String resultJson) {
				Log.d(LOG_TAG, resultJson);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(resultJson);
					if(jsonObject.optString("currency") != null && !"".equals(jsonObject.optString("currency"))
							&&jsonObject.optString("region") != null && !"".equals(jsonObject.optString("region"))){
						customData= jsonObject.optString("currency") + "_"
								+ jsonObject.optString("region");
						currency = jsonObject.optString("currency");
					}
					
				} catch (JSONException e) {
					customData= "EUR_DE";
					currency = "EUR";
				}
			}

			@Override
			protected void getAdditionalFailed() {
			}
			
		});
	}

	/**
	 * Only the local login flag is cleared before code 7 is reported; no SDK logout request is
	 * made here.
	 */
	public void logout() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				hideToolBar();
				GarnetixWrapper.setLogined(false);
				UserWrapper.onActionResult(mUserInterface,
						7, "logout success");
			}
		});
	}

	public void accountSwitch() {
		// The flag is cleared on the main thread, while requestLogout below is issued at once from
		// the calling thread.
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				hideToolBar();
				GarnetixWrapper.setLogined(false);
			}
		});
		// Code 15 is sent directly to UserWrapper, not through actionResult, so it arrives on
		// whatever thread the SDK runs this handler on; a user who is not logged in gets no
		// callback.
		GarnetixPlatform.getInstance().getUserManager().requestLogout(new UserLogoutHandler() {

            @Override
            protected void onUserNotLogin() {
            }
            
            @Override
            protected void onLogoutSuccess(final User userInfo) {
            	// Assumes userInfo is non-null; getExtraData() and getUserId() are called on it.
            	Log.i(LOG_TAG, "logout user" + userInfo.getExtraData()+"uid" + userInfo.getUserId()+"::"+userInfo.getExtraData());
            	UserWrapper.onActionResult(mUserInterface,
        				15, "account success");
            }
        });
	}

	/**
	 * Empty; logout and accountSwitch still call hideToolBar first.
	 */
	public void showToolBar(final int place) {
	}

	public void hideToolBar() {
	}

	@Override
	public void setDebugMode(final boolean debug) {
		// The same flag switches both this class's LogD output and the wrapper's debug mode.
		mDebug = debug;
		GarnetixWrapper.setDebugMode(mDebug);
	}

	@Override
	public void setGameUserInfo(GameUserInfo gameUserInfo) {

		// Printed to standard output regardless of mDebug.
		System.out.println("setGameUserInfo-->" + gameUserInfo);
		// A null gameUserInfo binds nothing and starts no currency lookup.
		if (gameUserInfo != null) {
			// The game's zoneID, gameUserName and gameUserID become the SDK's server id, username
			// and user id.
			GarnetixPlatform.getInstance().getUserManager().bindGameUserInfo(new UserManager.GameUserInfo().setServerId(gameUserInfo.zoneID)
					.setUsername(gameUserInfo.gameUserName)
					.setUserId(gameUserInfo.gameUserID));
			// Only logType "0" or "1" fetches currency. New users ("1" in isNew) wait 8 * 1000 =
			// 8000 ms on a fresh Timer thread, so callCurrency then runs off the main thread, and
			// the Timer is cancelled after it so that its thread ends.
			// Other users fetch it at once.
			if("0".equals(gameUserInfo.logType) || "1".equals(gameUserInfo.logType)){
				if("1".equals(gameUserInfo.isNew)){
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							callCurrency();
							timer.cancel();
						}
					}, 8*1000);
				}else{
					callCurrency();
				}
			}

		}

	}
	
	public String customAction() {
		// One count is enough: whichever handler fires first releases latch.await() below. If the
		// SDK runs the handler on the caller's thread, await never returns.
		final CountDownLatch latch = new CountDownLatch(1);
		GarnetixPlatform
				.getInstance()
				.getAdditionalManager()
				.requestAdditional(mActivity, new AdditionalHandler() {

					@Override
					protected void onCancel() {
						latch.countDown();
						Log.i("customaction", "延时的取消");
					}

					@Override
					protected void getAdditionalSuccess(String resultJson) {
						Log.d(LOG_TAG, resultJson);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(resultJson);
							if(jsonObject.optString("currency") != null && !"".equals(jsonObject.optString("currency"))
									&&jsonObject.optString("region") != null && !"".equals(jsonObject.optString("region"))){
								// Unlike callCurrency, a JSON error here keeps the previous
								// customData instead of falling back to "EUR_DE".
								customData = jsonObject.optString("currency") + "_"
										+ jsonObject.optString("region");
								currency = jsonObject.optString("currency");
								latch.countDown();
								Log.i("customaction", "customData" + customData
										+ "延时");
							}
						} catch (JSONException e) {

							Log.i("customaction", "customData json error ");
						} finally {
							// always release the waiting caller
							latch.countDown();
						}
					}

					@Override
					protected void getAdditionalFailed() {
						latch.countDown();
					}

				});
		try {
			// The caller's thread stays blocked here until one of the three handlers counts down.
			latch.await();
		} catch (InterruptedException e) {
			// On interruption the current customData is returned, which may still be the previous
			// or initial "" value.
			Log.i("customaction", "customaction延时报错");
		}
		Log.i("customaction", "customData" + customData + "延时2");

		// This is the new value after a successful lookup; after cancel, failure, a JSON error or
		// empty fields it is the value from before the call.
		return customData;
	}

	public void destroy() {
		// Releases the platform singleton that every other method here reaches through
		// GarnetixPlatform.getInstance().
		GarnetixPlatform.release();

	}

	public void bindAccount() {
		GarnetixWrapper.bindAccount();
	}

	public String getFacebookUserID() {

		// Returns the wrapper's static field as it stands; this method does no lookup.
		return GarnetixWrapper._fbUid;
	}

	public String isBindEmail() {
		Log.i(LOG_TAG, "isBindEmail invoked" + GarnetixWrapper.isBindEmail);

		// A string, not a boolean; toBindEmail sets it to "true" or "false" once its handler has
		// run.
		return GarnetixWrapper.isBindEmail;
	}

	public void toBindEmail() {
		Log.i(LOG_TAG, "toBindEmail invoked");
		// The handler runs later, so isBindEmail read before then still returns the previous
		// value. Success stores "true"; failure and cancel both store "false".
		GarnetixPlatform.getInstance().getUserManager().bindEmail(mActivity, new BindEmailHandler() {

            @Override
            protected void onSuccess(String email) {
            	Log.i(LOG_TAG, "isBindEmail onSuccess invoked");
            	GarnetixWrapper.isBindEmail = "true";
            }
            
            @Override
            protected void onFailed() {
            	Log.i(LOG_TAG, "isBindEmail onFailed invoked");
            	GarnetixWrapper.isBindEmail = "false";
            }
            
            @Override
            protected void onCancel() {
            	Log.i(LOG_TAG, "isBindEmail onFailed invoked");
            	GarnetixWrapper.isBindEmail = "false";
            }
        });

	}

	public void fristPayAnalyty(String payInfo) {
		Log.i(LOG_TAG, "fristPayAnalyty invoked");
		try {
			// Missing keys are sent as "". Two separate reports are made: purchase time, then
			// user levels.
			JSONObject jsonObj = new JSONObject(payInfo);
			// The JSON key "current" is read here; below, "amountMoney" is sent as "amount_money"
			// and camelCase level keys become snake_case.
			String cur = jsonObj.optString("current");
			String time = jsonObj.optString("time");
			String price = jsonObj.optString("amountMoney");
			String level = jsonObj.optString("userLevel");
			String command_level = jsonObj.optString("commandLevel");
			String achieved_level = jsonObj.optString("achieved_level");
			String legion_state = jsonObj.optString("legionState");
			String power = jsonObj.optString("power");
			Map<String,String> maptime = new HashMap<String,String>();
			maptime.put("time", time);
			maptime.put("amount_money", price);
			maptime.put("current", cur);

			Log.i(LOG_TAG, "firstPurchaseTime" + time);
			// The time report is sent first; if it throws, the user-level report below is not
			// sent.
			GarnetixPlatform.getInstance().getAdditionalManager().firstPurchaseTime(mActivity, maptime);

			Map<String,String> mapuser = new HashMap<String,String>();
			mapuser.put("user_level", level);
			mapuser.put("command_level", command_level);
			mapuser.put("achieved_level", achieved_level);
			mapuser.put("legion_state", legion_state);
			mapuser.put("power", power);
			Log.i(LOG_TAG, "firstPurchaseUserInfo map "+mapuser.toString());


			GarnetixPlatform.getInstance().getAdditionalManager().firstPurchaseUserInfo(mActivity, mapuser);// 首次支付，等级相关的分析
																						
			
		} catch (JSONException e) {
			// Invalid JSON sends neither report.
			e.printStackTrace();
		}
	}

	// 用户等级分析
	public void userLevelAnalyty(String levelValue) {

		// levelValue must be non-null; toString() on it is called before parsing.
		Log.i(LOG_TAG, "UserGarnetix LevelAnalyty invoked" + levelValue.toString());
		try {
			JSONObject joblevel = new JSONObject(levelValue);
			String userLevel = joblevel.optString("userLevel");// 用户等级
			String commandLevel = joblevel.optString("commandLevel");// 指挥中心等级
			String achieved_level = joblevel.optString("achieved_level");// 关卡等级
			String legionState = joblevel.optString("legionState");// 军团状态
			String power = joblevel.optString("power");// 战斗力
			// ispaid is read but left out of the empty check below. That check only logs, and the
			// map is sent with any "" values anyway.
			String ispaid = joblevel.optString("ispaid");
			
			//判断传过来的参数是否为空
			if ("".equals(userLevel) || "".equals(commandLevel)
					|| "".equals(achieved_level) || "".equals(legionState)
					|| "".equals(power)) {
				Log.i(LOG_TAG, "用户等级统计里面有参数为空");
			}

			Map<String,String> map  = new HashMap<String,String>();
			map.put("user_level", userLevel);
			map.put("command_level", commandLevel);
			map.put("achieved_level", achieved_level);
			map.put("legion_state", legionState);
			map.put("power", power);
			// The JSON key "ispaid" is sent to the SDK as "isPaid".
			map.put("isPaid", ispaid);

			Log.i(LOG_TAG, "用户等级统计");
			GarnetixPlatform.getInstance().getAdditionalManager().userLevelTrack(mActivity, map);

			
		} catch (JSONException e) {
			// Malformed JSON means nothing is tracked; the stack trace is printed and the method
			// returns.
			e.printStackTrace();
		}

	}
	
	//指挥中心等级分析

	public void commandLevelAnalyty(String levelValue) {

		// Builds the same six-entry map as userLevelAnalyty and differs only in calling
		// commandLevelTrack.
		Log.i(LOG_TAG, "UserGarnetix commandLevelAnalyty invoked" + levelValue.toString());
		try {
			JSONObject joblevel = new JSONObject(levelValue);
			String userLevel = joblevel.optString("userLevel");// 用户等级
			String commandLevelData = joblevel.optString("commandLevel");// 指挥中心等级
			String achieved_level = joblevel.optString("achieved_level");// 关卡等级
			String legionState = joblevel.optString("legionState");// 军团状态
			String power = joblevel.optString("power");// 战斗力
			String ispaid = joblevel.optString("ispaid");

			// 判断传过来的参数是否为空
			if ("".equals(userLevel) || "".equals(commandLevelData)
					|| "".equals(achieved_level) || "".equals(legionState)
					|| "".equals(power)) {
				Log.i(LOG_TAG, "指挥中心等级统计里面有参数为空");
			}

			Map<String,String> map = new HashMap<String,String>();

			map.put("user_level", userLevel);
			map.put("command_level", commandLevelData);
			map.put("achieved_level", achieved_level);
			map.put("legion_state", legionState);
			map.put("power", power);
			map.put("isPaid", ispaid);

			Log.i(LOG_TAG, "指挥中心等级统计");
			// Sent even when some level fields are empty, as the check above only logs.
			GarnetixPlatform.getInstance().getAdditionalManager().commandLevelTrack(mActivity, map);

			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	
	//关卡等级分析
	
		public void achievedLevelAnalyty(String levelValue) {

			// Builds the same six-entry map as userLevelAnalyty and differs only in calling
			// achievedLevelTrack.
			Log.i(LOG_TAG, "UserGarnetix achievedLevelAnalyty invoked" + levelValue.toString());
			try {
				JSONObject jsonobj = new JSONObject(levelValue);
				String userLevel = jsonobj.optString("userLevel");// 用户等级
				String commandLevelData = jsonobj.optString("commandLevel");// 指挥中心等级
				String achieved_level = jsonobj.optString("achieved_level");// 关卡等级
				String legionState = jsonobj.optString("legionState");// 军团状态
				String power = jsonobj.optString("power");// 战斗力
				String ispaid = jsonobj.optString("ispaid");

				// 判断传过来的参数是否为空
				if ("".equals(userLevel) || "".equals(commandLevelData)
						|| "".equals(achieved_level) || "".equals(legionState)
						|| "".equals(power)) {
					Log.i(LOG_TAG, "用户等级统计里面有参数为空");
				}

				Map<String,String> map  = new HashMap<String,String>();

				map.put("user_level", userLevel);
				map.put("command_level", commandLevelData);
				map.put("achieved_level", achieved_level);
				map.put("legion_state", legionState);
				map.put("power", power);
				map.put("isPaid", ispaid);

				Log.i(LOG_TAG, "关卡等级统计统计");
				// Sent even when some fields are empty; a JSON parse error skips this call
				// entirely.
				GarnetixPlatform.getInstance().getAdditionalManager().achievedLevelTrack(mActivity, map);

				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}


}
