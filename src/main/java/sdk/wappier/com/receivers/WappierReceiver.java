/*
 * Handles the Play Store install-referrer broadcast. It first checks that the intent's extras can
 * be read. It then pulls the utm_campaign and utm_content values out of the referrer string, saves
 * them in the private preferences file and starts the SDK session. For any other action it only
 * logs.
 */
package sdk.wappier.com.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import sdk.wappier.com.Wappier;

import unnamed.PrefsStore;
import unnamed.WappierLog;

public class WappierReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String utmCampaign = null;
		String utmContent = null;

      Log.d("acme SDK", "******* Acme receiver *******");
      Log.d("acme SDK", "App is first launched");

      WappierLog.info("WappierReceiver timestamp: " + String.valueOf(System.currentTimeMillis()));

		// Touch the extras so a malformed bundle fails here and the intent is ignored
      try {
         Bundle extras = intent.getExtras();
         if (null != extras) {
            extras.containsKey(null);
         }
      } catch (Exception e) {
         return;
      }

		String action = intent.getAction();
		if (action.equals("com.android.vending.INSTALL_REFERRER")) {

			String referrer = intent.getStringExtra("referrer");
			// Splits on '&' without URL-decoding, so "utm_campaign=spring&utm_content=banner"
			// gives campaign "spring" and content "banner"; a repeated key keeps its last value,
			// and a missing key leaves the variable null.
			String[] vars = referrer == null ? new String[0] : referrer.split("&");
			for (String var : vars) {
				if (var.startsWith("utm_campaign=")) {
					utmCampaign = var.substring("utm_campaign=".length());
				}
				if (var.startsWith("utm_content=")) {
					utmContent = var.substring("utm_content=".length());
				}
			}

         Log.d("acme SDK", "utmCampaign: " + utmCampaign);
         Log.d("acme SDK", "utmContent: " + utmContent);

         PrefsStore sh = new PrefsStore(context.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE));
			// The campaign goes under "referrer" and the content under "downloaded timestamp";
			// putting a null value removes that key.
			sh.putString("referrer", utmCampaign);
			sh.putString("downloaded timestamp", utmContent);

			// Start the SDK session once the referrer is stored
			Wappier.getInstance().startSession(context);
		}
	}
}
