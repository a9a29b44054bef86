package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;
import com.game.Util.ServerRequestHelper;

import java.util.Hashtable;

public class IAPWrapper {
	private static final String[] PRODUCT_KEYS = {"Product_Id", "Product_Name", "Product_Price", "Product_Count"};
	private static ResultListener sListener = null;

	public static void setListener(ResultListener listener) {
		sListener = listener;
	}

	public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
		if (sListener != null) {
			sListener.onResult(code, msg);
		}
	}

	/**
	 * The product info with the user id as "uid", or null when a product field or the user id is
	 * missing.
	 */
	public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> productInfo, String userId) {
		for (String key : PRODUCT_KEYS) {
			if (productInfo.get(key) == null || productInfo.get(key).isEmpty()) {
				return null;
			}
		}
		if (userId == null || userId.isEmpty()) {
			return null;
		}
		Hashtable<String, String> orderInfo = new Hashtable<String, String>(productInfo);
		orderInfo.put("uid", userId);
		return orderInfo;
	}

	public static void getPayOrderId(Context context, Hashtable<String, String> orderInfo, SdkHttpListener listener) {
		ServerRequestHelper.requestOrder(context, orderInfo, listener);
	}

	/** Once the order requests have switched to the standby domain, the notify url goes there too. */
	public static String replaceNotifyURL(Class<?> adapterClass, String url) {
		if (!"on".equals(ServerRequestHelper.getSwitchStatus())) {
			return url;
		}
		return ServerRequestHelper.replaceDomain(url, Wrapper.getChannelInfo().get("standby_domain_name"));
	}
}
