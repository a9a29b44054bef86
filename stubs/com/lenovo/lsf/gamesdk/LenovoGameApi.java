/*
 * Stand-in for the Lenovo game SDK's sign-in and billing service (the real SDK can't be had
 * here). It shows no dialog and answers at once through the callbacks: login gives a token made
 * from the app id given to doInit; the real-name dialog gives the answer chosen beforehand with
 * setNextRealAuthAnswer (none chosen: the player cancels) and the check answers what registration
 * recorded for that ST; doPay answers unpaid unless setNextPayResult chose otherwise.
 */
package com.lenovo.lsf.gamesdk;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class LenovoGameApi {
	public static final int PAY_SUCCESS = 1001;
	public static final int PAY_UNPAID = 1002;
	public static final int PAY_CANCEL = 1003;
	private static final String REAL_AUTH_CANCEL = "FAIL_CANCLE";

	private static String sAppId = null;
	private static int sLogins = 0;
	private static String sNextRealAuth = REAL_AUTH_CANCEL;
	private static final Map<String, String> sRealAuthBySt = new HashMap<String, String>();
	private static int sNextPayResult = PAY_UNPAID;

	public static void doInit(Activity activity, String appId) {
		sAppId = appId;
	}

	public static void doAutoLogin(Activity activity, IAuthResult callback) {
		if (sAppId == null) {
			callback.onFinished(false, "not inited");
		} else {
			callback.onFinished(true, "ST-" + sAppId + "-" + (++sLogins));
		}
	}

	public static void doQuit(Activity activity, IAuthResult callback) {
		activity.finish();
		callback.onFinished(true, "quit");
	}

	/** What the player answers in the next real-name dialog: "x-y" data, FAIL_CANCLE or FAIL_ERROR. */
	public static void setNextRealAuthAnswer(String answer) {
		sNextRealAuth = answer;
	}

	public static void doRegistRealAuth(Activity activity, String st, String appId, boolean force, IAuthResult callback) {
		String answer = sNextRealAuth;
		sNextRealAuth = REAL_AUTH_CANCEL;
		boolean registered = answer.contains("-");
		if (registered) {
			sRealAuthBySt.put(st, answer);
		}
		callback.onFinished(registered, answer);
	}

	public static void doCheckRealAuth(Activity activity, String st, String appId, IAuthResult callback) {
		String recorded = sRealAuthBySt.get(st);
		callback.onFinished(recorded != null, recorded == null ? "not registered" : recorded);
	}

	/** What the billing service answers to the next doPay: PAY_SUCCESS, PAY_CANCEL or another code. */
	public static void setNextPayResult(int resultCode) {
		sNextPayResult = resultCode;
	}

	public static void doPay(Activity activity, String appKey, GamePayRequest request, IPayResult callback) {
		int resultCode = sNextPayResult;
		sNextPayResult = PAY_UNPAID;
		String sign = resultCode == PAY_SUCCESS ? Integer.toHexString((appKey + request).hashCode()) : "";
		callback.onPayResult(resultCode, sign, request.toString());
	}
}
