/*
 * Draws outlines only. adjustData applies the configuration and then clears the paint entry in the
 * RenderingData. render runs that adjustment before handing the data to the illustrator, if one is
 * present.
 */
package com.fensanix.graphics.render;

import com.fensanix.graphics.Illustrator;
import com.fensanix.graphics.device.Device;

/**
 * A default renderer, drawing outlines only, without fill paint.
 */
public class DefaultRendererWireFrame implements Renderer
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
    public void render(final RenderingData data, final Device device)
    {
        final Object illustrator;
        
        illustrator = data.get( RenderingData.KEY_ILLUSTRATOR );
            
        adjustData(data);
        if(illustrator != null)
        {
            final Illustrator illu;
            
            illu = (Illustrator)illustrator;
            // The illustrator gets the data with paint set to null; when no illustrator is
            // present, nothing is drawn.
            illu.illustrate(data, device);
        }
            
    }
    
    /* (non-Javadoc)
     * @see com.fensanix.graphics.render.Renderer#adjustData(com.fensanix.graphics.render.RenderingData)
     */
    public void adjustData(final RenderingData data)
    {
        // The configuration is applied before paint is cleared, so any paint it sets is removed
        // too; this method leaves the stroke and text entries as they are.
        RenderUtilities.adjustDataToConfiguration( configuration, data );
        
        // We set paint to null
        data.put( RenderingData.KEY_PAINT, null );
    }
}
