/*
 * Keeps process-wide, replaceable references in static fields to one text-operations
 * implementation, one image-operations implementation and a boolean setting. Registering replaces
 * any earlier instance, unregistering sets it to null, and the getters return null until something
 * is registered.
 */
package com.fensanix.graphics;

public final class GraphicConfiguration {
	private static TextOperations textOperationsInstance;

	private static ImageOperations imageOperationsInstance;
	
	private static boolean useSingleLineCalc=false;

	public static final void registerTextOperationsInstance(TextOperations operations) {
		textOperationsInstance = operations;
	}
	
	public static final void unregisterTextOperationsInstance() {
		textOperationsInstance = null;
	}
	
	public static final boolean isTextOperationsInstanceRegistered() {
		return textOperationsInstance != null;
	}
	
	public static final TextOperations getTextOperationsInstance() {
		return textOperationsInstance;
	}

	/**
	 * ImagePool.loadAndPool calls the returned instance directly on a cache miss, so it must be
	 * registered before loading any image that is not yet pooled.
	 */
	public static final void registerImageOperationsInstance(ImageOperations operations) {
		imageOperationsInstance = operations;
	}
	
	public static final void unregisterImageOperationsInstance() {
		imageOperationsInstance = null;
	}
	
	public static final boolean  isImageOperationsInstanceRegistered() {
		return imageOperationsInstance != null;
	}
	
	public static final ImageOperations getImageOperationsInstance() {
		return imageOperationsInstance;
	}
	
	public static final void setUseSingleLineCalc(boolean use)
	{
		useSingleLineCalc = use;
	}
	public static final boolean isUseSingleLineCalc()
	{
		return useSingleLineCalc;
	}
}
