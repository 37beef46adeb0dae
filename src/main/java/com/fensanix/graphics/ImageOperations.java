/*
 * Declares the image loading and JPEG encoding operations a platform implementation supplies
 * through GraphicConfiguration; ImagePool uses both loadImageResource forms and loadImage(URL).
 */
package com.fensanix.graphics;

import com.fensanix.graphics.image.Raster;

import java.net.URL;

public interface ImageOperations {
	public Raster loadImageResource(String resourcePath);
	public Raster loadImageResource(Class clazz, String resourcePath);
	public Raster loadImage(String path);
	public Raster loadImage(URL url);
	public byte[] jpegEncode(int width,int height, int[] data, float qualityFactor,boolean forceBaseline);
}
