package com.game.framework;

import java.util.Hashtable;

/**
 * What the game calls on a payment plugin.
 */
public interface InterfaceIAP {
	void payForProduct(Hashtable<String, String> productInfo);
	void setDebugMode(boolean debug);
	String getSDKVersion();
	String getPluginVersion();
	String getPluginId();
	String getOrderId();
}
