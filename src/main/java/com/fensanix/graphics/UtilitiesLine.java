package com.fensanix.graphics;

import com.fensanix.generic.math.MathUtil;
import com.fensanix.generic.math.Matrix44D;
import com.fensanix.generic.math.Vector2;
import com.fensanix.generic.util.ArrayListInt;
import com.fensanix.generic.util.DynamicException;

import java.awt.Rectangle;

/**
 * <p>
 * Utilities for lines.
 * </p>
 */
public class UtilitiesLine {	
	/**
	 * type of line segment is undefined.
	 */
	public static final int UNDEFINED = -1;
	/**
	 * type of line segment is linear.
	 */
	public static final int LINEAR_SEGMENT = 0;
	/**
	 * type of line segment is a cubic bezier segment.
	 */
	public static final int CUBIC_BEZIER_SEGMENT = 1;
	/**
	 * type of line segment is a cubic catmull-rom segment.
	 */
	public static final int CUBIC_CATMULL_ROM_SEGMENT = 2;
	/**
	 * geometry vector for cubic bezier segment.
	 */
	public static final int CUBIC_BEZIER = 0;
	/**
	 * geometry vector for catmull-rom segment.
	 */
	public static final int CUBIC_CATMULL_ROM = 1;
	/**
	 * index of p0 in geometry vector of bezier segment.
	 */
	public static final int BEZIER_GEOMETRY_VECTOR_P1 = 0;
	/**
	 * index of p1 in geometry vector of bezier segment.
	 */
	public static final int BEZIER_GEOMETRY_VECTOR_P2 = 1;
	/**
	 * index of p2 in geometry vector of bezier segment.
	 */
	public static final int BEZIER_GEOMETRY_VECTOR_P3 = 2;
	/**
	 * index of p3 in geometry vector of bezier segment.
	 */
	public static final int BEZIER_GEOMETRY_VECTOR_P4 = 3;
	/**
	 * index of p0 in geometry vector of catmull-rom segment.
	 */
	public static final int CATMULL_ROM_GEOMETRY_VECTOR_P1 = 0;
	/**
	 * index of p1 in geometry vector of catmull-rom segment.
	 */
	public static final int CATMULL_ROM_GEOMETRY_VECTOR_P2 = 1;
	/**
	 * index of p2 in geometry vector of catmull-rom segment.
	 */
	public static final int CATMULL_ROM_GEOMETRY_VECTOR_P3 = 2;
	/**
	 * index of p3 in geometry vector of catmull-rom segment.
	 */
	public static final int CATMULL_ROM_GEOMETRY_VECTOR_P4 = 3;
	// shared work buffers for the transformed geometry vectors
	private static final double [] segmentX = new double [4];
	/**
	 * Both buffers are filled by createCubicSegments and computeCoordinateOfSegment and
	 * overwritten on every call. These methods must not run concurrently, or one call reads the
	 * other's values.
	 */
	private static final double [] segmentY = new double [4];
	/**
	 * bezier transform.
	 */
	public static final Matrix44D BEZIER_TRANSFORM = new Matrix44D (
			-1, 3, -3, 1,
			 3, -6, 3, 0,
			-3, 3, 0, 0,
			 1, 0, 0, 0	
		);
	/**
	 * a copy of the inverse bezier transform.
	 */
	public static final Matrix44D BEZIER_TRANSFORM_INVERSE = new Matrix44D (
		    0, 0, 0, 1,
			0, 0, 1d/3d, 1,
			0, 1d/3d, 2d/3d, 1,
			1, 1, 1, 1
	);
	/**
	 * catmull-rom transform.
	 */
	public static final Matrix44D CATMULL_ROM_TRANSFORM = new Matrix44D (
			-0.5, 1.5, -1.5, 0.5,
			1, -2.5, 2, -0.5,
			-0.5, 0, 0.5, 0,
			0, 1, 0, 0
	);
	/**
	 * a copy of the inverse catmull rom transform.
	 */
	public static final Matrix44D CATMULL_ROM_TRANSFORM_INVERSE = new Matrix44D (
			    1, 1,  -1, 1,
				0, 0, 0, 1,
				1, 1, 1, 1,
				6, 4, 2, 1
	);
	/**
	 * constructor.
	 */
	private UtilitiesLine () {}
	/**
	 * @param startX
	 * @param startY
	 * @param endX
	 * @param endY
	 * @return returns the orientation angle in degrees of a line.
	 */
	public final static double getLineDirection (int startX, int startY, int endX, int endY) {
		// A vertical line has dx = 0. The tiny substitute avoids division by zero, and because it
		// is positive it always takes the +180 branch below.
		double dx =  startX - endX;
		if (dx == 0) {
			dx =  0.0000000001;
		}
		/*
		 * the arc tangent is bounded by 90 degree
		 * in negative and positive direction.
		 * The sign of the denominator decides
		 * to which side the line points.
		 */
		double result  =  (MathUtil.radtoDeg (Math.atan ((startY - endY) / dx)));
		/*
		 * In this case, we need to add 180 degree.
		 */
		if (dx >= 0) {
			// The result lies between -90 and 270 degrees and is not normalised. Examples: (0,0)
			// to (10,0) gives 0; (10,0) to (0,0) gives 180; (0,0) to (0,10) gives about 90.
			result +=  180.0;
		}
		return result;
	}
	/**
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param mouseX
	 * @param mouseY
	 * @param tolerance
	 * @return determines if the point lies on the line within the tolerance
	 */
	public static final boolean hits (
			double x1, double y1,
			double x2, double y2,
			int mouseX, int mouseY, 
			int tolerance
		) {
		final double x = Math.min (x1, x2);
		final double y = Math.min (y1, y2);
		// Cheap rejection uses the box spanning both end points, widened by tolerance on every
		// side. Rectangle.contains excludes the right and bottom edges, so for x1 = 10, x2 = 20
		// and tolerance 3 the box accepts x from 7 to 22.
		final Rectangle rect = new Rectangle (
				(int)Math.round (x - tolerance),
				(int)Math.round (y - tolerance), 
				(Math.max ((int)Math.round (x1), 
				(int)Math.round (x2)) - (int)Math.round (x)) + tolerance * 2, 
				(Math.max ((int)Math.round (y1), 
				(int)Math.round (y2)) - (int)Math.round (y)) + tolerance * 2
		);
	    if (!rect.contains (mouseX, mouseY)) {
	      return false; 
	    }
		// This splits the vector from the first end point to the mouse into a part along the line
		// and a remainder. The remainder's length is the distance to the infinite line through
		// both end points.
		final Vector2 originVisitor = new Vector2 (mouseX - x1, mouseY - y1);
		final Vector2 direction = new Vector2 (x2 - x1, y2 - y1);	
		originVisitor.projectOn (direction);	
		final Vector2 orthogonalComponent = new Vector2 (
		mouseX - x1 - originVisitor.x, 
		mouseY - y1 - originVisitor.y); 
		// The distance is rounded before the strict comparison, so with tolerance 3 a distance of
		// 2.4 hits and 2.6 does not. A tolerance of 0 never hits.
		final int orthogonalLength = (int) Math.round (orthogonalComponent.length ());
		return orthogonalLength < tolerance;
	}
	/**
	 * @param seg_x
	 * @param seg_y
	 * @param source_x
	 * @param source_y
	 * @param fromType
	 * @param toType
	 */
	public static void  transformGeometryVector (
			double [] seg_x, 
			double [] seg_y, 
			int [] source_x,
			int [] source_y,
			int fromType,
			int toType) {
		// fromType and toType take CUBIC_BEZIER and CUBIC_CATMULL_ROM, not the *_SEGMENT codes.
		// For either of these fromTypes the source values are copied into seg_x and seg_y. The
		// matrix is applied only when the types differ, so equal types yield a plain copy. All
		// four arrays need at least four entries.
		Matrix44D matrix = new Matrix44D ();
		// preparation
		switch (fromType) {
		case UtilitiesLine.CUBIC_BEZIER:
			seg_x [UtilitiesLine.BEZIER_GEOMETRY_VECTOR_P1] = source_x [0];
			seg_x [UtilitiesLine.BEZIER_GEOMETRY_VECTOR_P2] = source_x [1];
			seg_x [UtilitiesLine.BEZIER_GEOMETRY_VECTOR_P3] = source_x [2];
			seg_x [UtilitiesLine.BEZIER_GEOMETRY_VECTOR_P4] = source_x [3];
			seg_y [UtilitiesLine.BEZIER_GEOMETRY_VECTOR_P1] = source_y [0];
			seg_y [UtilitiesLine.BEZIER_GEOMETRY_VECTOR_P2] = source_y [1];
			seg_y [UtilitiesLine.BEZIER_GEOMETRY_VECTOR_P3] = source_y [2];
			seg_y [UtilitiesLine.BEZIER_GEOMETRY_VECTOR_P4] = source_y [3];
			switch (toType) {
			case UtilitiesLine.CUBIC_CATMULL_ROM:
				matrix.set (UtilitiesLine.CATMULL_ROM_TRANSFORM_INVERSE);
				break;
			}
			// The source basis turns the control points into polynomial coefficients, and the
			// inverse set just before converts those into control points of the target type.
			matrix.multiply (UtilitiesLine.BEZIER_TRANSFORM);
			break;
		case UtilitiesLine.CUBIC_CATMULL_ROM:
			seg_x [UtilitiesLine.CATMULL_ROM_GEOMETRY_VECTOR_P1] = source_x [0];
			seg_x [UtilitiesLine.CATMULL_ROM_GEOMETRY_VECTOR_P2] = source_x [1];
			seg_x [UtilitiesLine.CATMULL_ROM_GEOMETRY_VECTOR_P3] = source_x [2];
			seg_x [UtilitiesLine.CATMULL_ROM_GEOMETRY_VECTOR_P4] = source_x [3];
			seg_y [UtilitiesLine.CATMULL_ROM_GEOMETRY_VECTOR_P1] = source_y [0];
			seg_y [UtilitiesLine.CATMULL_ROM_GEOMETRY_VECTOR_P2] = source_y [1];
			seg_y [UtilitiesLine.CATMULL_ROM_GEOMETRY_VECTOR_P3] = source_y [2];
			seg_y [UtilitiesLine.CATMULL_ROM_GEOMETRY_VECTOR_P4] = source_y [3];
			switch (toType) {
			case UtilitiesLine.CUBIC_BEZIER:
				matrix.set (UtilitiesLine.BEZIER_TRANSFORM_INVERSE);
				break;
			}
			matrix.multiply (UtilitiesLine.CATMULL_ROM_TRANSFORM);
			break;
		}
		// transformation
		if (fromType != toType) {
			MathUtil.mul (seg_x, matrix);
			MathUtil.mul (seg_y, matrix);
		}
	}
	/**
	 * This method subdivides a cubic bezier spline.
	 * In addition, it stops subdividing where the curvature
	 * of the line is below a certain limit (specified as tolerance).
	 * @param destination_x
	 * @param destination_y
	 * @param source_x
	 * @param source_y
	 * @param t1
	 * @param t2
	 * @param tolerance
	 * @param type
	 */
	public final static void subdivideBezier (
			ArrayListInt destination_x,
			ArrayListInt destination_y,
			double [] source_x, 
			double [] source_y,
			double t1,
			double t2,
			double tolerance,
			int type
		){
		// Recursion ends only at segments that pass isLinearSegment. Each leaf contributes one
		// point, so the output holds the leaf end points in curve order. A smaller tolerance means
		// deeper recursion and more points.
		if (isLinearSegment  (source_x, source_y, tolerance)) {
			// Only the sum of the four transformed entries is used. Every row and column of
			// BEZIER_TRANSFORM sums to 0 except the last, which sums to 1, so the emitted point is
			// the leaf's end control point source[3]. The start point is never emitted here;
			// callers add it themselves.
			MathUtil.mul (source_x, UtilitiesLine.BEZIER_TRANSFORM);
			MathUtil.mul (source_y, UtilitiesLine.BEZIER_TRANSFORM);
			destination_x.add ((int)Math.round ((source_x  [0]+ source_x [1]+ source_x [2]+ source_x [3])));
			destination_y.add ((int)Math.round ((source_y  [0 ]+ source_y [1]+ source_y [2]+ source_y [3])));
			return;
		}
		// t1, t2, t3 and type are only passed down; they do not affect which points are emitted.
		double t3 = (t2 + t1) / 2;
		double [] seg1_x = new double [4];
		double [] seg1_y = new double [4];
		double [] seg2_x = new double [4];
		double [] seg2_y = new double [4];
		subdivideBezier (
				source_x,
				source_y,
				seg1_x, seg1_y,
				seg2_x, seg2_y);
		subdivideBezier (destination_x, destination_y, seg1_x, seg1_y, t1, t3, tolerance, type);
		subdivideBezier (destination_x, destination_y, seg2_x, seg2_y, t3, t2, tolerance, type);
	}
	/**
	 * This method subdivides a cubic bezier spline at 0.5.
	 * @param source_x
	 * @param source_y
	 * @param firstHalf_x
	 * @param firstHalf_y
	 * @param lastHalf_x
	 * @param lastHalf_y
	 */
	public static final void subdivideBezier (
										double [] source_x, double [] source_y, 
										double [] firstHalf_x, double [] firstHalf_y, 
										double [] lastHalf_x, double [] lastHalf_y) {
		// De Casteljau split at t = 0.5. Example with x control points 0, 0, 4, 4: c1 = 2, the
		// first half becomes 0, 0, 1, 2 and the last half 2, 3, 4, 4. The shared value 2 is the
		// curve at t = 0.5. The output arrays must be distinct from the source arrays, because
		// source[2] is still read after firstHalf[2] has been written.
		double c1_x = (source_x [1] + source_x [2]) * 0.5d;
		double c1_y = (source_y [1] + source_y [2]) * 0.5d;
		// 1st half subdivided segment
		firstHalf_x [0] = source_x [0];
		firstHalf_y [0] = source_y [0];
		firstHalf_x [1] = (source_x [0] + source_x [1]) * 0.5d;
		firstHalf_y [1] = (source_y [0] + source_y [1]) * 0.5d;
		firstHalf_x [2] = (c1_x + firstHalf_x [1]) * 0.5d;
		firstHalf_y [2] = (c1_y + firstHalf_y [1]) * 0.5d;
		// 2nd half subdivided segment
		lastHalf_x [2] =	(source_x [2] + source_x [3]) * 0.5d;
		lastHalf_y [2] = (source_y [2] + source_y [3]) * 0.5d;
		lastHalf_x [1] = (c1_x + lastHalf_x [2]) * 0.5d;
		lastHalf_y [1] = (c1_y + lastHalf_y [2]) * 0.5d;
		// This needs lastHalf[1], so the last half has to be built first. firstHalf[3] and
		// lastHalf[0] hold the same point, so the two halves join without a gap.
		firstHalf_x [3] = (firstHalf_x [2] + lastHalf_x [1]) * 0.5d;
		firstHalf_y [3] = (firstHalf_y [2] + lastHalf_y [1]) * 0.5d;
		lastHalf_x [0] = (firstHalf_x [2] + lastHalf_x [1]) * 0.5d;
		lastHalf_y [0] = (firstHalf_y [2] + lastHalf_y [1]) * 0.5d;
		lastHalf_x [3] = source_x [3];
		lastHalf_y [3] = source_y [3];
	}
	/**
	 * This method determines if a bezier segment is a line.
	 * For this purpose, we compute the distance of the control points
	 * to AB where A and B are the end points of the
	 * cubic bezier curve. If the curvature is within the
	 * boundaries specified by the tolerance the segment is
	 * considered as a line.
	 * @param source_x
	 * @param source_y
	 * @param tolerance
	 * @return true if the cubic bezier segment can be considered as a line
	 */
	public final static boolean isLinearSegment (
			double [] source_x, 
			double [] source_y,
			double tolerance) {
		// The control points are measured against the infinite line through the end points: P1
		// relative to P0, and P2 relative to P3. A control point lying on that line but beyond an
		// end point still counts as linear.
		double length = Math.sqrt 
		(
				(source_x [3] - source_x [0]) * (source_x [3] - source_x [0]) + 
				(source_y [3] - source_y [0]) * (source_y [3] - source_y [0])
		);
		double lengthSquare = length * length;
		double firstPoint_x = 0;
		double firstPoint_y = 0; 
		double secondPoint_x = 0; 
		double secondPoint_y = 0;
		double projection = 0;
		// When both end points coincide the projections stay 0, so the test becomes the plain
		// distances |P1 - P0| and |P2 - P3|.
		if (length != 0) {
			projection = ((source_x [3] - source_x [0])
					* (source_x [1] - source_x [0]) + (source_y [3] - source_y [0])
					* (source_y [1] - source_y [0]))
					/ (lengthSquare);
			// projection of the first control point onto the line.
			firstPoint_x = 
							(source_x [3] - source_x [0]) * projection;
			firstPoint_y = (source_y [3] - source_y [0]) * projection;
			// now project it again
			projection = ((source_x [3] - source_x [0])
							* (source_x [2] - source_x [3]) + (source_y [3] - source_y [0])
							* (source_y [2] - source_y [3]))
							/ (lengthSquare);
			// projection of the second control point onto the line.
			secondPoint_x = (source_x [3] - source_x [0])
							* projection;
			secondPoint_y = (source_y [3] - source_y [0])
							* projection;
		}
		// orthogonal distance vector of the first control point to the line
		double x1 = source_x [1] - source_x [0] - firstPoint_x;
		double y1 = source_y [1] - source_y [0] - firstPoint_y;
		// orthogonal distance vector of the second control point to the line
		double x2 = source_x [2] - source_x [3] - secondPoint_x;
		double y2 = source_y [2] - source_y [3] - secondPoint_y;
		// Both distances must be within the tolerance; equality counts as linear.
		return Math.sqrt ((x1 * x1 + y1 * y1)) <= tolerance 
		&& Math.sqrt ((x2 * x2 + y2 * y2)) <= tolerance;
	}
	/**
	 * @param seg_x
	 * @param seg_y
	 * @param outputX
	 * @param outputY
	 * @param type
	 * @param error
	 * @return:   the number of created points.
	 */
	public static final  int createCubicSegments (
			double [] seg_x, 
			double [] seg_y,
			ArrayListInt outputX, 
			ArrayListInt outputY, 
			int type,
			double error) {
		// Input coordinates are rounded to whole numbers before conversion, so fractional control
		// points shift the generated points.
		int [] sx = new int [4];
		int [] sy = new int [4];
		int numberOfCreatedPoints = 0;
		int startSize = Math.min (outputX.size(), outputY.size());
		// A cubic bezier runs from seg[0] to seg[3]. A catmull-rom segment runs only from seg[1]
		// to seg[2], with its outer points only shaping the curve. These end points are added
		// around the subdivided points.
		switch (type) {
		case UtilitiesLine.CUBIC_BEZIER:
			outputX.add ((int)Math.round (seg_x  [0]));
			outputY.add ((int)Math.round (seg_y  [0]));
			break;
		case UtilitiesLine.CUBIC_CATMULL_ROM:
			outputX.add ((int)Math.round (seg_x  [1]));
			outputY.add ((int)Math.round (seg_y  [1]));
			break;
		}
		sx [0] = (int)Math.round (seg_x  [0]);
		sy [0] = (int)Math.round (seg_y  [0]);
		sx [1] = (int)Math.round (seg_x  [1]);
		sy [1] = (int)Math.round (seg_y  [1]);
		sx [2] = (int)Math.round (seg_x  [2]);
		sy [2] = (int)Math.round (seg_y  [2]);
		sx [3] = (int)Math.round (seg_x  [3]);
		sy [3] = (int)Math.round (seg_y  [3]);
		transformGeometryVector (
				segmentX, segmentY, 
				sx, sy, 
				type, 
				UtilitiesLine.CUBIC_BEZIER);
		UtilitiesLine.subdivideBezier (
				outputX, outputY, 
				segmentX, segmentY, 
				0.0, 1.0, 
				error, 
				UtilitiesLine.CUBIC_BEZIER);
		switch (type) {
		case UtilitiesLine.CUBIC_BEZIER:
			outputX.add ((int)Math.round (seg_x  [3]));
			outputY.add ((int)Math.round (seg_y  [3]));
			break;
		case UtilitiesLine.CUBIC_CATMULL_ROM:
			outputX.add ((int)Math.round (seg_x  [2]));
			outputY.add ((int)Math.round (seg_y  [2]));
			break;
		}
		// This counts the points appended by this call and assumes both lists grow in step.
		// computeBoundingBox uses the count to find each segment's points in the shared output
		// lists.
		numberOfCreatedPoints = Math.min (outputX.size(), outputY.size()) - startSize;
		return numberOfCreatedPoints;
	}
	/**
	 * @param segment
	 * @param progress
	 * @return: the coordinate of a segment at certain progress.
	 */
	public final static Coordinate computeCoordinateOfSegment (double [] segment, double progress) {
		// segment[0] holds a *_SEGMENT code. Cubic segments store four points as x,y pairs in
		// segment[1..8]; linear segments store start and end in segment[1..4]. Coordinates are
		// rounded to whole numbers before evaluation.
		switch ((int)segment[0]) {
		case UtilitiesLine.CUBIC_CATMULL_ROM_SEGMENT:
			int [] sx = new int [4];
			int [] sy = new int [4];
			sx [0] = (int)Math.round (segment[1]);
			sy [0] = (int)Math.round (segment[2]);
			sx [1] = (int)Math.round (segment[3]);
			sy [1] = (int)Math.round (segment[4]);
			sx [2] = (int)Math.round (segment[5]);
			sy [2] = (int)Math.round (segment[6]);
			sx [3] = (int)Math.round (segment[7]);
			sy [3] = (int)Math.round (segment[8]);
			UtilitiesLine.transformGeometryVector (
					segmentX, segmentY, 
					sx, sy, 
					UtilitiesLine.CUBIC_CATMULL_ROM, 
					UtilitiesLine.CUBIC_BEZIER);
			double t3 = progress * progress * progress;
			double t2 = progress * progress;
			double t1 = progress;
			// These are the expanded cubic bezier weights: progress 0 yields segmentX[0] and
			// progress 1 yields segmentX[3]. For catmull-rom input those are the second and third
			// stored points.
			return new Coordinate 
			(
					((int)Math.round (
							segmentX[0] * (t3 * (-1) + t2 * (3) + t1 * (-3) + 1) + 
							segmentX[1] * (t3 * (3) + t2 * (-6) + t1 * (3) + 0) + 
							segmentX[2] * (t3 * (-3) + t2 * (3) + t1 * (0) + 0) + 
							segmentX[3] * (t3 * (1) + t2 * (0) + t1 * (0) + 0)
							)
					),
					((int)Math.round (
							segmentY[0] * (t3 * (-1) + t2 * (3) + t1 * (-3) + 1) + 
							segmentY[1] * (t3 * (3) + t2 * (-6) + t1 * (3) + 0) +
							segmentY[2] * (t3 * (-3) + t2 * (3) + t1 * (0) + 0) + 
							segmentY[3] * (t3 * (1) + t2 * (0) + t1 * (0) + 0)
							)
					));
		case UtilitiesLine.CUBIC_BEZIER_SEGMENT:
			int [] sx1 = new int [4];
			int [] sy1 = new int [4];
			sx1 [0] = (int)Math.round (segment[1]);
			sy1 [0] = (int)Math.round (segment[2]);
			sx1 [1] = (int)Math.round (segment[3]);
			sy1 [1] = (int)Math.round (segment[4]);
			sx1 [2] = (int)Math.round (segment[5]);
			sy1 [2] = (int)Math.round (segment[6]);
			sx1 [3] = (int)Math.round (segment[7]);
			sy1 [3] = (int)Math.round (segment[8]);
			UtilitiesLine.transformGeometryVector (
					segmentX, segmentY, 
					sx1, sy1, 
					UtilitiesLine.CUBIC_BEZIER, 
					UtilitiesLine.CUBIC_BEZIER);
			double t3_1 = progress * progress * progress;
			double t2_1 = progress * progress;
			double t1_1 = progress;
			return new Coordinate 
			(
					((int)Math.round (
							segmentX[0] * (t3_1 * (-1) + t2_1 * (3) + t1_1 * (-3) + 1) + 
							segmentX[1] * (t3_1 * (3) + t2_1 * (-6) + t1_1 * (3) + 0) + 
							segmentX[2] * (t3_1 * (-3) + t2_1 * (3) + t1_1 * (0) + 0) + 
							segmentX[3] * (t3_1 * (1) + t2_1 * (0) + t1_1 * (0) + 0)
							)
					),
					((int)Math.round (
							segmentY[0] * (t3_1 * (-1) + t2_1 * (3) + t1_1 * (-3) + 1) + 
							segmentY[1] * (t3_1 * (3) + t2_1 * (-6) + t1_1 * (3) + 0) +
							segmentY[2] * (t3_1 * (-3) + t2_1 * (3) + t1_1 * (0) + 0) + 
							segmentY[3] * (t3_1 * (1) + t2_1 * (0) + t1_1 * (0) + 0)
							)
					));
		case UtilitiesLine.LINEAR_SEGMENT:
			// Example: segment {0, 0, 0, 10, 20} at progress 0.25 gives (3, 5), since 2.5 rounds
			// up. Progress outside 0..1 extrapolates along the line.
			return new Coordinate ((int)Math.round (segment[1] + (segment[3] - segment[1]) * progress), 
								   (int)Math.round (segment[2] + (segment[4] - segment[2]) * progress));		
		default:
			throw new DynamicException ("unknown segment type");
		}
	}
	/**
	 * Computes the coordinate of a segment at certain progress.
	 * The result is written to the particular array
	 * which has to be of length 2. The array is passed as a parameter
	 * via the result parameter.
	 * @param segment
	 * @param progress
	 * @param result
	 */
	public final static void computeCoordinateOfSegment (
			double [] segment, double progress, 
			int [] result) {
		// This uses the same layout and results as the Coordinate variant, but writes into
		// result[0] and result[1] instead of allocating. result needs at least two entries.
		switch ((int) segment [0]) {
			case UtilitiesLine.CUBIC_CATMULL_ROM_SEGMENT:
				int [] sx = new int [4];
				int [] sy = new int [4];
				sx [0] = (int) Math.round (segment [1]);
				sy [0] = (int) Math.round (segment [2]);
				sx [1] = (int) Math.round (segment [3]);
				sy [1] = (int) Math.round (segment [4]);
				sx [2] = (int) Math.round (segment [5]);
				sy [2] = (int) Math.round (segment [6]);
				sx [3] = (int) Math.round (segment [7]);
				sy [3] = (int) Math.round (segment [8]);
				UtilitiesLine.transformGeometryVector (
					segmentX, segmentY,
					sx, sy,
					UtilitiesLine.CUBIC_CATMULL_ROM,
					UtilitiesLine.CUBIC_BEZIER
					);
				double t3 = progress * progress * progress;
				double t2 = progress * progress;
				double t1 = progress;
				result [0] = (
					(int) Math.round (
					segmentX [0] * (t3 * (-1) + t2 * (3) + t1 * (-3) + 1) + 
					segmentX [1] * (t3 * (3) + t2 * (-6) + t1 * (3) + 0) + 
					segmentX [2] * (t3 * (-3) + t2 * (3) + t1 * (0) + 0) + 
					segmentX [3] * (t3 * (1) + t2 * (0) + t1 * (0) + 0)
					)
					);
				result [1] = (
					(int) Math.round (
					segmentY [0] * (t3 * (-1) + t2 * (3) + t1 * (-3) + 1) + 
					segmentY [1] * (t3 * (3) + t2 * (-6) + t1 * (3) + 0) + 
					segmentY [2] * (t3 * (-3) + t2 * (3) + t1 * (0) + 0) + 
					segmentY [3] * (t3 * (1) + t2 * (0) + t1 * (0) + 0)
					)
					);
				break;
			case UtilitiesLine.CUBIC_BEZIER_SEGMENT:
				int [] sx1 = new int [4];
				int [] sy1 = new int [4];
				sx1 [0] = (int) Math.round (segment [1]);
				sy1 [0] = (int) Math.round (segment [2]);
				sx1 [1] = (int) Math.round (segment [3]);
				sy1 [1] = (int) Math.round (segment [4]);
				sx1 [2] = (int) Math.round (segment [5]);
				sy1 [2] = (int) Math.round (segment [6]);
				sx1 [3] = (int) Math.round (segment [7]);
				sy1 [3] = (int) Math.round (segment [8]);
				UtilitiesLine.transformGeometryVector 
				(
						segmentX, segmentY,
						sx1, sy1,
						UtilitiesLine.CUBIC_BEZIER,
						UtilitiesLine.CUBIC_BEZIER
				);
				double t3_1 = progress * progress * progress;
				double t2_1 = progress * progress;
				double t1_1 = progress;
				result [0] = (
					(int) Math.round (
					segmentX [0] * (t3_1 * (-1) + t2_1 * (3) + t1_1 * (-3) + 1) + 
					segmentX [1] * (t3_1 * (3) + t2_1 * (-6) + t1_1 * (3) + 0) + 
					segmentX [2] * (t3_1 * (-3) + t2_1 * (3) + t1_1 * (0) + 0) + 
					segmentX [3] * (t3_1 * (1) + t2_1 * (0) + t1_1 * (0) + 0)
					)
					);
				result [1] = (
					(int) Math.round (
					segmentY [0] * (t3_1 * (-1) + t2_1 * (3) + t1_1 * (-3) + 1) + 
					segmentY [1] * (t3_1 * (3) + t2_1 * (-6) + t1_1 * (3) + 0) +
					segmentY [2] * (t3_1 * (-3) + t2_1 * (3) + t1_1 * (0) + 0) + 
					segmentY [3] * (t3_1 * (1) + t2_1 * (0) + t1_1 * (0) + 0)
					)
					);
				break;
			case UtilitiesLine.LINEAR_SEGMENT:
				result [0] = (int)Math.round (segment [1] + (segment [3] - segment [1]) * progress);
				result [1] = (int)Math.round (segment [2] + (segment [4] - segment [2]) * progress);
				break;
			default:
				throw new DynamicException ("unknown segment type");
		}
	}
	/**
	 * This method computes the bounding box of a line.
	 * Graphic imposes a certain problem to the computation of
	 * the bounding box because it can happen that the curve exceeds
	 * its bounding gap so that one has to extend the bounding box
	 * appropriately.
	 * @param _xValues
	 * @param _yValues
	 * @param _ctrlXValues
	 * @param _ctrlYValues
	 * @param _segmentTypes
	 */
	public static Boundary computeBoundingBox  (
			int [] _xValues, int [] _yValues, 
			int [] _ctrlXValues, int [] _ctrlYValues, 
			int [] _segmentTypes) {
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		// Without segment types only the anchor points are scanned, so curves bulging past them
		// are not covered.
		if (_segmentTypes != null) {
			ArrayListInt outputX = new ArrayListInt (120);
			ArrayListInt outputY = new ArrayListInt (120);
			double [] seg_x = new double [4];
			double [] seg_y = new double [4];
			int [] segmentSizes = new int [_segmentTypes.length];
			// create the segments for each segment type
			for (int i = 0; i < _segmentTypes.length	; i++) {
				switch (_segmentTypes [i]) {				
					case UtilitiesLine.CUBIC_BEZIER_SEGMENT:
						seg_x [0] = _xValues [i];
						seg_y [0] = _yValues [i];
						seg_x [1] = _ctrlXValues [i * 2];
						seg_y [1] = _ctrlYValues [i * 2];
						seg_x [2] = _ctrlXValues [i * 2 + 1];
						seg_y [2] = _ctrlYValues [i * 2 + 1];
						// The modulo lets the last segment close back to anchor 0 when there are
						// as many anchors as segments.
						seg_x [3] = _xValues [(i + 1) % _xValues.length];
						seg_y [3] = _yValues [(i + 1) % _yValues.length];
						// The bezier tolerance of 10 is far coarser than the 0.33 used for
						// catmull-rom, so bezier segments are sampled much more sparsely.
						segmentSizes [i] = UtilitiesLine.createCubicSegments (
																seg_x, seg_y, 
																outputX, outputY, 
																UtilitiesLine.CUBIC_BEZIER,
																10);
						break;
					// Catmull-rom segments read anchor i + 1, and i + 2 in the middle, without
					// wrapping, so they need at least one more anchor than segments.
					case UtilitiesLine.CUBIC_CATMULL_ROM_SEGMENT:
						// handle the special cases first - at both ends
						// the neighbouring points are extrapolated
						if (i == 0) {
							seg_x [0] = _xValues [i] - (_xValues [i + 1] - _xValues [i]);
							seg_y [0] = _yValues [i] - (_yValues [i + 1] - _yValues [i]);
							seg_x [1] = _xValues [i];
							seg_y [1] = _yValues [i];
							seg_x [2] = _xValues [i + 1];
							seg_y [2] = _yValues [i + 1];
							if (i < _segmentTypes.length - 1) {
								seg_x [3] = _xValues [i + 2];
								seg_y [3] = _yValues [i + 2];
							} else {
								seg_x [3] = _xValues [i + 1] + (_xValues [i + 1] - _xValues [i]);
								seg_y [3] = _yValues [i + 1] + (_yValues [i + 1] - _yValues [i]);			
							}
						} else if (i == _segmentTypes.length - 1) {
							seg_x [0] = _xValues [i - 1];
							seg_y [0] = _yValues [i - 1];
							seg_x [1] = _xValues [i];
							seg_y [1] = _yValues [i];
							seg_x [2] = _xValues [i + 1];
							seg_y [2] = _yValues [i + 1];
							seg_x [3] = _xValues [i + 1] + (_xValues [i + 1] - _xValues [i]);
							seg_y [3] = _yValues [i + 1] + (_yValues [i + 1] - _yValues [i]);
						} else {
							seg_x [0] = _xValues [i - 1];
							seg_y [0] = _yValues [i - 1];
							seg_x [1] = _xValues [i];
							seg_y [1] = _yValues [i];
							seg_x [2] = _xValues [i + 1];
							seg_y [2] = _yValues [i + 1];													
							seg_x [3] = _xValues [i + 2];
							seg_y [3] = _yValues [i + 2];
						}
						segmentSizes [i] = UtilitiesLine.createCubicSegments (
							seg_x, seg_y, 
							outputX, outputY, 
							UtilitiesLine.CUBIC_CATMULL_ROM,
							0.33d);
						break;
					default:
						break;
				}
			}
			// now collect the anchor points and the created points
			// serially into one point list
			int tempSize = _xValues.length + outputX.size();
			int [] tempX = new int [tempSize];
			int [] tempY = new int [tempSize];
			int k = 0;
			int j = 0;
			int n = 0;
			int l = 0;
			int m = 0;
			for (int i = 0; i < _segmentTypes.length; i++) {
				switch (_segmentTypes [i]) {
					case UtilitiesLine.LINEAR_SEGMENT:
						// set end coordinate
						tempX [l] = _xValues [j];
						tempY [l] = _yValues [j];
						j++;
						l++;
						break;
					case UtilitiesLine.CUBIC_BEZIER_SEGMENT:
					case UtilitiesLine.CUBIC_CATMULL_ROM_SEGMENT:
						tempX [l] = _xValues [j];
						tempY [l] = _yValues [j];
						j++;
						l++;
						for (k = 0; k < segmentSizes [i]; k++) {
							tempX [l] = outputX.get(n + k);
							tempY [l] = outputY.get(n + k);
							l++;
						}
						// k now equals segmentSizes[i], which advances n to the first generated
						// point of the next curve segment.
						n += k;
						break;
				}
				// if this is the last segment push the last anchor
				if (i == _segmentTypes.length - 1) {
					// The final anchor is written only if a slot is left for it.
					if (	l < tempX.length 
							&& l < tempY.length 
							&& j < _xValues.length
							&& j < _yValues.length
						) {
						tempX [l] = _xValues [j];
						tempY [l] = _yValues [j];
					}
				}
			}	
			for (int i = 0; i < tempSize; i++) {
				if (tempX [i] < minX) {
					minX = tempX [i];
				}
				if (tempX [i] > maxX) {
					maxX = tempX [i];
				}
				if (tempY [i] < minY) {
					minY = tempY [i];
				}
				if (tempY [i] > maxY) {
					maxY = tempY [i];
				}
			}
		} else {
			for (int i = 0; i < _xValues.length; i++) {
				if (_xValues [i] < minX) {
					minX = _xValues [i];
				}
				if (_xValues [i] > maxX) {
					maxX = _xValues [i];
				}
			}
			for (int i = 0; i < _yValues.length; i++) {
				if (_yValues [i] < minY) {
					minY = _yValues [i];
				}
				if (_yValues [i] > maxY) {
					maxY = _yValues [i];
				}
			}
		}
		// When _segmentTypes is null and the anchor arrays are empty, the sentinels remain:
		// minimum Integer.MAX_VALUE and maximum Integer.MIN_VALUE.
		return new Boundary (minX, minY, maxX, maxY);
	}
}
