package com.fensanix.graphics.render;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Illustrator;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.device.Device;

/**
 * A default renderer.
 * 
 * Detailed processing:
 * <ol>
 * <ul>
 * a) If there is an illustrator:
 * <ol>
 * <li> text: If text retouching is enabled and there is a text bounding box: just draw a polygon border
 * </ol>
 * <ul>
 * </ol>
 */
public class DefaultRenderer implements Renderer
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
        // Configuration adjustments are applied before the illustrator is fetched and before the
        // text entry is taken out, so both see the adjusted data.
        adjustData(data);
        final Object illustrator;
        if( (illustrator = data.get( RenderingData.KEY_ILLUSTRATOR )) != null )
        {
            // separate the text data, so it is not drawn
            // when illustration is performed
            Object[] txtRet = null;
            final Attribute txtRAttr;
            // Text retouching is on only if the "text_retouching" attribute exists and holds a
            // Boolean true. A missing attribute turns it off. A value of any other type throws
            // ClassCastException.
            if( (txtRAttr = configuration.getAttribute( "text_retouching" )) != null &&
                ((Boolean)txtRAttr.getValue()).booleanValue() )
            {
                txtRet = (Object[])data.get( RenderingData.KEY_TEXT );
                // The text entry is removed so the illustrator draws no text. It is not put back,
                // so the data leaves this method without text.
                data.put( RenderingData.KEY_TEXT, null );
            }
            final Illustrator illu;
            (illu = (Illustrator)illustrator).illustrate( data, device );
            
            // Retouching runs only if text was present, after the illustration has finished.
            if( txtRAttr != null && ((Boolean)txtRAttr.getValue()).booleanValue() &&
                txtRet != null )
            {
                final BoundingBox bb;
                final double[] pts = new double[8];
                final int[] xPoints = new int[4];
                final int[] yPoints = new int[4];
                
                // The third element of the text array must be a BoundingBox. Index 0 of its coords
                // is the left or top edge, index 1 the right or bottom edge.
                bb = (BoundingBox)txtRet[2];
                // Top left
                pts[0] = bb.coordsX[0];
                pts[1] = bb.coordsY[0];
                // Top right
                pts[2] = bb.coordsX[1];
                pts[3] = bb.coordsY[0];
                // Bottom right
                pts[4] = bb.coordsX[1];
                pts[5] = bb.coordsY[1];
                // Bottom left
                pts[6] = bb.coordsX[0];
                pts[7] = bb.coordsY[1];
                
                
                final Transform2D tf;
                // If combine returns null, the corners stay in their untransformed coordinates.
                // Otherwise they are transformed in place.
                if( (tf = Transform2D.combine(illu.getObjectTranformation(),illu.getContextTransformation())) != null )
                {
                    tf.apply( pts, pts );
                }
                
                // Inset the corners slightly
                xPoints[0] = (int)Math.round( pts[0] ) + 2;
                // Left and top edges move in by 2, right and bottom by 1. For example, x 10..50
                // becomes 12..49.
                xPoints[1] = (int)Math.round( pts[2] ) - 1;
                xPoints[2] = (int)Math.round( pts[4] ) - 1;
                xPoints[3] = (int)Math.round( pts[6] ) + 2;
                yPoints[0] = (int)Math.round( pts[1] ) + 2;
                yPoints[1] = (int)Math.round( pts[3] ) + 2;
                yPoints[2] = (int)Math.round( pts[5] ) - 1;
                yPoints[3] = (int)Math.round( pts[7] ) - 1;
                
                // The retouching format is set only after illustrating, so the illustrator never
                // draws with it. The last argument, 4, is the corner count.
                device.setPaintFormat( PaintFormat.DEFAULT_PAINT_FORMAT_TEXTRETOUCHING );
                device.drawPolygon( 2, xPoints, yPoints, 4 );
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.fensanix.graphics.render.Renderer#adjustData(com.fensanix.graphics.render.RenderingData)
     */
    public void adjustData(final RenderingData data)
    {
        RenderUtilities.adjustDataToConfiguration( configuration, data );
    }
}
