/*
 * Resets, before every test, the static fields through which the SDK keeps its database, device
 * uuid, context, registration flag and campaign, since statics can outlive one test in a
 * Robolectric run. Subclasses then drive the SDK through Robolectric shadows and check results by
 * reading the events table and counting the SDK's log lines.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import sdk.wappier.com.Wappier;

/**
 * A new device for each test: the SDK's process-wide state is cleared and the network is down.
 */
public abstract class SdkTestSupport {

	protected Application app;

	@Before
	public void newDevice() {
		app = RuntimeEnvironment.getApplication();
		EventDatabase.instance = null;
		DeviceIdentity.deviceUuid = null;
		Wappier.sContext = null;
		// Starts registered, since a 904 answer in one test would otherwise keep the next from
		// storing events.
		Wappier.sDeviceRegistered = true;
		Wappier.sCampaign = null;
		setConnected(false);
	}

	protected void setConnected(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline; online is a connected Wi-Fi network.
		shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Points the SDK at this event server, as the host app's manifest meta-data would. */
	protected void setEventsUrl(String url) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("wappier_events_url", url);
	}

	/** Delivers the install referrer broadcast to the manifest's receiver. */
	protected void sendReferrer(String referrer) {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		// Idling the main looper delivers the broadcast to the receiver before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One column of the events table, in id order. */
	protected List<String> column(String name) {
		Cursor cursor = EventDatabase.getInstance(app).getReadableDatabase()
				.rawQuery("SELECT " + name + " FROM events ORDER BY id", null);
		List<String> values = new ArrayList<String>();
		while (cursor.moveToNext()) {
			values.add(cursor.getString(0));
		}
		cursor.close();
		return values;
	}

	protected static boolean logged(String message) {
		return timesLogged(message) > 0;
	}

	protected static int timesLogged(String message) {
		int count = 0;
		// Counts exact matches under the SDK's tag over the whole test's log, so earlier flushes
		// are included.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("acme SDK")) {
			if (item.msg.equals(message)) {
				count++;
			}
		}
		return count;
	}
}
