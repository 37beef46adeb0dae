/*
 * Replacement of the JDK's removed com.sun JPEG codec (com.sun.image.codec.jpeg,
 * gone since JDK 7). It keeps only the members the project calls and hands the
 * work to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.IOException;

/**
 * Writes a raster as JPEG to the stream it was created for. Obtained from
 * JPEGCodec.createJPEGEncoder.
 */
public interface JPEGImageEncoder {

	/**
	 * Encodes the raster as an RGB (YCbCr) baseline JPEG. Bands 0, 1 and 2 are
	 * taken as red, green and blue; any further band, such as alpha, is dropped.
	 * The stream is flushed but not closed.
	 *
	 * @param raster the pixels to encode
	 * @throws IOException if writing fails or no JPEG writer is available
	 */
	void encode(java.awt.image.Raster raster) throws IOException;
}
