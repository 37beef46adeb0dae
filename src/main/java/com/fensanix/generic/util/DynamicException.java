package com.fensanix.generic.util;

/**
 * Root of the unchecked exceptions, thrown without a throws clause. It is
 * deliberately neither an UnsupportedOperationException nor an
 * IllegalArgumentException, so code catching those standard exceptions
 * does not catch this one.
 */
public class DynamicException extends RuntimeException {

	/**
	 * Initializes a new instance of DynamicException without a message
	 */
	public DynamicException() {
		super();
	}

	/**
	 * Initializes a new instance of DynamicException
	 *
	 * @param message the message, returned unchanged by getMessage()
	 */
	public DynamicException(String message) {
		super(message);
	}
}
