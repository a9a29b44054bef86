/*
 * Stand-in for the Lenovo game SDK's billing callback (the real SDK can't be had here).
 */
package com.lenovo.lsf.gamesdk;

public interface IPayResult {
	void onPayResult(int resultCode, String signValue, String resultInfo);
}
