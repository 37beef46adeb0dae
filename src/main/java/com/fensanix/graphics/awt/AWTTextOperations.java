/*
 * Measures, aligns and truncates strings for the AWT backend, using java.awt.font metrics taken
 * under one shared FontRenderContext. Public methods accept a font either as a FontFormat or as an
 * Object[] definition, resolve it through AWTDevice.lookupAWTFont, and hand it to private helpers.
 * The helpers measure in font units and multiply by the transform's x scale (matrix[0]) or y scale
 * (matrix[4]). For origins and bounding boxes, alignment[1] picks horizontal placement (0 centre,
 * 1 from coordsX[0], 2 back from coordsX[1]) and alignment[0] picks vertical placement (0 centre,
 * 3 from coordsY[0], 4 back from coordsY[1]). Underline and strikethrough coordinates come from
 * the same line metrics.
 */
package com.fensanix.graphics.awt;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.GraphicConfiguration;
import com.fensanix.graphics.TextOperations;
import com.fensanix.graphics.device.AWTDevice;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * 
 *  class AWTTextOperations offers certain text operations
 *  TODO: 
 *  performance:
 *  -> caching string bounds (especially for glyph-by-glyph)
 *  -> caching transformed fonts
 */
public class AWTTextOperations implements TextOperations {


	/**
	 * Used by every measurement below. FontRenderContext is immutable, so the enable and disable
	 * methods replace it instead of changing it. It starts with an identity transform, no
	 * anti-aliasing and no fractional metrics.
	 */
	private FontRenderContext renderContext;

  public AWTTextOperations() {
		renderContext = new FontRenderContext
			(new AffineTransform(1.0, 0.0, 0.0, 1.0, 0.0, 0.0), 
			 false, false);
	} 
  /**
   * Keeps the current transform and fractional-metrics setting and changes only anti-aliasing,
   * which affects all later measurements.
   */
  public void enableAntiAliasing() {
		renderContext = new FontRenderContext
			(renderContext.getTransform(), true, 
			 renderContext.usesFractionalMetrics());
	}
  public void disableAntiAliasing() {
		renderContext = new FontRenderContext
			(renderContext.getTransform(), false, 
			 renderContext.usesFractionalMetrics());
	}
  public void enableFractionalMetrics() {
		renderContext = new FontRenderContext
			(renderContext.getTransform(), 
			 renderContext.isAntiAliased(), true);
	}
  public void disableFractionalMetrics() {
		renderContext = new FontRenderContext
			(renderContext.getTransform(), 
			 renderContext.isAntiAliased(), false);
	}

	// public interface =====================================================

  /**
	 * compute the width in pixels
	 */
	public double computeWidth(FontFormat fontFormat, 
													Transform2D transform,
													String string) {
		Font awtFont = AWTDevice.lookupAWTFont(fontFormat);
		return computeTextWidth(awtFont, string, transform);
	}

	/**
	 * fontDef is read at index 1 and 2 as Integer, 3 as String and 5 as Boolean, in that order.
	 * Other types make the casts throw ClassCastException. Index 0 and 4 are not read here.
	 */
	public double computeWidth(Object[] fontDef, 
													Transform2D transform,
													String string) {
		Font awtFont = AWTDevice.lookupAWTFont
			(((Integer)fontDef[1]).intValue(), 
			 ((Integer)fontDef[2]).intValue(), 
			 (String)fontDef[3],
			 ((Boolean)fontDef[5]).booleanValue());
		return computeTextWidth(awtFont, string, transform);
	}

	/**
	 * compute the height in pixels
	 */
	public double computeHeight(FontFormat fontFormat, 
													 Transform2D transform,
													 String string) {
		// The three-argument form always measures as a single line.
		return computeHeight(fontFormat, transform, string, true);
	}
	
	/**
	 * compute the height in pixels
	 */
	public double computeHeight(FontFormat fontFormat, 
													 Transform2D transform,
													 String string, 
													 boolean singleLine) {
		Font awtFont = AWTDevice.lookupAWTFont(fontFormat);
		return computeTextHeight(awtFont, string, transform, singleLine);
	}

