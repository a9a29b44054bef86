/*
 * Reports a login outcome, a code plus info text, either way.
 */
package com.game.framework;

public interface ILoginCallback {
	void onSuccessed(int code, String info);
	void onFailed(int code, String info);
}
