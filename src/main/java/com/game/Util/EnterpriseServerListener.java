/*
 * Hands every answer and error unchanged to the wrapped listener.
 */
package com.game.Util;

public class EnterpriseServerListener extends ServerListener {
	public EnterpriseServerListener(SdkHttpListener listener) {
		super(listener);
	}
}
