/*
 * Gets a request's outcome: the body, or onError with no details.
 */
package com.game.Util;

public interface SdkHttpListener {
	void onResponse(String response);
	void onError();
}
