/*
 * Returns the framework's version, fixed here as a constant string.
 */
package com.game.framework;

public class NativeInvoker {
	private static final String FRAMEWORK_VERSION = "2.2.5";

	public static String getFrameworkVersion() {
		return FRAMEWORK_VERSION;
	}
}
