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
}
