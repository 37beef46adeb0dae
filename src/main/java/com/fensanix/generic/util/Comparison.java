package com.fensanix.generic.util;

/**
 * Null-safe equality and hash codes.
 */
public class Comparison {

	private Comparison() {
		super();
	}

	/**
	 * @param a first object, may be null
	 * @param b second object, may be null
	 * @return true if both are null or a.equals(b)
	 */
	public static boolean safeEquals(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}

	/**
	 * @param o any object, may be null
	 * @return 0 for null, otherwise o.hashCode(); consistent with safeEquals
	 */
	public static int safeHashCode(Object o) {
		return o == null ? 0 : o.hashCode();
	}
}
