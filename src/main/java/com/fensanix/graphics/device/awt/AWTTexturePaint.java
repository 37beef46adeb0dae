/*
 * Supplies AWT with a Paint that fills shapes from a Texture; each fill request gets a new
 * AWTTexturePaintContext built from the device, texture, device bounds, fill type and
 * transparency, and the colour model, user bounds, transform and hints are ignored.
 */
package com.fensanix.graphics.device.awt;

import com.fensanix.graphics.Texture;
import com.fensanix.graphics.device.AWTDevice;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public class AWTTexturePaint implements Paint {
	public static final int
		SIZE=0,
		TILED = 1,
		STRETCHTOFIT = 2,
		BESTFIT=3,
		CROPFITTED=4;
	AWTDevice device;
	Texture texture;
	int type;
	int transparency;
	public AWTTexturePaint(AWTDevice d, Texture t, int transparency) {
		// Without an explicit type the paint uses STRETCHTOFIT.
		this(d,t,STRETCHTOFIT, transparency);
	}
	public AWTTexturePaint(AWTDevice d, Texture t, int type, int transparency) {
		device=d;
		this.type=type;
		this.texture = t;
		this.transparency=transparency;
	}
	
	public int getTransparency() {
		// Only a transparency of exactly 255 reports OPAQUE; any other value, including 0, reports
		// TRANSLUCENT.
		if(transparency != 255.0){
			return Transparency.TRANSLUCENT;
		}
		else return Transparency.OPAQUE;
	}

	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds,
			Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
		return new AWTTexturePaintContext(device,texture, deviceBounds,type, transparency);
	
	}

}
