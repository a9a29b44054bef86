package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;
import com.game.Util.ServerRequestHelper;

import java.util.Hashtable;

public class UserWrapper {
	private static Hashtable<String, String> sNativeLoginInfo = new Hashtable<String, String>();
	private static ResultListener sListener = null;

	public static void setListener(ResultListener listener) {
		sListener = listener;
	}

	/**
	 * Set once by the game: server_url is its login server, server_id its game server; any other
	 * key is sent to the login server as it is.
	 */
	public static void setNativeLoginInfo(Hashtable<String, String> loginInfo) {
		sNativeLoginInfo = loginInfo;
	}

	public static Hashtable<String, String> getNativeLoginInfo() {
		return sNativeLoginInfo;
	}

	public static String getNativeLoginServerIP() {
		return sNativeLoginInfo.get("server_url");
	}

	public static String getNativeLoginServerID() {
		return sNativeLoginInfo.get("server_id");
	}

	public static void getAccessToken(Context context, Hashtable<String, String> codeInfo, SdkHttpListener listener) {
		ServerRequestHelper.postLoginRequest(context, codeInfo, listener);
	}

	public static void onActionResult(InterfaceUser adapter, int code, String msg) {
		if (sListener != null) {
			sListener.onResult(code, msg);
		}
	}
}
