package com.fensanix.generic.util;

/**
 * Root of the checked exceptions. Every method that throws one of its
 * subclasses declares it; the unchecked counterpart is DynamicException.
 */
public class StaticException extends Exception {

	/**
	 * Initializes a new instance of StaticException without a message
	 */
	public StaticException() {
		super();
	}

	/**
	 * Initializes a new instance of StaticException
	 *
	 * @param message the message, returned unchanged by getMessage(); no cause is attached
	 */
	public StaticException(String message) {
		super(message);
	}

	/**
	 * Initializes a new instance of StaticException with a cause
	 *
	 * @param message the message
	 * @param cause the exception that led to this one
	 */
	public StaticException(String message, Throwable cause) {
		super(message, cause);
	}
}
