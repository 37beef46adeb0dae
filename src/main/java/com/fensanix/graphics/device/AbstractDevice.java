/*
 * Keeps the current stroke, paint and font formats for Device implementations, each with a visible
 * flag that subclasses can test before drawing. A flag comes either from the format's isVisible()
 * or from element 0 of a raw data array, and null clears it; whichever setter ran last decides it.
 * Drawing, clipping and transform methods are left to subclasses.
 */
package com.fensanix.graphics.device;

import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;

public abstract class AbstractDevice implements Device {
	//
	// stroke format
	//
	protected StrokeFormat strokeFormat;
	protected Object[] strokeFormatData;
	/**
	 * False until a format or data array says otherwise, so a fresh device treats strokes as
	 * invisible.
	 */
	protected boolean visibleStroke=false;

	public StrokeFormat getStrokeFormat() {
		return strokeFormat;
	}

	public void setStrokeFormat(StrokeFormat strokeFormat) {
		this.strokeFormat=strokeFormat;
		if (this.strokeFormat!=null) {
			visibleStroke=this.strokeFormat.isVisible();
		} else {
			visibleStroke=false;
		}
	}

	public void setStrokeFormatData(Object[] o) {
		strokeFormatData=o;
		if (strokeFormatData!=null) {
			// Element 0 must be a Boolean: an empty array throws ArrayIndexOutOfBoundsException
			// and a null element fails on unboxing. strokeFormat itself is left as it was, so
			// getStrokeFormat still returns the last format set.
			visibleStroke=(Boolean)strokeFormatData[0];
		} else {
			visibleStroke=false;
		}
	}
	//
	// Paint format
	//
	protected PaintFormat paintFormat;
	protected Object[] paintFormatData;
	protected boolean visiblePaint=false;

	public PaintFormat getPaintFormat() {
		return paintFormat;
	}

	public void setPaintFormat(PaintFormat paintFormat) {
		this.paintFormat=paintFormat;
		if (paintFormat!=null) {
			visiblePaint=paintFormat.isVisible();
		} else {
			visiblePaint=false;
		}
	}

	public void setPaintFormatData(Object[] o) {
		paintFormatData=o;
		if (paintFormatData!=null) {
			visiblePaint=(Boolean)paintFormatData[0];
		} else {
			visiblePaint=false;
		}
	}
	//
	// font format
	//
	protected FontFormat fontFormat;
	protected Object[] fontFormatData;
	protected boolean visibleFont=false;
	public FontFormat getFontFormat() {
		return fontFormat;
	}

	public void setFontFormat(FontFormat fontFormat) {
		this.fontFormat=fontFormat;
		if (fontFormat!=null) {
			visibleFont=fontFormat.isVisible();
		} else {
			visibleFont=false;
		}
	}

	public void setFontFormatData(Object[] o) {
		fontFormatData=o;
		if (fontFormatData!=null) {
			visibleFont=(Boolean)fontFormatData[0];
		} else {
			visibleFont=false;
		}
	}
}