	/**
	 * compute the height in pixels
	 */
	public double computeHeight(Object[] fontDef, 
													 Transform2D transform,
													 String string) {
		return computeHeight(fontDef, transform, string, true);
	}
	
	/**
	 * compute the height in pixels
	 */
	public double computeHeight(Object[] fontDef, 
													 Transform2D transform,
													 String string, 
													 boolean singleLine) {
		Font awtFont = AWTDevice.lookupAWTFont
			(((Integer)fontDef[1]).intValue(), 
			 ((Integer)fontDef[2]).intValue(), 
			 (String)fontDef[3],
			 ((Boolean)fontDef[5]).booleanValue());
		return computeTextHeight(awtFont, string, transform, singleLine);
	}

	/**
	 * compute the origin of a given string
	 */
	public Coordinate computeOrigin(Object[] fontDef,
																 BoundingBox boundingBox,
																 Transform2D transform,
																 String string,
																 int[] alignment,
																 double[] addMetrics) {
		return computeOrigin(fontDef, boundingBox, transform, string, 
												 alignment, addMetrics, true); 
	}	

	/**
	 * compute the origin of a given string
	 */
	public Coordinate computeOrigin(Object[] fontDef,
																 BoundingBox boundingBox,
																 Transform2D transform,
																 String string,
																 int[] alignment,
																 double[] addMetrics, 
																 boolean singleLine) {
		Font awtFont = AWTDevice.lookupAWTFont
			(((Integer)fontDef[1]).intValue(), 
			 ((Integer)fontDef[2]).intValue(), 
			 (String)fontDef[3],
			 ((Boolean)fontDef[5]).booleanValue());
		// The transform is not read here. Metrics are taken at scale 1, so the origin is placed
		// using unscaled font measurements.
		double computedMetrics[] = 
			computeMetrics(awtFont, string, singleLine, 1.0, 1.0,
										 1.0, 1.0);
		// addMetrics is not taken into account
		return computeAlignedOrigin
			(boundingBox, 
			 alignment, 
			 computedMetrics);
	}	

	/**
	 * compute the origin of a given string
	 */
	public Coordinate computeOrigin(Object[] fontDef,
																 BoundingBox boundingBox,
																 Transform2D transform,
																 String string,
																 int[] alignment,
																 double scaleX, double scaleY) {
		return computeOrigin(fontDef, boundingBox, transform, string,
												 alignment, scaleX, scaleY, true);
	}

	/**
	 * compute the origin of a given string
	 */
	public Coordinate computeOrigin(Object[] fontDef,
																 BoundingBox boundingBox,
																 Transform2D transform,
																 String string,
																 int[] alignment,
																 double scaleX, double scaleY, 
																 boolean singleLine) {
		Font awtFont = AWTDevice.lookupAWTFont
			(((Integer)fontDef[1]).intValue(), 
			 ((Integer)fontDef[2]).intValue(), 
			 (String)fontDef[3],
			 ((Boolean)fontDef[5]).booleanValue());

    // Index 0 and 4 of the 3x3 matrix are the x and y scale. computeMetrics divides by them, so a
    // zero scale yields infinite metrics.
    double m[] = transform.getMatrix33D().matrix;
		double computedMetrics[] =
			computeMetrics(awtFont, string, singleLine, m[0], m[4], 
										 scaleX, scaleY);
		return computeAlignedOrigin
			(boundingBox, 
			 alignment, computedMetrics);
	}
	
	/**
	 * compute bounding box for a given string
	 */
	public BoundingBox computeBoundingBox(Object[] fontDef, 
																		 BoundingBox boundingBox,
																		 Transform2D transform,
																		 String string,
																		 int[] alignment,
																		 double scaleX, double scaleY) {
		return computeBoundingBox(fontDef, boundingBox, transform, string,
															alignment, scaleX, scaleY, true);
	}
	
