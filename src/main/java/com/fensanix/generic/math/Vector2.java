package com.fensanix.generic.math;

/**
 * implements a vector in 2d.
 * the components are public fields.
 */
public class Vector2 {

  /** the x component */
  public double x;

  /** the y component */
  public double y;

  /**
   * creates a new vector.
   *
   * @param x the x component
   * @param y the y component
   */
  public Vector2(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * replaces this vector by its projection onto the given direction:
   * <code>this = ((this . d) / (d . d)) * d</code>.
   * A zero-length direction sets this vector to (0,0) instead of throwing.
   * Example: (3,4) projected onto (10,0) gives (3,0).
   *
   * @param d the direction to project onto
   */
  public void projectOn(Vector2 d) {
    final double dd = d.x * d.x + d.y * d.y;
    if (dd == 0.0) {
      x = 0.0;
      y = 0.0;
      return;
    }
    final double factor = (x * d.x + y * d.y) / dd;
    x = factor * d.x;
    y = factor * d.y;
  }

  /**
   * @return the euclidean length of this vector
   */
  public double length() {
    return length(x, y);
  }

  /**
   * @param x the x component
   * @param y the y component
   * @return the euclidean length of the vector (x,y), i.e. sqrt(x^2 + y^2)
   */
  public static double length(double x, double y) {
    return Math.sqrt(x * x + y * y);
  }
}
