package com.fensanix.generic.util.metric;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the text form of a metric expression: a number, optionally followed
 * by the name of a unit known to Metric.SOLE_METRIC, e.g. "393216sp",
 * "6 pt", "-1.5E7sp" or "6". A number without a unit is unitless.
 */
public class MetricExpressionParser {

	/** number ::= [+-]? DIGIT+ ('.' DIGIT+)? ([eE] [+-]? DIGIT+)?, unit ::= LETTER* */
	private static final Pattern EXPRESSION = Pattern.compile(
			"\\s*([+-]?[0-9]+(?:\\.[0-9]+)?(?:[eE][+-]?[0-9]+)?)\\s*([A-Za-z]*)\\s*");

	private MetricExpressionParser() {
		super();
	}

	/**
	 * @param s the text to read
	 * @return the expression it describes
	 * @throws MetricExpressionParserException if s is null, malformed or names an unknown unit
	 */
	public static MetricExpression parse(String s) throws MetricExpressionParserException {
		if (s == null) {
			throw new MetricExpressionParserException("no metric expression given");
		}
		Matcher m = EXPRESSION.matcher(s);
		if (!m.matches()) {
			throw new MetricExpressionParserException("malformed metric expression: \"" + s + "\"");
		}
		double value = Double.parseDouble(m.group(1));
		String unitName = m.group(2);
		if (unitName.length() == 0) {
			return new MetricExpression(value, Metric.UNITLESS);
		}
		int unit = Metric.unitCode(unitName);
		if (unit < 0) {
			throw new MetricExpressionParserException("unknown unit \"" + unitName + "\" in \"" + s + "\"");
		}
		return new MetricExpression(value, unit);
	}
}