	/**
	 * compute bounding box for a given string
	 */
	public BoundingBox computeBoundingBox(Object[] fontDef, 
																		 BoundingBox boundingBox,
																		 Transform2D transform,
																		 String string,
																		 int[] alignment,
																		 double scaleX, double scaleY,
																		 boolean singleLine) {

		Font awtFont = AWTDevice.lookupAWTFont
			(((Integer)fontDef[1]).intValue(), 
			 ((Integer)fontDef[2]).intValue(), 
			 (String)fontDef[3],
			 ((Boolean)fontDef[5]).booleanValue());
		
		BoundingBox returnBox = new BoundingBox();
		
		// Example: the text is 40 units wide and the transform's x scale is 2. The inverse scale
		// of 0.5 gives 20, and scaleX 1.5 then gives 30 pixels. A zero scale in the transform
		// gives infinite sizes.
		Transform2D transformInverse
			= Transform2D.createScale(1.0/transform.getMatrix33D().matrix[0], 
																1.0/transform.getMatrix33D().matrix[4]);
		
		// the text is measured with the inverse scale of the transform,
		// so the returned bounding box is in pixel-coordinates

		double widthInPixels = computeTextWidth(awtFont, string, transformInverse);
    widthInPixels *= scaleX;
	
		double heightInPixels = 
			computeTextHeight(awtFont, string, transformInverse, singleLine);
    heightInPixels *= scaleY;
		
		// pixel coords
		switch(alignment[1]) {
		// Centre: with coordsX 10 and 110 the middle is 60, so a 30-pixel width gives 45 to 75.
		// Alignment codes not listed leave that axis as the new BoundingBox set it.
		case 0:
			double middle = (boundingBox.coordsX[0]
											 + boundingBox.coordsX[1]) / 2.0;
    	returnBox.coordsX[0] = ((int)Math.round((middle
																						 - (widthInPixels / 2.0))));
			returnBox.coordsX[1] = ((int)Math.round(middle
																							- widthInPixels / 2.0 
																							+ widthInPixels));
			break;			
		case 1:
			returnBox.coordsX[0] = boundingBox.coordsX[0];
			returnBox.coordsX[1] = ((int)Math.round(boundingBox.coordsX[0] 
																							+ widthInPixels));
			break;					
		case 2:
			returnBox.coordsX[0] = ((int)Math.round(boundingBox.coordsX[1]
																							- widthInPixels));
			returnBox.coordsX[1] = boundingBox.coordsX[1];
			break;
		}
				
		switch(alignment[0]) {				
		case 0:
			double middle = (boundingBox.coordsY[0]
											 + boundingBox.coordsY[1]) / 2.0;
    	returnBox.coordsY[0] = ((int)Math.round((middle
																						 - (heightInPixels / 2.0))));
			returnBox.coordsY[1] = ((int)Math.round(middle
																							- heightInPixels / 2.0 
																							+ heightInPixels));
			break;						
    case 3:
			// From the top: the box starts at coordsY[0] and extends down by the rounded height.
			returnBox.coordsY[0] = boundingBox.coordsY[0];
			returnBox.coordsY[1] = ((int)Math.round(boundingBox.coordsY[0]
																							+ heightInPixels));
    	break;
    case 4:
			returnBox.coordsY[0] = ((int)Math.round(boundingBox.coordsY[1]
																							- heightInPixels));
			returnBox.coordsY[1] = boundingBox.coordsY[1];
	    break;
  	}
    return returnBox;
	}

	/**
	 * cut given string to given width
	 */
	public String cutToWidth(FontFormat fontFormat, 
													 Transform2D transform,
													 String string,
													 int width) {
		return cutToWidth(fontFormat, transform, string, width, 1.0, 1.0);
	}
	
  /**
  * cut given string to given width
  */
	public String cutToWidth(FontFormat fontFormat, 
													 Transform2D transform,
													 String string,
													 int width,
													 double scaleX, double scaleY) {
    return cutToWidth(fontFormat, transform, string, width, scaleX, scaleY, true);
	}

