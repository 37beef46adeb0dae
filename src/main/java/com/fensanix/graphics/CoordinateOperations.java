package com.fensanix.graphics;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.InvalidArgumentException;

/**
 * Bunch of static methods to work with coordinates
 *
 */
public class CoordinateOperations {

  // -------------------------------------------------- 
 	//->> class variables section begin 
 	//-------------------------------------------------- 

  /** scratch point */
  private static final double[] scratchPoint = new double[2];

 	//-------------------------------------------------- 
 	//<<- class variables section end 
 	//-------------------------------------------------- 
  
 	//-------------------------------------------------- 
 	//->> methods section begin 
 	//-------------------------------------------------- 

  /**
   * private constructor, we just offers static utility methods  
   */
  private CoordinateOperations() {
    ;
  }
  
  /**
   * transforms the coordinate with the transform
   * 
   * @param transform transform to apply
   * @param coordinate the coordinate to transform;
   *        After the call returns, the coordinate holds the transformed position
   *        (an array allocated inside the coordinate is reused).
   */
  public final static synchronized void transform(final Transform2D transform, 
                                     final Coordinate coordinate){
    int[] components = coordinate.components;
    // Only the first two components are used. Coordinates with more are rejected, and one with
    // fewer throws on indexing.
    if (components.length > 2){
      throw new DynamicException("a coordinate with more than 2 dimensions can not be transformed with a 2d transform");
    }
    // scratchPoint is one static array shared by both in-place transform methods. It holds values
    // only between this copy-in and the write-back below.
    scratchPoint[0] = components[0];
    scratchPoint[1] = components[1];
    transform.apply(scratchPoint);
    // Math.round rounds halves toward positive infinity: 2.5 becomes 3, -2.5 becomes -2. The long
    // result is cast to int.
    components[0] = (int) Math.round(scratchPoint[0]);
    components[1] = (int) Math.round(scratchPoint[1]);
  }
  
  /** 
   * transforms the coordinate with an array of transforms;
   * the coordinate is transformed step by step (array order), i.e.
   * the first element in the tranform array is applied first.
   *
   * @param transforms transforms to apply
   * @param coordinate the coordinate to transform;
   *        After the call returns, the coordinate holds the transformed position
   *        (an array allocated inside the coordinate is reused).
   */
  public final static synchronized void transform(final Transform2D[] transforms, 
                                     final Coordinate coordinate){
    int[] components = coordinate.components;
    if (components.length > 2){
      throw new DynamicException("a coordinate with more than 2 dimensions can not be transformed with a 2d transform");
    }
    scratchPoint[0] = components[0];
    scratchPoint[1] = components[1];
    final int numTransforms = transforms.length;
    // Transforms apply in array order, each working on the double result of the previous one.
    // Rounding happens once at the end, so no intermediate rounding accumulates. An empty array
    // leaves the coordinate unchanged.
    for (int i = 0; i < numTransforms; i++){
      transforms[i].apply(scratchPoint);
    }
    components[0] = (int) Math.round(scratchPoint[0]);
    components[1] = (int) Math.round(scratchPoint[1]);
  }
  
  /**
   * transform the coordinate with the transform and returns the result 
   * in a newly created coordinate Object;
   * use this method if you need to transform a coordinate in a variable
   * which is going to be newly assigned to, e.g.:
   * 
   * <pre>
   * Coordinate c = new Coordinate(5, 5);
   * c = CoordinateOperations.transform_createnew(someAffineTransform, c);
   * </pre>
   * 
   * If the coordinate itself may be changed, you should use the method 
   * <code>transform()</code> instead. If you use this method, new 
   * coordinates are created which might be unnecessary.
   *  
   * @param transform transform to apply
   * @param coordinate the coordinate to transform; it is not modified
   * @return new Coordinate, transform of the coordinate
   */
  public final static Coordinate transform_createnew(final Transform2D transform, 
                                                     final Coordinate coordinate){
    int[] components = coordinate.components;
    if (components.length > 2){
      throw new DynamicException("a coordinate with more than 2 dimensions can not be transformed with a 2d transform");
    }
    // A fresh array per call, so this method never touches scratchPoint and the input coordinate
    // stays unchanged.
    double[] point = new double[2];
    point[0] = components[0];
    point[1] = components[1];
    transform.apply(point);
    return new Coordinate((int) Math.round(point[0]), (int) Math.round(point[1]));
  }

