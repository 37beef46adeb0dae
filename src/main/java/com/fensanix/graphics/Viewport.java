package com.fensanix.graphics;

import com.fensanix.generic.math.Transform2D;

/**
 * This class realizes a viewport as a simple site for projections.<br><br>
 * There might be different alignments defined for a viewport, currently <code>ALIGN_CENTER</code> and
 * <code>ALIGN_LEFTTOP</code>.<br>
 * In case of <code>ALIGN_CENTER</code> the displayed <code>View</code> is in the center of the
 * Viewport which might lead to negative coordinates.
 */
public final class Viewport
{
  /** ALIGN_CENTER center refers to the zeroPoint of the View*/
  public static final int ALIGN_CENTER = 0;
  /** ALIGN_LEFTTOP left top of the box refers to the zeroPoint of the View*/
  public static final int ALIGN_LEFTTOP = 1;

  /**
   * Maps view coordinates onto a device rectangle through scale and translation only, with no
   * rotation.
   */
  private double translationX;
  private double translationY;
  private double scaleX;
  private double scaleY;
  private int alignment;

  /**
   * Creates a new viewport with default settings.<br>
   * Translation x and y to 0,0<br>
   * Scale X and Y set to 1<br>
   * origin aligned to ALIGN_CENTER<br>
   */
  public Viewport() {
    this(Viewport.ALIGN_CENTER);
  }

  /**
   * Creates a new viewport at the specified alignment.<br>
   *  Translation x and y to 0,0<br>
   *  Scale X and Y set to 1<br>
   *  @param align the type to start from
   */
  public Viewport(int align) {
    // alignment only affects setRectangle. The four-value constructor leaves it at its default 0,
    // which is ALIGN_CENTER.
    alignment = align;
    translationX = 0;
    translationY = 0;
    scaleX = 1;
    scaleY = 1;
  }

  /**
   * Constructor.<br>
   * @param tx the x-translation of the viewport
   * @param ty the y-translation of the viewport
   * @param sx the x-scaling of the viewport
   * @param sy the y-scaling of the viewport
   */
  public Viewport(double tx, double ty, double sx, double sy) {
    set(tx, ty, sx, sy);
  }

  /**
   * Constructs a clone of the given Viewport <code>that</code>.
   * @param that the Viewport to create a copy of.
   */
  public Viewport(Viewport that) {
    translationX = that.translationX;
    translationY = that.translationY;
    scaleX = that.scaleX;
    scaleY = that.scaleY;
    alignment = that.alignment;
  }

  /**
   * Copies given viewport-settings into this viewport.
   * @param that the viewport whose settings are to be copied.
   */
  public final void set(Viewport that) {
    translationX = that.translationX;
    translationY = that.translationY;
    scaleX = that.scaleX;
    scaleY = that.scaleY;
    alignment = that.alignment;
  }

  /** Sets the translation and scaling of this viewport. */
  public final void set(double tx, double ty, double sx, double sy) {
    translationX = tx;
    translationY = ty;
    scaleX = sx;
    scaleY = sy;
  }

  public final void setRectangle(int x, int y, int width, int height) {
    switch (alignment) {
      case Viewport.ALIGN_CENTER: {
        // Center alignment maps view coordinates -1..1 onto the rectangle. Example: x 10 and width
        // 200 give scale 100 and translation 110, so -1 maps to 10 and 1 maps to 210. Odd sizes
        // round up: 201 becomes 101.
        scaleX = Math.round(width * 0.5);
        scaleY = Math.round(height * 0.5);
        translationX = x + scaleX;
        translationY = y + scaleY;
        break;
      }
      case Viewport.ALIGN_LEFTTOP: {
        // Left-top alignment maps 0..1 onto the rectangle. Any other alignment value leaves all
        // fields unchanged.
        scaleX = width;
        scaleY = height;
        translationX = x;
        translationY = y;
      }
    }
  }

  /** @return the translation along x-axis. */
  public final double getTranslationX() { return translationX; }

  /** Sets the new translation of this viewport in x-direction.
   * @param translationX the new translation.
   */
  public final void setTranslationX(final double translationX) {
    this.translationX = translationX;
  }

  /** @return the translation along y-axis. */
  public final double getTranslationY() { return translationY; }

  /** Sets the new translation of this viewport in y-direction.
   * @param translationY the new translation.
   */
  public final void setTranslationY(double translationY) {
    this.translationY = translationY;
  }

  /** @return the x-scaling of this viewport. */
  public final double getScaleX() { return scaleX; }

  /** Sets the x-scaling of this viewport.
   * @param scaleX the new scaling.
   */
  public final void setScaleX(double scaleX) {
    this.scaleX = scaleX;
  }

  /** @return the y-scaling of this viewport. */
  public final double getScaleY() { return scaleY; }

  /** Sets the y-scaling of this viewport.
   * @param scaleY the new scaling.
   */
  public final void setScaleY(double scaleY) {
    this.scaleY = scaleY;
  }

  /**
   * @param transform some transformation to get the settings made for this viewport in.
   */
  public final void getTransform(Transform2D transform) {
    // No rotation term is set here; only scale and translation reach the transform.
    transform.set(scaleX, 0, translationX, 0, scaleY, translationY);
  }

  /**
   * @return a human-readable string describing this viewport.
   */
  public String toString() {
    return "Viewport [tx=" + translationX +
           ", ty=" + translationY +
           ", sx=" + scaleX +
           ", sy=" + scaleY +
           "]";
  }
}
