package com.fensanix.graphics;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.render.RenderingData;

/**
 * Draws a Graphic onto a Device. Exposes both a transform relative to the render context and one
 * tied to the object.
 */
public interface Illustrator {
	/**
	 * Returns the render context relative 2D transform for this illustrator.
	 * @return the Transform2D
	 */
	Transform2D getContextTransformation();
	
	/**
	 * Returns the object related 2D transform for this illustrator.
	 * @return the Transform2D
	 */
	Transform2D getObjectTranformation();
	/**
	 * Called to illustrate the underlying Graphic
	 * @param data the RenderingData delivering additional parameters
	 * @param device the device onto which to render
	 */
	void illustrate(RenderingData data, Device device);
}
