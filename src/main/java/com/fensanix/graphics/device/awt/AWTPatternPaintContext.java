package com.fensanix.graphics.device.awt;

import com.fensanix.graphics.Pattern;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class AWTPatternPaintContext extends AWTPaintContext {

	Pattern pattern;
	  /** The X origin of our paint context space, in our texture space. */
	  private double originX;
	  /** The Y origin of our paint context space, in our texture space. */
	  private double originY;

	  /** Unused elements at the end of each raster row. */
	  private int rowPadding = 0;

	  /**
	   * The origin is the top-left of the device bounds, so pattern cell (0,0) lands on that
	   * corner, not on device (0,0).
	   */
	  public AWTPatternPaintContext(Pattern p, Rectangle r, int transparency) {
		  super(transparency);
		  pattern=p;
		  rcPaint=r;
		  originX = r.x;
		  originY = r.y;
		  setColorModel(transparency>0);
		  
	  }
	  /**
	   * Gets the <code>Raster</code> describing the graphics
	   * produced by this context.
	   *
	   * The caller must not assume that the <code>Raster</code> returned
	   * is persistent any of the context's state.
	   *
	   * The <code>Raster</code> may be reused by the <code>PaintContext</code>
	   * through the next call to <code>getRaster</code>. It is the caller's
	   * responsibility to use the data in the <code>Raster</code> immediately
	   * or copy it for persistent usage.
	   *
	   * @param x the x coordinate of the area in device space for which
	   * colors are generated.
	   * @param y the y coordinate of the area in device space for which
	   * colors are generated.
	   * @param w the width of the area in device space.
	   * @param h the height of the area in device space.
	   */
	  public Raster getRaster(int x, int y, int w, int h) {

	    //computing the corresponding locations in the texture
	    txOrg = (int) Math.max(0, x - originX);
	    // Clamped at 0 so that areas above or left of the bounds start at cell 0 and never hand a
	    // negative value to the modulo below.
	    tyOrg = (int) Math.max(0, y - originY);

	    Raster src = rasterSave;
	    // The saved raster is reused whenever it is at least as large as the request, so it may be
	    // wider than w.
	    if ( src == null || src.getWidth() < w || src.getHeight() < h ) {
	      //we need a new raster
	    	int newWidth  = w;
	        int newHeight = h;
	        rasterSave = colorModel.createCompatibleWritableRaster(newWidth, newHeight);
	        src = rasterSave;
	    }
	    // Example: saved width 100 and request 80 give rowPadding 20, so each row skips 20
	    // elements to reach the next raster row.
	    if(w < src.getWidth()) rowPadding = src.getWidth() - w;
	    else rowPadding = 0;
	    
	    WritableRaster dest = (WritableRaster)src;

	    DataBuffer db = dest.getDataBuffer();

	    int xloc = 0;
	    
	    int pw = pattern.getWidth(), ph=pattern.getHeight();
	    
	    // Only the RGB bits of the pattern colors are kept; the alpha comes from the inherited
	    // alpha field.
	    int bgColor = alpha | (pattern.getBackground() & 0x00FFFFFF);
	    int fgColor = alpha | (pattern.getForeground() & 0x00FFFFFF);
	    int bgRaster=pattern.getBackgroundRaster();
	    for (int i=0;i<h;i++) {
	    	for (int j=0;j<w;j++) {
	    		// Modulo tiles the pattern; with width 8, txOrg 5 and j 4 the lookup reads column
	    		// 1.
	    		int p = pattern.get((txOrg + j)%pw, (tyOrg + i)%ph);
	    		if(p == bgRaster) db.setElem(xloc++, bgColor);
	    		else db.setElem(xloc++, fgColor);
	    	}
	    	xloc += rowPadding;
	    }
	    return src;
	  }



}
