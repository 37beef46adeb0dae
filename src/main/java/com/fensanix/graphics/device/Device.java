/*
 * Declares the drawing surface the graphics code renders through: setup and teardown,
 * antialiasing, stroke, paint and font formats, transforms, paint or XOR mode, clipping, primitive
 * shapes and text, and printing and axis-flip switches. Shape methods that can be outlined or
 * filled take an int mode argument, beside which the DRAW_OUTLINE and DRAW_FILL constants are
 * declared. AbstractDevice supplies the format state and leaves the rest to implementations.
 */
package com.fensanix.graphics.device;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;

/**
 *  A device which draws.
 */
public interface Device {
	/**
	 * The two mode values occupy separate bits, 1 and 2.
	 */
	public static final int DRAW_OUTLINE=1;
	public static final int DRAW_FILL=2;
	//
	// housekeeping
	//
	
	public void initiate();
	public void dispose();
	
	//
	// antialiasing
	// 
	public void setAntialiasing(boolean b);
	public boolean isAntialiasing();
	//
	// format
	//
	public StrokeFormat getStrokeFormat();
	public void setStrokeFormat(StrokeFormat strokeFormat);
	/**
	 * AbstractDevice reads element 0 of this array as the Boolean visibility flag, and treats a
	 * null array as invisible.
	 */
	public void setStrokeFormatData(Object[] o);
	//
	// paint format
	//
	public PaintFormat getPaintFormat();
	public void setPaintFormat(PaintFormat paintFormat);
	public void setPaintFormatData(Object[] o);
	//
	// font format
	//
	public FontFormat getFontFormat();
	public void setFontFormat(FontFormat fontFormat);
	public void setFontFormatData(Object[] o);
	//
	// transforms
	// 
	public void translate(int dx, int dy);
	public Transform2D getTransform();
	public void setTransform(Transform2D transform);
	// 
	// additional modes
	//
	public void setPaintMode();	
	public void setXORMode(int color);
	//
	// clipping
	//
	public void setClip(int x, int y, int width, int height);
	public void clipRect(int x, int y, int width, int height);
	public boolean hitClip(int x, int y, int width, int height);
	public Boundary getClipBounds();
	public Boundary getClipBounds(Boundary r);
	public void setClipBounds(Boundary r);
	public void clearClip();	
	//
	// drawing
	// 
	public void drawLine(int x1, int y1, int x2, int y2);
	public void drawRect(int mode, int x, int y, int width, int height);
	public void clearRect(int x, int y, int width, int height);	
	public void drawRoundRect(int mode, int x, int y, int width, int height, int arcWidth, int arcHeight);

	public void drawOval(int mode, int x, int y, int width, int height);
	public void drawArc(int mode, int x, int y, int width, int height, int startAngle, int arcAngle);
	
	/**
	 * Takes no mode, unlike drawPolygon, so an open polyline has no fill form in this interface.
	 */
	public void drawPolyline(int xPoints[], int yPoints[], int nPoints);
	public void drawPolygon(int mode, int xPoints[], int yPoints[], int nPoints);
	
	public void drawString(String text, int x, int y);
	//
	// printing
	// 
	public void setIsPrinting(boolean isPrinting);
	public boolean isPrinting();

	// convert top left coordinate system into a bottom right one
	public void setInhibitLT2RBFlip(boolean inhibit);
	public boolean isInhibitLT2RBFlip();
	/**
	 * Separate from the top-left to bottom-right switch above, each switch having its own getter.
	 */
	public void setInhibitYFlip(boolean inhibit);
	public boolean isInhibitYFlip();

}
