package com.fensanix.generic.util;

/**
 * Unchecked exception thrown by a method that a class does not support.
 */
public class UnsupportedMethodException extends DynamicException {

	/**
	 * Initializes a new instance of UnsupportedMethodException without a message
	 */
	public UnsupportedMethodException() {
		super();
	}

	/**
	 * Initializes a new instance of UnsupportedMethodException
	 *
	 * @param message names the unsupported method
	 */
	public UnsupportedMethodException(String message) {
		super(message);
	}

	/**
	 * Initializes a new instance of UnsupportedMethodException with a cause
	 *
	 * @param message names the unsupported method
	 * @param cause the exception that led to this one
	 */
	public UnsupportedMethodException(String message, Throwable cause) {
		super(message, cause);
	}
}
