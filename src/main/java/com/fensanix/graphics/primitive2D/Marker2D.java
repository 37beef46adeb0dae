package com.fensanix.graphics.primitive2D;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.device.Device;

/**
 * Makes markers
 */
public final class Marker2D {

	// Marker data layout:
	//   data[0][0]  visibility flag (Boolean)
	//   data[1][0]  shape ID, index into LINE_END (Integer)
	//   data[2][0]  size (Integer)
	//   data[3]     stroke format data
	//   data[4]     paint format data
	
	//--- marker mapping ---
	// each entry: { xs, ys, { x scale divisor, y scale divisor, filled (1) or open (0) } }
	public static final int[][][] LINE_END = {
		// narrow arrows
		{ { 0, -100, 100 }, { 0, 400, 400 }, { 400, 400, 1 } },
		// medium arrow
		{ { 0, -150, 150 }, { 0, 400, 400 }, { 400, 400, 1 } },
		// large arrow
		{ { 0, -200, 200 }, { 0, 400, 400 }, { 400, 400, 1 } },
		// narrow arrows
		{ { 0, -100, 100 }, { 0, 600, 600 }, { 400, 300, 1 } },
		// medium arrow
		{ { 0, -150, 150 }, { 0, 600, 600 }, { 400, 300, 1 } },
		// large arrow
		{ { 0, -200, 200 }, { 0, 600, 600 }, { 400, 300, 1 } },
		// narrow arrows
		{ { 0, -100, 0, 100 }, { 0, 400, 300, 400 }, { 400, 400, 1 } },
        // medium arrow
		{ { 0, -150, 0, 150 }, { 0, 400, 300, 400 }, { 400, 400, 1 } },
        // large arrow
		{ { 0, -200, 0, 200 }, { 0, 400, 300, 400 }, { 400, 400, 1 } },
        // narrow arrows
		{ { 0, -100, 0, 100 }, { 0, 600, 400, 600 }, { 400, 300, 1 } },
        // medium arrow
		{ { 0, -150, 0, 150 }, { 0, 600, 400, 600 }, { 400, 300, 1 } },
        // large arrow
		{ { 0, -200, 0, 200 }, { 0, 600, 400, 600 }, { 400, 300, 1 } },
		// narrow open arrow
		{ { -100, 0, 100 }, { 400, 0, 400 }, { 400, 400, 0 } },
        // medium open arrow
		{ { -150, 0, 150 }, { 400, 0, 400 }, { 400, 400, 0 } },
        // large open arrow
		{ { -200, 0, 200 }, { 400, 0, 400 }, { 400, 400, 0 } },
		// narrow open arrow
		{ { -100, 0, 100 }, { 600, 0, 600 }, { 400, 300, 0 } },
        // medium open arrow
		{ { -150, 0, 150 }, { 600, 0, 600 }, { 400, 300, 0 } },
        // large open arrow
		{ { -200, 0, 200 }, { 600, 0, 600 }, { 400, 300, 0 } },
        // rectangle
		{ { -100, 100, 100, -100 }, { 0, 0, 200, 200 },
				{ 200, 200, 1 } },
        // diamond
		{ { 0, 150, 0, -150 }, { 0, 150, 300, 150 }, { 300, 300, 1 } },
		// line
		{ { -150, 150 }, { 0, 0 }, { 300, 1, 0 } }
    };

	//--- buffers ---
	private static final double[] tmpXs = new double[4];
	/**
	 * Four slots fit the longest outline in LINE_END. All buffers are static and shared, so each
	 * paint or getBoundingBox call overwrites the previous result.
	 */
	private static final double[] tmpYs = new double[4];
	private static final int[]    pixelXs = new int[4];
	private static final int[]    pixelYs = new int[4];

	/** Forbid instantiation */
	private Marker2D() {
		super();
	}
	
	/**
	 * Paints a marker to a defined position on a device or clears off this marker
	 * from a device
	 * 
	 * @param device the device to paint
	 * @param xform_context the transformation of the viewport or canvas 
	 * @param data the marker data
	 * @param angle the line angle
	 * @param x the x coordinate of the reference point (ie. center) of the marker
	 * @param y the y coordinate of the reference point (ie. center) of the marker
	 */
	public static final void paint( Device device,
			Transform2D xform_context, Object[][] data, double angle, 
			double x, double y ) {
		// Unlike getBoundingBox, paint has no -1 check. The id must index LINE_END (0 to 20), or
		// the lookup throws.
		final int marker_id = ((Integer) data[1][0]).intValue();
		int size = ((Integer) data[2][0]).intValue();
		
		// check marker
		final int[] xs = LINE_END[marker_id][0];
		final int[] ys = LINE_END[marker_id][1];
		final int[] par = LINE_END[marker_id][2];
		final int len = xs.length;
		
		// Fills pixelXs and pixelYs with the final device points that are drawn below.
		computePoints( xform_context, angle, x, y, len, xs, ys, par, size );

		// --- paint marker ---
		if( par[2] == 1 ) {
			// fill kind == 1: filled polygon
			device.setStrokeFormatData( data[3] );
			device.setPaintFormatData( data[4] );
			// A fill kind of 1 also sets the paint format. Any other value is drawn as an outline
			// only.
			device.drawPolygon( Device.DRAW_OUTLINE | Device.DRAW_FILL, pixelXs, pixelYs, len );
		}
		else {
			// fill kind == 0: outline only
			device.setStrokeFormatData( data[3] );
			device.drawPolygon( Device.DRAW_OUTLINE, pixelXs, pixelYs, len );
		}
	}

