/*
 * Forwards each answer and error unchanged to the wrapped listener.
 */
package com.game.Util;

public class LoginResponseListener extends ServerListener {
	public LoginResponseListener(SdkHttpListener listener) {
		super(listener);
	}
}
