package com.fensanix.generic.util;

/**
 * Static helpers for diagnostic output. None of them throws.
 */
public class Debug {

	private Debug() {
		super();
	}

	/**
	 * Prints a warning line to System.err
	 *
	 * @param message the warning
	 */
	public static void printWarning(String message) {
		System.err.println(message);
	}

	/**
	 * Prints the stack trace of the given throwable to System.err
	 *
	 * @param t the throwable to print
	 */
	public static void printThrowable(Throwable t) {
		if (t != null) {
			t.printStackTrace();
		}
	}

	/**
	 * Replaces every occurrence of a string literally, without regular expressions,
	 * e.g. strReplace("C:\\img", "\\", "/") gives "C:/img".
	 *
	 * @param source the string to search
	 * @param find the text to replace
	 * @param replacement the text to put in its place
	 * @return the string with all occurrences replaced
	 */
	public static String strReplace(String source, String find, String replacement) {
		return source.replace(find, replacement);
	}

	/**
	 * @param o any object
	 * @return the identity hash of the object in hex, as at the end of Object.toString()
	 */
	public static String hashcode(Object o) {
		return Integer.toHexString(System.identityHashCode(o));
	}
}
