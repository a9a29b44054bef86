/*
 * Keeps the Lenovo game SDK's state in one process-wide instance that the plugin's adapters share.
 * initSDK records the adapter, reads the app id from the manifest metadata and the app key from
 * the config table, then starts the SDK. userLogin runs the SDK's auto-login, keeps the returned
 * token in ST, and hands it to getAccessToken, which asks the server for the user id and reports
 * through ILoginCallback. The init flag, login flag, user id, token and app id are all held here
 * and read by UserLenovo. release drops the instance, so the next getInstance starts with default
 * values.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.game.Util.SdkHttpListener;
import com.lenovo.lsf.gamesdk.IAuthResult;
import com.lenovo.lsf.gamesdk.LenovoGameApi;

import java.util.Hashtable;

import org.json.JSONObject;

public class LenovoWrapper {
	private static final String LOG_TAG = "LenovoWrapper";
	//插件基础信息
	private static final String PLUGIN_ID = "11"; //插件id
	private static final String CHANNEL = "lenovo";//渠道
	private static final String SDK_VERSION = "2.6.5"; //sdk版本
	/**
	 * Joins the plugin release with SDK_VERSION, giving "2.2.3_2.6.5".
	 */
	private static final String PLUGIN_VERSION = "2.2.3_"+SDK_VERSION; //插件版本
	//插件基础信息
	
	private static LenovoWrapper mInstance = null;
	/**
	 * Written only by getAccessToken's callbacks and setIsLogined.
	 */
	private boolean sIsLogined = false;
	private boolean sIsInited = false;
	private String mAppId = "";
	private String mAppKey = "";
	private boolean IfForceRegister = true;
	private String sUid = "";
	private boolean mDebug = false;
	private Context mContext = null;
	/**
	 * Token from the last successful auto-login; UserLenovo.realNameRegister reads it through
	 * getST.
	 */
	private String ST = "";
	private InterfaceUser mUserAdapter = null;
	private InterfaceIAP mIAPAdapter = null;
	/**
	 * Creates the instance lazily; after release() the next call builds a new one with every flag
	 * cleared.
	 */
	public static LenovoWrapper getInstance() {
		if(mInstance == null) {
	   		mInstance = new LenovoWrapper();
	    }
	    return mInstance; 
	}
	public static void release(){
		mInstance = null;
	}
	
	
	public void userLogin(final ILoginCallback listener){
		// mContext must be an Activity or this cast throws ClassCastException. The SDK's data
		// string is the token on success and the error text on failure.
		LenovoGameApi.doAutoLogin((Activity)mContext, new IAuthResult() {
			public void onFinished(boolean result, String data) {
				if (result) { // 用户自动登录成功
					ST = data;
					getAccessToken(data, listener);
				} else {
					// 用户登录失败
					listener.onFailed(5, "" + data + "unknown error");
				}
			}
		});
	}


	/**
	 * The adapter is stored on every call, even once inited, so a user adapter and an IAP adapter
	 * can both be attached; the config itself is read only until a call succeeds.
	 */
	public boolean initSDK(Context act,Hashtable<String, String> curInfo , Object adapter){
		if(adapter instanceof InterfaceUser) {
			mUserAdapter = (InterfaceUser)adapter;
		} else if(adapter instanceof InterfaceIAP) {
			mIAPAdapter = (InterfaceIAP)adapter;
		}
		if(sIsInited){
			return true;
		}
		// Set before the checks below; a call that returns false clears it again, so a later call retries.
		sIsInited = true;
		mContext = act;
		mDebug = PluginHelper.getDebugModeStatus();
		// Concatenation turns a non-string metadata value into its text; a missing one stays null.
		// Every '#' is then removed, e.g. "#1234" becomes "1234".
		Object appId = readKey(act, "lenovo.open.appid");
		mAppId = appId == null ? null : "" + appId;
		LogD("mAppId:" + mAppId);
		mAppId = mAppId == null ? null : mAppId.replace("#", "");
		// Only the exact strings "true" or "false" change the flag; a missing or different value
		// keeps the current one, which starts as true.
		if("true".equals(curInfo.get("IfForceRegister"))){
  			IfForceRegister = true;
  		}else if("false".equals(curInfo.get("IfForceRegister"))){
  			IfForceRegister = false;
  		}
		// A missing "LenovoAppKey" entry gives null and fails the init below.
		mAppKey = curInfo.get("LenovoAppKey");
		if(mAppId == null || mAppKey == null){
			LogD("DeveloperInfo something is null.");
			sIsInited = false;
			return false;
		}
		// Reached only when both the app id and the app key are non-null.
		LenovoGameApi.doInit((Activity)act, mAppId);
		
		sIsInited = true;
		return true;
	}
	public void setDebugMode(boolean bDebug){
		LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
	}
	/**
	 * Sends plugin id, channel, realm set to the app id, and lpsust set to the SDK token; every
	 * failure path reports code 5.
	 */
	public void getAccessToken(final String token, final ILoginCallback listener){

		 Hashtable<String, String> codeInfo = new Hashtable<String, String>();
		 codeInfo.put("plugin_id", getPluginId());
		 codeInfo.put("channel", CHANNEL);
		 codeInfo.put("realm", mAppId);
		 codeInfo.put("lpsust", token);
		 LogD("getAccessTokenParams:"+codeInfo.toString());
		 UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener() {
				@Override
				public void onResponse(String response) {
					LogD("getAccessToken response:"+response);
					try {
						JSONObject jsonObj = new JSONObject(response);
			        	String status = jsonObj.optString("status");
			        	// Example: {"status":"ok","common":{"uid":"42"},"ext":"x"} sets sUid to
			        	// "42" and calls onSuccessed(2, "x"); without a "common" object
			        	// getJSONObject throws and the catch reports failure.
			        	if(status!= null && status.equals("ok")){
			        		sIsLogined = true;
			        		sUid = jsonObj.getJSONObject("common").optString("uid");
			        		// optString returns "" for a missing key.
			        		String ext = jsonObj.optString("ext");
			        		if(ext == null){
			        			ext = "";
			        		}
			        		listener.onSuccessed(2, ext);
			        	}else{
			        		sIsLogined = false;
			        		String errorCode = jsonObj.getJSONObject("data").optString("error_no");
			        		String error = jsonObj.getJSONObject("data").optString("error");
			        		listener.onFailed(5, "error_no=" + errorCode + "error=" + error);
			        	}
					} catch (Exception e) {
						LogE("getAccessToken response error", e);
						sIsLogined = false;
						listener.onFailed(5, "getAccessToken error");
					} 
				}
				@Override
				public void onError() {
					sIsLogined = false;
					listener.onFailed(5, "getAccessToken onError");
				}
		});
		
	}

	


	public String getAppId(){
		return mAppId;
	}
	public String getAppKey(){
		return mAppKey;
	}
	public boolean isInited(){
		return sIsInited;
	}
	public boolean isLogined(){
		return sIsLogined;
	}
	public void setIsLogined(boolean value){
		sIsLogined = value;
	}
	public String getUserID(){
		return sUid;
	}
	public String getSDKVersion(){
		return SDK_VERSION;
	}
	public String getPluginVersion(){
		return PLUGIN_VERSION;
	}
	public String getPluginId(){
		return PLUGIN_ID;
	}
	public String getST() {
		return ST;
	}
	public void setST(String sT) {
		ST = sT;
	}
	public boolean isIfForceRegister() {
		return IfForceRegister;
	}
	public void setIfForceRegister(boolean ifForceRegister) {
		IfForceRegister = ifForceRegister;
	}

	


	protected void LogE(String msg, Exception e) {
		PluginHelper.logE(LOG_TAG, msg, e);
	}
	/**
	 * A failure while logging is passed to LogE instead of being thrown to the caller.
	 */
	protected void LogD(final String msg) {
		try {
			PluginHelper.logD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error",e);
		}
	}

	
	/**
	 * Returns the raw metadata value, which Android may store as a number rather than a String.
	 * Returns null when there is no metadata bundle, no such key, or the package is not found.
	 */
	private static Object readKey(Context context, String keyName) {
		ApplicationInfo appi;
		Object o = null;
		try {
			appi = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appi.metaData;
			o = bundle == null ? null : bundle.get(keyName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return o;
	}


}
