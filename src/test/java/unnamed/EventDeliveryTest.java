/*
 * Runs the SDK end to end against a local event server: tracked events go into the local events
 * table, a flush posts them, and the tests wait on the SDK's log lines and the table's contents.
 * Each test points the SDK at its server through manifest meta-data, starts a session and waits
 * for that session's own sync flush before tracking. The network stays down until
 * setConnected(true).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static support.Await.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import sdk.wappier.com.Wappier;
import sdk.wappier.com.services.WappierService;
import stubs.EventServer;

@RunWith(RobolectricTestRunner.class)
public class EventDeliveryTest extends SdkTestSupport {

	private final Wappier wappier = Wappier.getInstance();
	/**
	 * Answers 904 with a resendAfter of 60000 ms for a device that no FIRST_RUN has registered.
	 */
	private final EventServer server = new EventServer(60000);

	public EventDeliveryTest() throws Exception {
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Collects only the t field, so repeated categories count once; the size check of 3 needs
	 * three distinct ones.
	 */
	private Set<String> categoriesReceived() {
		Set<String> categories = new HashSet<String>();
		for (JSONObject event : server.events()) {
			categories.add(event.optString("t"));
		}
		return categories;
	}

	@Test
	public void flushDeliversEveryStoredEventWithReferrerCampaignUuidAndPackage() throws Exception {
		setEventsUrl(server.url());
		// No startSession call: this broadcast starts the session, and its utm_campaign and
		// utm_content come back as referrer and as FIRST_RUN's dt.
		sendReferrer("utm_campaign=spring&utm_content=1700000000000");
		until("the session's sync", () -> logged("******* Flush events *******"));
		wappier.trackFirstRun();
		wappier.trackOpen();
		wappier.trackAction("level_up");
		// Set after tracking, yet every delivered event must carry winter, so the campaign sent is
		// the one current at the flush.
		wappier.setCampaign("winter");

		setConnected(true);
		wappier.flush();
		until("an empty events table", () -> column("id").isEmpty() && categoriesReceived().size() == 3);

		assertEquals(new HashSet<String>(Arrays.asList("FIRST_RUN", "OPEN", "INAPP_ACTION")), categoriesReceived());
		for (JSONObject event : server.events()) {
			assertEquals("winter", event.getString("campaign"));
			assertEquals("spring", event.getString("referrer"));
			assertEquals(Wappier.mUUID, event.getString("u"));
			assertEquals(app.getPackageName(), event.getString("ap"));
			if (event.getString("t").equals("FIRST_RUN")) {
				assertEquals("1700000000000", event.getString("dt"));
			}
		}
	}

	@Test
	public void unregisteredDeviceStoresNothingUntilTheResendPeriodHasPassed() throws Exception {
		setEventsUrl(server.url());
		wappier.startSession(app);
		until("the session's sync", () -> logged("******* Flush events *******"));
		wappier.trackOpen();
		setConnected(true);
		wappier.flush();
		// With no FIRST_RUN sent, the server answers 904; the wait ends once the event has left
		// the table and the SDK has marked the device unregistered.
		until("the 904 answer", () -> column("id").isEmpty() && !Wappier.sDeviceRegistered);

		wappier.trackAction("level_up");
		assertEquals(Collections.emptyList(), column("category"));

		// 60001 ms is one past resendAfter, so tracking stores again; nothing is sent because no
		// flush follows.
		ShadowSystemClock.advanceBy(Duration.ofMillis(60001));
		wappier.trackAction("level_up");
		assertEquals(Arrays.asList("INAPP_ACTION"), column("category"));
		assertTrue(server.events().isEmpty());
	}

	@Test
	public void aFlushThatDeletesNothingEndsAndKeepsTheEvents() throws Exception {
		// Status and body for the next reply, set before each flush; an array so the handler
		// lambda sees the changes.
		String[] answer = new String[2];
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(Integer.parseInt(answer[0]), 0);
			exchange.getResponseBody().write(answer[1].getBytes());
			exchange.close();
		});
		failing.start();
		setEventsUrl("http://127.0.0.1:" + failing.getAddress().getPort() + "/sdk/events");
		wappier.startSession(app);
		until("the session's sync", () -> logged("******* Flush events *******"));
		wappier.trackOpen();
		setConnected(true);

		// A 500, an empty 200 and a 200 with an empty array each confirm nothing, so OPEN must
		// stay stored after every flush.
		String[][] answers = {{"500", ""}, {"200", ""}, {"200", "[]"}};
		for (int i = 0; i < answers.length; i++) {
			answer[0] = answers[i][0];
			answer[1] = answers[i][1];
			int flushes = i + 1;
			wappier.flush();
			until("the end of the flush answered " + answer[0] + " '" + answer[1] + "'", () -> timesLogged("******* Flushed events *******") == flushes);
			assertEquals(Arrays.asList("OPEN"), column("category"));
		}

		// With the server gone the request gets no response; the SDK logs that, ends the flush and
		// keeps the event.
		failing.stop(0);
		wappier.flush();
		until("the end of the flush with no answer", () -> logged("Network response is null") && timesLogged("******* Flushed events *******") == 4);
		assertEquals(Arrays.asList("OPEN"), column("category"));
	}

	@Test
	public void connectivityBroadcastStartsTheServiceWhichFlushes() throws Exception {
		setEventsUrl(server.url());
		wappier.startSession(app);
		until("the session's sync", () -> logged("******* Flush events *******"));
		wappier.trackFirstRun();
		wappier.trackOpen();

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(app).getNextStartedService());

		setConnected(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WappierService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started services, so the test builds the service from the
		// recorded intent and starts it.
		Robolectric.buildService(WappierService.class, started).create().startCommand(0, 1);

		until("the session's flush and the service's flush", () -> timesLogged("******* Flushed events *******") == 2);
		assertEquals(Collections.emptyList(), column("id"));
		assertEquals(2, server.events().size());
		assertEquals(new HashSet<String>(Arrays.asList("FIRST_RUN", "OPEN")), categoriesReceived());
	}
}
