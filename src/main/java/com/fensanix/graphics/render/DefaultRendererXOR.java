/*
 * Draws in XOR mode with paint removed. render switches the device to XOR and applies the same
 * adjustment as the wire-frame renderer: configuration first, then paint cleared. It then lets the
 * illustrator draw and switches the device back to paint mode.
 */
package com.fensanix.graphics.render;

import com.fensanix.graphics.Illustrator;
import com.fensanix.graphics.device.Device;

/**
 * A default renderer for nice XOR drawing.
 */
public class DefaultRendererXOR implements Renderer
{
    //============================ INSTANCE ==================================

    /**
     * The configuration.
     */
    private RendererConfiguration configuration = new RendererConfiguration();
    
    //============================ IMPLEMENTATION OF Renderer ================
    
    /* (non-Javadoc)
     * @see com.fensanix.graphics.render.Renderer#getConfiguration()
     */
    public RendererConfiguration getConfiguration()
    {
        return configuration;
    }
    
    /* (non-Javadoc)
     * @see com.fensanix.graphics.render.Renderer#render(com.fensanix.graphics.render.RenderingData, com.fensanix.graphics.device.Device)
     */

    public void render(RenderingData data, Device device)
    {
        // With no device nothing happens at all, not even the data adjustment.
        if(device != null)
        {
            // XOR mode must be set before the illustrator draws, and it stays on until
            // setPaintMode below.
            device.setXORMode( 0xFF888888 );

            final Object illustrator;
            
            illustrator = data.get( RenderingData.KEY_ILLUSTRATOR );
                
            adjustData(data);
            if(illustrator != null)
            {
                final Illustrator illu;
                
                illu = (Illustrator)illustrator;
                illu.illustrate(data, device);
            }
        
            // This restores normal painting, so later drawing on the same device is not XORed.
            device.setPaintMode();
        }
    }
    
    /* (non-Javadoc)
     * @see com.fensanix.graphics.render.Renderer#adjustData(com.fensanix.graphics.render.RenderingData)
     */
    public void adjustData(final RenderingData data)
    {
        // Paint is cleared after the configuration is applied, so no configured paint reaches the
        // illustrator.
        RenderUtilities.adjustDataToConfiguration( configuration, data );
        
        // We set paint to null
        data.put( RenderingData.KEY_PAINT, null );
    }

}
