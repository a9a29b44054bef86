package com.game.framework;

/**
 * Set by the game on UserWrapper and IAPWrapper; receives each plugin result.
 */
public interface ResultListener {
	void onResult(int code, String msg);
}
