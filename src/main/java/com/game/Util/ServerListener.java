package com.game.Util;

/**
 * Base of the request listeners: hands the server's answer on to the caller's listener.
 */
public class ServerListener implements SdkHttpListener {
	protected final SdkHttpListener listener;

	public ServerListener(SdkHttpListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResponse(String response) {
		listener.onResponse(response);
	}

	@Override
	public void onError() {
		listener.onError();
	}
}