	/**
	 * Returns the bounding box of the marker from the given context (ie.
	 * viewport or canvas) and the marker's reference point
	 * 
	 * @param xform_context the transformation of the viewport or canvas
	 * @param data the marker data
	 * @param angle the line angle
	 * @param x the x coordinate of the reference point (ie. center) of the marker
	 * @param y the y coordinate of the reference point (ie. center) of the marker
	 * @return the bounding box data, or null if no marker is set. contains:
	 *             b.left, b.top
	 *             b. right, b. bottom.
	 */
	public static final Boundary getBoundingBox( Transform2D xform_context,
			Object[][] data, double angle, double x, double y ) {

		Boundary bnd = null;

		// An id of -1 means no marker, and the method then returns null. Any other id must index
		// LINE_END.
		final int marker_id = ((Integer) data[1][0]).intValue();
		// -1 means no marker
		if( marker_id != -1 ) {
		int size = ((Integer) data[2][0]).intValue();
		
		// check marker
		final int[] xs = LINE_END[marker_id][0];
		final int[] ys = LINE_END[marker_id][1];
		final int[] par = LINE_END[marker_id][2];
		final int len = xs.length;
		
		// The box is taken from the fully transformed points, context transform included. It
		// starts at the first point and is widened by each further point.
		computePoints( xform_context, angle, x, y, len, xs, ys, par, size );

		// --- calc points ---
		bnd = new Boundary( (int) Math.round( tmpXs[ 0 ] ), (int) Math
				.round( tmpYs[ 0 ] ), (int) Math.round( tmpXs[ 0 ] ), (int) Math
				.round( tmpYs[ 0 ] ) );

		int x2, y2;
		// For example, points (10,20), (4,25) and (16,25) give left 4, top 20, right 16, bottom
		// 25.
		for( int i = 1; i < len; i++ ) {
			x2 = (int) Math.round( tmpXs[ i ] );
			y2 = (int) Math.round( tmpYs[ i ] );
			bnd.left = Math.min( x2, bnd.left );
			bnd.top = Math.min( y2, bnd.top );
			bnd.right = Math.max( x2, bnd.right );
			bnd.bottom = Math.max( y2, bnd.bottom );
		}
		}
		return bnd;
	}

	/**
	 * Sets all coordinates for painting and bounding boxe calculation
	 * 
	 * @param xform_context the transformation of the viewport or canvas, may be null
	 * @param angle the line angle
	 * @param x the x coordinate of the reference point
	 * @param y the y coordinate of the reference point
	 * @param len the number of outline points
	 * @param xs the outline x coordinates
	 * @param ys the outline y coordinates
	 * @param par the scale divisors and fill kind of the outline
	 * @param size the marker size
	 */
	private static void computePoints( Transform2D xform_context, double angle,
			double x, double y, int len, int[] xs, int[] ys, int[] par, int size ) {
		// copy the outline into the buffers
		for( int i = 0; i < len; i++ ) {
			// Only the first len slots are written. Slots left over from a longer earlier outline
			// are never read.
			tmpXs[ i ] = xs[ i ];
			tmpYs[ i ] = ys[ i ];
		}

		// calc transform
		final Transform2D size_xform = Transform2D.createScale( (double) size
				/ (double) par[ 0 ], (double) size / (double) par[ 1 ] );
		// The order is scale, rotate, translate, then the context. The casts keep the fraction:
		// size 8 over divisor 400 gives 0.02, not 0, so outline point (-100,400) becomes (-2,8).
		// No divisor in LINE_END is zero.
		size_xform.apply2( tmpXs, tmpYs );
		// Each outline has its tip at the origin and extends along the y axis, so the rotation is
		// offset by 90 from the line angle.
		final Transform2D rot = Transform2D.createRotation( angle - 90 );
		rot.apply2( tmpXs, tmpYs );
		final Transform2D trans = Transform2D.createTranslation( x, y );
		trans.apply2( tmpXs, tmpYs );

		// apply parent transform
		if( xform_context != null ) {
			// Without a context transform, the points stay in line coordinates.
			xform_context.apply2( tmpXs, tmpYs );
		}

		// calc pixel
		for( int i = 0; i < len; i++ ) {
			pixelXs[ i ] = (int) Math.round( tmpXs[ i ] );
			pixelYs[ i ] = (int) Math.round( tmpYs[ i ] );
		}
	}
}
