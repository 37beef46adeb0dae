/*
 * Static 2D intersection and containment tests for lines, segments and rectangles. The segment and
 * line tests share one parametric solution, r along the first and s along the second. They differ
 * only in whether they range-check r and s and write them out. The rectangle tests run the segment
 * test against each of the four edges, and the containment tests round both endpoints to ints and
 * ask the rectangle.
 */
package com.fensanix.graphics;

public final class Intersection {
	private Intersection() {
		super();
	}

	/**
	 * Solves for r along the first segment and s along the second. They intersect when both lie in
	 * [0,1], endpoints included. For example, (0,0)-(2,2) with (0,2)-(2,0) gives denominator -8, r = s =
	 * 0.5, meeting at (1,1).
	 */
	public static final boolean intersectLineSegments(double fx1, double fy1, //
			double fx2, double fy2, //
			double sx1, double sy1, //
			double sx2, double sy2 //
	) {
		// Cross product of the two direction vectors. It is zero for parallel, collinear or
		// zero-length segments, so overlapping collinear segments report no intersection.
		final double denominator = (fx2 - fx1) * (sy2 - sy1) - (fy2 - fy1)
				* (sx2 - sx1);
		if (denominator == 0) {
			// parallel lines
			return false;
		} else {
			final double inv_den = 1.0 / denominator;
			final double r = ((fy1 - sy1) * (sx2 - sx1) - (fx1 - sx1)
					* (sy2 - sy1))
					* inv_den;
			final double s = ((fy1 - sy1) * (fx2 - fx1) - (fx1 - sx1)
					* (fy2 - fy1))
					* inv_den;

			if ((r < 0) || (r > 1.0) || (s < 0.0) || (s > 1)) { // intersect
																	// not in
																	// s1-e1
				return false;
			} else {
				return true;
			}
		}
	}
	/**
	 * Writes r to result[0] and s to result[1] whenever the lines are not parallel, even if the
	 * hit lies outside a segment; on parallel input the array is left untouched. result needs at
	 * least two slots.
	 */
	public static final boolean intersectLineSegments(double fx1, double fy1, //
			double fx2, double fy2, //
			double sx1, double sy1, //
			double sx2, double sy2,
			double[] result//
	) {
		final double denominator = (fx2 - fx1) * (sy2 - sy1) - (fy2 - fy1)
				* (sx2 - sx1);
		if (denominator == 0) {
			// parallel lines
			return false;
		} else {
			final double inv_den = 1.0 / denominator;
			final double r = ((fy1 - sy1) * (sx2 - sx1) - (fx1 - sx1)
					* (sy2 - sy1))
					* inv_den;
			final double s = ((fy1 - sy1) * (fx2 - fx1) - (fx1 - sx1)
					* (fy2 - fy1))
					* inv_den;

			result[0]=r;
			result[1]=s;
			if ((r < 0) || (r > 1.0) || (s < 0.0) || (s > 1)) { // intersect
																	// not in
																	// s1-e1
				return false;
			} else {
				return true;
			}
		}
	}
	/**
	 * Treats both as infinite lines, so any non-parallel pair returns true. For (0,0)-(1,0)
	 * against (2,-1)-(2,1), the denominator is 2, r = 2 and s = 0.5: the lines meet at (2,0),
	 * beyond the first segment's end.
	 */
	public static final boolean intersectLines(double fx1, double fy1, //
			double fx2, double fy2, //
			double sx1, double sy1, //
			double sx2, double sy2,
			double[] result//
	) {
		final double denominator = (fx2 - fx1) * (sy2 - sy1) - (fy2 - fy1)
				* (sx2 - sx1);
		if (denominator == 0) {
			// parallel lines
			result[1]=0;
			result[0]=0;
			return false;
		} else {
			final double inv_den = 1.0 / denominator;
			final double r = ((fy1 - sy1) * (sx2 - sx1) - (fx1 - sx1)
					* (sy2 - sy1))
					* inv_den;
			final double s = ((fy1 - sy1) * (fx2 - fx1) - (fx1 - sx1)
					* (fy2 - fy1))
					* inv_den;

			result[0]=r;
			result[1]=s;
			return true;
		}
	}

	/**
	 * Only edge crossings count, so a segment lying wholly inside the boundary without touching an
	 * edge returns false. The || chain stops at the first edge hit.
	 */
	public static final boolean intersectLineBoundary(double fx1, double fy1, //
			double fx2, double fy2, //
			Boundary boundary) {
		final double sx1 = boundary.left;
		final double sx2 = boundary.right;
		final double sy1 = boundary.top;
		final double sy2 = boundary.bottom;
		return intersectLineSegments(fx1, fy1, fx2, fy2, //
				sx1, sy1, sx2, sy1) || // top
				intersectLineSegments(fx1, fy1, fx2, fy2, // 
						sx2, sy1, sx2, sy2) || // right
				intersectLineSegments(fx1, fy1, fx2, fy2, // 
						sx2, sy2, sx1, sy2) || // bottom
				intersectLineSegments(fx1, fy1, fx2, fy2, // 
						sx1, sy2, sx1, sy1); // left
	}

	/** Checks intersection of a Line and BBox
	 * 
	 * @param fx1
	 * @param fy1
	 * @param fx2
	 * @param fy2
	 * @param boundary
	 * @return true if Line/BBox intersect
	 */
	public static final boolean intersectLineBBox(double fx1, double fy1, //
			double fx2, double fy2, //
			BoundingBox boundary) {
		// Same four-edge test as intersectLineBoundary, taking the corners from index 0 and 1 of
		// coordsX and coordsY.
		final double sx1 = boundary.coordsX[0];
		final double sx2 = boundary.coordsX[1];
		final double sy1 = boundary.coordsY[0];
		final double sy2 = boundary.coordsY[1];
		return intersectLineSegments(fx1, fy1, fx2, fy2, //
				sx1, sy1, sx2, sy1) || // top
				intersectLineSegments(fx1, fy1, fx2, fy2, // 
						sx2, sy1, sx2, sy2) || // right
				intersectLineSegments(fx1, fy1, fx2, fy2, // 
						sx2, sy2, sx1, sy2) || // bottom
				intersectLineSegments(fx1, fy1, fx2, fy2, // 
						sx1, sy2, sx1, sy1); // left
	}
	/**
	 * Checks only the two endpoints, each rounded to the nearest int first, so 2.4 becomes 2 and
	 * 2.5 becomes 3.
	 */
	public static final boolean boundaryContainsLineSegment(double fx1, double fy1, //
			double fx2, double fy2, Boundary boundary) {
		return boundary.contains((int)Math.round(fx1),(int)Math.round(fy1)) && 
		       boundary.contains((int)Math.round(fx2),(int)Math.round(fy2));
	}
	public static final boolean containsBBoxLineSegment(double fx1, double fy1, //
			double fx2, double fy2, BoundingBox boundary) {
		return boundary.contains((int)Math.round(fx1),(int)Math.round(fy1)) && 
		       boundary.contains((int)Math.round(fx2),(int)Math.round(fy2));
	}	
}
