/*
 * Signals that a loader returned no raster during ImagePool.loadAndPool.
 */
package com.fensanix.graphics;

import com.fensanix.generic.util.StaticException;

public class ImagePoolingException extends StaticException{

	public ImagePoolingException(String message) {
		super(message);
	}
}
