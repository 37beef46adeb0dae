package com.fensanix.generic.util;

/**
 * Checks of conditions that must always hold.
 */
public class Assert {

	private Assert() {
		super();
	}

	/**
	 * @param condition the condition that must hold
	 * @param message the message of the exception if it does not
	 * @throws DynamicException if the condition is false
	 */
	public static void check(boolean condition, String message) {
		if (!condition) {
			throw new DynamicException(message);
		}
	}
}
