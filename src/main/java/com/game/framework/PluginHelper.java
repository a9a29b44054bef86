/*
 * Small helpers over the channel settings and the Android platform. Plugin parameters and the
 * debug flag come from Wrapper's settings, and connectivity comes from ConnectivityManager.
 * Logging goes to Log, with debug lines written only while the flag is set.
 */
package com.game.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Hashtable;

public class PluginHelper {
	public static Hashtable<String, String> getParamsInfo() {
		return Wrapper.table(Wrapper.settings().optJSONObject("plugin_params"));
	}

	public static boolean getDebugModeStatus() {
		return Wrapper.settings().optBoolean("debug");
	}

	public static boolean networkReachable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, which counts as unreachable.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Logged only when the settings turn debug on. */
	public static void logD(String tag, String msg) {
		if (getDebugModeStatus()) {
			Log.d(tag, msg);
		}
	}

	public static void logE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logE(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}
}
