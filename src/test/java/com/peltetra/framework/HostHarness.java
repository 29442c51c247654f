/*
 * Base for the plug-in tests, run under Robolectric. Before each test it releases
 * GarnetixPlatform, clears the logged-in flag, and fills the developer info that the plug-in
 * reads, pointing its host at a local SdkServer. It also collects every action result code into
 * one list. Subclasses start a plug-in with startPlugin or startAndLogin and take results in
 * arrival order with assertNextResult. waitFor is the one way they wait, and it runs the main
 * looper so that posted work can run.
 */
package com.peltetra.framework;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.server.SdkServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part for the tests: the server stand-in, Adjust offline, the developer info,
 * an Activity, and the action results that the plug-in reports.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostHarness {

	/**
	 * Static, so the server is created on the first setup and then reused, keeping its users and
	 * recorded requests between tests.
	 */
	protected static SdkServer server;
	/**
	 * Synchronized because the listener may add codes from another thread while the test thread
	 * reads and removes them. Codes stay in arrival order.
	 */
	protected final List<Integer> results = Collections.synchronizedList(new ArrayList<Integer>());
	protected Activity activity;

	@Before
	public void setUpHost() throws IOException {
		if (server == null) {
			server = new SdkServer();
		}
		// Keeps Adjust from sending. The tracking tests read what it queued from its log instead.
		Adjust.setOfflineMode(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		GarnetixPlatform.release();
		GarnetixWrapper.setLogined(false);
		GarnetixWrapper.setDebugMode(true);
		// The map is shared static state, so it is cleared before it is refilled. The tag values
		// are the event tokens that the tracking tests look for in Adjust's log.
		Hashtable<String, String> info = Wrapper.getDeveloperInfo();
		info.clear();
		info.put("app_id", "1001");
		info.put("channel_id", "7");
		info.put("host", server.getAddress());
		info.put("sandbox", "true");
		info.put("appToken", "apptoken1234");
		info.put("open_tag", "open01");
		info.put("login_tag", "login1");
		info.put("register_tag", "regis1");
		info.put("first_purchase_time_tag", "fptime");
		info.put("first_purchase_userInfo_tag", "fpuser");
		info.put("user_level_seven", "level7");
		info.put("command_level_eight", "comm08");
		info.put("achieved_level_eighty", "achi80");
		info.put("completed_tutorial_tag", "tutor1");
		UserWrapper.setActionListener(new UserWrapper.ActionListener() {
			@Override
			public void onActionResult(InterfaceUser user, int code, String msg) {
				results.add(code);
			}
		});
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Constructs the plug-in as the host does and waits for its init result. */
	protected UserGarnetix startPlugin(int expectedInit) {
		// The first queued result is taken as the init result, so the list must be empty here. A
		// code left over from earlier would fail the check.
		UserGarnetix plugin = new UserGarnetix(activity);
		assertNextResult(expectedInit);
		return plugin;
	}

	protected UserGarnetix startAndLogin() {
		UserGarnetix plugin = startPlugin(0);
		plugin.login();
		assertNextResult(2);
		return plugin;
	}

	/**
	 * Waits until at least one result is queued, then removes the oldest and fails if it differs.
	 * For example, a queue of [2, 7] checked against code 2 leaves [7].
	 */
	protected void assertNextResult(final int code) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !results.isEmpty();
			}
		});
		int got = results.remove(0);
		if (got != code) {
			fail("expected result " + code + " but got " + got);
		}
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	protected static void waitFor(Callable<Boolean> condition) {
		// The deadline is measured in wall-clock time. Each round idles the main looper so that
		// posted runnables run, tests the condition, then sleeps 10 ms so that other threads can
		// make progress.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}
}
