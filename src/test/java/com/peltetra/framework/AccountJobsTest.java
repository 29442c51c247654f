/*
 * Drives the user plug-in through the host harness and checks the action result codes it reports,
 * and its state afterward, for init, login, logout and destroy, account switch, email and Facebook
 * binding, and sending the game role. Each test starts a plug-in with startPlugin or
 * startAndLogin. Every result code must then be taken from the shared queue, in order, by
 * assertNextResult before the next one is expected. Effects that show up later are awaited with
 * waitFor, which polls the plug-in's getters while it runs the main looper.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.facebook.signin.FacebookSignIn;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountJobsTest extends HostHarness {

	@Test
	public void initReportsZeroWithServerAndOneWithoutAppId() {
		// With the developer info that setUpHost fills, init must report 0. Once app_id is
		// removed, a second plug-in's init must report 1.
		startPlugin(0);
		Wrapper.getDeveloperInfo().remove("app_id");
		startPlugin(1);
	}

	@Test
	public void loginAnswersFiveBeforeInitAndTwoWithTheUserAfter() {
		// Without app_id, init reports 1, and a later login must report 5 and leave the plug-in
		// logged out.
		Wrapper.getDeveloperInfo().remove("app_id");
		UserGarnetix plugin = startPlugin(1);
		plugin.login();
		assertNextResult(5);
		assertTrue(!plugin.isLogined());

		// With app_id restored and a new plug-in started, login reports 2. The user id must then
		// be non-empty and equal the prefixed id once the prefix is stripped, and the login type
		// must read guest.
		Wrapper.getDeveloperInfo().put("app_id", "1001");
		plugin = startPlugin(0);
		plugin.login();
		assertNextResult(2);
		assertTrue(plugin.isLogined());
		assertTrue(plugin.getUserID().length() > 0);
		assertEquals(plugin.getUserIDPrefix() + plugin.getUserID(), plugin.getUserIDWithPrefix());
		assertEquals("guest", plugin.getLoginUserType());
	}

	@Test
	public void logoutAnswersSevenAndDestroyReleasesTheUser() {
		UserGarnetix plugin = startAndLogin();
		// Logout reports 7 but keeps the user id. Only destroy clears it to the empty string.
		plugin.logout();
		assertNextResult(7);
		assertTrue(!plugin.isLogined() && plugin.getUserID().length() > 0);
		plugin.destroy();
		assertEquals("", plugin.getUserID());
	}

	@Test
	public void accountSwitchAnswersFifteenOnlyAfterLogin() {
		UserGarnetix plugin = startPlugin(0);
		// Before any login, accountSwitch must report nothing. The looper is idled once so that
		// any posted result would already have landed, and then the queue is checked to be empty.
		plugin.accountSwitch();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(results.isEmpty());

		plugin.login();
		assertNextResult(2);
		// After login, the switch reports 15 and clears both the user id and the logged-in flag.
		plugin.accountSwitch();
		assertNextResult(15);
		assertEquals("", plugin.getUserID());
		assertTrue(!plugin.isLogined());
	}

	@Test
	public void toBindEmailKeepsTheServersAnswer() {
		UserGarnetix plugin = startAndLogin();
		// The four rounds check that isBindEmail follows the latest answer. A valid address gives
		// true. An empty one gives false, because the test server refuses an email without "@". A
		// valid address again gives true. Cancelling the dialog gives false even with an address
		// typed.
		bindEmail(plugin, "player@example.org", true, "true");
		bindEmail(plugin, "", true, "false");
		bindEmail(plugin, "player@example.org", true, "true");
		bindEmail(plugin, "player@example.org", false, "false");
	}

	/**
	 * Opens the bind-email dialog, types the email and presses confirm or cancel, then waits until
	 * isBindEmail equals expected. The looper is idled first so that the dialog exists before
	 * getLatestAlertDialog reads it.
	 */
	private void bindEmail(final UserGarnetix plugin, String email, boolean confirm, final String expected) {
		plugin.toBindEmail();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(email);
		dialog.getButton(confirm ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(plugin.isBindEmail());
			}
		});
	}

	@Test
	public void bindAccountKeepsTheSignedInFacebookId() {
		final UserGarnetix plugin = startAndLogin();
		// Sign-in answers this id to the plug-in. The id is static, so it is reset to null at the
		// end to keep it out of other tests, where a null account makes sign-in cancel.
		FacebookSignIn.setAccount("fb-4242");
		plugin.bindAccount();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "fb-4242".equals(plugin.getFacebookUserID());
			}
		});
		FacebookSignIn.setAccount(null);
	}

	@Test
	public void setGameUserInfoReachesTheServerWithTheRole() {
		// The role's zone, name and id must reach the server as server_id, username and
		// game_user_id, sent under the logged-in user's id.
		final UserGarnetix plugin = startAndLogin();
		GameUserInfo role = new GameUserInfo();
		role.zoneID = "s3";
		role.gameUserName = "hero";
		role.gameUserID = "g77";
		role.logType = "0";
		role.isNew = "0";
		plugin.setGameUserInfo(role);
		// The wait is on the user_id matching, not just on any request, because the static server
		// keeps the last request to this path from earlier tests as well.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Map<String, String> sent = server.lastRequest("api/user/bind_game_user");
				return sent != null && plugin.getUserID().equals(sent.get("user_id"));
			}
		});
		Map<String, String> sent = server.lastRequest("api/user/bind_game_user");
		assertEquals("s3", sent.get("server_id"));
		assertEquals("hero", sent.get("username"));
		assertEquals("g77", sent.get("game_user_id"));
		assertEquals("USD", UserGarnetix.currency);
	}

	@Test
	public void aNewUsersDelayedCurrencyFetchEndsItsTimerThread() throws Exception {
		UserGarnetix plugin = startAndLogin();
		// Clears the static currency so that its later fetch can be seen. It also snapshots the
		// live threads so that the new timer thread can be picked out by its Timer- name.
		UserGarnetix.currency = "";
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		GameUserInfo role = new GameUserInfo();
		role.logType = "1";
		role.isNew = "1";
		// With logType and isNew both set to 1, the currency must still be empty right after the
		// call while a Timer- thread has started. The test waits for USD, then requires that
		// thread to end within a second.
		plugin.setGameUserInfo(role);
		Thread timer = null;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
				timer = thread;
			}
		}
		assertEquals("", UserGarnetix.currency);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "USD".equals(UserGarnetix.currency);
			}
		});
		timer.join(1000);
		assertTrue(!timer.isAlive());
	}
}
