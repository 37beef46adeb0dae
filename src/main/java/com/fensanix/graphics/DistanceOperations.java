package com.fensanix.graphics;

import com.fensanix.generic.math.MathDynamicException;

/**
 * Bunch of static methods to calculate distances
 *
 */
public final class DistanceOperations {
	  
 	//-------------------------------------------------- 
	//->> methods section begin 
	//-------------------------------------------------- 

  /**
   * private constructor, we just offers static utility methods  
   */
  private DistanceOperations() {
    ;
  }
  
  
  /**
   * implements the trivial way of computing the distance between two points,
   * i.e sqrt(deltaX^2 + deltaY^2)
   * 
   * @param x1 x coordinate of the first point
   * @param y1 y coordinate of the first point
   * @param x2 x coordinate of the second point
   * @param y2 y coordinate of the second point
   * @return distance
   */
  public final static double distancePointToPoint(final double x1, final double y1,
                                                  final double x2, final double y2){
    final double xDiff = x2 - x1;
    final double yDiff = y2 - y1;
    // Example: (0, 0) to (3, 4) gives sqrt(9 + 16) = 5.
    return Math.sqrt(xDiff * xDiff + yDiff * yDiff);
  }

  /**
   * computes the distance of two points in 2 or 3d space
   * 
   * @param c1 first point
   * @param c2 second point
   * @return euclidean distance
   */
  public final static double distancePointToPoint(final Coordinate c1, 
                                                  final Coordinate c2){
    double sumdifferences = 0;
    // Iterates over c1's component count, so c2 must have at least as many components.
    for (int i = 0, dims = c1.components.length; i < dims; i++){
      // The int difference is taken before conversion to double.
      double diff = (c1.components[i] - c2.components[i]);
      sumdifferences += (diff * diff);
    }
    return Math.sqrt(sumdifferences);
  }

  
  /**
   * computes the distance of a point to an (infinite) line
   * 
   * @param xPoint x coordinate of the point
   * @param yPoint y coordinate of the point
   * @param xLineStart x coordinate of the start of the line
   * @param yLineStart y coordinate of the start of the line
   * @param xLineEnd x coordinate of the end of the line
   * @param yLineEnd y coordinate of the end of the line
   * @return distance between point and line
   */
  public final static double distancePointToLine(final double xPoint, final double yPoint,
                                                 final double xLineStart, final double yLineStart,
                                                 final double xLineEnd, final double yLineEnd){
    final double xDiff = xLineEnd - xLineStart;
    final double yDiff = yLineEnd - yLineStart;
    // Start and end must differ; a line through a single point has no direction.
    double lineLength = Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    if (lineLength == 0){
      throw new MathDynamicException("line has zero length");
    }
    // Cross product of the line direction and the start-to-point vector, divided by the line
    // length. Example: line (0,0)-(4,0), point (1,3): |4*(0-3) - (0-1)*0| / 4 = 3.
    return (Math.abs(xDiff * (yLineStart - yPoint) - (xLineStart - xPoint) * yDiff))/lineLength;
  }
  
  /**
   * computes the distance of a point to an <i>finite</i> line formed by 
   * two points A and B;
   * Point P, starting point A, end B.
   * 
   * @param xPoint x coordinate of the point from which we calculate the distance
   * @param yPoint y coordinate of the point from which we calculate the distance
   * @param xStart x coordinate of the first point which forms the line
   * @param yStart y coordinate of the first point which forms the line
   * @param xEnd x coordinate of the second point which forms the line
   * @param yEnd y coordinate of the second point which forms the line
   * @return distance from point to line formed by two points A and B
   */
  public final static double distancePointToLineSegment(final double xPoint, final double yPoint, 
                                                        final double xStart, final double yStart, 
                                                        final double xEnd, final double yEnd){
    final double xDiff = xEnd - xStart;
    final double yDiff = yEnd - yStart;
    // Dot product of AB and AP. Its sign tells on which side of A the projection of P falls.
    double num = xDiff * (xPoint - xStart) + yDiff * (yPoint - yStart); 
    
    // The projection lies at or before A, so A is the closest point. A zero-length segment also
    // lands here, because num is then 0.
    if (num <= 0.0d ) {
      return distancePointToPoint(xPoint, yPoint, xStart, yStart);
    }
    double denom = xDiff * xDiff + yDiff * yDiff ;
    // num at least |AB|² means the projection lies at or beyond B.
    if (denom <= num) {
      return distancePointToPoint(xPoint, yPoint, xEnd, yEnd);
    }
    if (denom == 0.0d){
      throw new MathDynamicException("line segment has zero length");
    }
    // relative position of the projection of the point on the segment
    num = num / denom;
    // Example: A(0,0), B(10,0), P(4,3): num 40, denom 100, factor 0.4, foot (4,0), distance 3.
    return distancePointToPoint(xPoint, yPoint, 
                                xStart + num * xDiff, yStart + num * yDiff);
  }


 	//-------------------------------------------------- 
	//<<- methods section end 
	//-------------------------------------------------- 
	 
}
