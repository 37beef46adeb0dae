/*
 * Joins two renderers so that one prepares the data and the other draws it. render lets the source
 * renderer adjust the shared RenderingData in place and then hands the same object to the target
 * renderer. adjustData applies the source's adjustment first and the target's second. Both
 * renderers are set through the setters and must be non-null before render or adjustData runs, or
 * a NullPointerException follows.
 */
package com.fensanix.graphics.render;

import com.fensanix.generic.util.DynamicException;
import com.fensanix.graphics.device.Device;

/**
 * A default renderer chain.
 */
public class DefaultRendererChain implements RendererChain
{
    //========================= INSTANCE ==================================

    private Renderer rend_target;    
    private Renderer rend_source;
    
    //============= IMPLEMENTATION OF RendererChain =======================
    
    /* (non-Javadoc)
     * @see com.fensanix.graphics.render.RendererChain#getSourceRenderer()
     */
    public Renderer getSourceRenderer()
    {
        return rend_source;
    }
    
    /* (non-Javadoc)
     * @see com.fensanix.graphics.render.RendererChain#setSourceRenderer(com.fensanix.graphics.render.Renderer)
     */
    public void setSourceRenderer(final Renderer sourceRenderer)
    {
        rend_source = sourceRenderer;
    }
    
    /* (non-Javadoc)
     * @see com.fensanix.graphics.render.RendererChain#getTargetRenderer()
     */
    public Renderer getTargetRenderer() 
    {
        return rend_target;
    }
    
    /* (non-Javadoc)
     * @see com.fensanix.graphics.render.RendererChain#setTargetRenderer(com.fensanix.graphics.render.Renderer)
     */
    public void setTargetRenderer(final Renderer targetRenderer)
    {
        rend_target = targetRenderer;
    }
    
    /* (non-Javadoc)
     * @see com.fensanix.graphics.render.RendererChain#getConfiguration()
     */
    public RendererConfiguration getConfiguration()
    {
        // The chain keeps no configuration of its own, so asking for one always throws rather than
        // returning either renderer's configuration.
        throw new DynamicException("configuration of renderer chain is not supported");
    }

    /* (non-Javadoc)
     * @see com.fensanix.graphics.render.RendererChain#render(com.fensanix.graphics.render.RenderingData, com.fensanix.graphics.device.Device)
     */
    public void render(final RenderingData data, final Device device)
    {        
        // The source goes first, so any adjustment the target makes afterwards overrides it on the
        // same key.
        rend_source.adjustData(data);        
        rend_target.render(data, device);        
    }

    /* (non-Javadoc)
     * @see com.fensanix.graphics.render.RendererChain#adjustData(com.fensanix.graphics.render.RenderingData)
     */
    public void adjustData(final RenderingData data)
    {
        rend_source.adjustData(data);
        rend_target.adjustData(data);
    }
}
