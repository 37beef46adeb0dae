package com.fensanix.graphics;

import com.fensanix.generic.util.StaticException;

/**
 * For errors which occur when an font format tries to parse 
 * a certain string which is not in correct syntax;
 *
 */
public class FontFormatParseException extends StaticException{

	/**
	 * Initializes a new instance of FontFormatParseException
	 *
	 * @param message
	 */
	public FontFormatParseException(String message) {
		// Passes the message unchanged to StaticException; no cause is attached.
		super(message);
	}

}
