/*
 * Reports a flag that is fixed to true.
 */
package com.bralefen.base;

public class BaseApplicationHook {

	public static boolean isEnabled() {
		return true;

	}

}
