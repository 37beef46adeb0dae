package com.fensanix.generic.util;

/**
 * Checked exception for a key that a keyed store does not accept, for
 * example one that is already in use. It is unrelated to
 * java.security.InvalidKeyException.
 */
public class InvalidKeyException extends StaticException {

	/**
	 * Initializes a new instance of InvalidKeyException
	 *
	 * @param message describes the invalid key
	 */
	public InvalidKeyException(String message) {
		super(message);
	}
}
