package com.fensanix.generic.math;

/**
 * implements an affine transform in 2d as a 3x3 matrix, stored row by row in a
 * {@link Matrix33D}. Points are column vectors:
 * <pre>
 *   x' = m[0] * x + m[1] * y + m[2]
 *   y' = m[3] * x + m[4] * y + m[5]
 * </pre>
 * and the last row is 0, 0, 1.
 * <p>
 * The instance methods {@link #combine(Transform2D)}, {@link #translate(double, double)} and
 * {@link #rotate(double)} post-multiply, so their argument acts on a point first. The static
 * {@link #combine(Transform2D, Transform2D)} applies its first argument first. Angles are given
 * in degrees.
 */
public class Transform2D {

  /**
   * the matrix; callers may write into it through {@link #getMatrix33D()}, so no state derived
   * from it is cached
   */
  private final Matrix33D matrix;

  /**
   * creates the identity transform.
   */
  public Transform2D() {
    matrix = new Matrix33D();
  }

  /**
   * copy-constructor; the copy shares no storage with the source.
   *
   * @param that the transform to copy; null gives the identity
   */
  public Transform2D(Transform2D that) {
    matrix = (that != null) ? new Matrix33D(that.matrix.matrix) : new Matrix33D();
  }

  /**
   * creates a transform from the upper two rows of its matrix, in the same order as
   * {@link #set(double, double, double, double, double, double)}.
   *
   * @param m00 x scale
   * @param m01 x shear
   * @param m02 x offset
   * @param m10 y shear
   * @param m11 y scale
   * @param m12 y offset
   */
  public Transform2D(double m00, double m01, double m02, double m10, double m11, double m12) {
    matrix = new Matrix33D();
    set(m00, m01, m02, m10, m11, m12);
  }

  /**
   * creates a transform with the values of the given matrix; the values are copied.
   *
   * @param m the matrix; null gives the identity
   */
  public Transform2D(Matrix33D m) {
    matrix = (m != null) ? new Matrix33D(m.matrix) : new Matrix33D();
  }

  /**
   * overwrites the upper two rows of the matrix, row by row, and resets the last row to
   * 0, 0, 1.
   *
   * @param m00 x scale
   * @param m01 x shear
   * @param m02 x offset
   * @param m10 y shear
   * @param m11 y scale
   * @param m12 y offset
   */
  public void set(double m00, double m01, double m02, double m10, double m11, double m12) {
    final double[] m = matrix.matrix;
    m[0] = m00;
    m[1] = m01;
    m[2] = m02;
    m[3] = m10;
    m[4] = m11;
    m[5] = m12;
    m[6] = 0.0;
    m[7] = 0.0;
    m[8] = 1.0;
  }

  /**
   * @return the matrix of this transform itself, not a copy; writing into it changes this
   *         transform
   */
  public Matrix33D getMatrix33D() {
    return matrix;
  }

  /**
   * copies the six specifiable values into <code>dst[0..5]</code> in the order
   * m00, m01, m02, m10, m11, m12 (the order of
   * {@link #set(double, double, double, double, double, double)}).
   *
   * @param dst an array of at least 6 entries
   */
  public void getSpecifiableMatrix(double[] dst) {
    System.arraycopy(matrix.matrix, 0, dst, 0, 6);
  }