  /**
  * cut given string to given width
  */
	public String cutToWidth(FontFormat fontFormat, 
													 Transform2D transform,
													 String string,
													 int width,
													 double scaleX, double scaleY, 
													 boolean singleLine) {
		
		Font awtFont = AWTDevice.lookupAWTFont(fontFormat);

		return cutStringToWidth(awtFont, transform, string, width, scaleX, scaleY, singleLine);
	}

	/**
	 * cut given string to given width
	 */
	public String cutToWidth(Object[] fontDef, 
													 Transform2D transform,
													 String string,
													 int width) {
		return cutToWidth(fontDef, transform, string, width, 1.0, 1.0);
	}
	
  /**
  * cut given string to given width
  */
	public String cutToWidth(Object[] fontDef, 
													 Transform2D transform,
													 String string,
													 int width,
													 double scaleX, double scaleY) {
    return cutToWidth(fontDef, transform, string, width, scaleX, scaleY, true);
	}
	
  /**
  * cut given string to given width
  */
	public String cutToWidth(Object[] fontDef, 
													 Transform2D transform,
													 String string,
													 int width,
													 double scaleX, double scaleY, 
													 boolean singleLine) {
		Font awtFont = AWTDevice.lookupAWTFont
			(((Integer)fontDef[1]).intValue(), 
			 ((Integer)fontDef[2]).intValue(), 
			 (String)fontDef[3],
			 ((Boolean)fontDef[5]).booleanValue());

		return cutStringToWidth(awtFont, transform, string, width, scaleX, scaleY, singleLine);
	}

  private final String cutStringToWidth(Font awtFont, 
																			Transform2D transform,
																			String string, 
																			int width,
																			double scaleX, double scaleY,
																			boolean singleLine) {
		
		// After this step transform is never null, so the fallback to 1.0 below is never taken.
		// The scale factors and the transform's own x scale together set m00.
		if (transform == null) { 
			transform = Transform2D.createScale(scaleX, scaleY);
		} else {
			transform = Transform2D.combine(Transform2D.createScale(scaleX, scaleY), transform);
		}
		String baseString = string;
		double m00 = transform != null 
			? transform.getMatrix33D().matrix[0] : 1.0;
		
		double maxWidth = width;

    GlyphVector glyphs;
		glyphs = awtFont.createGlyphVector(renderContext, baseString);
    // A string whose whole logical width fits is returned unchanged, without any appendix.
    double w = glyphs.getLogicalBounds().getWidth() * m00;
    if(w <= maxWidth) {
      return baseString;
    }
		
		// width of the appendix marking the cut
 	  final String appendix = "...";
    GlyphVector appendixGlyphs = awtFont.createGlyphVector(renderContext, appendix);
    double appendixWidth = 0;
    // The appendix width is the sum of its three glyph widths, scaled like the text.
    for(int i = 0; i < appendix.length(); i++) {
      appendixWidth += (m00
											* appendixGlyphs.getGlyphLogicalBounds(i).getBounds2D().getWidth());
    }

		int charIndex = -1;
		double stringWidth = 0;

		// on single lines the first character is always kept
		if (singleLine && baseString.length() > 0) {
			stringWidth += (m00 
											* glyphs.getGlyphLogicalBounds(charIndex + 1).getBounds2D().getWidth());
			charIndex++;
		}
		
    // Glyphs are added one at a time until the next glyph plus the appendix would exceed maxWidth.
    // Example: width 50, appendix 12, glyphs 10 each. The totals go 10, 20, 30, then 40 + 12 = 52
    // > 50 at charIndex 2, giving three characters plus "..." (42 wide).
    while(charIndex + 1 < baseString.length()) {
      stringWidth += (m00
											* glyphs.getGlyphLogicalBounds(charIndex + 1).getBounds2D().getWidth());

      if((stringWidth + appendixWidth) - maxWidth > 0) {
        baseString = (baseString.substring(0, charIndex + 1)
												 + appendix);
        break;
      }
      ++charIndex;
    }
    return baseString;
	}
  /**
	 * compute the coordinates of a line
	 */
	public Coordinate[] computeLineCoordinates(FontFormat fontFormat,
																						 Transform2D transform,
																						 String string,
																						 int lineOption) {
		Font awtFont = AWTDevice.lookupAWTFont(fontFormat);
		return computeLineCoordinates(awtFont, transform, string, lineOption);
	}

