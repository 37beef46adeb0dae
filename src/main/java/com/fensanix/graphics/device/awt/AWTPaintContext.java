/*
 * Base for the gradient paint context: turns a transparency percentage into an alpha byte, picks
 * an ARGB or 24-bit RGB colour model, and holds the cached raster, paint rectangle and tile origin
 * that subclasses fill in getRaster.
 */
package com.fensanix.graphics.device.awt;

import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;

abstract class AWTPaintContext implements PaintContext {
    public static ColorModel xrgbmodel= 
        new DirectColorModel(24, 0x00ff0000, 0x0000ff00, 0x000000ff);
    public static ColorModel argbmodel = ColorModel.getRGBdefault();

    Raster rasterSave;
    ColorModel colorModel;
    Rectangle rcPaint;
    protected double transparency;
    protected int alpha;        //  alpha channel for paints
    //
    // current prosition in painter's coordinate system
    //
    protected int txOrg, tyOrg;

	public AWTPaintContext(int transparencyPrecent) {
		// 0 percent gives alpha 0xFF000000, opaque; 25 percent gives 255 - 63.75, truncated to
		// 191.
		transparency=transparencyPrecent*255d/100d;
        alpha=(((int)(255-transparency)& 0xff) << 24);
	}

	public void setColorModel(boolean applyalpha) {
		if (applyalpha) {
			this.colorModel = argbmodel;
		} else {
			this.colorModel = xrgbmodel;
		}
	}

	public void dispose() {
		rasterSave = null;
	}

    public ColorModel getColorModel() {
		return colorModel;
	}
}
