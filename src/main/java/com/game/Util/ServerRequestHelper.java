/*
 * Builds and dispatches the SDK's HTTP calls to the game backend: server list, enterprise
 * configuration, order creation, login forwarding and generic posts. Most request methods read
 * channel settings from Wrapper.getChannelInfo() and assemble a Hashtable of form fields. Each one
 * then wraps the caller's SdkHttpListener in a matching ServerListener and hands both to a fresh
 * ServerRequest stored in currentRequest. Host rewriting through replaceDomain, plus an on/off
 * switch persisted in SharedPreferences, decide which host an order goes to. Errors thrown while a
 * request is assembled are logged and reported through listener.onError() rather than rethrown.
 */
package com.game.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.game.framework.NativeInvoker;
import com.game.framework.PluginHelper;
import com.game.framework.PluginWrapper;
import com.game.framework.UserWrapper;
import com.game.framework.Wrapper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class ServerRequestHelper {
	/**
	 * Holds the most recent ServerRequest created by any request method, and each new call
	 * replaces it. requestServerList and requestEnterpriseServer reset it to null when their setup
	 * throws.
	 */
	static ServerRequest currentRequest = null;
	/**
	 * Set by requestOrder to the very map the caller passed in, so it reflects every field that
	 * method adds or removes.
	 */
	static Hashtable<String, String> savedParams = null;
	
	/**
	 * Reads the switch from the private "switch" preferences file and defaults to "off" when
	 * nothing was saved. If the lookup throws, the empty string is returned, which requestOrder
	 * treats the same as "off".
	 */
	public static String getSwitchStatus() {
		String status = "";
    	try {
    	    SharedPreferences read = PluginWrapper.getContext().getSharedPreferences("switch",Context.MODE_PRIVATE);  
    	    status = read.getString("status", "off");
    	    PluginHelper.logD("SharedPreferences", status);  
    	} catch (Exception e) {
			PluginHelper.logE("Util","", e);
		}
    	return status;
    }
	
	public static String replaceDomain(String originUrl, String domainName) {
		String newUrlHost;
		String originUrlPath;
		
		String newUrl = originUrl;
		try {
			if (domainName.startsWith("http")) {
				newUrlHost = domainName;
			} else {
				newUrlHost = "https://" + domainName;
			}
			if (newUrlHost.endsWith("/")) {
				newUrlHost = newUrlHost.substring(0, newUrlHost.length() - 1);
			}
			// Group 1 is the scheme with its "://", group 2 the host up to the next slash, and
			// group 3 the rest up to any '#'; only group 3 is reused here.
			String pattStr = "([a-zA-Z]+://)([^//]+)([^#]*)";
			Pattern patt = Pattern.compile(pattStr);
			Matcher matcher = patt.matcher(originUrl);
			// If the pattern matches more than once, the last match decides the result.
			while (matcher.find()) {
				originUrlPath = matcher.group(3);
				if (newUrlHost != null) {
					newUrl = newUrlHost + originUrlPath;
				}
			}
			PluginHelper.logD("replaceDomain", newUrl);
		} catch (Exception e) {
			PluginHelper.logE("Util","", e);
		}
		return newUrl;
    }
	
	/**
	 * Returns the key from vec whose entry in channelPluginInfoList has the smallest "idPlugin" by
	 * String.compareTo. Ids are compared as text, so "10" wins over "9". Ties keep the earlier
	 * key, and an empty vec yields the empty string. Every key in vec needs an entry with an
	 * idPlugin value.
	 */
	public static String selectSdkKey(Vector<String> vec, Hashtable<String, Hashtable<String, String>> channelPluginInfoList) {
    	String lowestSdkKey = "";
    	Hashtable<String, String> pluginInfo;
    	String id;
    	String sdkKey;
    	String lowestId = "";
    	
    	// keeps the key whose plugin id sorts lowest
    	for (int i = 0; i < vec.size(); ++i) {
    		sdkKey = vec.get(i);
    		pluginInfo = channelPluginInfoList.get(sdkKey);
    		id = pluginInfo.get("idPlugin");
    		// The i == 0 test seeds the minimum from the first entry, so the empty starting
    		// lowestId is never used in a comparison.
    		if (i == 0 || id.compareTo(lowestId) < 0) {
    			lowestId = id;
    			lowestSdkKey = sdkKey;
    		}
    	}
    	PluginHelper.logD("idSDK:", lowestId);
    	return lowestSdkKey;
    }
	
	/**
	 * Requests the server list with only the uapi_key field. It sends to ServerUrls.serverListUrl
	 * with that URL's host replaced by the channel's standby domain, and ServerListListener gets
	 * the response along with the context.
	 */
	public static void requestServerList(final Context context, final SdkHttpListener listener) {
		try {
			Hashtable<String, String> sdkInfo = Wrapper.getChannelInfo();
			Hashtable<String, String> nameValueList = new Hashtable<String, String>();
			String standbyDomainName = sdkInfo.get("standby_domain_name");
			String serverRequestUrl = ServerUrls.serverListUrl;
			// Hashtable rejects null values, so a channel without uApiKey throws here and the
			// catch reports onError.
			nameValueList.put("uapi_key", sdkInfo.get("uApiKey"));
			ServerListener serverListListener = new ServerListListener(listener, context);
			currentRequest = new ServerRequest(context);
			currentRequest.send(serverListListener, nameValueList, replaceDomain(serverRequestUrl, standbyDomainName));
		} catch (Exception e) {
			PluginHelper.logE("Util","", e);
			listener.onError();
			currentRequest = null;
		}
	}
	
	/**
	 * Requests the enterprise configuration with uapi_key and private_key. The host comes from
	 * domainNameOfEE when that is set, otherwise from the scheme and host of order_url, otherwise
	 * it is the empty string.
	 */
	public static void requestEnterpriseServer(final Context context, final SdkHttpListener listener) {
		try {
			String domainName;
			Hashtable<String, String> sdkInfo = Wrapper.getChannelInfo();
			if (sdkInfo.containsKey("domainNameOfEE") && !sdkInfo.get("domainNameOfEE").isEmpty()) {
				domainName = sdkInfo.get("domainNameOfEE");
            } else {
            	PluginHelper.logD("Util","please go to Client to set up the enterprise edition of the domain name");
            	domainName = sdkInfo.containsKey("order_url") && !sdkInfo.get("order_url").isEmpty() ? ServerRequestHelper.extractDomain(sdkInfo.get("order_url")) : "";
            }
			String serverRequestUrl = ServerUrls.enterpriseUrl;
			Hashtable<String, String> nameValueList = new Hashtable<String, String>();
			nameValueList.put("uapi_key", sdkInfo.get("uApiKey"));
			nameValueList.put("private_key", sdkInfo.get("private_key"));
			ServerListener enterpriseListener = new EnterpriseServerListener(listener);
			currentRequest = new ServerRequest(context);
			currentRequest.send(enterpriseListener, nameValueList, replaceDomain(serverRequestUrl, domainName));
		} catch (Exception e) {
			PluginHelper.logE("Util","", e);
			listener.onError();
			currentRequest = null;
		}
	}
	
	/**
	 * Ends the whole process with System.exit(0) when the channel info has a privateKey different
	 * from currentPrivateKey. Channel id "999999", and channels without privateKey, skip the
	 * comparison.
	 */
	public static void checkPrivateKey(String currentPrivateKey) {
		Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();
		String channelId = Wrapper.getChannelId();
		if (channelId.equals("999999")) return;
		if (channelInfo.containsKey("privateKey")) {
			if (!currentPrivateKey.equals(channelInfo.get("privateKey"))) {
				PluginHelper.logE("check", " the params(appKey、appSecret、privateKey) are wrong ");
				System.exit(0);
			}
		}
	}
	
	/**
	 * Creates an order by mutating the caller's map in place: version fields and uapi_key are
	 * added and uapi_secret is removed. The map is then turned into JSON, Base64-encoded without
	 * line wraps and sent as json_data, with an MD5 token and flag "custom". OrderResponseListener
	 * handles the reply.
	 */
	public static void requestOrder(final Context context, Hashtable<String, String> sdkParamsInfo, final SdkHttpListener listener) {
		String jsonData;
		savedParams = sdkParamsInfo;
		Hashtable<String, String> nameValueList;
		try {
			sdkParamsInfo.put("framework_version", NativeInvoker.getFrameworkVersion());
			if (sdkParamsInfo.containsKey("plugin_id")) {
				// A plugin_id with no match in Wrapper.getPluginInfo() yields an empty
				// plugin_version; without a plugin_id, the fixed "2.2.5" is used.
				sdkParamsInfo.put("plugin_version", ServerRequestHelper.getPluginVersion(sdkParamsInfo.get("plugin_id")));
	        } else {
	        	sdkParamsInfo.put("plugin_version", "2.2.5");
	        }
			Hashtable<String, String> sdkInfo = Wrapper.getChannelInfo();
			if (sdkParamsInfo.containsKey("uapi_secret")) {
				// Removing uapi_secret before encoding keeps it out of both json_data and the
				// signed values.
				sdkParamsInfo.remove("uapi_secret");
			}
			// This log runs before uapi_key is added, so it shows the map without it.
			PluginHelper.logD("Util", "send:" + sdkParamsInfo.toString());
			String privateKey = sdkInfo.get("private_key");
			sdkParamsInfo.put("uapi_key", sdkInfo.get("uApiKey"));
			JSONObject jsonObject = new JSONObject(sdkParamsInfo);
			jsonData = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
			// The token source is every value joined in ascending key order, with the private key
			// appended, then hashed by md5. With {b=2, a=1} and private key k, the source is
			// "12k". Keys sort by String order, so upper-case keys come before lower-case ones.
			String[] arrKey = new String[sdkParamsInfo.size()];
	        Object[] keys = sdkParamsInfo.keySet().toArray();
	        for (int i = 0; i < keys.length; i++) {
	        	arrKey[i] = keys[i].toString();
	        }
	        Arrays.sort(arrKey);
	        StringBuffer signStr = new StringBuffer();
	        for (int i = 0; i < arrKey.length; i++) {
	        	signStr.append(sdkParamsInfo.get(arrKey[i]));
	        }
	        String signSource = signStr.append(privateKey).toString();
	        String token = md5(signSource);
			nameValueList = new Hashtable<String, String>();
			nameValueList.put("token", token);
			nameValueList.put("json_data", jsonData);
			nameValueList.put("flag", "custom");
			ServerListener orderListener = new OrderResponseListener(context, listener);
			currentRequest = new ServerRequest(context);
			
			// A non-empty order_url from the channel overwrites the static ServerUrls.orderUrl, so
			// the change lasts for later calls and other readers.
			if (sdkInfo.containsKey("order_url") && !sdkInfo.get("order_url").isEmpty()){
                ServerUrls.orderUrl = sdkInfo.get("order_url");
            }
			
			// With the switch "on", hb_switch=on is sent and the order host is replaced by the
			// standby domain. That rewrite is also stored back into ServerUrls.orderUrl, after any
			// order_url override above.
			if (getSwitchStatus().equals("on")) {
				nameValueList.put("hb_switch", "on");
				ServerUrls.orderUrl = replaceDomain(ServerUrls.orderUrl, sdkInfo.get("standby_domain_name"));
			}
			
            PluginHelper.logD("SERVER_URL_GET_ORDER", ServerUrls.orderUrl);
            currentRequest.send(orderListener, nameValueList, ServerUrls.orderUrl);
		} catch (Exception e) {
			PluginHelper.logE("Util","", e);
			listener.onError();
		}
	}
	
	/**
	 * Forwards a login to the address from UserWrapper.getNativeLoginServerIP(), sending the
	 * caller's map after adding version fields, the server id and the native login info. That
	 * login info goes in server_ext_for_login as a JSON string. server_url is removed from the map
	 * and skipped in the JSON, so it is not sent as a parameter.
	 */
	public static void postLoginRequest(final Context context, final Hashtable<String, String> sdkLoginInfo, final SdkHttpListener listener) {
        try {
            String editBoxData;
            Hashtable<String, String> userLoginInfo;
            Hashtable<String, String> sdkInfo = Wrapper.getChannelInfo();
            String url = UserWrapper.getNativeLoginServerIP();
            if (sdkLoginInfo.containsKey("server_url")) {
                sdkLoginInfo.remove("server_url");
            }
            sdkLoginInfo.put("framework_version", NativeInvoker.getFrameworkVersion());
            if (sdkLoginInfo.containsKey("plugin_id")) {
                sdkLoginInfo.put("plugin_version", ServerRequestHelper.getPluginVersion(sdkLoginInfo.get("plugin_id")));
            } else {
                sdkLoginInfo.put("plugin_version", "2.2.5");
            }
            userLoginInfo = UserWrapper.getNativeLoginInfo();
            JSONObject mJSONObject = new JSONObject();
            for (String key : userLoginInfo.keySet()) {
                // server_url and server_id are left out of the JSON; server_id is sent as its own
                // field below.
                if (key.equals("server_url") || key.equals("server_id")) continue;
                mJSONObject.put(key, userLoginInfo.get(key));
            }
            editBoxData = mJSONObject.toString();
            sdkLoginInfo.put("server_ext_for_login", editBoxData);
            sdkLoginInfo.put("server_id", UserWrapper.getNativeLoginServerID());
            String serverExtForClient = sdkInfo.get("serverExtForClient");
            // A missing serverExtForClient becomes "" because Hashtable.put rejects null.
            serverExtForClient = serverExtForClient == null ? "" : serverExtForClient;
            sdkLoginInfo.put("server_ext_for_client", serverExtForClient);
            // This is logged before the key and secret fields are added, so the log omits them.
            // The three puts below still throw, ending in onError, if the channel lacks any of
            // them.
            PluginHelper.logD("Util", "send:" + sdkLoginInfo.toString());
            sdkLoginInfo.put("private_key", sdkInfo.get("private_key"));
            sdkLoginInfo.put("uapi_key", sdkInfo.get("uApiKey"));
            sdkLoginInfo.put("uapi_secret", sdkInfo.get("uApiSecret"));
            ServerListener loginListener = new LoginResponseListener(listener);
            currentRequest = new ServerRequest(context);
            currentRequest.send(loginListener, sdkLoginInfo, url);
        } catch (Exception e) {
            PluginHelper.logE("Util","", e);
            listener.onError();
        }
    }
	
	/**
	 * Sends the caller's map to the URL in its server_url entry. That entry is removed from the
	 * map first, so it is not sent as a parameter.
	 */
	public static void postServerRequest(final Context context, Hashtable<String, String> sdkExtendInfo, final SdkHttpListener listener) {
		try {
			String url = sdkExtendInfo.get("server_url");
			sdkExtendInfo.remove("server_url");
			ServerListener postListener = new PostResponseListener(listener);
			currentRequest = new ServerRequest(context);
			PluginHelper.logD("Util", "send:" + sdkExtendInfo.toString());
			currentRequest.send(postListener, sdkExtendInfo, url);
		} catch (Exception e) {
			PluginHelper.logE("Util","", e);
			listener.onError();
		}
	}
	
	/**
	 * Persists the value read back by getSwitchStatus. commit() writes synchronously, so a
	 * following requestOrder sees the new value; errors are only logged.
	 */
	public static void saveSwitchStatus(String status) {
    	try {
    		PluginHelper.logD("SharedPreferences", status);
    		SharedPreferences.Editor writer = PluginWrapper.getContext().getSharedPreferences("switch",Context.MODE_PRIVATE).edit(); 
    	    writer.putString("status", status);  
    	    writer.commit();  
    	} catch (Exception e) {
			PluginHelper.logE("Util","", e);
		}
    }
	
	/**
	 * On success, returns the lower-case hex MD5 of the string's UTF-8 bytes, 32 characters long.
	 */
	private static String md5(String str) {
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			digest = md.digest(str.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (byte b : digest) {
				// Masking turns the signed byte into 0 to 255, so -1 becomes 255 and prints as
				// "ff". Values below 16 get a leading zero, so 5 becomes "05".
				int i = b & 0xFF;
				if (i < 0x10) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(i));
			}
			str = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			PluginHelper.logE("Util","", e);
		} catch (UnsupportedEncodingException e) {
			PluginHelper.logE("Util","", e);
		}
		return str;
	}
	
	/**
	 * Scans every registered plugin and returns the version of the last one whose idPlugin equals
	 * the argument. No match, or a lookup that throws, gives "".
	 */
	private static String getPluginVersion(String idPlugin) {
        Hashtable<String, Hashtable<String, String>> pluginInfoList;
		String version = "";
		try {
			pluginInfoList = Wrapper.getPluginInfo();
			for (String key : pluginInfoList.keySet()) {
				Hashtable<String, String> pluginInfo = pluginInfoList.get(key);
				version = pluginInfo.get("idPlugin").equals(idPlugin) ? pluginInfo.get("version") : version;
			}
		} catch (Exception e) {
			PluginHelper.logE("Util","", e);
		}
        return version;
    }
	
	private static String extractDomain(String originUrl) {
		String domain = "";
		try {
			String pattStr = "([a-zA-Z]+://)([^//]+)([^#]*)";
			Pattern patt = Pattern.compile(pattStr);
			Matcher matcher = patt.matcher(originUrl);
			while (matcher.find()) {
				domain = matcher.group(1) + matcher.group(2);
			}
			PluginHelper.logD("getDomain", domain);
		} catch (Exception e) {
			PluginHelper.logE("Util","", e);
		}
        return domain;
	}
}
