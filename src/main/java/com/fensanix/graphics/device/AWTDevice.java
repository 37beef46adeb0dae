/*
 * Adapts a Graphics, and a Graphics2D when one is given, to the Device drawing calls by turning
 * stroke, paint and font formats into AWT Stroke, Paint and Font objects. The format setters
 * resolve these objects once, through per-device caches or static helpers, and keep them in
 * fields. The draw methods then apply those fields and record each drawn shape in a
 * DeviceStatistics instance. initiate saves the Graphics2D stroke, paint and font and pre-fills
 * the caches from FormatPool. dispose puts the saved state back and empties the per-device caches.
 * Dash patterns are normalized before they reach BasicStroke.
 */
package com.fensanix.graphics.device;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Debug;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.Gradient;
import com.fensanix.graphics.GraphicUtilities;
import com.fensanix.graphics.ImagePool;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Pattern;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.Texture;
import com.fensanix.graphics.awt.AWTUtilities;
import com.fensanix.graphics.device.awt.AWTGradientPaint;
import com.fensanix.graphics.device.awt.AWTPatternPaint;
import com.fensanix.graphics.device.awt.AWTTexturePaint;
import com.fensanix.graphics.image.Raster;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <code>AWTDevice</code> draws on an AWT <code>Graphics</code> (or <code>Graphics2D</code>).
 */
public class AWTDevice extends AbstractDevice implements Device {

/**
 * Wraps the given Graphics in a new device; gfx2D stays null unless the Graphics is a Graphics2D,
 * and initiate, fills, transforms and antialiasing all dereference gfx2D, so they need a
 * Graphics2D.
 */
public static AWTDevice getDevice(Graphics gfx) {
		AWTDevice d = new AWTDevice();
		d.gfx = gfx;
		if(gfx instanceof Graphics2D)
			d.gfx2D = (Graphics2D)gfx;
		else d.gfx2D = null;
		return d;
	}

  /**
   * Protected so that callers obtain instances through getDevice, which sets gfx and gfx2D.
   */
  protected AWTDevice() {
  }
  
