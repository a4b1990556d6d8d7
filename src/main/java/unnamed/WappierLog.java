/*
 * Sends SDK messages to android.util.Log under one tag, but only while a static switch is on. The
 * switch starts off, so nothing logs until setEnabled(true).
 */
package unnamed;

import android.util.Log;

public class WappierLog {

   private static boolean enabled = false;

	public static void debug(String message) {
		if (enabled) {
			Log.d("acme SDK", message);
		}
	}

	public static void warn(String message, Throwable throwable) {
		if (enabled) {
			Log.w("acme SDK", message, throwable);
		}
	}

	public static void setEnabled(boolean enabled) {
		WappierLog.enabled = enabled;
	}

	public static void info(String message) {
		if (enabled) {
			Log.i("acme SDK", message);
		}
	}

	public static void error(String message) {
		if (enabled) {
			Log.e("acme SDK", message);
		}
	}

}
