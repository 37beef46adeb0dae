/*
 * Adapts a Gradient to java.awt.Paint: each createContext call builds a new
 * AWTGradientPaintContext over the device bounds r, ignoring the colour model, user-space bounds,
 * transform and hints. Transparency is a percentage passed straight through; any nonzero value
 * reports TRANSLUCENT.
 */
package com.fensanix.graphics.device.awt;

import com.fensanix.graphics.Gradient;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public class AWTGradientPaint implements Paint {
    Gradient gradient;
    int transparency;

    public AWTGradientPaint(Gradient gr, int transparency) {
        this.gradient=gr;
        this.transparency=transparency;
    }

	public PaintContext createContext(ColorModel cm, Rectangle r, Rectangle2D r2d,
		AffineTransform xform, RenderingHints hints) {
        return new AWTGradientPaintContext (gradient,r,transparency);
	}

	public int getTransparency() {
		return transparency != 0 ? TRANSLUCENT : OPAQUE;
	}
}