  /**
   * transforms all coordinates with the transform;
	 *
   * @param transform transform to apply
   * @param coordinates coordinates to transform;
   *        After the call returns, the coordinates hold the transformed positions
   */
  public final static void transform(final Transform2D transform, 
                                     final Coordinate[] coordinates){
    final int numCoordinates = coordinates.length;
    // If a later coordinate has more than two components, the exception leaves the earlier ones
    // already transformed. This variant throws InvalidArgumentException, the others
    // DynamicException.
    for (int i = 0; i < numCoordinates; i++){
      int[] components = coordinates[i].components;
      if (components.length > 2){
        throw new InvalidArgumentException("a coordinate with more than 2 dimensions can not be transformed with a 2d transform");
      }
      double[] point = new double[2];
      point[0] = components[0];
      point[1] = components[1];
      transform.apply(point);
      components[0] = (int) Math.round(point[0]);
      components[1] = (int) Math.round(point[1]);
    }
  }
  
  /**
   * transforms all coordinates with the transform;
	 *
   * @param transform transform to apply
   * @param coordinates coordinates to transform
   * @return an array of new transformed coordinates;
   *         the elements of the input array are unmodified.
   */
  public final static Coordinate[] transform_createnew(final Transform2D transform, 
                                                       final Coordinate[] coordinates){
    // The result has the input's length. An exception part-way leaves every input coordinate
    // untouched, since only new coordinates are written.
    Coordinate[] newCoordinates = new Coordinate[coordinates.length];
    for (int i = 0; i < coordinates.length; i++){
      int[] components = coordinates[i].components;
      if (components.length > 2){
        throw new DynamicException("a coordinate with more than 2 dimensions can not be transformed with a 2d transform");
      }
      double[] point = new double[2];
      point[0] = components[0];
      point[1] = components[1];
      transform.apply(point);
      newCoordinates[i] = new Coordinate((int) Math.round(point[0]), (int) Math.round(point[1]));
    }
    return newCoordinates;
  }
  
  /**
   * creates a new coordinate which represents the difference 
   * minuend - subtrahend;
   * we just subtract the first two components and create a 
   * new coordinate with the difference
   * 
   * @param minuend the first coordinate
   * @param subtrahend the second coordinate
   * @return new difference coordinate
   */
  public final static Coordinate difference(final Coordinate minuend, 
                                            final Coordinate subtrahend){
    // Only x and y are subtracted, so the result is always two-dimensional, even for 3d input.
    // Example: (5, 7) minus (2, 3) gives (3, 4).
    return new Coordinate(minuend.components[0] - subtrahend.components[0],
                          minuend.components[1] - subtrahend.components[1]);
  }
  
  /**
   * computes a boundary that enclosed the given array of coordinates;
   * in 2d.
   *
	 * @param coordinates the coordinates to enclose
	 * @return the boundary
   */
  public final static Boundary computeBoundingBox2D(final Coordinate[] coordinates){
    int minX, minY, maxX, maxY;
    // The starting extremes let the first coordinate set all four bounds. For an empty array they
    // stay as they are, giving a boundary whose minimum exceeds its maximum.
    minX = minY = Integer.MAX_VALUE;
    maxX = maxY = Integer.MIN_VALUE;
    for (Coordinate coord : coordinates) {
      if (coord.components[0] < minX){
        minX = coord.components[0];
      }
      if (coord.components[1] < minY){
        minY = coord.components[1];
      }
      if (coord.components[0] > maxX){
        maxX = coord.components[0];
      }
      if (coord.components[1] > maxY){
        maxY = coord.components[1];
      }
    }
    // Example: (1, 5) and (3, 2) give minX 1, minY 2, maxX 3, maxY 5. Only the first two
    // components of each coordinate are considered.
    return new Boundary(minX, minY, maxX, maxY);
  }
  
 	//-------------------------------------------------- 
 	//<<- methods section end 
 	//-------------------------------------------------- 
}
