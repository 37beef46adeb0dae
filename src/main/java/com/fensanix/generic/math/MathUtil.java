package com.fensanix.generic.math;

/**
 * Bunch of static math helpers.
 */
public final class MathUtil {

  /** 2^31, the scale of the 31-bit fixed-point fractions of {@link #fractAsInt(double)} */
  private static final double FIXED_POINT_ONE = 2147483648.0;

  /**
   * private constructor, we just offer static utility methods
   */
  private MathUtil() {
  }

  /**
   * multiplies the matrix with the column vector: <code>v = m * v</code>, in place.
   *
   * @param v a vector of 4 entries; it receives the result
   * @param m the matrix
   */
  public static void mul(double[] v, Matrix44D m) {
    final double[] a = m.matrix;
    final double v0 = v[0];
    final double v1 = v[1];
    final double v2 = v[2];
    final double v3 = v[3];
    for (int row = 0; row < 4; row++) {
      v[row] = a[row * 4] * v0 + a[row * 4 + 1] * v1 + a[row * 4 + 2] * v2 + a[row * 4 + 3] * v3;
    }
  }

  /**
   * converts radians to degrees.
   *
   * @param rad an angle in radians
   * @return the angle in degrees
   */
  public static double radtoDeg(double rad) {
    return rad * 180.0 / Math.PI;
  }

  /**
   * returns the fractional part of a number as 31-bit fixed point:
   * <code>(d - floor(d)) * 2^31</code>, in the range 0 to 0x7fffffff.
   * Example: 2.75 gives 0x60000000, 0.5 gives 0x40000000.
   *
   * @param d the number
   * @return the fraction of d scaled by 2^31; 0 for NaN and infinite values
   */
  public static int fractAsInt(double d) {
    // The cast truncates toward zero and saturates at Integer.MAX_VALUE, so a fraction that
    // rounds up to just below 1 still fits into 31 bits. NaN casts to 0.
    return (int) ((d - Math.floor(d)) * FIXED_POINT_ONE);
  }

  /**
   * floor modulo: the result has the sign of b, so for b &gt; 0 it lies in [0, b).
   * Examples: mod(-1, 4) = 3, mod(9.5, 4) = 1.5.
   *
   * @param a the dividend
   * @param b the divisor; 0 gives 0 instead of throwing
   * @return a minus the largest multiple of b not above a (for b &gt; 0)
   */
  public static double mod(double a, double b) {
    if (b == 0.0) {
      return 0.0;
    }
    // The remainder is exact; only adding b can round, and a sum equal to b is wrapped to 0.
    double r = a % b;
    if (r == 0.0) {
      // also turns -0.0 into 0.0
      return 0.0;
    }
    if ((r < 0.0) != (b < 0.0)) {
      r += b;
      if (r == b) {
        r = 0.0;
      }
    }
    return r;
  }
}