  /**
   * The initiated flag makes repeated calls no-ops until dispose resets it, so the saved AWT state
   * is captured only once per session; the method reads gfx2D directly and needs a Graphics2D.
   */
  public final void initiate() {
    if (!initiated) {
      initiated = true;
      // These three values are what dispose writes back to the Graphics2D.
      saveStroke = gfx2D.getStroke();
      savePaint = gfx2D.getPaint();
      saveFont = gfx2D.getFont();
      
      // Each pooled format is stored twice, once under the format object and once under its
      // description string; the *FormatData setters look values up by description and the object
      // setters by format.
      if (strokeCache != null) {
        Map strokeFormatPool = FormatPool.getStrokeFormatPool();
        Set<String> formatKeys = strokeFormatPool.keySet();
        for (String descr : formatKeys) {
          StrokeFormat format = (StrokeFormat) strokeFormatPool.get(descr);
          if (strokeCache.get(format) == null) {
            Stroke stroke = createAWTStroke(format);
            strokeCache.put(format, stroke);
            strokeDescriptionCache.put(descr, stroke);
          }
        }
        // The default and null stroke formats are added separately, each keyed by its canonical
        // description, so that they are cached even when the pool does not hold them.
        StrokeFormat format = StrokeFormat.DEFAULT_STROKE_FORMAT;
        if (strokeCache.get(format) == null) {
          Stroke stroke = createAWTStroke(format);
          strokeCache.put(format, stroke);
          strokeDescriptionCache.put(format.getCanonicalDescription(), stroke);
        }
        format = StrokeFormat.NULL_STROKE_FORMAT;
        if (strokeCache.get(format) == null) {
          Stroke stroke = createAWTStroke(format);
          strokeCache.put(format, stroke);
          strokeDescriptionCache.put(format.getCanonicalDescription(), stroke);
        }
      }
      // Same two-key pre-fill as for strokes, followed by three fixed default paints (null, black,
      // white).
      if (paintCache != null) {
        Map paintFormatPool = FormatPool.getPaintFormatPool();
        Set<String> formatKeys = paintFormatPool.keySet();
        for (String descr : formatKeys) {
          PaintFormat format = (PaintFormat) paintFormatPool.get(descr);
          if (paintCache.get(format) == null) {
            Paint paint = createAWTPaint(this, format);
            paintCache.put(format, paint);
            paintDescriptionCache.put(descr, paint);
          }
        }
        // needs to add the null default paint format to the cache
        PaintFormat format = PaintFormat.DEFAULT_PAINT_FORMAT_NULL;
        if (paintCache.get(format) == null) {
          Paint paint = createAWTPaint(this, format);
          paintCache.put(format, paint);
          paintDescriptionCache.put(format.getCanonicalDescription(), paint);
        }
        // needs to add the default paint format (black pen) to the cache
        format = PaintFormat.DEFAULT_PAINT_FORMAT_BLACK;
        if (paintCache.get(format) == null) {
          Paint paint = createAWTPaint(this, format);
          paintCache.put(format, paint);
          paintDescriptionCache.put(format.getCanonicalDescription(), paint);
        }
        // needs to add the default paint format in white to the cache
        format = PaintFormat.DEFAULT_PAINT_FORMAT_WHITE;
        if (paintCache.get(format) == null) {
          Paint paint = createAWTPaint(this, format);
          paintCache.put(format, paint);
          paintDescriptionCache.put(format.getCanonicalDescription(), paint);
        }
      }
      // Fonts come from the static lookupAWTFont, so the device cache and the shared fontCache can
      // hold the same Font objects.
      if (fontFormatCache != null) {
        Map fontFormatPool = FormatPool.getFontFormatPool();
        Set<String> formatKeys = fontFormatPool.keySet();
        for (String descr : formatKeys) {
          FontFormat format = (FontFormat) fontFormatPool.get(descr);
          if (fontFormatCache.get(format) == null) {
            Font font = lookupAWTFont(format);
            fontFormatCache.put(format, font);
            fontDescriptionCache.put(descr, font);
          }
        }
        // needs to add the default font 
        FontFormat format = FontFormat.DEFAULT_FONT_FORMAT;
        if (fontFormatCache.get(format) == null) {
          Font font = lookupAWTFont(format);
          fontFormatCache.put(format, font);
          fontDescriptionCache.put(format.getCanonicalDescription(), font);
        }
      }
      
      // prefer rendering speed over quality
      gfx2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
          RenderingHints.VALUE_COLOR_RENDER_SPEED);
      gfx2D.setRenderingHint(RenderingHints.KEY_RENDERING, 
          RenderingHints.VALUE_RENDER_SPEED);
    }
  }
  
  /**
   * Restores the font, paint and stroke saved by initiate and clears every per-device cache; the
   * static fontCache and textureImageCache are left as they are.
   */
  public void dispose() {
    initiated = false;
    gfx2D.setFont(saveFont);
    gfx2D.setPaint(savePaint);
    gfx2D.setStroke(saveStroke);
    if (strokeCache != null) {
      strokeCache.clear();
      strokeDescriptionCache.clear();
    }
    if (paintCache != null) {
      paintCache.clear();
      paintDescriptionCache.clear();
    }
    if (fontFormatCache != null) {
      fontFormatCache.clear();
      fontDescriptionCache.clear();
    }
  }
  
  /**
   * Reports true only when the antialiasing hint equals VALUE_ANTIALIAS_ON; any other hint value
   * gives false.
   */
  public boolean isAntialiasing() {
    RenderingHints.Key key = RenderingHints.KEY_ANTIALIASING;
    Object hint = gfx2D.getRenderingHint(key);
    return hint.equals(RenderingHints.VALUE_ANTIALIAS_ON);
  }
  
  public void setAntialiasing(boolean useAntialiasing) {
    gfx2D.setRenderingHint(
        RenderingHints.KEY_ANTIALIASING, useAntialiasing ?
            RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
  }
  
  /**
   * Uses visibleStroke and this.strokeFormat as they stand after the superclass call. A cache hit
   * reuses the stored Stroke, and a miss creates one and stores it under both the format and its
   * description.
   */
  public final void setStrokeFormat(StrokeFormat strokeFormat) {
    super.setStrokeFormat(strokeFormat);
    if (visibleStroke) {
      if (strokeCache != null) {
        Object obj;
        if ((obj = strokeCache.get(this.strokeFormat)) != null)
          currentStroke = (Stroke) obj;
        else {
          currentStroke = createAWTStroke(strokeFormat);
          strokeCache.put(strokeFormat, currentStroke);
          strokeDescriptionCache.put(strokeFormat.getCanonicalDescription(), currentStroke);
        }
      }
      else {
        currentStroke = createAWTStroke(this.strokeFormat);
      }
      // The format color is read as ARGB with its alpha kept, so 0x80FF0000 becomes a
      // half-transparent red for outlines.
      strokeColor = new Color(this.strokeFormat.getColor(), true);
      // createAWTStroke returns null for the invisible style or a zero-dash pattern, and clearing
      // visibleStroke then makes every draw method skip its outline.
      if (currentStroke == null) {
        visibleStroke = false;
      }
      else
        if (gfx2D != null)
          gfx2D.setStroke(currentStroke);
    }
    else {
      currentStroke = null;
      strokeColor = null;
    }
  }
  
  /**
   * Reads strokeData[1] to [3], [5] as the dash pattern and [6] as an optional cap; [2] is also
   * the line width and [3] the ARGB color.
   */
  public final void setStrokeFormatData(Object[] strokeData) {
    super.setStrokeFormatData(strokeData);
    if (visibleStroke) {
      int cap = BasicStroke.CAP_BUTT;
      Integer capInt;
      // A missing element 6 or a null cap leaves CAP_BUTT. Other values pass through unchanged, so
      // 2 equals BasicStroke.CAP_SQUARE.
      if (strokeData.length > 6 && (capInt = (Integer) strokeData[6]) != null) {
        // caps 0 and 1 are drawn as butt caps, other values are passed on
        switch(cap = capInt.intValue()) {
          case 0: cap = BasicStroke.CAP_BUTT; break;
          case 1: cap = BasicStroke.CAP_BUTT; break;
        }
      }
      if (strokeDescriptionCache != null) {
        Object obj = null;
        // The lookup key is the canonical description with "/" and the cap appended, built with
        // the pattern overload only when a pattern is present; for cap 0 the key ends in "/0".
        if (strokeData[5] != null)
          obj = strokeDescriptionCache.get(
              StrokeFormat.getCanonicalDescription(
                  ((Integer)strokeData[1]).intValue(),
                  ((Integer)strokeData[2]).intValue(),
                  ((Integer)strokeData[3]).intValue(),
                  (double[]) strokeData[5])+"/"+cap);
        else
          obj = strokeDescriptionCache.get(
              StrokeFormat.getCanonicalDescription(
                  ((Integer)strokeData[1]).intValue(),
                  ((Integer)strokeData[2]).intValue(),
                  ((Integer)strokeData[3]).intValue())+"/"+cap);
        // A miss creates the Stroke without putting it into either cache.
        if (obj != null)
          currentStroke = (Stroke) obj;
        else {
          currentStroke = createAWTStroke(
              ((Integer)strokeData[2]).intValue(),
              (double[]) strokeData[5],
              cap);
        }
      }
      else {
        currentStroke = createAWTStroke(
            ((Integer)strokeData[2]).intValue(),
            (double[]) strokeData[5],
            cap);
      }
      // Element 3 is read as ARGB with alpha, the same as the format color in setStrokeFormat.
      strokeColor = new Color(((Integer)strokeData[3]).intValue(), true);
      if (currentStroke == null) {
        visibleStroke = false;
      }
      else {
        if (gfx2D != null)
          gfx2D.setStroke(currentStroke);
      }
    }
    else {
      currentStroke = null;
      strokeColor = null;
    }
  }
  
  /**
   * Resolves currentPaint for this.paintFormat as set after the superclass call; a miss builds the
   * Paint but does not store it.
   */
  public final void setPaintFormat(PaintFormat paintFormat) {
    super.setPaintFormat(paintFormat);
    if (visiblePaint) {
      if (paintCache != null) {
        Object obj;
        if ((obj = paintCache.get(this.paintFormat)) != null)
          currentPaint = (Paint) obj;
        // we should pre-compute the paints in the device - too
        else
          currentPaint = createAWTPaint(this, this.paintFormat);
      }
      else
        currentPaint = createAWTPaint(this, this.paintFormat);
      // A null Paint (the invisible style -1) clears visiblePaint, so every fill is skipped.
      if (currentPaint == null) {
        visiblePaint = false;
      }
      else {
        if (gfx2D != null)
          gfx2D.setPaint(currentPaint);
      }
    }
    else {
      currentPaint = null;
    }
  }
  
  /**
   * paintData[1] to [8] map in order onto the createAWTPaint parameters style, color, colorFore,
   * gType, pType, texture, transparency and hasTransparency.
   */
  public final void setPaintFormatData(Object[] paintData) {
    super.setPaintFormatData(paintData);
    if (visiblePaint) {
      if (paintDescriptionCache != null) {
        Object obj;
        // The texture is turned into its raster key so that the string key matches the
        // descriptions cached from PaintFormat objects.
        if ((obj = paintDescriptionCache.get(
            PaintFormat.getCanonicalDescription(
                ((Integer)paintData[1]).intValue(),
                ((Integer)paintData[2]).intValue(),
                ((Integer)paintData[3]).intValue(),
                ((Integer)paintData[4]).intValue(),
                ((Integer)paintData[5]).intValue(),
                PaintFormat.getTextureRasterKey((Texture) paintData[6]),
                ((Integer)paintData[7]).intValue(),
                ((Boolean)paintData[8]).booleanValue())
            )) != null)
          currentPaint = (Paint) obj;
        else
          currentPaint = createAWTPaint(this,
              ((Integer)paintData[1]).intValue(),
              ((Integer)paintData[2]).intValue(),
              ((Integer)paintData[3]).intValue(),
              ((Integer)paintData[4]).intValue(),
              ((Integer)paintData[5]).intValue(),
              (Texture) paintData[6],
              ((Integer)paintData[7]).intValue(),
              ((Boolean)paintData[8]).booleanValue()
            );
      }
      else
        currentPaint = createAWTPaint(this,
            ((Integer)paintData[1]).intValue(),
            ((Integer)paintData[2]).intValue(),
            ((Integer)paintData[3]).intValue(),
            ((Integer)paintData[4]).intValue(),
            ((Integer)paintData[5]).intValue(),
            (Texture) paintData[6],
            ((Integer)paintData[7]).intValue(),
            ((Boolean)paintData[8]).booleanValue()
          );
      if (currentPaint == null) {
        visiblePaint = false;
      }
      else {
        // A successful resolution sets the flag back to true.
        visiblePaint = true;
        if (gfx2D != null)
          gfx2D.setPaint(currentPaint);
      }
    }
    else {
      currentPaint = null;
    }
  }
  
  /**
   * Unlike strokes and paints, the font goes through gfx.setFont, which also works on a Graphics
   * that is not a Graphics2D.
   */
  public final void setFontFormat(FontFormat fontFormat) {
    super.setFontFormat(fontFormat);
    if (visibleFont) {
      if (fontFormatCache != null) {
        Object obj;
        if ((obj = fontFormatCache.get(this.fontFormat)) != null)
          currentFont = (Font) obj;
        else {
          // On a miss the font still resolves through the static lookupAWTFont after the warning;
          // the result is not put into the device cache.
          Debug.printWarning("AWTDevice.setFontFormat() ==> " +
          		"no Font found for the given FontFormat");
          currentFont = lookupAWTFont(this.fontFormat);
        }
      }
      else
        currentFont = lookupAWTFont(this.fontFormat);
      // The ARGB font color is kept with alpha and applied in drawString before each string.
      fontColor = new Color(this.fontFormat.getColor(), true);
      if (currentFont == null) {
        visibleFont = false;
      }
      else
        gfx.setFont(currentFont);
    }
    else {
      currentFont = null;
      fontColor = null;
    }
  }

  /**
   * fontData[1] is the size, [2] the weight, [3] the family, [4] the ARGB color and [5] the italic
   * flag; the font always comes from the static lookupAWTFont.
   */
  public final void setFontFormatData(Object[] fontData) {
    super.setFontFormatData(fontData);
    if (visibleFont) {
      if (fontDescriptionCache != null) 
        currentFont = lookupAWTFont(
            ((Integer)fontData[1]).intValue(),
            ((Integer)fontData[2]).intValue(),
            (String)fontData[3],
            ((Boolean)fontData[5]).booleanValue()
            );
      else
        currentFont = lookupAWTFont(
            ((Integer)fontData[1]).intValue(),
            ((Integer)fontData[2]).intValue(),
            (String)fontData[3],
            ((Boolean)fontData[5]).booleanValue()
            );
      fontColor = new Color(((Integer)fontData[4]).intValue(), true);
      if (currentFont == null) {
        visibleFont = false;
      }
      else
        gfx.setFont(currentFont);
    }
    else {
      currentFont = null;
      fontColor = null;
    }
  }
  
  /**
   * Moves the origin of the wrapped Graphics, so the change lasts for all later drawing on it.
   */
  public final void translate(int tx, int ty) {
    gfx.translate(tx, ty);
  }
  
  /**
   * AffineTransform.getMatrix fills {m00, m10, m01, m11, m02, m12}, so the indexes are reordered
   * into the row order the Transform2D constructor takes.
   */
  public final Transform2D getTransform() {
    AffineTransform t = gfx2D.getTransform();
    double trans[] = new double[6];
    t.getMatrix(trans);
    return new Transform2D(
        trans[0], //m00
        trans[2], //m01
        trans[4],  //m02
        trans[1], //m10
        trans[3], //m11
        trans[5]);  //m12
  }
  
  /**
   * Replaces the whole Graphics2D transform instead of concatenating to it, so any earlier
   * translate is dropped.
   */
  public final void setTransform(Transform2D transform) {
    AffineTransform t = AWTUtilities.toAffineTransform(transform);
    gfx2D.setTransform(t);
  }

  public final void setPaintMode() {
    // FIXME: do we need something smarter at this point?
    gfx.setPaintMode();
  }
  
  /**
   * The int is read as RGB by new Color(int), so an alpha byte in xorColor is ignored.
   */
  public final void setXORMode(int xorColor) {
    // FIXME: do we need something smarter at this point?
    gfx.setXORMode(new Color(xorColor));
  }

  public final void setClip(int clipX, int clipY, int clipWidth, int clipHeight) {
    // FIXME: do we need something smarter at this point?
    gfx.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  public final void clipRect(int clipX, int clipY, int clipWidth, int clipHeight) {
    // FIXME: do we need something smarter at this point?
    gfx.clipRect(clipX, clipY, clipWidth, clipHeight);
  }

  public final boolean hitClip(int clipX, int clipY, int clipWidth, int clipHeight) {
    return gfx.hitClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Converts AWT x, y, width, height into left, top, right, bottom; a clip of (10, 20, 30, 40)
   * gives right 40 and bottom 60, and null means no clip is set.
   */
  public final Boundary getClipBounds() {
    Rectangle r = gfx.getClipBounds();
    if (r != null)
      return new Boundary(r.x, r.y, r.x + r.width, r.y + r.height);
    else
      return null;
  }

  /**
   * Fills the reused clipBoundsBuffer instead of allocating, overwrites all four fields of b and
   * returns the same instance.
   */
  public final Boundary getClipBounds(Boundary b) {
    gfx.getClipBounds(clipBoundsBuffer);
    b.left = clipBoundsBuffer.x;
    b.top = clipBoundsBuffer.y;
    b.right = clipBoundsBuffer.x + clipBoundsBuffer.width;
    b.bottom = clipBoundsBuffer.y + clipBoundsBuffer.height;
    return b;
  }

  /**
   * Converts edges back into x, y, width, height for Graphics.setClip.
   */
  public final void setClipBounds(Boundary boundary) {
    gfx.setClip(boundary.left, boundary.top, boundary.getWidth(), boundary.getHeight());
  }

  /**
   * A null clip removes clipping entirely.
   */
  public final void clearClip() {
    gfx.setClip(null);
  }

  /**
   * Draws with the stroke color, while the width and dash come from the Stroke already set on the
   * Graphics2D by the stroke setters.
   */
  public final void drawLine(int x1, int y1, int x2, int y2) {
    // FIXME: Is this correct - or do we need special code to
    // FIXME: handle the line for brushes and pens each?
    // FIXME: this is a question of the correct implementation
    // FIXME: of the invisible Style == StrokeFormat.NULL_STYLE
    if (currentStroke != null && visibleStroke) {
      gfx.setColor(strokeColor);
      gfx.drawLine(x1, y1, x2, y2);
      statistics.drawLine(x1, y1, x2, y2);
    }
  }

  /**
   * The fill runs before the outline, so the outline is painted on top of it.
   */
  public final void drawRect(int mode, int x, int y, int width, int height) {
    // mode bit 2 fills the shape, bit 1 draws its outline
    if ((mode & Device.DRAW_FILL) > 0 &&
        currentPaint != null && visiblePaint) {
      // Setting a Color for an earlier outline or text replaced the Graphics2D paint, so
      // currentPaint is applied again before every fill.
      gfx2D.setPaint(currentPaint);
      // A texture is stretched once over the rectangle with drawImage instead of being tiled by
      // the paint.
      if (currentPaint instanceof TexturePaint) {
        BufferedImage image = ((TexturePaint)currentPaint).getImage();
        gfx2D.drawImage(image, x, y, width, height, null);
        statistics.fillRect(x, y, width, height);
      } else {
        gfx.fillRect(x, y, width, height);
        statistics.fillRect(x, y, width, height);
      }
    }
    // The outline uses the current Stroke set earlier and the color taken from the stroke format.
    if ((mode & Device.DRAW_OUTLINE) > 0 &&
        currentStroke != null && visibleStroke) {
      gfx.setColor(strokeColor);
      gfx.drawRect(x, y, width, height);
      statistics.drawRect(x, y, width, height);
    }
  }

  /**
   * Fills with the background color of the Graphics and is drawn whatever the format visibility
   * flags say.
   */
  public void clearRect(int x, int y, int width, int height) {
    gfx.clearRect(x, y, width, height);
    statistics.clearRect(x, y, width, height);
  }
  
  /**
   * Arc width and height are the diameters of the corner arcs, as AWT defines them.
   */
  public final void drawRoundRect(int mode, int x, int y, int width, int height,
      int arcWidth, int arcHeight) {
    if ((mode & Device.DRAW_FILL) > 0 &&
        currentPaint != null && visiblePaint) {
      gfx2D.setPaint(currentPaint);
      gfx.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
      statistics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }
    if ((mode & Device.DRAW_OUTLINE) > 0 &&
        currentStroke != null && visibleStroke) {
      gfx.setColor(strokeColor);
      gfx.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
      statistics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }
  }

  /**
   * Fills with the current paint, then outlines with the stroke color, each only when its mode bit
   * is set and its format is visible.
   */
  public final void drawOval(int mode, int x, int y, int width, int height) {
    if ((mode & Device.DRAW_FILL) > 0 &&
        currentPaint != null && visiblePaint) {
      // FIXME: should use shared gradient paints, which need to
      // FIXME: be initialized correctly, every time the gradient
      // FIXME: format is changed
      gfx2D.setPaint(currentPaint);
      gfx.fillOval(x, y, width, height);
      statistics.fillOval(x, y, width, height);
    }
    if ((mode & Device.DRAW_OUTLINE) > 0 &&
        currentStroke != null && visibleStroke) {
      gfx.setColor(strokeColor);
      gfx.drawOval(x, y, width, height);
      statistics.drawOval(x, y, width, height);
    }
  }

  /**
   * Angles are in degrees, counter-clockwise from three o'clock, as AWT defines them.
   */
  public final void drawArc(int mode, int x, int y, int width, int height,
      int startAngle, int arcAngle) {
    if ((mode & Device.DRAW_FILL) > 0 &&
        currentPaint != null && visiblePaint) {
      // FIXME: should implement a better gradient paint
      // FIXME: for the gradient filled arc
      gfx2D.setPaint(currentPaint);
      gfx.fillArc(x, y, width, height, startAngle, arcAngle);
      statistics.fillArc(x, y, width, height, startAngle, arcAngle);
    }
    if ((mode & Device.DRAW_OUTLINE) > 0 &&
        currentStroke != null && visibleStroke) {
      gfx.setColor(strokeColor);
      gfx.drawArc(x, y, width, height, startAngle, arcAngle);
      statistics.drawArc(x, y, width, height, startAngle, arcAngle);
    }
  }

  /**
   * Only the first count points are drawn, and a polyline is never filled.
   */
  public final void drawPolyline(int[] xPos, int[] yPos, int count) {
    if (currentStroke != null && visibleStroke) {
      gfx.setColor(strokeColor);
      gfx.drawPolyline(xPos, yPos, count);
      statistics.drawPolyline(xPos, yPos, count);
    }
  }
    
  /**
   * A texture fill is clipped to the polygon and stretched over its bounding box; any other paint
   * fills the polygon directly.
   */
  public final void drawPolygon(int mode, int[] xPos, int[] yPos, int count) {
    if ((mode & Device.DRAW_FILL) > 0 &&
        currentPaint != null && visiblePaint) {
      gfx2D.setPaint(currentPaint);
      // Returning here leaves the whole method, so a polygon with fewer than three points gets no
      // outline either.
      if (count < 3) return;
      // The bounding box comes from the first count entries of xPos and yPos. For
      // the points (10,5), (40,5) and (25,30) the texture is stretched into a 30 x 25 area at
      // (10,5).
      if (currentPaint instanceof TexturePaint) {
        // the texture image is drawn over the bounding box of the shape
        
        // we could apply a better, but more expensive algorithm here:
        // * clip the bounding box according to the drawn shape
        // * get average color of the clipped boundingbox
        //   with this color we could at least fill the shape
        
        int sx = Integer.MAX_VALUE, sy = Integer.MAX_VALUE, ex = Integer.MIN_VALUE, ey = Integer.MIN_VALUE;
        // Starts from the extreme int values, so the first point always sets all four bounds.
        for (int i = 0; i < count; i++) {
          sx = Math.min(sx, xPos[i]);
          ex = Math.max(ex, xPos[i]);
          sy = Math.min(sy, yPos[i]);
          ey = Math.max(ey, yPos[i]);
        }
        BufferedImage image = ((TexturePaint)currentPaint).getImage();
        
        boolean plain = true;
        if (plain) {
          // clips the drawing to the polygon within the current clip
          Polygon poly = new Polygon(xPos, yPos, count);
          // The polygon is intersected with the current clip, if any, so that the texture stays
          // inside both. The clip is restored after the image is drawn.
          Shape clip = gfx2D.getClip();
          Area clipped0 = new Area(poly);
          if (clip != null) clipped0.intersect(new Area(clip));
          gfx2D.setClip(clipped0);
          // The image is scaled to ex - sx by ey - sy, which is zero wide or high when all points
          // share an x or a y.
          gfx2D.drawImage(image, sx, sy, ex - sx, ey - sy, null);
          gfx2D.setClip(clip);
        } else {
          // this solution uses the usual BufferedImage to clip and fill the shape
          BufferedImage target = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
          Graphics2D g = target.createGraphics();
          g.setColor(Color.pink);
          g.fillRect(0, 0, 256, 256);
          for (int i = 0; i < xPos.length; i++) {
            xPos[i] -= sx;
            yPos[i] -= sy;
          }
          g.setColor(Color.green);
          g.fillPolygon(xPos, yPos, count);
          for (int i = 0; i < xPos.length; i++) {
            xPos[i] += sx;
            yPos[i] += sy;
          }
          g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_IN));
          g.setColor(Color.red);
          g.fillRect(0, 0, 250, 20);
          gfx2D.drawImage(target, sx, sy, null);
        }
        // Recorded only on the textured path; the plain path records its own fill below.
        statistics.fillPolygon(xPos, yPos, count);
      }
      else {
        // The paint set above covers gradient, pattern and color fills.
        gfx2D.fillPolygon(xPos, yPos, count);
        statistics.fillPolygon(xPos, yPos, count);
      }
    }
    if ((mode & Device.DRAW_OUTLINE) > 0 &&
        currentStroke != null && visibleStroke) {
      gfx.setColor(strokeColor);
      gfx.drawPolygon(xPos, yPos, count);
      statistics.drawPolygon(xPos, yPos, count);
    }
  }
    
  /**
   * Empty strings are skipped, and so is text when no visible font is set.
   */
  public final void drawString(String text, int x, int y) {
    if (currentFont != null && visibleFont && text.length() > 0) {
      gfx.setColor(fontColor);
      gfx.drawString(text, x, y);
      statistics.drawString(text, x, y);
    }
  }

  /**
   * Flags that the accessors below set and return.
   */
  private boolean printing;
  private boolean inhibitLT2RBFlip, inhibitYFlip;

  public void setIsPrinting(boolean printing) {
    this.printing = printing;
  }
  
  public boolean isPrinting() {
    return printing;
  }
  
  public void setInhibitLT2RBFlip(boolean inhibitLT2RBFlip) {
    this.inhibitLT2RBFlip = inhibitLT2RBFlip;
  }

  public boolean isInhibitLT2RBFlip() {
    return inhibitLT2RBFlip;
  }

  public void setInhibitYFlip(boolean inhibitYFlip) {
    this.inhibitYFlip = inhibitYFlip;
  }
  
  public boolean isInhibitYFlip() {
    return inhibitYFlip;
  }

  /** Creates a (Basic)Stroke for the given stroke format; the invisible
   * style (-1) returns null.
   * The dash pattern is handled with some more rules than AWT uses:
   *     * Two numbers [0, gap] will return null (invisible Stroke).
   *     * If the array length is odd the array is repeated to get even length.
   *     * Non zero dash and zero gap means continuous line.
   *     * Two neighbor elements equal to 0 are removed from the pattern.
   *     * The phase is brought into the range of the sum of all elements of
   *        the pattern by subtracting or adding multiples of the pattern sum.
   *  */
  public static final Stroke createAWTStroke(StrokeFormat f) {
    // The invisible style returns null before the weight or pattern is read.
    if(f.getStyle() == StrokeFormat.STYLE_INVISIBLE) return null;
    return createAWTStroke(f.getWeight(), f.getPattern());
  }
  
  /**
   * @see createAWTStroke(StrokeFormat f) .
   * */
  public static final Stroke createAWTStroke(int lineWidth, double[] pattern) {
    // Uses butt caps.
    return createAWTStroke(lineWidth, pattern, BasicStroke.CAP_BUTT);
  }
  
  /**
   * @see createAWTStroke(StrokeFormat f)
   * @param lineCap
   *            end caps passed to BasicStroke Constructor {CAP_BUTT, CAP_ROUND,
   *            CAP_SQUARE}
   * */
  
  public static final Stroke createAWTStroke(int lineWidth, double[] pattern, int lineCap) {
    // A two-element pattern with zero dash length gives no visible line, so null is returned
    // before any stroke is built.
    if(pattern!=null && pattern.length==2 && pattern[0]==0)
      return null;
     BasicStroke s;
     float[] dash = null;
     float phase = 0.0f;
    if (pattern != null) {
      // Normalization repeats until a pass changes nothing; a one-element pattern skips it and
      // goes to BasicStroke as it is.
      if (pattern.length > 1) {        
        Object[] r = {new Double(0), pattern};
        while(normalizeDashPattern(r))
          ;
        pattern = (double[])r[1];
        // The phase travels in r[0] as a Double, because the helper returns both the phase and the
        // new array through r.
        phase = (float)(double)(Double)r[0];
      }
      dash = new float[pattern.length];
      for (int i = 0; i < dash.length; i++)
        dash[i] = (float) pattern[i];     
    }
    
    // Builds a dashed stroke unless the pattern is a dash with zero gap, such as {4, 0}, which
    // falls through to a solid stroke.
    if (dash != null && dash.length > 0 && (dash.length != 2 || dash[1] != 0f)) {
      s = new BasicStroke(lineWidth, lineCap, BasicStroke.JOIN_ROUND, 1.f, dash,
          phase);
    } else if(lineWidth==StrokeFormat.WEIGHT_HAIRLINE){
      // A solid hairline shares the one static defaultStroke instead of creating a new
      // BasicStroke.
      s = defaultStroke;
    } else {
      s = new BasicStroke(lineWidth, lineCap, BasicStroke.JOIN_ROUND);
    }
    return s;
  }
  
  
  /**
   * Makes one rewriting pass and reports whether it changed anything. For example, {2, 3, 4, 0}
   * first doubles to eight entries, then merges the inner zero gap, and finally folds the trailing
   * zero into the first dash. The result is {6, 3, 6, 3} with phase 4, which draws the same 2, 3,
   * 6, 3, 6 sequence.
   */
  private static boolean normalizeDashPattern(Object[] r) {
    boolean normalized = false;
    double[] pattern = (double[]) r[1];
    double phase = ((Double)r[0]).doubleValue();
    
    // Doubling turns an odd length into an even one and gives a leading or trailing zero a
    // neighbor to merge with; {1, 2, 3} becomes {1, 2, 3, 1, 2, 3}.
    if (pattern.length % 2 == 1 || 
        (pattern.length > 2 && (pattern[0] == 0.d || pattern[pattern.length - 1]==0.d))) {
      double[] t = pattern;
      pattern = new double[t.length * 2];
      copyArray(t, 0, pattern, 0, t.length);
      copyArray(t, 0, pattern, t.length, t.length);
    }
    
    // A zero dash next to a zero gap draws nothing and is dropped; {5, 0, 0, 3} becomes {5, 3}.
    for (int i = 0; i < pattern.length - 1; i++) {
      if (pattern[i] == 0.d && pattern[i + 1] == 0.d) {
        double[] t = pattern;
        pattern = new double[t.length - 2];
        copyArray(t, 0, pattern, 0, i);
        if ((i + 2) < t.length)
          copyArray(t, i + 2, pattern, i, pattern.length - i);
        normalized = true;
      }
    }
    
    // An inner zero entry joins the entries on either side of it; {2, 0, 3, 4} becomes {5, 4},
    // because dash 2, gap 0 and dash 3 form one dash of 5.
    for (int i = 1; i < pattern.length - 1; i++) {
      if (pattern[i] == 0.d) {
        pattern[i - 1] = pattern[i - 1] + pattern[i + 1];
        double[] t = pattern;
        pattern = new double[t.length - 2];
        copyArray(t, 0, pattern, 0, i);
        if ((i + 2) < t.length)
          copyArray(t, i + 2, pattern, i, pattern.length - i);
        normalized = true;
      }
    }
    
    // A trailing zero gap joins the last dash to the first, and the phase moves by that dash so
    // drawing still starts at the same point.
    if (pattern[pattern.length - 1] == 0.d && pattern.length > 2) {
      pattern[0] = pattern[0] + pattern[pattern.length - 2];
      phase = phase + pattern[pattern.length - 2];
      double[] t = pattern;
      pattern = new double[t.length - 2];
      copyArray(t, 0, pattern, 0, pattern.length);
      normalized = true;
    }
    
    // A leading zero dash moves its gap onto the last gap, and the phase moves back by the same
    // amount.
    if (pattern[0] == 0.d && pattern.length > 2) {
      pattern[pattern.length - 1] = pattern[pattern.length - 1] + pattern[1];
      phase = phase - pattern[1];
      double[] t = pattern;
      pattern = new double[t.length - 2];
      copyArray(t, 2, pattern, 0, pattern.length);
      normalized = true;
    }
    
    double pSum = 0;
    for (int i = 0; i < pattern.length; i++)
      pSum += pattern[i];
    // Wraps the phase into the pattern length; with a sum of 8, a phase of 10 becomes 2 and a
    // phase of -3 becomes 5.
    while (phase > pSum)
      phase -= pSum;
    while (phase < 0)
      phase += pSum;
    r[0] = new Double(phase);
    r[1] = pattern;
    return normalized;
  }
  
  /**
   * Copies length values from src at srcPos into dest at destPos; both branches give the same
   * result.
   */
  private static void copyArray(double[] src, int srcPos, double[] dest,
      int destPos, int length) {
    if (srcPos == 0 && destPos == 0) {
      for (int i = 0; i < length; i++)
        dest[i] = src[i];
    } else {
      for (int i = 0; i < length; i++)
        dest[i + destPos] = src[i + srcPos];
    }
  }
  
  /** Creates a paint for the given PaintFormat style.
   * For the invisible style -1 null is returned.
   * Styles: 1 gradient, 2 pattern, 3 texture, otherwise a plain color. */
  public static final Paint createAWTPaint(AWTDevice d, PaintFormat f) {
    // The transparency is applied only when getTransparent() is true, and otherwise 0 is passed.
    Paint paint;
    switch(f.getStyle()) {
      case -1: return null;
      case 1: return new AWTGradientPaint(
          Gradient.getGradient(f.getGradientType(), f.getColor(), 
              f.getColorFore()), f.getTransparent() ? f.getTransparency() : 0);
      case 2: return new AWTPatternPaint(
          Pattern.getPattern(f.getPatternType(), f.getColor(), f.getColorFore()),
          f.getTransparent()? f.getTransparency() : 0);
      case 3: 
        // With this flag, which is off by default, texture images are built once per Raster and
        // shared by all devices through the static textureImageCache.
        if(USE_TEXTURE_BITMAP_CACHING) {
          Object o;
          BufferedImage br;
          Raster raster = ImagePool.get(f.getTextureRasterKey());
          if((o = textureImageCache.get(raster)) == null) {
            br = createBufferedImage(raster);
            textureImageCache.put(raster, br);
          }
          else br = (BufferedImage)o;
          // The anchor rectangle has the raster size at the origin, so the image tiles at its own
          // pixel size.
          return new TexturePaint(br, 
              new java.awt.Rectangle(0, 0, raster.getWidth(), raster.getHeight()));
        } else 
          return new AWTTexturePaint(d, new Texture(ImagePool.get(f.getTextureRasterKey())),
          f.getTransparent() ? f.getTransparency() : 0);
      default: int c = f.getColor();
        if(f.getTransparent()) {
          // Transparency is a percentage mapped onto an alpha byte: 0 gives 255 (opaque), 25 gives
          // 191 and 100 gives 0.
          int transp = (int)(255.0-f.getTransparency()*255.0
              /100.0)&0xFF;
          // Red, green and blue are taken from the low three bytes, so any alpha in the format
          // color is replaced.
          paint = new Color((c&0xFF0000)>>16,  (c&0x00FF00)>>8, 
              c&0x0000FF,  transp);
        }else paint = new Color(c);
    return paint;    
    }
  }

  /* Creates a paint for the given style and paint data.
   * For the invisible style -1 null is returned.
   */
  public static final Paint createAWTPaint(AWTDevice d, int style, int color,
      int colorFore, int gType, int pType, Texture texture, int transparency,
      boolean hasTransparency) {
    // The texture is used directly without the bitmap cache, and the same percent-to-alpha mapping
    // applies to plain colors.
    switch(style) {
      case -1: return null;
      case 1: return new AWTGradientPaint(
          Gradient.getGradient(gType, color, colorFore),
              hasTransparency? transparency : 0);
      case 2: return new AWTPatternPaint(
          Pattern.getPattern(pType, color, colorFore),
          hasTransparency? transparency : 0);
      case 3: return new AWTTexturePaint(d, texture,
          hasTransparency? transparency : 0);
      default: if(hasTransparency) {
        return new Color((color&0xFF0000)>>16,  (color&0x00FF00)>>8, 
             color&0x0000FF, (int)(255.0-transparency*255.0/100.0)&0xFF);
      }else return new Color(color);
    }
      
  }
  
  

  /**
   * Only weight and italic choose the AWT style. The size is passed through
   * GraphicUtilities.devToDev(72, 96, size) before the Font is built.
   */
  private static final Font createAWTFont(FontFormat f) { 
    java.awt.Font font = null;
    // weights from 700 on are bold
    boolean bold = f.getWeight() >= 700;
    if(bold && f.getItalic())
      font = new Font(f.getFamily(), Font.BOLD|Font.ITALIC, 
        GraphicUtilities.devToDev(72, 96, f.getSize()));
    else if (bold) font = new Font(f.getFamily(), Font.BOLD, 
        GraphicUtilities.devToDev(72, 96, f.getSize())); 
    else if (f.getItalic()) font = new Font(
        f.getFamily(), Font.ITALIC, 
        GraphicUtilities.devToDev(72, 96, f.getSize())); 
    else font = new Font(f.getFamily(), Font.PLAIN,
        GraphicUtilities.devToDev(72, 96, f.getSize()));
    return font;
  }


  /**
   * Returns the wrapped Graphics so that callers can draw on it directly.
   */
  public Graphics getGraphics() {
    return gfx;
  }
  
  public final DeviceStatistics getDeviceStatistics() {
    return statistics;
  }
  
  // ---------------
  // private members
  // ---------------
  
  protected Graphics gfx;
  protected Graphics2D gfx2D;
  /**
   * Reused by getClipBounds(Boundary) so that it makes no allocation per call.
   */
  private final Rectangle clipBoundsBuffer =  new Rectangle();
  private Stroke currentStroke;
  private Color strokeColor;
  
  private Paint currentPaint;
  
  private Font currentFont;
  private Color fontColor;

  private boolean initiated;
  /**
   * Each cache pair maps a format object and its description string to the same AWT object;
   * dispose clears all six.
   */
  private HashMap strokeCache = new HashMap();
  private HashMap strokeDescriptionCache = new HashMap();
  private HashMap paintCache = new HashMap();
  private HashMap paintDescriptionCache = new HashMap();
  private HashMap fontFormatCache = new HashMap();
  private HashMap fontDescriptionCache = new HashMap();
  
  Stroke saveStroke;
  Paint savePaint;
  Font saveFont;
  private final DeviceStatistics statistics = new DeviceStatistics();
  /**
   * Static and shared by all devices, keyed by Raster; dispose leaves it as it is.
   */
  private static final HashMap textureImageCache = new HashMap();
  /**
   * When false, lookupAWTFont builds a new Font on every call but still stores it in fontCache.
   */
  public static boolean USE_FONT_CACHING = true;
  public static boolean USE_TEXTURE_BITMAP_CACHING = false;
  /**
   * Static map from FontFormat to Font, shared by every device and never cleared in this class.
   */
  public static final HashMap fontCache = new HashMap();
  
  
    /** Default Stroke used in AWTDevice.*/
    private static final BasicStroke defaultStroke = 
      new BasicStroke(1.0f,  BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
 

    /** ************************************************
     *  Creates a BufferedImage from an given instance of
     * <code>Raster</code>
     *************************************************/
    private static final BufferedImage createBufferedImage(Raster image) {        
        BufferedImage img;
        Graphics2D g;
        Image im;
        
        int width=image.getWidth();
        int height=image.getHeight();
        // Holds the pixels row by row, so for width 4 the pixel at (1, 2) is at index 2 * 4 + 1 =
        // 9.
        int ar[]= new int[width*height];
        
        for(int y=0; y<height; y++)
        for(int x=0; x<width; x++) {
            ar[y*width+x]= image.get(x, y);
        }     
        // MemoryImageSource reads the ints in the default RGB color model, so each value is taken
        // as ARGB; drawing the image into a TYPE_INT_ARGB image keeps the alpha.
        MemoryImageSource mis = new MemoryImageSource(width, height,
                   ar, 0, width);
        mis.setAnimated(false);
        im=Toolkit.getDefaultToolkit().createImage(mis);
        img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = (Graphics2D) img.getGraphics();
        g.drawImage(im, 0, 0, null);
        g.dispose();
        
        img.flush();
        return img;
    }

  
  /**
   * Returns the cached Font when caching is on; otherwise creates one and stores it under the
   * format.
   */
  public static final Font lookupAWTFont(FontFormat format) {
    Object obj = null;
    if(USE_FONT_CACHING && (obj=fontCache.get(format)) != null) return (Font)obj;
    Font font = createAWTFont(format);
    fontCache.put(format, font);
    return font;
  }

  /**
  * Method lookupAWTFont
  * @param fontSize
  * @param fontWeight
  * @param fontFamily
  * @param fontIsItalic
  * @return Font */
  public static final Font lookupAWTFont(int fontSize, int fontWeight, 
      String fontFamily, boolean fontIsItalic) {
    // Builds a FontFormat with opaque black color and both trailing flags false, so only size,
    // weight, family and italic vary in the lookup.
    return lookupAWTFont(FormatPool.parseFontFormat(fontSize, fontWeight, 
        fontFamily, 0xFF000000, fontIsItalic, false, false));
  }

}
