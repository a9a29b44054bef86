/*
 * Stand-in for the Lenovo game SDK's payment request (the real SDK can't be had here): the
 * parameters in the order they were added.
 */
package com.lenovo.lsf.gamesdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class GamePayRequest {
	private final Map<String, Object> mParams = new LinkedHashMap<String, Object>();

	public void addParam(String key, Object value) {
		mParams.put(key, value);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> param : mParams.entrySet()) {
			text.append(text.length() > 0 ? "&" : "").append(param.getKey()).append('=').append(param.getValue());
		}
		return text.toString();
	}
}