  /**
   * compares the matrices entry by entry, exactly.
   *
   * @param other the transform to compare with
   * @return true if all entries are equal; false for null
   */
  public boolean equalsTransform(Transform2D other) {
    if (other == null) {
      return false;
    }
    final double[] a = matrix.matrix;
    final double[] b = other.matrix.matrix;
    for (int i = 0; i < a.length; i++) {
      if (a[i] != b[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * post-multiplies this transform by the given one: <code>this = this * other</code>, so
   * <code>other</code> acts on a point first and this transform afterwards.
   * Example: a scale by 2 combined with a translation by (10,0) sends (1,1) to (22,2).
   *
   * @param other the transform to apply first; null changes nothing
   */
  public void combine(Transform2D other) {
    if (other != null) {
      multiply(matrix.matrix, other.matrix.matrix, matrix.matrix);
    }
  }

  /**
   * post-multiplies this transform by a translation, which therefore acts on a point first.
   *
   * @param tx translation along x
   * @param ty translation along y
   */
  public void translate(double tx, double ty) {
    combine(createTranslation(tx, ty));
  }

  /**
   * post-multiplies this transform by a rotation about the origin, which therefore acts on a
   * point first.
   *
   * @param degrees the angle in degrees, from +x toward +y
   */
  public void rotate(double degrees) {
    combine(createRotation(degrees));
  }

  /**
   * inverts this transform in place. This transform is left unchanged when it throws.
   *
   * @throws MathException if the transform is singular, i.e. its determinant is 0 or not finite,
   *         or the inverse is not finite
   */
  public void invert() throws MathException {
    final double[] m = matrix.matrix;
    final double a = m[0];
    final double b = m[1];
    final double c = m[2];
    final double d = m[3];
    final double e = m[4];
    final double f = m[5];
    final double det = a * e - b * d;
    if (det == 0.0 || Double.isNaN(det) || Double.isInfinite(det)) {
      throw new MathException("transform is not invertible, determinant " + det);
    }
    final double[] inv = {
      e / det, -b / det, (b * f - c * e) / det,
      -d / det, a / det, (c * d - a * f) / det
    };
    for (int i = 0; i < inv.length; i++) {
      if (Double.isNaN(inv[i]) || Double.isInfinite(inv[i])) {
        throw new MathException("transform is not invertible, inverse is not finite");
      }
    }
    set(inv[0], inv[1], inv[2], inv[3], inv[4], inv[5]);
  }

  /**
   * transforms interleaved point pairs <code>x0, y0, x1, y1, ...</code> in place.
   * A trailing odd entry is left unchanged.
   *
   * @param pts the coordinates
   */
  public void apply(double[] pts) {
    apply(pts, pts);
  }

  /**
   * transforms interleaved point pairs from <code>src</code> into <code>dst</code>; both may be
   * the same array. Only pairs present in both arrays are transformed.
   *
   * @param src the coordinates to transform
   * @param dst receives the transformed coordinates
   */
  public void apply(double[] src, double[] dst) {
    final double[] m = matrix.matrix;
    final int n = Math.min(src.length, dst.length) - 1;
    for (int i = 0; i < n; i += 2) {
      final double x = src[i];
      final double y = src[i + 1];
      dst[i] = m[0] * x + m[1] * y + m[2];
      dst[i + 1] = m[3] * x + m[4] * y + m[5];
    }
  }

  /**
   * transforms interleaved integer point pairs <code>x0, y0, x1, y1, ...</code> in place,
   * rounding the results with {@link Math#round(double)}. A trailing odd entry is left unchanged.
   *
   * @param pts the coordinates
   */
  public void apply(int[] pts) {
    final double[] m = matrix.matrix;
    for (int i = 0; i < pts.length - 1; i += 2) {
      final double x = pts[i];
      final double y = pts[i + 1];
      pts[i] = (int) Math.round(m[0] * x + m[1] * y + m[2]);
      pts[i + 1] = (int) Math.round(m[3] * x + m[4] * y + m[5]);
    }
  }

  /**
   * transforms the points <code>(xs[i], ys[i])</code> in place, for every index present in both
   * arrays.
   *
   * @param xs the x coordinates
   * @param ys the y coordinates
   */
  public void apply2(double[] xs, double[] ys) {
    final double[] m = matrix.matrix;
    final int n = Math.min(xs.length, ys.length);
    for (int i = 0; i < n; i++) {
      final double x = xs[i];
      final double y = ys[i];
      xs[i] = m[0] * x + m[1] * y + m[2];
      ys[i] = m[3] * x + m[4] * y + m[5];
    }
  }

  /**
   * @param sx scale along x; infinite values are accepted
   * @param sy scale along y; infinite values are accepted
   * @return a new scaling transform
   */
  public static Transform2D createScale(double sx, double sy) {
    return new Transform2D(sx, 0.0, 0.0, 0.0, sy, 0.0);
  }

  /**
   * @param tx translation along x
   * @param ty translation along y
   * @return a new translating transform
   */
  public static Transform2D createTranslation(double tx, double ty) {
    return new Transform2D(1.0, 0.0, tx, 0.0, 1.0, ty);
  }

  /**
   * creates a rotation about the origin, from +x toward +y:
   * <code>[cos -sin 0; sin cos 0]</code>. Multiples of 90 degrees give exact values, so
   * <code>createRotation(90)</code> sends (1,0) to exactly (0,1).
   *
   * @param degrees the angle in degrees
   * @return a new rotating transform
   */
  public static Transform2D createRotation(double degrees) {
    double sin;
    double cos;
    final double quarter = degrees / 90.0;
    if (quarter == Math.rint(quarter) && !Double.isInfinite(quarter)) {
      // exact values for multiples of 90 degrees; Math.sin and Math.cos would leave ~1e-16
      switch ((int) (((long) quarter % 4 + 4) % 4)) {
        case 0:  sin = 0.0;  cos = 1.0;  break;
        case 1:  sin = 1.0;  cos = 0.0;  break;
        case 2:  sin = 0.0;  cos = -1.0; break;
        default: sin = -1.0; cos = 0.0;  break;
      }
    }
    else {
      final double rad = Math.toRadians(degrees);
      sin = Math.sin(rad);
      cos = Math.cos(rad);
    }
    // 0.0 - sin rather than -sin, so a zero angle gives 0.0 and not -0.0
    return new Transform2D(cos, 0.0 - sin, 0.0, sin, cos, 0.0);
  }

  /**
   * returns a new transform that applies <code>first</code>, then <code>second</code>; as a
   * matrix, <code>second * first</code>. A null argument counts as the identity.
   * Example: combine(translation (10,0), scale 2) sends (1,1) to (22,2).
   *
   * @param first the transform to apply first, or null
   * @param second the transform to apply afterwards, or null
   * @return a new transform; null only if both arguments are null
   */
  public static Transform2D combine(Transform2D first, Transform2D second) {
    if (first == null && second == null) {
      return null;
    }
    final Transform2D result = new Transform2D(second);
    result.combine(first);
    return result;
  }

  /**
   * returns a new transform that applies the inverse of <code>first</code>, then the inverse of
   * <code>second</code>. That is the inverse of <code>combine(second, first)</code>, so
   * <code>combineInverse(scene, object)</code> undoes <code>combine(object, scene)</code>.
   * A null argument counts as the identity.
   *
   * @param first the transform whose inverse is applied first, or null
   * @param second the transform whose inverse is applied afterwards, or null
   * @return a new transform; null only if both arguments are null
   * @throws MathException if either transform is singular
   */
  public static Transform2D combineInverse(Transform2D first, Transform2D second)
      throws MathException {
    if (first == null && second == null) {
      return null;
    }
    // Each factor is inverted on its own, so a singular factor is always detected, even where
    // rounding would leave a tiny nonzero determinant in the product.
    Transform2D inverseFirst = null;
    if (first != null) {
      inverseFirst = new Transform2D(first);
      inverseFirst.invert();
    }
    Transform2D inverseSecond = null;
    if (second != null) {
      inverseSecond = new Transform2D(second);
      inverseSecond.invert();
    }
    return combine(inverseFirst, inverseSecond);
  }

  /**
   * multiplies two affine matrices, <code>dst = left * right</code>; dst may be either factor.
   */
  private static void multiply(double[] left, double[] right, double[] dst) {
    final double a = left[0], b = left[1], c = left[2];
    final double d = left[3], e = left[4], f = left[5];
    final double p = right[0], q = right[1], r = right[2];
    final double s = right[3], t = right[4], u = right[5];
    dst[0] = a * p + b * s;
    dst[1] = a * q + b * t;
    dst[2] = a * r + b * u + c;
    dst[3] = d * p + e * s;
    dst[4] = d * q + e * t;
    dst[5] = d * r + e * u + f;
    dst[6] = 0.0;
    dst[7] = 0.0;
    dst[8] = 1.0;
  }
}
