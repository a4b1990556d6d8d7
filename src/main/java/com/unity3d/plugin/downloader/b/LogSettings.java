/*
 * Holds one log tag and priority; the static helpers write a message with that pair or check
 * whether it is loggable.
 */
package com.unity3d.plugin.downloader.b;

import android.util.Log;

final class LogSettings {

	String tag;
	int priority;

	static void log(LogSettings settings, String message) {
		Log.println(settings.priority, settings.tag, message);
	}

	static boolean isLoggable(LogSettings settings) {
		return Log.isLoggable(settings.tag, settings.priority);
	}

}
