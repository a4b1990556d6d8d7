/*
 * Checks the SDK's public tracking calls on a fresh device by reading what each leaves in the
 * local events table, not what is sent. Tracking is validated before storing, some events are kept
 * only once or only above a threshold, and calls made before any session store nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static support.Await.until;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import sdk.wappier.com.Wappier;

@RunWith(RobolectricTestRunner.class)
public class WappierTest extends SdkTestSupport {

	private final Wappier wappier = Wappier.getInstance();

	@Test
	public void startSessionStoresUuidOpensDatabaseAndSyncs() throws Exception {
		wappier.startSession(app);

		String uuid = app.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE).getString("uuid", null);
		assertNotNull(uuid);
		assertEquals(uuid, Wappier.mUUID);
		assertEquals(Collections.emptyList(), column("category"));
		until("the sync's flush", () -> logged("******* Flush events *******"));

		// Overwriting the stored uuid shows that a later startSession reads it back rather than
		// making a new one.
		new PrefsStore(app.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE)).putString("uuid", "stored-uuid");
		wappier.startSession(app);
		assertEquals("stored-uuid", Wappier.mUUID);
	}

	@Test
	public void firstRunIsStoredOncePerInstallWithTheInstallReferrer() {
		sendReferrer("utm_source=store&utm_campaign=spring&utm_content=1700000000000");

		wappier.trackFirstRun();
		// The second call stores nothing, so one FIRST_RUN row is left.
		wappier.trackFirstRun();

		assertEquals(Arrays.asList("FIRST_RUN"), column("category"));
		assertEquals(Arrays.asList("1700000000000"), column("downloadTimeStamp"));
		assertEquals(Arrays.asList("spring"), column("referrer"));
	}

	@Test
	public void openAndActionAreStoredWithTheReferrerAndAnEmptyActionIsNot() {
		sendReferrer("utm_campaign=spring");

		wappier.trackOpen();
		wappier.trackAction("level_up");
		// An empty action name is dropped; the OPEN row has a null action.
		wappier.trackAction("");

		assertEquals(Arrays.asList("OPEN", "INAPP_ACTION"), column("category"));
		assertEquals(Arrays.asList(null, "level_up"), column("action"));
		assertEquals(Arrays.asList("spring", "spring"), column("referrer"));
	}

	@Test
	public void onlyAWholePurchaseWithAKnownCurrencyIsStored() {
		wappier.startSession(app);

		// Zero revenue, an empty currency, an empty order id and the unknown code XYZ are each
		// rejected, leaving only order-4.
		wappier.trackPurchase(0, "EUR", "order-1");
		wappier.trackPurchase(1.99, "", "order-2");
		wappier.trackPurchase(1.99, "EUR", "");
		wappier.trackPurchase(1.99, "XYZ", "order-3");
		wappier.trackPurchase(1.99, "EUR", "order-4");

		assertEquals(Arrays.asList("PURCHASE"), column("category"));
		assertEquals(Arrays.asList("1.99"), column("revenue"));
		assertEquals(Arrays.asList("EUR"), column("currencyCode"));
		assertEquals(Arrays.asList("order-4"), column("googleOrderId"));
	}

	@Test
	public void foregroundTimeAddsUpAndIsStoredAboveMinTime() {
		wappier.startSession(app);

		wappier.onResume();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		wappier.onPause();
		// 10 s is below the minimum, so nothing is stored yet, but the time is kept.
		assertEquals(Collections.emptyList(), column("category"));

		wappier.onResume();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(8));
		wappier.onPause();
		wappier.onResume();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		wappier.onPause();
		// The second pause brought the total to 10 + 8 = 18 s, stored as 18000 ms with the total
		// restarted; the later 5 s stays below the minimum, while trackTime stores 1234 as given.
		wappier.trackTime(1234);

		assertEquals(Arrays.asList("TIME_SPENT", "TIME_SPENT"), column("category"));
		assertEquals(Arrays.asList("18000", "1234"), column("time"));
	}

	@Test
	public void installReferrerWithoutReferrerMetaDataOrPhoneStatePermissionStartsTheSession() {
		// With no meta-data and no phone-state permission, the session must still start, using the
		// default endpoint URL and a generated device uuid.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);

		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(DeviceIdentity.deviceUuid.toString(), app.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE).getString("uuid", null));
		assertEquals("https://live.acme.example/sdk/events", Wappier.mFlushLayer.endpointUrl);
	}

	@Test
	public void callsBeforeStartSessionOnlyLog() {
		// Logging is on so the Context is null line is recorded; after startSession the table must
		// still be empty, so earlier calls were dropped, not queued.
		WappierLog.setEnabled(true);
		wappier.trackOpen();
		wappier.trackAction("level_up");
		wappier.trackPurchase(1.99, "EUR", "order-1");
		wappier.trackTime(20000);
		wappier.flush();

		assertTrue(logged("Context is null"));
		wappier.startSession(app);
		assertEquals(Collections.emptyList(), column("category"));
	}
}
