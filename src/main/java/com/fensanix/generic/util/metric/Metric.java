package com.fensanix.generic.util.metric;

/**
 * Converts metric expressions between units. A unit is given by its scale in
 * base units, so converting a value from the unit u to the unit t multiplies
 * it by u / t. The units 1 ("sp") and 65536 ("pt") have names; with them
 * every int survives a round trip exactly.
 */
public class Metric {

	/** The one instance */
	public static final Metric SOLE_METRIC = new Metric();

	/** Unit code of a unitless expression */
	static final int UNITLESS = 0;

	/** The base unit, "sp" */
	static final int BASE_UNIT = 1;

	/** Unit codes and their names, in the same order */
	private static final int[] UNIT_CODES = { BASE_UNIT, 65536 };

	private static final String[] UNIT_NAMES = { "sp", "pt" };

	private Metric() {
		super();
	}

	/**
	 * @param value a value counted in the unit
	 * @param unit the scale of the value's unit, &gt; 0
	 * @param targetUnit the scale of the result's unit, &gt; 0
	 * @return the same quantity counted in the target unit, e.g. (6, 65536, 1) gives 393216sp
	 */
	public MetricExpression convertMetricExpression(double value, int unit, int targetUnit) {
		return new MetricExpression(value * unit / targetUnit, targetUnit);
	}

	/**
	 * @param expression the expression to convert
	 * @param unit the scale of the unit to count in, &gt; 0
	 * @return the value of the expression counted in the unit; a unitless value unchanged
	 */
	public double convertMetricExpressionValue(MetricExpression expression, int unit) {
		if (expression.unit == UNITLESS) {
			return expression.value;
		}
		return expression.value * expression.unit / unit;
	}

	/**
	 * @return the name of the unit, or null if it has none
	 */
	static String unitName(int unit) {
		for (int i = 0; i < UNIT_CODES.length; i++) {
			if (UNIT_CODES[i] == unit) {
				return UNIT_NAMES[i];
			}
		}
		return null;
	}

	/**
	 * @return the unit with the given name, or -1 if there is none
	 */
	static int unitCode(String name) {
		for (int i = 0; i < UNIT_NAMES.length; i++) {
			if (UNIT_NAMES[i].equals(name)) {
				return UNIT_CODES[i];
			}
		}
		return -1;
	}
}
