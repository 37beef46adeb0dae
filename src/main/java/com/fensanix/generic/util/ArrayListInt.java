package com.fensanix.generic.util;

/**
 * A growable list of int values without boxing. The capacity given to the
 * constructor is only a hint; the list doubles its capacity whenever it
 * is full.
 */
public class ArrayListInt {

	private static final int DEFAULT_CAPACITY = 10;

	private int[] data;

	private int size = 0;

	/**
	 * Creates an empty list with the default capacity
	 */
	public ArrayListInt() {
		this(DEFAULT_CAPACITY);
	}

	/**
	 * Creates an empty list
	 *
	 * @param initialCapacity the number of values the list holds before it grows
	 */
	public ArrayListInt(int initialCapacity) {
		data = new int[initialCapacity];
	}

	/**
	 * Appends a value; the size grows by exactly one
	 *
	 * @param value the value to append
	 */
	public void add(int value) {
		if (size == data.length) {
			int[] grown = new int[Math.max(2 * data.length, DEFAULT_CAPACITY)];
			System.arraycopy(data, 0, grown, 0, size);
			data = grown;
		}
		data[size++] = value;
	}

	/**
	 * @param index 0 &lt;= index &lt; size()
	 * @return the value at the given index
	 * @throws IndexOutOfBoundsException if the index is outside the list
	 */
	public int get(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + size);
		}
		return data[index];
	}

	/**
	 * @return the number of values in the list
	 */
	public int size() {
		return size;
	}

	/**
	 * Removes all values; the capacity is kept
	 */
	public void clear() {
		size = 0;
	}

	/**
	 * @return a new array of exactly size() values
	 */
	public int[] toArray() {
		int[] result = new int[size];
		System.arraycopy(data, 0, result, 0, size);
		return result;
	}

	/**
	 * Copies the values into the given array, starting at index 0
	 *
	 * @param dest the array to fill; a new one is allocated if it is null or shorter than size()
	 * @return the array that was filled
	 */
	public int[] toArray(int[] dest) {
		if (dest == null || dest.length < size) {
			return toArray();
		}
		System.arraycopy(data, 0, dest, 0, size);
		return dest;
	}
}
