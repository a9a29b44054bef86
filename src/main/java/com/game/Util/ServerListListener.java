package com.game.Util;

import android.content.Context;

import com.game.framework.PluginHelper;

import org.json.JSONObject;

/**
 * When the server list answers ok, switches the order requests to the standby domain and sends
 * the last order again there; otherwise the error is handed on.
 */
public class ServerListListener extends ServerListener {
	private final Context mContext;

	public ServerListListener(SdkHttpListener listener, Context context) {
		super(listener);
		mContext = context;
	}

	@Override
	public void onResponse(String response) {
		try {
			if ("ok".equals(new JSONObject(response).optString("status"))) {
				ServerRequestHelper.saveSwitchStatus("on");
				ServerRequestHelper.requestOrder(mContext, ServerRequestHelper.savedParams, listener);
				return;
			}
		} catch (Exception e) {
			PluginHelper.logE("Util", "", e);
		}
		listener.onError();
	}
}
