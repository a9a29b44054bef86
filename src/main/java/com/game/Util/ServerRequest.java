/*
 * Sends a form-encoded POST on a new background thread and delivers the outcome through the main
 * looper of the given Context. send starts the thread and post builds the body from the name-value
 * list, writes it and reads the reply. The result is then posted back: a null body becomes onError
 * and anything else becomes onResponse. Calls share only the Context, so concurrent sends run
 * independently.
 */
package com.game.Util;

import android.content.Context;
import android.os.Handler;

import com.game.framework.PluginHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Scanner;

/**
 * POSTs a name-value list, form-encoded, off the main thread; the answer comes back on the main
 * thread: the body to onResponse, any failure to onError.
 */
public class ServerRequest {
	/**
	 * Used for both connecting and reading, so a silent server fails after roughly fifteen seconds
	 * at each stage.
	 */
	private static final int TIMEOUT_MS = 15000;
	private final Context mContext;

	public ServerRequest(Context context) {
		mContext = context;
	}

	public void send(final ServerListener listener, final Hashtable<String, String> nameValueList, final String url) {
		final Handler mainHandler = new Handler(mContext.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				try {
					body = post(nameValueList, url);
				} catch (Exception e) {
					PluginHelper.logE("ServerRequest", "" + url, e);
				}
				// Any exception, including a status other than 200, leaves body null, and the
				// main-thread step turns that into onError. An empty reply arrives as "" and still
				// counts as a response.
				final String response = body;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (response == null) {
							listener.onError();
						} else {
							listener.onResponse(response);
						}
					}
				});
			}
		}).start();
	}

	private static String post(Hashtable<String, String> nameValueList, String url) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : nameValueList.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			try (InputStream in = connection.getInputStream()) {
				// \\A matches only at the start of input, so the next token is the whole stream.
				// An empty stream has no token, which is why the empty string is returned.
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				return scanner.hasNext() ? scanner.next() : "";
			}
		} finally {
			connection.disconnect();
		}
	}
}
