/*
 * Loads the settings JSON from the app's assets once, on first use, and keeps it for the life of
 * the process; every getter reads from that cached object. PluginWrapper.init must run first,
 * because loading uses its Context. table flattens one JSON object into string pairs, and
 * getPluginInfo applies table to each plugin entry.
 */
package com.game.framework;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the channel's settings from assets/framework_settings.json.
 */
public class Wrapper {
	private static final String SETTINGS_FILE = "framework_settings.json";
	private static JSONObject sSettings = null;

	static JSONObject settings() {
		if (sSettings == null) {
			try (InputStream in = PluginWrapper.getContext().getAssets().open(SETTINGS_FILE)) {
				// \\A makes the scanner return the whole file as one token. A read or parse
				// failure becomes IllegalStateException and leaves sSettings null, so the next
				// call tries again.
				sSettings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("cannot read " + SETTINGS_FILE, e);
			}
		}
		return sSettings;
	}

	static Hashtable<String, String> table(JSONObject json) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			table.put(key, json.optString(key));
		}
		return table;
	}

	public static String getChannelId() {
		return settings().optString("channel_id");
	}

	public static Hashtable<String, String> getChannelInfo() {
		return table(settings().optJSONObject("channel_info"));
	}

	public static Hashtable<String, Hashtable<String, String>> getPluginInfo() {
		JSONObject plugins = settings().optJSONObject("plugin_info");
		Hashtable<String, Hashtable<String, String>> pluginInfo = new Hashtable<String, Hashtable<String, String>>();
		for (Iterator<String> keys = plugins.keys(); keys.hasNext();) {
			String key = keys.next();
			pluginInfo.put(key, table(plugins.optJSONObject(key)));
		}
		return pluginInfo;
	}
}
