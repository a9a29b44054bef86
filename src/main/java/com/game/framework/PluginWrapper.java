package com.game.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The game hands its Context over with init() before it creates any plugin.
 */
public class PluginWrapper {
	private static Context sContext = null;

	public static void init(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}

	public static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
