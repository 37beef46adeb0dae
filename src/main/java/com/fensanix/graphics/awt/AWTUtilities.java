package com.fensanix.graphics.awt;

import com.fensanix.generic.math.Transform2D;

import java.awt.geom.AffineTransform;

/**
 * Bunch of static helpers between the graphics package and AWT.
 */
public final class AWTUtilities {

  /**
   * private constructor, we just offer static utility methods
   */
  private AWTUtilities() {
  }

  /**
   * converts a transform into an AWT transform that maps points the same way.
   * <code>Transform2D</code> stores its values row by row (m00, m01, m02, m10, m11, m12), while
   * the <code>AffineTransform</code> constructor takes them column by column
   * (m00, m10, m01, m11, m02, m12). This is the inverse of the reordering in
   * <code>AWTDevice.getTransform</code>.
   *
   * @param transform the transform; null gives the identity
   * @return a new AWT transform
   */
  public static AffineTransform toAffineTransform(Transform2D transform) {
    if (transform == null) {
      return new AffineTransform();
    }
    final double[] m = transform.getMatrix33D().matrix;
    return new AffineTransform(m[0], m[3], m[1], m[4], m[2], m[5]);
  }
}
