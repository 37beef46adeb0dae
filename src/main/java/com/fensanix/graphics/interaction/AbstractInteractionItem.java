package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.device.Device;

/**
 * Base for interaction items working on shared coordinate arrays. The arrays are kept by
 * reference, so moves made by subclasses write straight into the caller's geometry. Subclasses
 * allocate offsetsX and offsetsY themselves.
 */
abstract class AbstractInteractionItem implements InteractionItem {

    protected Transform2D xform_object=null;
    
	protected int[] coordsX;
	protected int[] coordsX2;
	protected int[] coordsY;
	protected int[] coordsY2;
	protected double[] offsetsX;
	protected double[] offsetsY;

	// drawing
	protected int cursorID;
	protected boolean draw;
	protected int handlesize=4;

	
	AbstractInteractionItem(int[] coordsX,int[] coordsY,int cursorID,boolean draw,Transform2D transform) {
		this.coordsX=coordsX;
		this.coordsY=coordsY;
		
		this.cursorID=cursorID;
		this.draw=draw;
		// A null transform is allowed. Subclasses check the combined transform for null before
		// applying it.
		this.xform_object=transform;
	}

	/**
	 * Returns the size of this interaction items handles.
	 * @return  int  The size of this interaction items handles.
	 */
	public int getHandleSize() {
		return this.handlesize;	
	}
	
	/**
	 * Set's the size of this interaction items handles.
	 * @param handlesize  int  The size of this interaction items handles.
	 */
	public void setHandleSize(int handlesize) {
		this.handlesize=handlesize;
	}
	
	/**
	 * Return whether this interaction item draws.
	 * @return  boolean  Whether this interaction item draws.
	 */
	public boolean getDraw() {
		return draw;
	}

	/**
	 * Set whether this interaction item draws.
	 * @param draw  boolean  Whether this interaction item draws.
	 */
	public void setDraw(boolean draw) {
		this.draw=draw;
	}
	
	/**
	 * Returns the cursor id for this interaction item.
	 */
	public int getCursorID() {
		return cursorID;
	}
	
	/**
	 * Set's the cursor id for this interaction item.
	 * @param  cursorID  int  The cursor id for this interaction item.
	 */
	public void setCursorID(int cursorID) {
		this.cursorID=cursorID;
	}
	
	/**
	 * Set's the transformation of this interaction item.
	 * Performs no change on x-buffer and y-buffer.
	 */
	public void setTransform(Transform2D xform) {
		xform_object=xform;
	}

    /**
     * Draw the handle-marker specified
     * @param d              Device
     * @param strokeformat   stroke format data
     * @param paintformat    paint format data
     * @param x              int   x-pos of lefttop-location of marker
     * @param y              int   y-pos of lefttop-location of marker
     * @param w              int   width of marker
     * @param h              int   height of marker
     * @param selected       boolean
     */
    static final void internalDrawMarker(Device d,Object[] strokeformat,
                                  Object[] paintformat,
                                  int x,
                                  int y,
                                  int w,int h,
                                  boolean selected) {
        // With a selection and both formats, the stroke format is set as well. Otherwise only the
        // paint format is used. Nothing is drawn when paintformat is null, whatever the value of
        // selected.
        if(selected&&(strokeformat!=null)&&(paintformat!=null)) {
            d.setStrokeFormatData(strokeformat);
            d.setPaintFormatData(paintformat);
            d.drawRect(3,
                     x,
                     y,
                     w-1,
                     h-1);
        }
        else if(paintformat!=null) {
            d.setPaintFormatData(paintformat);
            d.drawRect(3,
                     x,
                     y,
                     w-1,
                     h-1);
        }
    }	
	
}
