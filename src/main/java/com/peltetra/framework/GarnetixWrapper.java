/*
 * Connects the host framework's plug-in calls to the SDK through static methods and static state.
 * initSDK must run first: it sets up SdkController and sends the open pingback, and only a ret 0
 * answer marks the SDK inited. Login, the user id and Facebook binding go through the platform's
 * UserManager. The inited and logined flags, the login user type and the Facebook id are kept here
 * as process-wide fields.
 */
package com.peltetra.framework;

import android.app.Activity;

import com.facebook.signin.FacebookSignIn;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.controller.ControllerHelper;
import com.garnetix.engine.controller.SdkController;
import com.garnetix.entity.User;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.log.LogUtil;
import com.garnetix.manager.TrackManager;
import com.garnetix.manager.TrackManager.TrackEvent;
import com.garnetix.network.GarnetixRequest;
import com.garnetix.network.Response;
import com.garnetix.utils.TrackLogger;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件与SDK之间的桥接
 */
public class GarnetixWrapper {

	private static final String PLUGIN_ID = "garnetix";
	private static final String PLUGIN_VERSION = "1.0.0";
	private static final String USER_ID_PREFIX = "garnetix_";

	/** Login success; every login failure answers 5. */
	private static final int LOGIN_SUCCESS = 2;
	/**
	 * The SDK's own failure code moves into the message instead, as in "login fail: 4".
	 */
	private static final int LOGIN_FAIL = 5;

	private static volatile boolean inited = false;
	private static volatile boolean logined = false;
	private static String loginUserType = "";

	public static String _fbUid = "";
	public static String isBindEmail = "false";

	/**
	 * Sets the SDK up from the developer info, then sends the open pingback. Its ret 0 marks the
	 * SDK inited and tracks OPEN.
	 */
	public static void initSDK(Activity activity, Hashtable<String, String> info, final ILoginCallback callback) {
		// Cleared first, so isInited answers false during a repeated init until the new pingback
		// returns ret 0.
		inited = false;
		// Must come before the address below, which reads the host from the developer info set
		// here.
		SdkController.getInstance().init(activity, info);
		GarnetixRequest request = new GarnetixRequest();
		request.enableProgressDialog(false);
		request.setRequestAddress(ControllerHelper.getBaseAddress() + "api/pingback/open");
		request.setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				if (result.getCode() == 0) {
					inited = true;
					// If this is the platform's first use, its TrackManagerImpl is built now,
					// after init, so it sees the appToken.
					GarnetixPlatform.getInstance().getTrackManager().trackEvent(new TrackEvent(TrackManager.OPEN));
					callback.onSuccessed(result.getCode(), "init success");
				} else {
					callback.onFailed(result.getCode(), "init fail");
				}
			}
		});
		request.connect();
	}

	public static boolean isInited() {
		return inited;
	}

	public static void userLogin(Activity activity, final ILoginCallback callback) {
		GarnetixPlatform.getInstance().getUserManager().requestLogin(new UserLoginHandler() {
			@Override
			protected void onLoginSuccess(User user) {
				try {
					// Read back from the login data; a missing key gives an empty string, which
					// overwrites an earlier _fbUid.
					JSONObject data = new JSONObject(user.getExtraData());
					loginUserType = data.optString("user_type");
					_fbUid = data.optString("fb_uid");
				} catch (JSONException e) {
					loginUserType = "";
				}
				// Set only here and by setLogined; a failed login leaves an earlier true in place.
				logined = true;
				callback.onSuccessed(LOGIN_SUCCESS, "login success");
			}

			@Override
			protected void onLoginFailed(int code) {
				callback.onFailed(LOGIN_FAIL, "login fail: " + code);
			}
		});
	}

	public static boolean isLogined() {
		return logined;
	}

	public static void setLogined(boolean value) {
		logined = value;
	}

	/** The logged-in user's id, "" when none. */
	public static String getUserID() {
		User user = GarnetixPlatform.getInstance().getUserManager().getUser();
		return user == null ? "" : user.getUserId();
	}

	public static String getUserIDPrefix() {
		return USER_ID_PREFIX;
	}

	/**
	 * For user 123 this gives garnetix_123; with no user it gives just garnetix_.
	 */
	public static String getUserIDWithPrefix() {
		return getUserIDPrefix() + getUserID();
	}

	public static String getLoginUserType() {
		return loginUserType;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}

	public static String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	public static String getSDKVersion() {
		return SdkController.sdkVersion;
	}

	public static void setDebugMode(boolean debug) {
		LogUtil.debug = debug;
		TrackLogger.debug = debug;
	}

	/** Binds the logged-in account to the Facebook account that signs in; ret 0 keeps its id. */
	public static void bindAccount() {
		// Without a logged-in user nothing happens, not even the Facebook sign-in.
		final User user = GarnetixPlatform.getInstance().getUserManager().getUser();
		if (user == null) {
			return;
		}
		FacebookSignIn.signIn(new FacebookSignIn.Callback() {
			@Override
			public void onSignedIn(final String accountId) {
				GarnetixRequest request = new GarnetixRequest();
				request.setRequestAddress(ControllerHelper.getBaseAddress() + "api/user/bind_account");
				request.addParam("user_id", user.getUserId()).addParam("fb_uid", accountId);
				request.setResponse(new Response() {
					@Override
					public void onResponse(Result result) {
						if (result.getCode() == 0) {
							// Stored only on ret 0; a cancelled sign-in or a failed bind leaves
							// the earlier id.
							_fbUid = accountId;
						}
					}
				});
				request.connect();
			}

			@Override
			public void onCancel() {
			}
		});
	}
}
