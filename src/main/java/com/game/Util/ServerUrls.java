/*
 * Base endpoints for the server-list, enterprise-check and order requests, non-final and
 * reassignable.
 */
package com.game.Util;

public class ServerUrls {
	public static String serverListUrl = "https://sdk.game.example/api/server/list";
	public static String enterpriseUrl = "https://sdk.game.example/api/enterprise/check";
	public static String orderUrl = "https://pay.game.example/api/order";
}
