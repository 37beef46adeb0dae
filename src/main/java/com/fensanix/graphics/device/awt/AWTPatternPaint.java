/*
 * Supplies AWT with a Paint that fills shapes with a two-colour Pattern; each fill request gets a
 * new AWTPatternPaintContext built from the pattern, the device bounds and the stored
 * transparency, and the other arguments are ignored.
 */
package com.fensanix.graphics.device.awt;

import com.fensanix.graphics.Pattern;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public class AWTPatternPaint implements Paint {
	Pattern pattern;
	int transparency;
	public AWTPatternPaint(Pattern p, int transparency) {
		pattern=p;
		this.transparency=transparency;
	}
	
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds,
			Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
		return new AWTPatternPaintContext(pattern, deviceBounds, transparency);
	}

	public int getTransparency() {
		// OPAQUE is reported only when the pattern has alpha and transparency is 0; every other
		// combination reports TRANSLUCENT.
		return (pattern.hasAlpha() && transparency == 0 ? Transparency.OPAQUE : Transparency.TRANSLUCENT);
	}
}
