/*
 * Renders in grey scale by rewriting colours in the RenderingData before the illustrator draws.
 * adjustData first applies the configuration. It then replaces the stroke colour, the paint colour
 * and the text style colour with grey values, changing those arrays in place, so the caller's data
 * stays grey afterwards. render runs adjustData and then passes the data to the illustrator, if
 * one is present.
 */
package com.fensanix.graphics.render;

import com.fensanix.graphics.Illustrator;
import com.fensanix.graphics.device.Device;

/**
 * A default renderer, using just one "color".
 * In fact, for painting it uses grey-scale colors.
 */
public class DefaultRendererMono implements Renderer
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
        
        // The illustrator is read before adjustData, so if the configuration changes this key, the
        // earlier value is still the one used.
        illustrator = data.get( RenderingData.KEY_ILLUSTRATOR );
            
        adjustData(data);
        if(illustrator != null)
        {
            final Illustrator illu;
            
            illu = (Illustrator)illustrator;
            illu.illustrate(data, device);
        }
            
    }
    
    /* (non-Javadoc)
     * @see com.fensanix.graphics.render.Renderer#adjustData(com.fensanix.graphics.render.RenderingData)
     */
    public void adjustData(final RenderingData data)
    {
        RenderUtilities.adjustDataToConfiguration( configuration, data );
        
        // adjust strokes
        Object[] td;
        Object[] text = null;
        Object tmp = null;
        
        // We set stroke color to grey
        if( (td = (Object[])data.get( RenderingData.KEY_STROKE )) != null )
        {
            final int rgb;
            int grey;
            int r,g,b;
            
            // Index 3 of the stroke array must hold an Integer colour, or the cast fails.
            rgb = ((Integer)td[ 3 ]).intValue();
            // Get values
            r = (rgb & 0x00ff0000) >> 16;
            g = (rgb & 0x0000ff00) >> 8;
            b = (rgb & 0x000000ff);
            // create grey value
            grey = (r + g + b) / 3;
            
            // Alpha is kept by masking its top byte, and grey is written to all three colour
            // channels. For 0xFF336699, r=51, g=102 and b=153; the sum 306 divided by 3 gives 102,
            // so the result is 0xFF666666. Integer division truncates, so grey never exceeds 255.
            td[ 3 ] = new Integer((rgb & 0xff000000) | 
                                  (grey << 16) |
                                  (grey << 8) |
                                  (grey));
            
            
        }
        // We set paint to grey color
        if( (td = (Object[])data.get( RenderingData.KEY_PAINT )) != null )
        {
            final int rgb;
            int grey;
            int r,g,b;
            
            // This is the same conversion as for the stroke, but the paint colour sits at index 2.
            rgb = ((Integer)td[ 2 ]).intValue();
            // Get values
            r = (rgb & 0x00ff0000) >> 16;
            g = (rgb & 0x0000ff00) >> 8;
            b = (rgb & 0x000000ff);
            // create grey value
            grey = (r + g + b) / 3;
            
            td[ 2 ] = new Integer((rgb & 0xff000000) | 
                                  (grey << 16) |
                                  (grey << 8) |
                                  (grey));
            
            
        }
        if( (tmp = data.get( RenderingData.KEY_TEXT )) != null )
        {
            text = (Object[])tmp;
        }
            
        if( text != null )
        {
            
            Object[] ts = null;
            // The text style is the first element of the text array; a null style leaves the text
            // colour untouched.
            if( text[ 0 ] != null )
            {
                ts = (Object[])text[ 0 ];
            }
            
            // Set the text style color to grey
            if( ts != null )
            {
                final int rgb;
                int grey;
                int r,g,b;
                
                // The text colour sits at index 4 of the style array and is greyed the same way as
                // the stroke and paint colours.
                rgb = ((Integer)ts[ 4 ]).intValue();
                // Get values
                r = (rgb & 0x00ff0000) >> 16;
                g = (rgb & 0x0000ff00) >> 8;
                b = (rgb & 0x000000ff);
                // create grey value
                grey = (r + g + b) / 3;
                
                ts[ 4 ] = new Integer((rgb & 0xff000000) | 
                                      (grey << 16) |
                                      (grey << 8) |
                                      (grey)); 
            }
        }
    }
}
