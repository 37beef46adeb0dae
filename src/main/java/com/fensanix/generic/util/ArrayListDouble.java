package com.fensanix.generic.util;

/**
 * A growable list of double values without boxing. The list doubles its
 * capacity whenever it is full.
 */
public class ArrayListDouble {

	private static final int DEFAULT_CAPACITY = 10;

	private double[] data = new double[DEFAULT_CAPACITY];

	private int size = 0;

	/**
	 * Creates an empty list with the default capacity
	 */
	public ArrayListDouble() {
		super();
	}

	/**
	 * Appends a value; the size grows by exactly one
	 *
	 * @param value the value to append
	 */
	public void add(double value) {
		if (size == data.length) {
			double[] grown = new double[2 * data.length];
			System.arraycopy(data, 0, grown, 0, size);
			data = grown;
		}
		data[size++] = value;
	}

	/**
	 * @return a new array of exactly as many values as were added
	 */
	public double[] toArray() {
		double[] result = new double[size];
		System.arraycopy(data, 0, result, 0, size);
		return result;
	}
}
