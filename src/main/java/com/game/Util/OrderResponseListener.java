package com.game.Util;

import android.content.Context;

/**
 * When the order server fails, asks for the standby domain unless the switch is already on.
 */
public class OrderResponseListener extends ServerListener {
	private final Context mContext;

	public OrderResponseListener(Context context, SdkHttpListener listener) {
		super(listener);
		mContext = context;
	}

	@Override
	public void onError() {
		if (ServerRequestHelper.getSwitchStatus().equals("on")) {
			listener.onError();
		} else {
			ServerRequestHelper.requestServerList(mContext, listener);
		}
	}
}
