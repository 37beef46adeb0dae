package com.fensanix.generic.math;

/**
 * implements a 4x4 matrix of doubles, stored row by row.
 * vectors are columns; see {@link MathUtil#mul(double[], Matrix44D)}.
 */
public class Matrix44D {

  /** number of entries of the matrix */
  private static final int SIZE = 16;

  /**
   * the 16 entries of this matrix in row-major order: index <code>row * 4 + column</code>
   */
  final double[] matrix = new double[SIZE];

  /**
   * creates the identity matrix.
   */
  public Matrix44D() {
    matrix[0] = 1.0;
    matrix[5] = 1.0;
    matrix[10] = 1.0;
    matrix[15] = 1.0;
  }

  /**
   * creates a matrix from 16 values given row by row;
   * <code>aRC</code> is the entry in row R and column C.
   */
  public Matrix44D(double a00, double a01, double a02, double a03,
                   double a10, double a11, double a12, double a13,
                   double a20, double a21, double a22, double a23,
                   double a30, double a31, double a32, double a33) {
    matrix[0] = a00;  matrix[1] = a01;  matrix[2] = a02;  matrix[3] = a03;
    matrix[4] = a10;  matrix[5] = a11;  matrix[6] = a12;  matrix[7] = a13;
    matrix[8] = a20;  matrix[9] = a21;  matrix[10] = a22; matrix[11] = a23;
    matrix[12] = a30; matrix[13] = a31; matrix[14] = a32; matrix[15] = a33;
  }

  /**
   * copies the values of the given matrix into this matrix.
   * the two matrices share no storage afterwards.
   *
   * @param other the matrix to copy
   */
  public void set(Matrix44D other) {
    System.arraycopy(other.matrix, 0, matrix, 0, SIZE);
  }

  /**
   * post-multiplies this matrix by the given one: <code>this = this * other</code>.
   * applied to a column vector, <code>other</code> therefore acts first.
   *
   * @param other the right-hand factor; it may be this matrix itself
   */
  public void multiply(Matrix44D other) {
    final double[] a = matrix;
    final double[] b = other.matrix;
    final double[] result = new double[SIZE];
    for (int row = 0; row < 4; row++) {
      for (int col = 0; col < 4; col++) {
        double sum = 0.0;
        for (int k = 0; k < 4; k++) {
          sum += a[row * 4 + k] * b[k * 4 + col];
        }
        result[row * 4 + col] = sum;
      }
    }
    System.arraycopy(result, 0, matrix, 0, SIZE);
  }
}
