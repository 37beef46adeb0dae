package com.fensanix.generic.util.metric;

import com.fensanix.generic.util.StaticException;

/**
 * Thrown by MetricExpressionParser.parse for a string that is not a valid
 * metric expression.
 */
public class MetricExpressionParserException extends StaticException {

	/**
	 * Initializes a new instance of MetricExpressionParserException
	 *
	 * @param message describes what is wrong with the parsed string
	 */
	public MetricExpressionParserException(String message) {
		super(message);
	}
}
