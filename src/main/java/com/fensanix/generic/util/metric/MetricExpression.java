package com.fensanix.generic.util.metric;

import java.io.Serializable;

/**
 * An immutable value together with its unit. A unit is given by its scale:
 * the unit u is u base units, so 6 in the unit 65536 equals 393216 in the
 * unit 1. The unit 0 marks a unitless value, which Metric returns unchanged.
 * toString() gives the form that MetricExpressionParser.parse reads back,
 * e.g. "393216sp".
 */
public class MetricExpression implements Serializable {

	private static final long serialVersionUID = 1L;

	final double value;

	final int unit;

	/**
	 * Initializes a new instance of MetricExpression
	 *
	 * @param value the value, counted in the given unit
	 * @param unit the scale of the unit in base units, or 0 for a unitless value
	 */
	public MetricExpression(double value, int unit) {
		this.value = value;
		this.unit = unit;
	}

	/**
	 * Gives the value with the name of its unit, e.g. "6pt" or "393216sp", or
	 * the bare number if the expression is unitless. A unit without a name is
	 * written in base units ("sp").
	 */
	public String toString() {
		if (unit == Metric.UNITLESS) {
			return numberToString(value);
		}
		String name = Metric.unitName(unit);
		if (name != null) {
			return numberToString(value) + name;
		}
		return numberToString(value * unit) + Metric.unitName(Metric.BASE_UNIT);
	}

	/**
	 * Writes integral values without a fraction, everything else in the
	 * shortest form that parses back to the same double.
	 */
	private static String numberToString(double v) {
		if (v == Math.rint(v) && Math.abs(v) < 1e15) {
			return Long.toString((long)v);
		}
		return Double.toString(v);
	}
}
