/*
 * Passes each answer and error straight on to the wrapped listener.
 */
package com.game.Util;

public class PostResponseListener extends ServerListener {
	public PostResponseListener(SdkHttpListener listener) {
		super(listener);
	}
}
