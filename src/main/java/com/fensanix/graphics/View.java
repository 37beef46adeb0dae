package com.fensanix.graphics;

import com.fensanix.generic.math.Transform2D;

import java.io.Serializable;

/**
 * This class represents a view.<br>
 * A view is defined by a rotation <code>r</code> at a certain <code>(x,y)</code>-point,
 * a scaling <code>(sx, sy)</code> and a translation <code>(tx, ty)</code>.
 */
public class View implements Serializable
{
  /**
   * A new View is the identity: no translation, unit scale and no rotation.
   */
  private double translateX;
  private double translateY;
  private double scaleX;
  private double scaleY;

  private double rotation;
  private double rotateAtX;
  private double rotateAtY;

  /**
   * creates a new View.<br>
   * members are initialized to: <br>
   * TranslateX=0<br>
   * TranslateY=0<br>
   * ScaleX=1<br>
   * ScaleY=1<br>
   * Rotation=0<br>
   * RotateAtX=0<br>
   * RotateAtY=0<br>
   */
  public View()
  {
    translateX = 0;
    translateY = 0;
    scaleX = 1;
    scaleY = 1;

    rotation = 0;
    rotateAtX = 0;
    rotateAtY = 0;
  }

  /**
   * copy-constructor.
   * @param that the view to copy.
   */
  public View(View that)
  {
    // Both this constructor and set copy all seven fields; a new field must be added to both.
    translateX = that.translateX;
    translateY = that.translateY;
    scaleX = that.scaleX;
    scaleY = that.scaleY;

    rotateAtX = that.rotateAtX;
    rotateAtY = that.rotateAtY;
    rotation  = that.rotation;
  }

  /** @return the translation along x-axis. */
  public double getTranslateX()
  {
    return translateX;
  }

  /** Copies given view-settings into this view.
   * @param that the view whose settings are to be copied.
   */
  public final void set(View that)
  {
    translateX = that.translateX;
    translateY = that.translateY;
    scaleX = that.scaleX;
    scaleY = that.scaleY;
    rotation = that.rotation;
    rotateAtX = that.rotateAtX;
    rotateAtY = that.rotateAtY;
  }

  /** Sets the translation in x-direction of this view.
   * @param translateX the new translation.
   */
  public final void setTranslateX(final double translateX)
  {
    this.translateX = translateX;
  }

  /** @return the translation along y-axis. */
  public final double getTranslateY() { return translateY; }

  /** Sets the translation in y-direction of this view.
   * @param translateY the new translation.
   */
  public void setTranslateY(double translateY) { this.translateY = translateY; }

  /** @return the x-scaling of this view. */
  public double getScaleX() { return scaleX; }

  /** Sets the scaling in x-direction of this view.
   * @param scaleX the new scaling.
   */
  public void setScaleX(double scaleX) { this.scaleX = scaleX; }

  /** @return the y-scaling of this view. */
  public double getScaleY() { return scaleY; }

  /** Sets the scaling in y-direction of this view.
   * @param scaleY the new scaling.
   */
  public void setScaleY(double scaleY) {
    this.scaleY = scaleY;
  }

  /**
   * @return the rotation angle of this view.
   */
  public double getRotation() { return rotation; }

  /**
   * Sets the rotation angle without changing the rotation center.
   * @param rotation the new rotation angle.
   */
  public void setRotation(double rotation) { this.rotation = rotation; }

  /**
   * This method allows to set the rotation-angle and the center of rotation.
   * @param rotation  the angle to set the rotation to.
   * @param rotateAtX the rotation center in x-direction.
   * @param rotateAtY the rotation center in y-direction.
   */
  public void setRotation(double rotation, double rotateAtX, double rotateAtY)
  {
    this.rotation = rotation;
    this.rotateAtX = rotateAtX;
    this.rotateAtY = rotateAtY;
  }

  /**
   * @return the x component of the rotation center of this view.
   */
  public double getRotateAtX() { return rotateAtX; }

  /**
   * This method allows to set the center of rotation without
   * setting the rotation angle.
   * @param rotateX the new rotation center of this view in x-direction.
   */
  public void setRotateAtX(double rotateX) { this.rotateAtX = rotateX; }

  /**
   * @return the y component of the rotation center of this view.
   */
  public double getRotateAtY() { return rotateAtY; }

  /**
   * This method allows to set the center of rotation without
   * setting the rotation angle.
   * @param rotateY the new rotation center of this view in y-direction.
   */
  public void setRotateAtY(double rotateY) {
    this.rotateAtY = rotateY;
  }

  /**
   * @param transform some transformation to get the settings made for this view in.
   */
  public final void getTransform(Transform2D transform) {
    // set supplies scale and translation. The translate, rotate, translate-back sequence then
    // turns about (rotateAtX, rotateAtY) instead of the origin, and reordering these calls moves
    // the pivot.
    transform.set(scaleX, 0, translateX,
                  0, scaleY, translateY);
    transform.translate(rotateAtX, rotateAtY);
    transform.rotate(rotation);
    transform.translate(-rotateAtX, -rotateAtY);
  }

  /**
   * @return a human-readable string describing this view.
   */
  public String toString() {
    // The rotation center is not included in this text.
    return "tx=" + translateX +
           ", ty=" + translateY +
           ", sx=" + scaleX +
           ", sy=" + scaleY +
           ", angle=" + rotation;
  }
}
