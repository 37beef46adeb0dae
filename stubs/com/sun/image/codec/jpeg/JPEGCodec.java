/*
 * Replacement of the JDK's removed com.sun JPEG codec (com.sun.image.codec.jpeg,
 * gone since JDK 7). It keeps only the members the project calls and hands the
 * work to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Factory of JPEG encoders and their settings. The encoding itself is done by
 * the javax.imageio JPEG writer.
 */
public final class JPEGCodec {

	/** Quality of a new JPEGEncodeParam, as in the old codec */
	private static final float DEFAULT_QUALITY = 0.75f;

	private JPEGCodec() {
		super();
	}

	/**
	 * @param raster the raster to be encoded; not inspected
	 * @param colorID the colour id of the raster, such as JPEGEncodeParam.COLOR_ID_RGB; not used, the output is always RGB
	 * @return settings with quality 0.75
	 */
	public static JPEGEncodeParam getDefaultJPEGEncodeParam(java.awt.image.Raster raster, int colorID) {
		return new Param();
	}

	/**
	 * @param out the stream the JPEG is written to
	 * @param param the settings, as made by getDefaultJPEGEncodeParam
	 * @return an encoder writing to out
	 */
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out, JPEGEncodeParam param) {
		return new Encoder(out, ((Param)param).quality);
	}

	/**
	 * Holds the quality as given; it is clamped when encoding.
	 */
	private static final class Param implements JPEGEncodeParam {

		private float quality = DEFAULT_QUALITY;

		public void setQuality(float quality, boolean forceBaseline) {
			this.quality = quality;
		}
	}

	/**
	 * Copies the colour bands into an RGB image and writes it with ImageIO.
	 */
	private static final class Encoder implements JPEGImageEncoder {

		private final OutputStream out;

		private final float quality;

		Encoder(OutputStream out, float quality) {
			this.out = out;
			this.quality = quality;
		}

		public void encode(java.awt.image.Raster raster) throws IOException {
			BufferedImage image = toRgbImage(raster);

			Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
			if (!writers.hasNext()) {
				throw new IOException("no JPEG writer available");
			}
			ImageWriter writer = writers.next();
			try {
				ImageWriteParam param = writer.getDefaultWriteParam();
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				// NaN also ends up as 0
				param.setCompressionQuality(quality >= 0f ? Math.min(quality, 1f) : 0f);

				ImageOutputStream ios = new MemoryCacheImageOutputStream(out);
				writer.setOutput(ios);
				writer.write(null, new IIOImage(image, null, null), param);
				// Closing flushes the cache into out without closing out itself.
				ios.close();
			} finally {
				writer.dispose();
			}
		}

		/**
		 * Bands 0..2 become red, green and blue. An ARGB image would make the
		 * writer fail ("Bogus input colorspace"), so alpha is dropped here.
		 */
		private static BufferedImage toRgbImage(java.awt.image.Raster raster) {
			int w = raster.getWidth();
			int h = raster.getHeight();
			int x0 = raster.getMinX();
			int y0 = raster.getMinY();
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int[] r = new int[w];
			int[] g = new int[w];
			int[] b = new int[w];
			int[] row = new int[w];
			for (int y = 0; y < h; y++) {
				raster.getSamples(x0, y0 + y, w, 1, 0, r);
				raster.getSamples(x0, y0 + y, w, 1, 1, g);
				raster.getSamples(x0, y0 + y, w, 1, 2, b);
				for (int x = 0; x < w; x++) {
					row[x] = ((r[x] & 0xFF) << 16) | ((g[x] & 0xFF) << 8) | (b[x] & 0xFF);
				}
				image.getRaster().setDataElements(0, y, w, 1, row);
			}
			return image;
		}
	}
}
