/*
 * Replacement of the JDK's removed com.sun JPEG codec (com.sun.image.codec.jpeg,
 * gone since JDK 7). It keeps only the members the project calls and hands the
 * work to javax.imageio.
 */
package com.sun.image.codec.jpeg;

/**
 * Settings of a JPEG encoding. Obtained from JPEGCodec.getDefaultJPEGEncodeParam.
 */
public interface JPEGEncodeParam {

	/** Colour id of a three-band red, green and blue raster */
	int COLOR_ID_RGB = 2;

	/**
	 * Sets the compression quality. Never throws: values outside 0..1 are
	 * stored as given and clamped to 0..1 when encoding.
	 *
	 * @param quality 0 (smallest) to 1 (best); the default is 0.75
	 * @param forceBaseline whether baseline quantization tables are forced; the
	 *        javax.imageio writer always uses baseline tables with an explicit
	 *        quality, so this flag has no further effect
	 */
	void setQuality(float quality, boolean forceBaseline);
}
