/*
 * Checks which Adjust events the plug-in's analytics calls queue. It reads the verbose packages
 * that Adjust writes to its log, captured by Robolectric's ShadowLog, and matches them on the
 * event tokens that HostHarness puts into the developer info. Each analytics method takes a JSON
 * string. The tests check that the expected fields appear in the queued package and that a level
 * event is queued only at its level. They also check how the track manager logs an event with no
 * token, depending on debug mode.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.manager.TrackManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

public class TrackingJobsTest extends HostHarness {

	/**
	 * The shared tail of every analytics JSON, giving command level 8 and achieved level 80, so
	 * that only userLevel varies between calls.
	 */
	private static final String LEVELS = "\"commandLevel\":\"8\",\"achieved_level\":\"80\",\"legionState\":\"blue\",\"power\":\"900\"";

	/** The event packages that Adjust queued with this token, from its verbose log. */
	private static List<String> queued(String token) {
		List<String> packages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
			// An item counts only when it is an event package whose event_token line holds exactly
			// this token. The newline in the pattern stops a token from matching a longer one that
			// begins with it, and (?s) lets .* cross lines.
			if (item.msg.startsWith("Path:      /event") && item.msg.matches("(?s).*event_token +" + token + "\n.*")) {
				packages.add(item.msg);
			}
		}
		return packages;
	}

	/**
	 * Waits until at least one package with the token has been logged, then returns the first.
	 */
	private static String awaitQueued(final String token) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !queued(token).isEmpty();
			}
		});
		return queued(token).get(0);
	}

	@Test
	public void fristPayAnalytyQueuesTimeAndUserInfo() {
		UserGarnetix plugin = startPlugin(0);
		// One call must queue two events, under the first-purchase time token and the user info
		// token. The camelCase input keys show up as snake_case fields, so amountMoney becomes
		// amount_money.
		plugin.fristPayAnalyty("{\"current\":\"USD\",\"time\":\"2026-12-15\",\"amountMoney\":\"4.99\",\"userLevel\":\"7\"," + LEVELS + "}");
		String time = awaitQueued("fptime");
		assertTrue(time, time.contains("\"amount_money\":\"4.99\"") && time.contains("\"time\":\"2026-12-15\""));
		String user = awaitQueued("fpuser");
		assertTrue(user, user.contains("\"user_level\":\"7\"") && user.contains("\"power\":\"900\""));
	}

	@Test
	public void levelAnalytiesAndTutorialQueueAtTheirLevelsOnly() {
		UserGarnetix plugin = startPlugin(0);
		// userLevel 5 must queue nothing under level7, while 7 must queue it. The final size check
		// of 1 proves both. The command and achieved level events carry their levels from LEVELS.
		plugin.userLevelAnalyty("{\"userLevel\":\"5\"," + LEVELS + "}");
		plugin.userLevelAnalyty("{\"userLevel\":\"7\"," + LEVELS + "}");
		plugin.commandLevelAnalyty("{\"userLevel\":\"7\"," + LEVELS + "}");
		plugin.achievedLevelAnalyty("{\"userLevel\":\"7\"," + LEVELS + "}");
		GarnetixPlatform.getInstance().getAdditionalManager().completedTutorial(activity);
		assertTrue(awaitQueued("level7").contains("\"user_level\":\"7\""));
		assertTrue(awaitQueued("comm08").contains("\"command_level\":\"8\""));
		assertTrue(awaitQueued("achi80").contains("\"achieved_level\":\"80\""));
		awaitQueued("tutor1");
		assertEquals(1, queued("level7").size());
	}

	@Test
	public void eventWithoutTokenIsOnlyLoggedWhileDebugIsOn() {
		UserGarnetix plugin = startPlugin(0);
		assertTrue(plugin.isSupportFunction("customAction") && !plugin.isSupportFunction("pay"));
		plugin.setDebugMode(false);
		// The log is cleared after debug is turned off, so that only what the event itself logs is
		// checked.
		ShadowLog.clear();
		GarnetixPlatform.getInstance().getTrackManager().trackEvent(new TrackManager.TrackEvent(TrackManager.FINISH_ORDER));
		assertTrue(ShadowLog.getLogsForTag("GarnetixTrack").isEmpty());
		plugin.setDebugMode(true);
		GarnetixPlatform.getInstance().getTrackManager().trackEvent(new TrackManager.TrackEvent(TrackManager.FINISH_ORDER));
		// Index 1 is read, so with debug back on the event must write at least two GarnetixTrack
		// entries, the second naming the missing tag.
		assertEquals("Cannot find Adjust tag by Name : FINISH_ORDER",
				ShadowLog.getLogsForTag("GarnetixTrack").get(1).msg);
	}

	@Test
	public void customActionAnswersCurrencyAndRegion() {
		// Under Robolectric's default en-US locale, customAction joins the currency and the region
		// with an underscore.
		assertEquals("USD_US", startPlugin(0).customAction());
	}

	@Test
	@Config(qualifiers = "en")
	public void customActionKeepsItsValueWithoutRegion() {
		UserGarnetix plugin = startPlugin(0);
		plugin.customData = "EUR_DE";
		assertEquals("EUR_DE", plugin.customAction());
	}
}