	/**
	 * compute the coordinates of a line
	 */
	public Coordinate[] computeLineCoordinates(Object[] fontDef,
																						 Transform2D transform,
																						 String string,
																						 int lineOption) {
		Font awtFont = AWTDevice.lookupAWTFont
			(((Integer)fontDef[1]).intValue(), 
			 ((Integer)fontDef[2]).intValue(), 
			 (String)fontDef[3],
			 ((Boolean)fontDef[5]).booleanValue());
		return computeLineCoordinates(awtFont, transform, string, lineOption);
	}


  /**
	 * compute the coordinates of a line
	 */
	public Coordinate[] computeLineCoordinates(Font awtFont, 
																					Transform2D transform,
																					String string, 
																					int lineOption) {


		// Coordinates are relative to the baseline, and the transform is not read. Underline y is
		// the rounded descent and strikethrough y the rounded strikethrough offset. Any other
		// lineOption returns two null entries.
		Rectangle2D bounds = awtFont.getStringBounds(string, renderContext);
		LineMetrics lm = awtFont.getLineMetrics(string, renderContext);

    Coordinate coord1 = null;
    Coordinate coord2 = null;
		switch(lineOption) {
		case 1: // underline
      int lineY = Math.round(lm.getDescent());
			coord1 = new Coordinate((int)Math.round(bounds.getX()), lineY);
			coord2 = new Coordinate((int)Math.round(bounds.getX() 
																							+ bounds.getWidth()), lineY);
	    break;

		case 2: // strikethrough
      lineY = Math.round(lm.getStrikethroughOffset());
      coord1 = new Coordinate((int)Math.round(bounds.getX()), lineY);
      coord2 = new Coordinate((int)Math.round(bounds.getX() 
																							+ bounds.getWidth()), lineY);
			break;
		}
		
		Coordinate[] retCoords = { coord1, coord2 };
		return retCoords;
	}	


	// private helpers  =====================================================

	/**
	 * the metrics just perform additional operations in graphics space
	 * string is the base string of the operation
	 * opMaskScaleX, opMaskScaleY represent the string-operation-mask 
	 */
  private final double[] computeMetrics(Font awtFont,
																				 String string, 
																				 boolean singleLine,
                                         double m00, double m11,
																				 double opMaskScaleX, double opMaskScaleY) {

		// The multi-line TextLayout path is used only when the configuration enables it and the
		// caller passes singleLine false.
		if (!GraphicConfiguration.isUseSingleLineCalc()) {
			singleLine = true;
		}

		// compute inverse metrics
		double invertedM00 = 1.0 / m00;
    double invertedM11 = 1.0 / m11;
    
		// compute width, height, height delta and descent
		
		double f_scaleX = opMaskScaleX * invertedM00;
		double f_scaleY = opMaskScaleY * invertedM11;
		
		LineMetrics lineMetrics = awtFont.getLineMetrics(string, renderContext);
		Rectangle2D bounds = awtFont.getStringBounds(string, renderContext);
		
    // The result holds width, ascent above the baseline (-bounds.getY()), ascent minus descent,
    // and descent, each times opMask/transform scale. Example: getY -12, opMaskScaleY 1 and y
    // scale 2 give metrics[1] = 6.
    m00 = bounds.getWidth();
    double m10 = 1.0;
    double m20 = 1.0;
    double m30 = 0.0;
		if (singleLine) {
    	m10 = -bounds.getY();
      m20 = lineMetrics.getAscent() - lineMetrics.getDescent();
      m30 = lineMetrics.getDescent();
		} else {
			// TextLayout rejects an empty string, so an empty string keeps the defaults 1, 1 and
			// 0.
			if (string.length() > 0) {
				TextLayout textLayout = new TextLayout(string, awtFont, renderContext);
				Rectangle2D boundsLayout = textLayout.getBounds();
				m10 = -boundsLayout.getY();
				m20 = textLayout.getAscent() - textLayout.getDescent();
				m30 = boundsLayout.getHeight() + boundsLayout.getY();
			}
		}
		double[] metrics = { m00 * f_scaleX, 
												 m10 * f_scaleY, 
												 m20 * f_scaleY, 
												 m30 * f_scaleY };
    return metrics;
	}

