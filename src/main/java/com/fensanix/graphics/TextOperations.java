/*
 * Declares the text measuring and layout operations that the graphics code obtains through
 * GraphicConfiguration.getTextOperationsInstance(): width and height, origin, bounding box,
 * cutting text to a width and coordinates of decoration lines, plus switches for anti-aliasing and
 * fractional metrics. Most operations come in a FontFormat form and an Object[] data form, and
 * several add a multiline flag or take horizontal and vertical scale values separately.
 */
package com.fensanix.graphics;

import com.fensanix.generic.math.Transform2D;

public interface TextOperations {

	/**
	 * Separate bits for the lineType argument of computeLineCoordinates, so both can be requested
	 * in one value.
	 */
	public static final int LINETYPE_UNDERLINE = 1 << 0;
	public static final int LINETYPE_STRIKETHROUGH = 1 << 1;
	
	public static final int VERTICAL_ALIGNMENT_INDEX = 0;	
	public static final int HORIZONTAL_ALIGNMENT_INDEX = 1;
	
	public void enableAntiAliasing();
	
	public void disableAntiAliasing();
	
	public void enableFractionalMetrics();
	
	public void disableFractionalMetrics();
	
	/**
	 * TextFormatter calls this with a null transform for whole-line widths and with its stored
	 * transform for token widths while wrapping.
	 */
	public double computeWidth(final FontFormat fontFormat,
			final Transform2D transform, final String text);

	public double computeWidth(final Object[] data, final Transform2D transform,
			final String text);

	public double computeHeight(final FontFormat fontFormat,
			final Transform2D transform, final String text);

	/**
	 * TextFormatter passes true for multiline whenever it measures a block of more than one line.
	 */
	public double computeHeight(final FontFormat fontFormat,
			final Transform2D transform, final String text, final boolean multiline);
	
	public double computeHeight(final Object[] data, final Transform2D transform,
			final String text);

	public double computeHeight(final Object[] data, final Transform2D transform,
			final String text, final boolean multiline);
	
	/**
	 * Takes the scale values as one array; the overloads further down take them as separate
	 * horizontal and vertical values.
	 */
	public Coordinate computeOrigin(final Object[] data,
			final BoundingBox boundingBox, final Transform2D transform,
			final String text, final int[] lineWidth, final double[] scaleValues);
	
	public Coordinate computeOrigin(final Object[] data,
			final BoundingBox boundingBox, final Transform2D transform,
			final String text, final int[] lineWidth, final double[] scaleValues, final boolean multiline);
	
	public BoundingBox computeBoundingBox(final Object[] data, 
			final BoundingBox boundingBox, final Transform2D transform, final String text,
			final int[] lineWidth, final double scaleValueX, final double scaleValueY);
	
	public BoundingBox computeBoundingBox(final Object[] data, 
			final BoundingBox boundingBox, final Transform2D transform, final String text,
			final int[] lineWidth, final double scaleValueX, final double scaleValueY, final boolean multiline);

	public Coordinate computeOrigin(final Object[] data,
			final BoundingBox boundingBox, final Transform2D transform,
			final String text, final int[] lineWidth, final double scaleValueX,
			final double scaleValueY);
	
	public Coordinate computeOrigin(final Object[] data,
			final BoundingBox boundingBox, final Transform2D transform,
			final String text, final int[] lineWidth, final double scaleValueX,
			final double scaleValueY, final boolean multiline);
	
	public String cutToWidth(final FontFormat fontFormat,
			final Transform2D transform, final String text, 
			final int maxWidth);

	public String cutToWidth(final Object[] data, final Transform2D transform,
			final String text, final int maxWidth);
	
	public String cutToWidth(final FontFormat fontFormat,
			final Transform2D transform, final String text, 
			final int maxWidth, final double scaleValueX,
			final double scaleValueY);

	/**
	 * TextFormatter uses this form, passing its KEEP_FIRST_CHARACTER mode as keepFirstCharacter
	 * and either its stored transform with unit scale or a null transform with ScaleValues
	 * factors.
	 */
	public String cutToWidth(final FontFormat fontFormat,
			final Transform2D transform, final String text, 
			final int maxWidth, final double scaleValueX,
			final double scaleValueY, boolean keepFirstCharacter);
	
	public String cutToWidth(final Object[] data, final Transform2D transform,
			final String text, final int maxWidth, final double scaleValueX,
			final double scaleValueY);

	public String cutToWidth(final Object[] data, final Transform2D transform,
			final String text, final int maxWidth, final double scaleValueX,
			final double scaleValueY, boolean keepFirstCharacter);

	public Coordinate[] computeLineCoordinates(final FontFormat fontFormat,
			final Transform2D transform, final String text, final int lineType);

	public Coordinate[] computeLineCoordinates(final Object[] data,
			final Transform2D transform, final String text, final int lineType);

}
