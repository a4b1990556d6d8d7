/*
 * Turns one EventRecord into the JSON object posted to the server, using short keys. It adds SDK,
 * app, location, build and device details read from Wappier's static fields at call time, so these
 * reflect the moment of the flush, not the moment of the event.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.wappier.com.Wappier;

public class EventSerializer {
	
	public static JSONObject toJson(EventRecord record) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("t", record.getCategory());
			obj.put("ac", record.getAction());
			obj.put("tm", record.getTime());
			if (!TextUtils.isEmpty(record.getRevenue())) {
				obj.put("rv", Double.valueOf(record.getRevenue()));
			} else {
				// In org.json, putting null removes the key, so a record without revenue has no
				// "rv" at all; the same holds for any other getter that returns null.
				obj.put("rv", null);
			}
			obj.put("cc", record.getCurrencyCode());
			if (!TextUtils.isEmpty(record.getGoogleOrderId())) {
            obj.put("receipt_id", record.getGoogleOrderId());
         }
			obj.put("dt", record.getDownloadTimestamp());
			obj.put("ft", record.getFirstRunTimestamp());
			obj.put("u", record.getUuid());
			obj.put("ap", record.getAppPackage());
			obj.put("ts", record.getCreatedAt());
			// The server returns this id as clientId so FlushWorker can delete the matching row.
			obj.put("id", record.getId());
			obj.put("platform", "android");
			obj.put("sdk_version", "1.2.2");
			obj.put("app_version", Wappier.sAppVersion);

         JSONObject location = new JSONObject();
         location.put("longitude", String.valueOf(Wappier.sLongitude));
         location.put("latitude", String.valueOf(Wappier.sLatitude));
			obj.put("location", location);

			JSONObject build = new JSONObject();
			build.put("brand", android.os.Build.BRAND);
			build.put("model", android.os.Build.MODEL);
			build.put("osVersion", Build.VERSION.RELEASE);
         build.put("carrier", Wappier.sCarrier);
         build.put("lang", Wappier.sLanguage);
      	build.put("country", Wappier.sCountryCode);
			obj.put("build", build);

      	obj.put("macAddress", Wappier.sMACAddress);
      	obj.put("deviceId", Wappier.sDeviceId);
      	obj.put("androidId", Wappier.sAndroidId);
			obj.put("campaign", Wappier.sCampaign);

			if (TextUtils.isEmpty(record.getReferrer())) {
				obj.put("referrer", "noReferrer");
			} else {
				obj.put("referrer", record.getReferrer());
			}

		} catch (JSONException e) {
			// After a JSONException, the object built so far is still returned and posted.
			e.printStackTrace();
		}
		return obj;
	}

}
