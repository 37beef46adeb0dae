package com.fensanix.graphics;

/**
 * The class <CODE>ScaleValues</CODE> allows to combine a double array to a 
 * scalevalue set.
 *
 *  @see Size
 */

public class ScaleValues {

  /** index used to access the scale value of the x dimension */
  public static final int X_SCALE             = 0;

  /** index used to access the scale value of the y dimension */
  public static final int Y_SCALE             = 1;

  /** index used to access the scale value of the z dimension */
  public static final int Z_SCALE             = 2;

  /** value used for an undefined scale value */
  public static final double UNDEFINED        = -1;
    
  /**
   * Neutral two-dimensional scale values, 1 in both dimensions.
   */	
  public static final ScaleValues DEFAULT_SCALEVALUES 
    = new ScaleValues(1, 1);

  /**
   * the array containing the scale values for all dimensions
   */	
  public double[] scales;

  /**
   * Two dimensions, both UNDEFINED.
   */
  public ScaleValues() {	
    scales = new double[2];
    scales[X_SCALE] = UNDEFINED;
    scales[Y_SCALE] = UNDEFINED;
  }

  public ScaleValues(double xScale, double yScale){
    scales = new double[2];
    scales[X_SCALE] = xScale;
    scales[Y_SCALE] = yScale;
  }

  /**
   * Only this form creates a third entry, so Z_SCALE is a valid index only here or after an array
   * of length three or more.
   */
  public ScaleValues(double xScale, double yScale, double zScale){
    scales = new double[3];
    scales[X_SCALE] = xScale;
    scales[Y_SCALE] = yScale;
    scales[Z_SCALE] = zScale;
  }

  /**
   * Copies the given array, so later changes to it do not reach this object; its length sets the
   * dimension count.
   */
  public ScaleValues(double[] scaleValues){
    scales = new double[scaleValues.length];
    System.arraycopy(scaleValues, 0, scales, 0, scales.length);
  }

  /**
   * Create a copy of a given scale values object
   * 
   * @param sv the scale values object to be copied
   */	
  public ScaleValues(ScaleValues sv) {	
    scales = new double[sv.scales.length];
    System.arraycopy(sv.scales, 0, scales, 0, scales.length);
  }

  /**
   * returns the number of dimensions this scale values object contains
   * 
   * @return the number of dimensions this scale values object contains
   */
  public int getDimensions() {
    return scales.length;
  }

}
