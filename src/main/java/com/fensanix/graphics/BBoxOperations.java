/*
 * Static helpers that work on rectangle coordinates held as a Boundary or a BoundingBox. The
 * transform methods pack left, top, right and bottom into a four-slot array and hand it to
 * Transform2D.apply. They then round the results back to int, either in place or into a new
 * object. The contains methods test inclusion either by centre point or by whole rectangle, chosen
 * by an int type code. resizeBoundingBox enlarges a Boundary to a minimum size while holding one
 * edge or its centre.
 */
package com.fensanix.graphics;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.InvalidArgumentException;

public class BBoxOperations {

	private BBoxOperations() {
	}

	public final static void transform(Transform2D transform, Boundary boundary) {
		// X2 and Y2 are both 1, so the array has 4 slots, matching the Boundary indices 0 to 3.
		double[] cArray = new double[BoundingBox.X2 + BoundingBox.Y2 + 2];
		cArray[Boundary.INDEX_LEFT] = boundary.left;
		cArray[Boundary.INDEX_TOP] = boundary.top;
		cArray[Boundary.INDEX_RIGHT] = boundary.right;
		cArray[Boundary.INDEX_BOTTOM] = boundary.bottom;
		transform.apply(cArray);
		// Math.round rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2, and the long result
		// is then cast to int.
		boundary.left = (int) Math.round(cArray[Boundary.INDEX_LEFT]);
		boundary.top = (int) Math.round(cArray[Boundary.INDEX_TOP]);
		boundary.right = (int) Math.round(cArray[Boundary.INDEX_RIGHT]);
		boundary.bottom = (int) Math.round(cArray[Boundary.INDEX_BOTTOM]);
	}

	public final static Boundary transform_createnew(Transform2D transform,
			Boundary boundary) {
		double[] cArray = new double[BoundingBox.X2 + BoundingBox.Y2 + 2];
		cArray[Boundary.INDEX_LEFT] = boundary.left;
		cArray[Boundary.INDEX_TOP] = boundary.top;
		cArray[Boundary.INDEX_RIGHT] = boundary.right;
		cArray[Boundary.INDEX_BOTTOM] = boundary.bottom;
		transform.apply(cArray);
		return new Boundary((int) Math.round(cArray[Boundary.INDEX_LEFT]), (int) Math
				.round(cArray[Boundary.INDEX_TOP]), (int) Math
				.round(cArray[Boundary.INDEX_RIGHT]), (int) Math
				.round(cArray[Boundary.INDEX_BOTTOM]));
	}

	public final static void transform(Transform2D transform, BoundingBox bBox) {
		double[] cArray = new double[BoundingBox.X2 + BoundingBox.Y2 + 2];
		// The stored first and second points are used as they are, without normalizing, so a box
		// whose x1 exceeds x2 is passed to the transform in that order.
		cArray[Boundary.INDEX_LEFT] = bBox.coordsX[BoundingBox.X1];
		cArray[Boundary.INDEX_TOP] = bBox.coordsY[BoundingBox.Y1];
		cArray[Boundary.INDEX_RIGHT] = bBox.coordsX[BoundingBox.X2];
		cArray[Boundary.INDEX_BOTTOM] = bBox.coordsY[BoundingBox.Y2];
		transform.apply(cArray);
		bBox.coordsX[BoundingBox.X1] = (int) Math.round(cArray[Boundary.INDEX_LEFT]);
		bBox.coordsY[BoundingBox.Y1] = (int) Math.round(cArray[Boundary.INDEX_TOP]);
		bBox.coordsX[BoundingBox.X2] = (int) Math.round(cArray[Boundary.INDEX_RIGHT]);
		bBox.coordsY[BoundingBox.Y2] = (int) Math
				.round(cArray[Boundary.INDEX_BOTTOM]);
	}

	public final static BoundingBox transform_createnew(Transform2D transform,
			BoundingBox bBox) {
		double[] cArray = new double[BoundingBox.X2 + BoundingBox.Y2 + 2];
		cArray[Boundary.INDEX_LEFT] = bBox.coordsX[BoundingBox.X1];
		cArray[Boundary.INDEX_TOP] = bBox.coordsY[BoundingBox.Y1];
		cArray[Boundary.INDEX_RIGHT] = bBox.coordsX[BoundingBox.X2];
		cArray[Boundary.INDEX_BOTTOM] = bBox.coordsY[BoundingBox.Y2];
		transform.apply(cArray);
		return new BoundingBox((int) Math.round(cArray[Boundary.INDEX_LEFT]), (int) Math
				.round(cArray[Boundary.INDEX_TOP]), (int) Math
				.round(cArray[Boundary.INDEX_RIGHT]), (int) Math
				.round(cArray[Boundary.INDEX_BOTTOM]));
	}

	public static final int CHECK_AGAINST_CENTER = 0;

	public static final int CHECK_AGAINST_BBOX = 1;

	/**
	 * @param type
	 *            may be either <tt>CHECK_AGAINST_CENTER</tt> or
	 *            <tt>CHECK_AGAINST_BBOX</tt>.
	 */
	public final static boolean contains(int type, Boundary boundary,
			BoundingBox bBox) {
		boolean result = false;
		switch (type) {
		case CHECK_AGAINST_CENTER:
			// The centre uses integer division, so left 0 and right 5 give 2, and only that point
			// must lie inside the normalized box.
			result = bBox.contains(boundary.getCenterX(),
					boundary.getCenterY());
			break;
		case CHECK_AGAINST_BBOX:
			result = bBox.contains(boundary.left, boundary.top, boundary.right,
					boundary.bottom);
			break;
		default:
			// Any type other than the two constants throws instead of returning false.
			throw new InvalidArgumentException("type not supported.");
		}
		return result;
	}

	/**
	 * @param type
	 *            may be either <tt>CHECK_AGAINST_CENTER</tt> or
	 *            <tt>CHECK_AGAINST_BBOX</tt>.
	 */
	public final static boolean contains(int type, Boundary boundary,
			Boundary outerBoundary) {
		boolean result = false;
		switch (type) {
		case CHECK_AGAINST_CENTER:
			result = outerBoundary.contains(boundary.getCenterX(),
					boundary.getCenterY());
			break;
		case CHECK_AGAINST_BBOX:
			result = outerBoundary.contains(boundary);
			break;
		default:
			throw new InvalidArgumentException("type not supported.");
		}
		return result;
	}

	public static void resizeBoundingBox(Boundary boundary,
			int horizontalAlign, int verticalAlign, int width, int height) {

		// The boundary only grows: one already at least width wide is left as it is, and an align
		// code outside the listed cases changes nothing.
		if (boundary.getWidth() < width) {
			switch (horizontalAlign) {
			case 1: // keep the left edge
				boundary.setWidth(width);
				break;
			case 0: // keep the center
				// Example: left 10, right 20 and width 30 give centre 15, so left becomes 0 and
				// setWidth then makes right 30.
				boundary.left = boundary.getCenterX() - width / 2;
				boundary.setWidth(width);
				break;
			case 2: // keep the right edge
				// Right stays fixed and only left moves outward, so setWidth is not needed here.
				boundary.left = boundary.right - width;
				break;
			}
		}
		if (boundary.getHeight() < height) {
			switch (verticalAlign) {
			case 3: // keep the top edge
				boundary.setHeight(height);
				break;
			case 0: // keep the center
				boundary.top = boundary.getCenterY() - height / 2;
				boundary.setHeight(height);
				break;
			case 4: // keep the bottom edge
				boundary.top = boundary.bottom - height;
			}
		}
	}

}
