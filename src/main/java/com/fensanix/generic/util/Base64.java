package com.fensanix.generic.util;

/**
 * Standard Base64 (RFC 4648: alphabet A-Z a-z 0-9 + /, '=' padding, no line
 * breaks, so the text fits into a data: URI), and the packing of int arrays
 * into bytes. None of the methods throws a checked exception.
 */
public class Base64 {

	private Base64() {
		super();
	}

	/**
	 * @param data the bytes to encode
	 * @return the Base64 text, padded, on a single line
	 */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * The inverse of encode. Whitespace and line breaks in the text are skipped.
	 *
	 * @param s the Base64 text
	 * @return the decoded bytes
	 * @throws IllegalArgumentException if the text is not valid Base64
	 */
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	/**
	 * Packs each int into four bytes, big-endian (as DataOutputStream.writeInt).
	 *
	 * @param ints the values to pack
	 * @return an array of 4 * ints.length bytes
	 */
	public static byte[] toByteArray(int[] ints) {
		byte[] bytes = new byte[4 * ints.length];
		for (int i = 0; i < ints.length; i++) {
			int v = ints[i];
			bytes[4 * i] = (byte)(v >>> 24);
			bytes[4 * i + 1] = (byte)(v >>> 16);
			bytes[4 * i + 2] = (byte)(v >>> 8);
			bytes[4 * i + 3] = (byte)v;
		}
		return bytes;
	}

	/**
	 * The inverse of toByteArray: every four bytes, big-endian, give one int.
	 * Trailing bytes that do not fill a whole int are ignored.
	 *
	 * @param bytes the packed values
	 * @return an array of bytes.length / 4 ints
	 */
	public static int[] toIntArray(byte[] bytes) {
		int[] ints = new int[bytes.length / 4];
		for (int i = 0; i < ints.length; i++) {
			ints[i] = ((bytes[4 * i] & 0xFF) << 24)
					| ((bytes[4 * i + 1] & 0xFF) << 16)
					| ((bytes[4 * i + 2] & 0xFF) << 8)
					| (bytes[4 * i + 3] & 0xFF);
		}
		return ints;
	}
}
