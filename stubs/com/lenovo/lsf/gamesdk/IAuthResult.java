/*
 * Stand-in for the Lenovo game SDK's sign-in callback (the real SDK can't be had here).
 */
package com.lenovo.lsf.gamesdk;

public interface IAuthResult {
	void onFinished(boolean ret, String data);
}