	/**
	 * computes the aligned origin according to metrics
	 */
	private final Coordinate computeAlignedOrigin(BoundingBox boundingBox,
																								int[] alignment,
																								double[] metrics) {
    double m00 = metrics[0];
    double m10 = metrics[1];
    double m30 = metrics[3];
		// Integer.MIN_VALUE stays in any axis whose alignment code matches no case.
		Coordinate retOrigin = new Coordinate(Integer.MIN_VALUE, Integer.MIN_VALUE);


		int[] coords = retOrigin.components;

		switch(alignment[1]) {
		case 0:
			// Integer arithmetic: coordsX 10 and 111 give 60, and a width of 31 subtracts 15, so x
			// is 45.
			coords[0] = (boundingBox.coordsX[0] + boundingBox.coordsX[1]) / 2
				- (int)(m00/2.0);
			break;
		case 1:
			coords[0] = boundingBox.coordsX[0];
			break;
    case 2:
			coords[0] = boundingBox.coordsX[1] - (int)m00;
	    break;
		}
		switch(alignment[0]) {
		case 0:
			// The baseline sits below the centre by half of ascent minus descent. Example: coordsY
			// 0 and 100 give 50, and m10 12 with m30 3 adds 4, giving 54.
			coords[1] = ((boundingBox.coordsY[0] + boundingBox.coordsY[1]) / 2 
									 + ((int)((m10-m30)/2.0)));
			break;
    case 3:
    	// From the top: the baseline is placed ceil(ascent + 1) below coordsY[0]. An ascent of
    	// 12.2 puts it 14 below.
    	coords[1] = (boundingBox.coordsY[0] + (int)Math.ceil(m10+1)); 
    	break;
    case 4:
	    // From the bottom: the baseline is placed the truncated descent above coordsY[1].
	    coords[1] = boundingBox.coordsY[1] - (int)m30;
	    break;
		}
		return retOrigin;
	}
	
	/**
	 * compute the height in pixels
	 */
	private final double computeTextHeight(Font awtFont, 
																					String string, 
																					Transform2D transform, 
																					boolean singleLine) {
		
		// An empty string reports height 1.0 instead of measuring, which also keeps TextLayout
		// from receiving an empty string.
		if (string.length() <= 0) {
			return 1.0;
		}

		if (!GraphicConfiguration.isUseSingleLineCalc()) {
			singleLine = true;
		}
		
		if (singleLine) {
			Rectangle2D bounds = awtFont.getStringBounds(string, renderContext);
			double m11 = transform != null 
				? transform.getMatrix33D().matrix[4] : 1.0;
			// String-bounds height times the y scale. A null transform leaves it unscaled.
			return (bounds.getHeight() * m11);
		} else {
			TextLayout textLayout = new TextLayout(string, awtFont, renderContext);
			Rectangle2D bounds = textLayout.getBounds();
			double m11 = transform != null 
				? transform.getMatrix33D().matrix[4] : 1.0;
			return (bounds.getHeight() * m11);
		}
	}

	/**
	 * compute the width in pixels
	 */
	private final double computeTextWidth(Font awtFont, 
																				 String string, 
																				 Transform2D transform) {
		// Logical string-bounds width times the x scale. Example: 40 units at scale 0.5 gives 20.
		Rectangle2D bounds = awtFont.getStringBounds(string, renderContext);
		double m00 = transform != null 
			? transform.getMatrix33D().matrix[0] : 1.0;
		return (bounds.getWidth() * m00);
	}
}
