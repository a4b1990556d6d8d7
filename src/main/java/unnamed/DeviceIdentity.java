/*
 * Gives every instance the same process-wide device UUID. The first constructor call loads it from
 * a private preferences file, or else derives it from the Android ID, falling back to the
 * telephony device id and SIM serial. It then saves the value so later runs reuse it.
 * getDeviceUuid only returns the shared static field.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Handles the unique identifier for a given device, using a preferences file 
 * as well as device specific identifiers to do so. 
 *
 */


public class DeviceIdentity {
	
	/**
	 * Static, so all instances share it; it is null only until a constructor has run.
	 */
	protected static UUID deviceUuid;
	
	public DeviceIdentity(Context context) {
		 if (deviceUuid == null) {
		        synchronized (DeviceIdentity.class) {
		            if (deviceUuid == null) {

		                SharedPreferences prefs = context.getSharedPreferences(
		                        "device_id.xml", Context.MODE_PRIVATE);
		                String id = prefs.getString("device_id", null);

		                if (id != null) {
		                    // Use the ids previously computed and stored in the prefs file
		                    deviceUuid = UUID.fromString(id);

		                } else {

		                    final TelephonyManager telephonyManager = (TelephonyManager) context
		                            .getSystemService(Context.TELEPHONY_SERVICE);
		                    String deviceId = "";
		                    String simSerial = "";
		                    try {
		                        // Concatenating with "" turns a null result into the text "null",
		                        // so these strings are never null.
		                        deviceId = "" + telephonyManager.getDeviceId();
		                        simSerial = "" + telephonyManager.getSimSerialNumber();
		                    } catch (SecurityException e) {
		                        // Without the phone-state permission, recent Android versions give neither id
		                    }
		                    final String androidId = ""
		                            + Settings.Secure.getString(
		                                    context.getContentResolver(),
		                                    Settings.Secure.ANDROID_ID);

		                    // Use the Android ID unless it's missing or the known broken value, in which
		                    // case build one from the Android ID, device id and SIM serial hashes
		                    try {
		                        // androidId is the text "null" when Settings returned null,
		                        // because of the concatenation above.
		                        if (!"9774d56d682e549c".equals(androidId) && !"null".equals(androidId)) {
		                            deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
		                        } else {
		                            // The high 64 bits come from the Android ID hash. The low 64
		                            // bits hold the device id hash in their top half and the SIM
		                            // serial hash in their bottom half, so hashes 1 and 2 give a
		                            // low word of 0x0000000100000002.
		                            deviceUuid = new UUID(androidId.hashCode(),
		                                    (long) deviceId.hashCode() << 32 | simSerial.hashCode());
		                        }
		                    } catch (UnsupportedEncodingException e) {
		                        throw new RuntimeException(e);
		                    }

		                    // Write the value out to the prefs file
		                    prefs.edit()
		                            .putString("device_id", deviceUuid.toString())
		                            .commit();
		                }
		            }
		        }
		    }
	}
	 
	public UUID getDeviceUuid() {
		return deviceUuid;
	}
}
