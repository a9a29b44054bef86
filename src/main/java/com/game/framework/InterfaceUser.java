package com.game.framework;

/**
 * What the game calls on a user plugin.
 */
public interface InterfaceUser {
	String getPluginId();
	String getPluginVersion();
	String getSDKVersion();
	String getUserID();
	boolean isLogined();
	boolean isSupportFunction(String funcName);
	void login();
	void setDebugMode(boolean debug);
}
