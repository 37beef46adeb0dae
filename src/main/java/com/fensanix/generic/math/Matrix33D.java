package com.fensanix.generic.math;

/**
 * implements a 3x3 matrix of doubles.
 * the values are kept in the public <code>matrix</code> array in row-major order:
 * index <code>row * 3 + column</code>. For an affine transform, [0] and [4] are the
 * x and y scale, [2] and [5] the x and y offset, and [6..8] hold 0, 0, 1.
 */
public class Matrix33D {

  /** number of entries of the matrix */
  private static final int SIZE = 9;

  /**
   * the 9 entries of this matrix, row by row
   */
  public double[] matrix;

  /**
   * creates the identity matrix.
   */
  public Matrix33D() {
    matrix = new double[SIZE];
    matrix[0] = 1.0;
    matrix[4] = 1.0;
    matrix[8] = 1.0;
  }

  /**
   * creates a matrix from the given values, row by row.
   * The values are copied. A shorter array sets only the leading entries and leaves the rest
   * as in the identity matrix; entries beyond the ninth are ignored; null gives the identity.
   *
   * @param values the entries in row-major order
   */
  public Matrix33D(double[] values) {
    this();
    if (values != null) {
      System.arraycopy(values, 0, matrix, 0, Math.min(values.length, SIZE));
    }
  }
}
