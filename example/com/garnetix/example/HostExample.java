/*
 * Drives the plug-in end to end under Robolectric as a host game would. A local SdkServer receives
 * the SDK's requests, and the developer-info table is filled with its address, app ids and tracker
 * tokens. A UserGarnetix plug-in is then built on a created Activity and run through login, role
 * binding, email binding through the SDK's dialog, Facebook binding, the analytics calls, account
 * switch, logout and destroy. settle runs after each step because answers arrive on background
 * threads and dialogs on the main looper. At the end it prints the Adjust log lines about
 * packages, event tokens and partner parameters.
 */
package com.garnetix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.adjust.sdk.Adjust;
import com.facebook.signin.FacebookSignIn;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.server.SdkServer;
import com.peltetra.framework.GameUserInfo;
import com.peltetra.framework.InterfaceUser;
import com.peltetra.framework.UserGarnetix;
import com.peltetra.framework.UserWrapper;
import com.peltetra.framework.Wrapper;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the host's part (the framework that loads the plug-in is not served) under
 * Robolectric, then calls the plug-in's jobs as a game would and prints what they report.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	private static final String LEVELS = "\"userLevel\":\"7\",\"commandLevel\":\"8\",\"achieved_level\":\"80\",\"legionState\":\"blue\",\"power\":\"900\"";

	/**
	 * Idles the paused main looper every 20 ms until millis milliseconds have passed, so
	 * settle(1000) makes about 50 passes. This runs tasks that SDK code posts, such as loading
	 * dialogs, the email dialog and callbacks, while background request threads get time to
	 * answer. A single idle would miss work that is posted after it returns.
	 */
	private static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void run() throws Exception {
		SdkServer server = new SdkServer();
		// Adjust offline mode keeps tracked packages from being sent out of the test.
		Adjust.setOfflineMode(true);
		// Granted on the shadow application so that INTERNET permission checks pass.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		Hashtable<String, String> info = Wrapper.getDeveloperInfo();
		info.put("app_id", "1001");
		info.put("channel_id", "7");
		// Requests are built as this host plus a path such as api/user/login, so every SDK call
		// reaches the local server. Once this table reaches SdkController.init, sandbox "true"
		// sets sandboxMode and the non-empty appToken makes TrackManagerImpl add its Adjust
		// tracker.
		info.put("host", server.getAddress());
		info.put("sandbox", "true");
		info.put("appToken", "apptoken1234");
		String[] tags = {"open_tag", "login_tag", "tp_login_tag", "register_tag", "create_order_tag",
				"completed_tutorial_tag", "first_purchase_userInfo_tag", "first_purchase_time_tag",
				"user_level_seven", "user_level_eleven", "command_level_eight", "achieved_level_eighty"};
		// Each tag gets its index as a three-digit token: open_tag gets tok000, register_tag gets
		// tok003 and achieved_level_eighty gets tok011.
		for (int i = 0; i < tags.length; i++) {
			info.put(tags[i], String.format("tok%03d", i));
		}
		// Prints every code and message the plug-in reports for its actions, which is how login,
		// binding and logout results become visible.
		UserWrapper.setActionListener(new UserWrapper.ActionListener() {
			@Override
			public void onActionResult(InterfaceUser user, int code, String msg) {
				System.out.println("action result: " + code + " " + msg);
			}
		});

		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		Activity activity = controller.get();
		UserGarnetix plugin = new UserGarnetix(activity);
		// Lets work started by the plug-in's constructor finish before the activity is started and
		// resumed.
		settle(1000);
		controller.start().resume();
		System.out.println("plugin " + plugin.getPluginId() + " " + plugin.getPluginVersion() + ", SDK " + plugin.getSDKVersion()
				+ ", supports login: " + plugin.isSupportFunction("login"));

		// Login answers on a background thread, so isLogined and the user id are read only after
		// settle.
		plugin.login();
		settle(1000);
		System.out.println("isLogined: " + plugin.isLogined() + ", user: " + plugin.getUserIDWithPrefix()
				+ ", type: " + plugin.getLoginUserType());

		GameUserInfo role = new GameUserInfo();
		role.zoneID = "s3";
		role.gameUserName = "hero";
		role.gameUserID = "g77";
		role.logType = "0";
		role.isNew = "0";
		// Role binding sends nothing unless the login above has set a user, so the printed
		// bind_game_user request depends on that login.
		plugin.setGameUserInfo(role);
		settle(500);
		System.out.println("currency: " + UserGarnetix.currency + ", server got: " + server.lastRequest("api/user/bind_game_user"));
		System.out.println("customAction: " + plugin.customAction());

		plugin.toBindEmail();
		settle(200);
		// The latest AlertDialog is the one built by UserManagerImpl.bindEmail; its view is the
		// EditText given to setView, and the positive click sends the trimmed text to
		// api/user/bind_email.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("player@example.org");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(1000);
		System.out.println("isBindEmail: " + plugin.isBindEmail());

		// GarnetixWrapper.bindAccount keeps the signed-in id only after the server answers ret 0,
		// hence the settle before reading it.
		FacebookSignIn.setAccount("fb-4242");
		plugin.bindAccount();
		settle(1000);
		System.out.println("getFacebookUserID: " + plugin.getFacebookUserID());

		// LEVELS carries userLevel 7, commandLevel 8 and achieved_level 80, the values at which
		// AdditionalManagerImpl's level tracks fire (user level 11 fires as well).
		plugin.fristPayAnalyty("{\"current\":\"USD\",\"time\":\"2026-12-15\",\"amountMoney\":\"4.99\"," + LEVELS + "}");
		plugin.userLevelAnalyty("{" + LEVELS + "}");
		plugin.commandLevelAnalyty("{" + LEVELS + "}");
		plugin.achievedLevelAnalyty("{" + LEVELS + "}");
		// Called on the platform's manager directly; it tracks COMPLETED_TUTORIAL with no partner
		// parameters.
		GarnetixPlatform.getInstance().getAdditionalManager().completedTutorial(activity);

		plugin.accountSwitch();
		settle(1000);
		plugin.logout();
		settle(200);
		plugin.destroy();
		settle(1000);

		// Multi-line Adjust messages are split, and only the lines about added packages, event
		// tokens or partner parameters are printed.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
			for (String line : item.msg.split("\n")) {
				if (line.startsWith("Added package") || line.contains("event_token") || line.contains("partner_params")) {
					System.out.println("Adjust: " + line.trim());
				}
			}
		}
		server.stop();
	}
}
