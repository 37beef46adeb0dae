package com.fensanix.graphics;

public class GraphicUtilities {
	private GraphicUtilities() {
		super();
	}

	/**
	 * Converts a length from one device resolution to another
	 * 
	 * @param sourceResolution
	 * @param destinationResolution
	 * @param length the length to convert
	 * @returns the converted length
	 */
	public static int devToDev(int sourceResolution,
			int destinationResolution, int length) {
		// The cast makes the product double before dividing, so integer division cannot truncate.
		// For example, 10 at 72 to 96 gives 13.33, rounded to 13. sourceResolution must not be 0.
		return (int) Math
				.round((double) length * destinationResolution / sourceResolution);
	}
	
	/**
	 * Converts a length from one device resolution to another
	 * 
	 * @param sourceResolution
	 * @param destinationResolution
	 * @param length item to convert
	 * @returns converted item
	 */
	public static int devToDev(int sourceResolution,
			int destinationResolution, double length) {
		// Same rounding as the int overload; for example, 7.5 at 96 to 72 gives 5.625, rounded to
		// 6.
		return (int) Math
		      .round(length * destinationResolution /sourceResolution);
	}
}
