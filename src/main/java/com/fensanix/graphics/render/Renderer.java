package com.fensanix.graphics.render;

import com.fensanix.graphics.device.Device;

/**
 * A graphics renderer that is able to render aggregated and preprocessed {@linkplain
 * RenderingData}.
 * The actual rendering of rendering data is done on objects that implement the 
 * {@linkplain com.fensanix.graphics.device.Device} interface and therefore represent a rendering 
 * device.<br>
 *
 */
public interface Renderer {
	/**
	 * Renderer flag for processing ports only.
	 */
	public int RENDERERFLAG_PROCESS_PORTS_ONLY = 1;

    /**
     * Returns the associated {@linkplain RendererConfiguration}
     * @return the associated {@linkplain RendererConfiguration}
     */
    public RendererConfiguration getConfiguration();

    /**
	 * Adjusts passed rendering data to be used by this renderer. It is preferable to
	 * calculate everything that can be calculated in advance before the actual
	 * {@linkplain #render(RenderingData, Device)} method is called. 
     * @param data the rendering data to adjust
	 */
   public void adjustData(RenderingData data);

   /**
	 * Render given rendering data on given device instance.
	 * @param data The instance of {@linkplain RenderingData} to render.
    * @param device The specified device instance to render data on.
    */
    public void render(RenderingData data, Device device);

}
