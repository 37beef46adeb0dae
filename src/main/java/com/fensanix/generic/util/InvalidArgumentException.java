package com.fensanix.generic.util;

/**
 * Unchecked exception for an argument outside the range a method accepts.
 */
public class InvalidArgumentException extends DynamicException {

	/**
	 * Initializes a new instance of InvalidArgumentException
	 *
	 * @param message describes the invalid argument
	 */
	public InvalidArgumentException(String message) {
		super(message);
	}
}
