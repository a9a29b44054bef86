/*
 * Connects the framework's user interface to the Lenovo SDK through the shared LenovoWrapper. The
 * constructor resets the wrapper and queues SDK init on the main thread. login, exit,
 * realNameRegister and antiAddictionQuery each post work to the main thread, call the SDK, and
 * report through actionResult to UserWrapper.onActionResult. Codes used: 0 and 1 for init, 2 for
 * login success, 5 for failure, 12 for exit, 13 for the anti-addiction query, 14 for real-name
 * registration. antiAddictionQuery uses the ST and openAppId fields, which stay empty strings
 * until realNameRegister has copied them in.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lenovo.lsf.gamesdk.IAuthResult;
import com.lenovo.lsf.gamesdk.LenovoGameApi;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

public class UserLenovo implements InterfaceUser{
	private static final String LOG_TAG = "UserLenovo";
	private Context mContext = null;
	/**
	 * Always this; it is passed to UserWrapper so results are tied to this adapter.
	 */
	private UserLenovo mAdapter = null;
	private String ST = "";
	private String openAppId = "";
	public UserLenovo(Context context) {
		mContext = context;
		mAdapter = this;
		// Drops any earlier wrapper, so initSDK below runs again instead of returning early on an
		// old instance's init flag.
		LenovoWrapper.release();

		configDeveloperInfo(PluginHelper.getParamsInfo());
	}


	@Override
	public String getPluginId() {
		return LenovoWrapper.getInstance().getPluginId();
	}

	@Override
	public String getPluginVersion() {
		return LenovoWrapper.getInstance().getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		return LenovoWrapper.getInstance().getSDKVersion();
	}

	@Override
	public String getUserID() {
		return LenovoWrapper.getInstance().getUserID();
	}

	@Override
	public boolean isLogined() {
		return LenovoWrapper.getInstance().isLogined();
	}

	@Override
	public boolean isSupportFunction(String funcName) {
		LogD("isSupportFunction(" + funcName + ") invoked!");
		boolean funcReturn = false;
		Method[] m = UserLenovo.class.getMethods();
		for(int i=0; i<m.length; i++) {
			if(m[i].getName().equals(funcName)) {
				funcReturn =  true;
				break;
			}
		}
		return funcReturn;
	}
	@Override
	public void login() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Login fails at once with code 5 if init has not succeeded.
				if(!LenovoWrapper.getInstance().isInited()){
					actionResult(5, "inited fail!");
					return;
				}else{
					LenovoWrapper.getInstance().userLogin(new ILoginCallback() {

						@Override
						public void onSuccessed(int code, String info) {
							actionResult(2, info);

						}

						@Override
						public void onFailed(int code, String info) {
							// Passes on the wrapper's code, which is 5 on every failure path
							// shown.
							actionResult(code, info);

						}
						
					});
				}
				 
			}
		});
	}

	@Override
	public void setDebugMode(boolean debug) {
		LogD("setDebugMode(" + debug + ") invoked! it is not used.");
		
	}

	public void exit() {
		LogD("exit() invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Reports code 12 whatever ret and data the SDK returns.
				LenovoGameApi.doQuit((Activity)mContext, new IAuthResult() {
					
					@Override
					public void onFinished(boolean ret, String data) {
						actionResult(12, "exit");
					}
				});
				
			}
		});

	}

	
	/**
	 * Init runs on the main thread and is skipped if the wrapper is already inited; initSDK's
	 * result becomes code 0 or 1.
	 */
	private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
		LogD("initDeveloperInfo invoked " + cpInfo.toString());
		final Hashtable<String, String> curCPInfo = cpInfo;
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if(LenovoWrapper.getInstance().isInited()){
					return;
				}
				boolean res = LenovoWrapper.getInstance().initSDK(mContext, curCPInfo, UserLenovo.this);
				if(res){
					actionResult(0, "init success");
				}else{
					actionResult(1, "init fail");
				}
			}
		});

	}

	public void actionResult(int code, String msg) {
		LogD("actionResult( "+ code + ", " + msg + ") invoked!");
		UserWrapper.onActionResult(mAdapter, code, msg);

	}

	protected void LogE(String msg, Exception e) {
		PluginHelper.logE(LOG_TAG, msg, e);
	}
	protected void LogD(String msg) {
		try {
			PluginHelper.logD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error",e);
		}
	}

	public void realNameRegister() {
		LogD("realNameRegister invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// These copies are also used later by antiAddictionQuery.
				ST = LenovoWrapper.getInstance().getST();
				openAppId = LenovoWrapper.getInstance().getAppId();
				boolean IfForceRegister=LenovoWrapper.getInstance().isIfForceRegister();
				LenovoGameApi.doRegistRealAuth((Activity)mContext,ST,openAppId,IfForceRegister, new IAuthResult() {
					
					@Override
					public void onFinished(boolean ret, String data) {
						try {
							JSONObject resultJson = new JSONObject();
							if (ret) {
								// Data has the form "<a>-<b>". Example: "0-1" yields
								// {"status":"success","result":"2","msg":"0-1"}, and "0-0" gives
								// result "1". If there is no '-', the index fails and the catch
								// only logs it, so no result is sent.
								String[] result_str = data.split("-");
								//第二段：1认证通过，已成年。0认证通过，未成年。
								if("0".equals(result_str[0])){
									Log.d("0", "有效验证");
								}else if("12".equals(result_str[0])){
									LogD("12快速验证");
								}
								if("1".equals(result_str[1])){
									//认证通过，已成年
									resultJson.put("status", "success");
									resultJson.put("result", "2");
									LogD("1认证通过，已成年");
								}else if("0".equals(result_str[1])){
									//认证通过，未成年
									resultJson.put("status", "success");
									resultJson.put("result", "1");
									LogD("0认证通过，未成年");
								}
							} else {
								// Any other failure string adds only "msg", with no status.
								if("FAIL_CANCLE".equals(data)){
									//认证取消
									resultJson.put("status", "cancel");
									LogD("FAIL_CANCLE认证取消");
								}else if("FAIL_ERROR".equals(data)){
									//认证失败
									resultJson.put("status", "fail");
									LogD("FAIL_ERROR认证失败");
								}
							}
							// "msg" always carries the SDK's raw data string.
							resultJson.put("msg", ""+data);
							actionResult(14, resultJson.toString());
						} catch (Exception e) {
							LogE("JSONException",e);
						}
					}
				});
				
			}
		});
	}

	public void antiAddictionQuery() {
		LogD("antiAddictionQuery invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				LenovoGameApi.doCheckRealAuth((Activity)mContext,ST,openAppId, new IAuthResult() {
					
					@Override
					public void onFinished(boolean ret, String data) {
						try {
							JSONObject resultJson = new JSONObject();
							// When the check does not pass, the reply is still status "success",
							// with result "0"; passing results reuse 2 for adult and 1 for minor.
							if(ret){
								String[] result_str = data.split("-");
								if("1".equals(result_str[1])){
									//认证通过，已成年
									resultJson.put("status", "success");
									resultJson.put("result", "2");
								}else if("0".equals(result_str[1])){
									//认证通过，未成年
									resultJson.put("status", "success");
									resultJson.put("result", "1");
								}
							}else{
								//未通过
								resultJson.put("status", "success");
								resultJson.put("result", "0");
							}
							resultJson.put("msg", ""+data);
							actionResult(13, resultJson.toString());
						} catch (Exception e) {
							LogE("JSONException",e);
						}
						
					}
				});
				
			}
		});
	}



  
}
