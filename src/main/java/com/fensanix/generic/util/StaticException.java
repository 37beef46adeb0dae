package com.fensanix.generic.util;

/**
 * Root of the checked exceptions. Every method that throws one of its
 * subclasses declares it; the unchecked counterpart is DynamicException.
 */
public class StaticException extends Exception {

	/**
	 * Initializes a new instance of StaticException
	 *
	 * @param message the message, returned unchanged by getMessage(); no cause is attached
	 */
	public StaticException(String message) {
		super(message);
	}
}
