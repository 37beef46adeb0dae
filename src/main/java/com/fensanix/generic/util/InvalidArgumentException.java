package com.fensanix.generic.util;

/**
 * Unchecked exception for an argument outside the range a method accepts.
 */
public class InvalidArgumentException extends DynamicException {

	/**
	 * Initializes a new instance of InvalidArgumentException without a message
	 */
	public InvalidArgumentException() {
		super();
	}

	/**
	 * Initializes a new instance of InvalidArgumentException
	 *
	 * @param message describes the invalid argument
	 */
	public InvalidArgumentException(String message) {
		super(message);
	}

	/**
	 * Initializes a new instance of InvalidArgumentException with a cause
	 *
	 * @param message describes the invalid argument
	 * @param cause the exception that led to this one
	 */
	public InvalidArgumentException(String message, Throwable cause) {
		super(message, cause);
	}
}
