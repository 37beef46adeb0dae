package com.fensanix.generic.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.GZIPOutputStream;

/**
 * Compression of byte arrays.
 */
public class CompressionUtil {

	private CompressionUtil() {
		super();
	}

	/**
	 * @param source the bytes to compress
	 * @return the complete, finished GZIP (RFC 1952) stream of the bytes
	 */
	public static byte[] gzipCompressBytes(byte[] source) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(source);
			// Closing finishes the stream (trailer with CRC and length); only then is bos complete.
			gzip.close();
		} catch (IOException e) {
			// Cannot happen with a ByteArrayOutputStream underneath.
			throw new UncheckedIOException(e);
		}
		return bos.toByteArray();
	}
}
