/*
 * Renders a two-colour gradient into raster tiles for Java2D. The constructor builds a colour
 * table from foreground to background, with 257 entries or 513 mirrored ones for cyclic types.
 * getRaster recomputes scale factors for the paint rectangle, resets pixelIndex and dispatches on
 * the gradient type to one fill routine. That routine turns each pixel's offset inside the
 * rectangle into a table index and writes it, row by row, into the cached raster.
 */
package com.fensanix.graphics.device.awt;

import com.fensanix.generic.math.Vector2;
import com.fensanix.graphics.Gradient;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class AWTGradientPaintContext extends AWTPaintContext {
    Gradient gradient;
    boolean concentric, cyclic;
    int colors[];
    //
    // helpers
    //
    private double halfHeight,halfWidth;
    private double xColorScale,yColorScale;
    private double xCenterColorScale,yCenterColorScale;
    private double xRadialScale,yRadialScale;
    private double xRadialSizeScale,yRadialSizeScale;
    private double diagonalColorScale;
    //
    private double originX, originY;
    private int    fullWidth, fullHeight; // the size of the drawing bounds
    //
    // pixel info
    //
    private int pixelIndex=0;
    private int rowPadding=0;

	public AWTGradientPaintContext (Gradient gr, Rectangle r, int transparency) {
        super(transparency);
        this.gradient=gr;
        this.rcPaint=r;
        originX = r.x;
        originY = r.y;
        // One pixel larger than the rectangle; the triangle, diagonal and corner-circle fills
        // measure against these, while the scales use rcPaint.width and height.
        fullWidth = ((int)r.getWidth()+1);
        fullHeight = ((int)r.getHeight()+1);

        cyclic=false;
        concentric=false;
        // Types 1, 3, 5 and 7 index into a mirrored table starting at 255, so colour runs out and
        // back across the rectangle.
        switch (gradient.getType()) {
        	case 1:
        	case 3:
        	case 5:
        	case 7:
        		cyclic=true;
        		break;
        	default:
        		break;
        }
        switch (gradient.getType()) {
        	case 13:
        	case 14:
        	case 15:
        		concentric=true;
        		break;
        	default:
        		break;
        }
        // Nonzero transparency selects the ARGB model so the superclass's alpha byte is honoured;
        // the 24-bit RGB model ignores those bits.
        setColorModel (transparency!=0);
        // Foreground lands at index 0 and background at index 256, so fills that index from 256
        // downward start at the background.
        colors=renderColorGradient (alpha, gradient.getForeground(), gradient.getBackground(), cyclic);
	}

	public Raster getRaster(int x, int y, int w, int h) {
		Raster rasterSave;
		// The cached raster is reused whenever it is at least w by h, so a smaller tile is written
		// into its top-left corner.
		if((rasterSave = this.rasterSave) == null ||
		   rasterSave.getWidth() < w || rasterSave.getHeight() < h) {
			rasterSave = colorModel.createCompatibleWritableRaster(w, h);
			this.rasterSave = rasterSave;
		}

		// With a cached width of 64 and a tile w of 50, rowPadding is 14: each row writes 50
		// elements and skips 14, so the next row starts at element 64.
		if (w<rasterSave.getWidth()) {
			rowPadding=rasterSave.getWidth()-w;
		} else {
			rowPadding=0;
		}
		DataBuffer dst = ((WritableRaster) rasterSave).getDataBuffer();

		halfWidth = Math.max(rcPaint.width,1)/2.0;
		halfHeight = Math.max(rcPaint.height,1)/2.0;

		// Offset of the tile inside the paint rectangle, clamped at zero: originX 100 and a tile
		// at x 132 give txOrg 32.
		txOrg = (int)Math.max(0.0,x - originX);
		tyOrg = (int)Math.max(0.0,y - originY);

		// Spreads the table across the whole rectangle: 256 steps over width 128 give 2 per pixel,
		// and a cyclic table doubles this to 512 steps.
		xColorScale=(double)(colors.length-1)/Math.max(rcPaint.width,1);
		yColorScale=(double)(colors.length-1)/Math.max(rcPaint.height,1);

		xCenterColorScale = (colors.length-1)/ halfWidth;
		yCenterColorScale = (colors.length-1)/ halfHeight;

		diagonalColorScale = (double)(colors.length-1)/(Math.max(rcPaint.width,1) + Math.max(rcPaint.height,1));
		
		// Radial scales divide the table size by Vector2.length of the half or full side taken
		// twice; the circle fills index by the same function of the pixel offset.
		if (concentric) {
			xRadialScale = (colors.length-1)/Vector2.length(halfWidth,halfWidth);
			yRadialScale = (colors.length-1)/Vector2.length(halfHeight,halfHeight);
			xRadialSizeScale = (colors.length-1)/Vector2.length(rcPaint.width,rcPaint.width);			
			yRadialSizeScale = (colors.length-1)/Vector2.length(rcPaint.height,rcPaint.height);
		}

		pixelIndex=0;

		// An unknown type writes nothing, returning the raster with zeros or whatever an earlier
		// call left in it.
		switch (gradient.getType()) {
			case 0:
				fillRightLeft(dst,w,h);
				break;
			case 1:
				fillVerticalCenter(dst,w,h);
				break;
			case 2:
				fillTopBottom(dst,w,h);
				break;
			case 3:
				fillHorizontalCenter(dst,w,h);
				break;
			case 4:
				fillUp(dst,w,h);
				break;
			case 5:
				fillUpCenter(dst,w,h);
				break;
			case 6:
				fillDown(dst,w,h);
				break;
			case 7:
				fillDownCenter(dst,w,h);
				break;
			case 8:
				fillLeftBottom(dst,w,h);
				break;
			case 9:
				fillRightBottom(dst,w,h);
				break;
			case 10:
				fillLeftTop(dst,w,h);
				break;
			case 11:
				fillRightTop(dst,w,h);
				break;
			case 12:
				fillCenterSquared(dst,w,h);
				break;
			case 13:
				fillCenterCircle(dst,w,h);
				break;
			case 14:
				fillLeftTopCircle(dst,w,h);
				break;
			case 15:
				fillRightTopCircle(dst,w,h);
				break;
			default:
				break;
		}
		return rasterSave;
	}
    //
    //
    //
	protected void fillRightLeft (DataBuffer dst, int w, int h) {
		for (int i=0; i<h; i++) {
			for (int j=0; j<w; j++) {
				int gix=255-(int)((txOrg+j)*xColorScale);
				while (gix<0) {
					gix+=256;
				}
				gix=gix%(257);
				dst.setElem(pixelIndex++,colors[gix]);
			}
			pixelIndex+=rowPadding;
		}
	}
	/**
	 * Climbs from 255 through the mirrored table: at mid-width 255 + 256 = 511, whose entry copies
	 * entry 1, near the foreground; at the far edge 767 % 513 = 254, back near the background.
	 */
	protected void fillVerticalCenter (DataBuffer dst, int w, int h) {
		for (int i=0; i<h; i++) {
			for (int j=0; j<w; j++) {
				int gix=255+(int)((txOrg+j)*xColorScale);
				while (gix<0) {
					gix+=2*256;
				}
				gix=gix%(2*256+1);
				dst.setElem(pixelIndex++,colors[gix]);
			}
			pixelIndex+=rowPadding;
		}
	}
	/**
	 * Colour depends only on the row: the top row takes entry 256, the background, falling toward
	 * the foreground at the bottom; the reversed column loop does not change the result.
	 */
	protected void fillTopBottom (DataBuffer dst, int w, int h) {
		for (int i=0; i<h; i++) {
			for (int j=w-1; j>=0; j--) {
				int gix=256-(int)((tyOrg+i)*yColorScale);
				while (gix<0) {
					gix+=256;
				}
				gix=gix%(257);
				dst.setElem(pixelIndex++,colors[gix]);
			}
			pixelIndex+=rowPadding;
		}
	}
	protected void fillHorizontalCenter (DataBuffer dst, int w, int h) {
		for (int i=0; i<h; i++) {
			for (int j=w-1; j>=0; j--) {
				int gix=255+(int)((tyOrg+i)*yColorScale);
				while (gix<0) {
					gix+=256*2;
				}
				gix=gix%(2*256+1);
				dst.setElem(pixelIndex++,colors[gix]);
			}
			pixelIndex+=rowPadding;
		}
	}
	/**
	 * The w-1-j term undoes the reversed loop, so the index is 256 minus scaled x + y measured
	 * from the top-left.
	 */
	protected void fillUp (DataBuffer dst, int w, int h) {
		for (int i=0; i<h; i++) {
			for (int j=w-1; j>=0; j--) {
				int gix=256-(int)((txOrg+(w-1-j)+(tyOrg+i))*diagonalColorScale);
				while (gix<0) {
					gix+=256;
				}
				gix=gix%(257);
				dst.setElem(pixelIndex++,colors[gix]);
			}
			pixelIndex+=rowPadding;
		}
	}
	protected void fillUpCenter (DataBuffer dst, int w, int h) {
		for (int i=0; i<h; i++) {
			for (int j=w-1; j>=0; j--) {
				int gix=255+(int)((txOrg+(w-1-j)+(tyOrg+i))*diagonalColorScale);
				while (gix<0) {
					gix+=2*256;
				}
				gix=gix%(2*256+1);
				dst.setElem(pixelIndex++,colors[gix]);
			}
			pixelIndex+=rowPadding;
		}
	}
	/**
	 * Uses x plus the distance from the bottom edge, so the index starts near 256 at the
	 * bottom-left and falls toward the top-right.
	 */
	protected void fillDown (DataBuffer dst, int w, int h) {
		for (int i=0; i<h; i++) {
			for (int j=0; j<w; j++) {
				int gix=256-(int)((txOrg+j+(fullHeight-tyOrg-i))*diagonalColorScale);
				while (gix<0) {
					gix+=256;
				}
				gix=gix%(257);
				dst.setElem(pixelIndex++,colors[gix]);
			}
			pixelIndex+=rowPadding;
		}
	}
	protected void fillDownCenter (DataBuffer dst, int w, int h) {
		for (int i=0; i<h; i++) {
			for (int j=0; j<w; j++) {
				int gix=255+(int)((txOrg+j+(fullHeight-tyOrg-i))*diagonalColorScale);
				while (gix<0) {
					gix+=2*256;
				}
				gix=gix%(2*256+1);
				dst.setElem(pixelIndex++,colors[gix]);
			}
			pixelIndex+=rowPadding;
		}
	}
	/**
	 * The anti-diagonal from the bottom-left to the top-right splits the rectangle: below it the
	 * index grows with x, above it with the distance from the bottom, so index 0 sits at the
	 * bottom-left. The threshold uses integer division: fullWidth 101, fullHeight 51 and x 50 give
	 * 51 - 2550/101 = 26.
	 */
	protected void fillLeftBottom (DataBuffer dst, int w, int h) {
		for (int i=0; i<h; i++) {
			for (int j=0; j<w; j++) {
				int gix=0;
				if (tyOrg+i>(fullHeight-(txOrg+j)*fullHeight/fullWidth)) {
					gix=(int)((txOrg+j)*xColorScale);
				} else {
					gix=(int)((fullHeight-1-tyOrg-i)*yColorScale);
				}
				while (gix<0) {
					gix+=256;
				}
				gix=gix%(257);
				dst.setElem(pixelIndex++,colors[gix]);
			}
			pixelIndex+=rowPadding;
		}
	}
	protected void fillRightBottom (DataBuffer dst, int w, int h) {
		for (int i=0; i<h; i++) {
			for (int j=0; j<w; j++) {
				int gix=0;
				if (tyOrg+i>(fullHeight-(fullWidth-txOrg-j)*fullHeight/fullWidth)) {
					gix=256-(int)((txOrg+j)*xColorScale);
				} else {
					gix=256-(int)((tyOrg+i)*yColorScale);
				}
				while (gix<0) {
					gix+=256;
				}
				gix=gix%(257);
				dst.setElem(pixelIndex++,colors[gix]);
			}
			pixelIndex+=rowPadding;
		}
	}
	/**
	 * Above the top-left to bottom-right diagonal the index is 256 minus the scaled distance from
	 * the right edge; below it, 256 minus the scaled distance from the bottom.
	 */
	protected void fillLeftTop (DataBuffer dst, int w, int h) {
		for (int i=0; i<h; i++) {
			for (int j=0; j<w; j++) {
				int gix=0;
				if (tyOrg+i<(fullHeight-(fullWidth-txOrg-j)*fullHeight/fullWidth)) {
					gix=256-(int)((fullWidth-1-txOrg-j)*xColorScale);
				} else {
					gix=256-(int)((fullHeight-1-tyOrg-i)*yColorScale);
				}
				while (gix<0) {
					gix+=256;
				}
				gix=gix%(257);
				dst.setElem(pixelIndex++,colors[gix]);
			}
			pixelIndex+=rowPadding;
		}
	}
	protected void fillRightTop (DataBuffer dst, int w, int h) {
		for (int i=0; i<h; i++) {
			for (int j=0; j<w; j++) {
				int gix=0;
				if (tyOrg+i<(fullHeight-(txOrg+j)*fullHeight/fullWidth)) {
					gix=256-(int)((txOrg+j)*xColorScale);
				} else {
					gix=256-(int)((fullHeight-tyOrg-i)*yColorScale);
				}
				while (gix<0) {
					gix+=256;
				}
				gix=gix%(257);
				dst.setElem(pixelIndex++,colors[gix]);
			}
			pixelIndex+=rowPadding;
		}
	}
	/**
	 * Both diagonals cut the rectangle into four triangles, and each indexes by distance from its
	 * own edge: top by y, left by x, right and bottom by distance from those edges. The centre
	 * scales take the index from 256 at the edges to 0 at the middle, since halfHeight times
	 * 256/halfHeight is 256.
	 */
	protected void fillCenterSquared (DataBuffer dst, int w, int h) {
		for (int i=0; i<h; i++) {
			for (int j=0; j<w; j++) {
				int gix=0;
				if (tyOrg+i<(fullHeight-(txOrg+j)*fullHeight/fullWidth) &&
				    tyOrg+i<(fullHeight-(fullWidth-txOrg-j)*fullHeight/fullWidth)) {
					gix=256-(int)((tyOrg+i)*yCenterColorScale);
				} else
				if (tyOrg+i<(fullHeight-(txOrg+j)*fullHeight/fullWidth) &&
				    tyOrg+i>=(fullHeight-(fullWidth-txOrg-j)*fullHeight/fullWidth)) {
					gix=256-(int)((txOrg+j)*xCenterColorScale);
				} else
				if (tyOrg+i>=(fullHeight-(txOrg+j)*fullHeight/fullWidth) &&
				    tyOrg+i<(fullHeight-(fullWidth-txOrg-j)*fullHeight/fullWidth)) {
					gix=256-(int)((fullWidth-1-txOrg-j)*xCenterColorScale);
				} else
				{
					gix=256-(int)((fullHeight-1-tyOrg-i)*yCenterColorScale);
				}
				while (gix<0) {
					gix+=256;
				}
				gix=gix%(257);
				dst.setElem(pixelIndex++,colors[gix]);
			}
			pixelIndex+=rowPadding;
		}
	}

	
	/**
	 * The index is the scaled distance from the rectangle's centre, so index 0, the foreground,
	 * sits at the centre; % 257 keeps larger values inside the table.
	 */
	protected void fillCenterCircle (DataBuffer dst, int w, int h) {
		for (int i=0; i<h; i++) {
			for (int j=0;j<w; j++) {
				int gix;
				double len=Vector2.length((halfWidth-(txOrg+j))*xRadialScale,
			                              (halfHeight-(tyOrg+i))*yRadialScale);
			    gix=(int)len;
			    while (gix < 0) {
					gix+=256;
				}
			    gix=gix%(257);
			    dst.setElem(pixelIndex++,colors[gix]);
			}
			pixelIndex+=rowPadding;
		}
	}
	
	protected void fillLeftTopCircle(DataBuffer dst, int w, int h) {
		for (int i=0; i<h; i++) {
			for (int j=0; j<w; j++) {
				double len=Vector2.length(
								(txOrg+j) * xRadialSizeScale,
			                    (tyOrg+i) * yRadialSizeScale);
				int gix=(int)len;
				while (gix<0) {
					gix+=256;
				}
				gix=gix%(257);
				dst.setElem(pixelIndex++, colors[gix]);
			}
			pixelIndex += rowPadding;
		}
	}

	
	/**
	 * Measures from x = fullWidth, the right edge, so index 0 sits at the top-right.
	 */
	protected void fillRightTopCircle(DataBuffer dst, int w, int h) {
		for (int i=0; i<h; i++) {
			for (int j=0; j<w; j++) {
				double len=Vector2.length(
					(fullWidth-txOrg-j) * xRadialSizeScale,
					(tyOrg+i) * yRadialSizeScale);
				int gix=(int)len;
				while (gix<0) {
					gix+=256;
				}
				gix=gix%(257);
				dst.setElem(pixelIndex++, colors[gix]);
			}
			pixelIndex += rowPadding;
		}
	}

	
    /**
     * Splits both colours into 8-bit red, green and blue, ignoring their top bytes, and
     * interpolates with p = i/256, so entry 0 is c0 and entry 256 is c1; alpha is ORed in as an
     * already shifted high byte. From red 0xFF0000 to blue 0x0000FF, entry 128 has red 127.5
     * truncated to 127, and blue 127.
     */
    public static int[] renderColorGradient(int alpha, int c0, int c1, boolean cycle) {
        int dr, dg, db;
        int r0=(c0>> 0x10)&0xff;
        int g0=(c0>> 0x08)&0xff;
        int b0=(c0>> 0x00)&0xff;
        dr=((c1>> 0x10)&0xff) - r0;
        dg=((c1>> 0x08)&0xff) - g0;
        db=((c1>> 0x00)&0xff) - b0;

        // A cyclic table holds 513 entries; entries 256 to 512 mirror 256 down to 0, so entry 512
        // returns to c0.
        int gradient[] = new int[(!cycle)?257:513];
        for (int i = 0; i <= 256; i++) {
            float p = i / 256f;
            gradient[i]=alpha|
                        (((int)(r0 + dr * p))<< 0x10)|
                        (((int)(g0 + dg * p))<< 0x08)|
                        (((int)(b0 + db * p))<< 0x00);
            if (cycle) {
                gradient[512 - i]=gradient[i];
            }
        }
        return gradient;
    }
}
