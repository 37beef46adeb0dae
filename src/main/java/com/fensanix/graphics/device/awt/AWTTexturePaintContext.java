package com.fensanix.graphics.device.awt;

import com.fensanix.generic.math.MathUtil;
import com.fensanix.graphics.Texture;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.image.RasterOperations;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Implements PaintContext for drawing with Texture.
 * 
 */
class AWTTexturePaintContext extends AWTPaintContext {
	private AWTDevice device;
	/** Our texture object */
	private Texture texture;

	/** Is bilinear filtering enabled? */
	private boolean bilinear = false;
	/**
	 * Paint type, one of the constants of AWTTexturePaint.
	 */
	private int type;


	/**
	 * Region of the paint space taken up by the texture map:
	 * (regionX0, regionY0) inclusive to (regionX1, regionY1) exclusive.
	 */
	private int regionX0 = 0, regionY0 = 0;
	private int regionX1 = 0, regionY1 = 0;

	/** The X origin of our paint context space, in our texture space. */
	private double originX;
	/** The Y origin of our paint context space, in our texture space. */
	private double originY;

	// Scale, step and shear factors mapping paint space to texture space.
	private double scaleX;
	private double scaleY;
	private double stepX;
	private double shearX;
	private double shearY;
	private double stepY;

	private int[] cornerTexels = new int[4];

	// The X-position in memory of the texel for the current position.
	private int texelX;
	// The Y-position in memory of the texel for the current position.
	private int texelY;
	// The sub-texel offset of the current position from the X-position
	// in memory.  It is scaled to the range 0 to 0x7fffffff
	private int fracX;
	// The sub-texel offset of the current position from the Y-position
	// in memory.  It is scaled to the range 0 to 0x7fffffff
	private int fracY;
	// The starting texelX for the current scanline.
	private int rowStartTexelX;
	// The starting texelY for the current scanline.
	private int rowStartTexelY;
	// The starting fracX for the current scanline.
	// It is scaled to the range 0 to 0x7fffffff
	private int rowStartFracX;
	// The starting fracY for the current scanline.
	// It is scaled to the range 0 to 0x7fffffff
	private int rowStartFracY;
	// The whole part of the X step to the next texel adjacent to the
	// current texel in the X direction.
	private int stepIntX;
	// The whole part of the Y step to the next texel adjacent to the
	// current texel in the X direction.
	private int stepIntY;
	// The sub-texel part of the X step to the next texel.
	// It is scaled to the range 0 to 0x7fffffff
	private int stepFracX;
	// The sub-texel part of the Y step to the next texel.
	// It is scaled to the range 0 to 0x7fffffff
	private int stepFracY;
	// The whole part of the X step to the first texel in the next scanline.
	private int rowStepIntX;
	// The whole part of the Y step to the first texel in the next scanline.
	private int rowStepIntY;
	// The sub-texel part of the X step to the next scanline.
	// It is scaled to the range 0 to 0x7fffffff
	private int rowStepFracX;
	// The sub-texel part of the Y step to the next scanline.
	// It is scaled to the range 0 to 0x7fffffff
	private int rowStepFracY;

	// Set when running on a 1.4 JDK.
	static boolean adjustForJDK1_4 = false;

	static {
		// Only version strings starting with "1.4" set the flag; an exception from reading the
		// property leaves it false.
		try {
			String verString;
			if ((verString = System.getProperty("java.version")) != null) {
				if (verString.startsWith("1.4")) {
					adjustForJDK1_4 = true;
				}
			}
		} catch (Exception e) {
		}
	}
	
	
	private double offsetX=0, offsetY=0;

	public AWTTexturePaintContext(AWTDevice d, Texture t,
			Rectangle rcPaint, int type, int transparency) {
		super(transparency);
		this.device=d;
		this.rcPaint=rcPaint;
		texture = t;
		this.type=type;
		if (texture != null) {
			//translate
			originX = 0;
			originY = 0;
			//scale
			scaleX = 1;
			scaleY = 1;
			double w = 1, h = 1;
			if (t.getWidth() > 0) {
				w = ((double) rcPaint.width) / (double) t.getWidth();
			}
			if (t.getHeight() > 0) {
				h = ((double) rcPaint.height) / (double) t.getHeight();
			}
			scaleX = w;
			scaleY = h;

			// Texels per device pixel; a 200-wide texture in 100-pixel bounds gives 2.0, so each
			// pixel advances two texels.
			stepX = t.getWidth() / (double) rcPaint.width;
			shearX = 0;
			shearY = 0;
			stepY = t.getHeight() / (double) rcPaint.height;

			stepIntX = (int) stepX;
			// The shear terms are 0, so stepping along a row never changes the texel row and
			// stepping down never shifts the column.
			stepIntY = (int) shearX;
			// Fractions are kept as 31-bit fixed point, so a carry shows up as the sign bit during
			// stepping.
			stepFracX = MathUtil.fractAsInt(stepX);
			stepFracY = MathUtil.fractAsInt(shearX);
			rowStepIntX = (int) shearY;
			rowStepIntY = (int) stepY;
			rowStepFracX = MathUtil.fractAsInt(shearY);
			rowStepFracY = MathUtil.fractAsInt(stepY);

		}
		setColorModel(true);
	}
	/**
	 * Gets the <code>Raster</code>
	 * 
	 * @param x
	 *            the x coordinate of the area in device space for which colors
	 *            are generated.
	 * @param y
	 *            the y coordinate of the area in device space for which colors
	 *            are generated.
	 * @param width
	 *            the width of the area in device space.
	 * @param height
	 *            the height of the area in device space.
	 */
	public Raster getRaster(int x, int y, int width, int height) {
		int texWidth = 0;
		int texHeight = 0;

		if (texture != null) {
			texWidth = texture.getWidth();
			texHeight = texture. getHeight();
		}
		
			double texX, texY;

			// Translate the raster into the texture space.

			//correct out-of-bounds inaccuracies caused by floating point errors
			if ((int) ((originX + (double) x - offsetX - (double) rcPaint.x) * stepX) == texWidth)
				texX = (double) (texWidth - 1);
			else
				texX = MathUtil.mod((originX + (double) x - offsetX - (double) rcPaint.x) * stepX, texture!=null?texture.getWidth():0.0);
			 if((int) ((originY + (double) y -offsetY - (double) rcPaint.y) * stepY) == texHeight) 
				texY = (double) (texHeight - 1);
			else
				texY = MathUtil.mod((originY + (double) y -offsetY - (double) rcPaint.y) * stepY, texture!=null?texture.getHeight():0.0);
		

		// Get the integer positions of the pixels to start at in memory.
		texelX = (int) texX;
		texelY = (int) texY;

		fracX = MathUtil.fractAsInt(texX);

		fracY = MathUtil.fractAsInt(texY);

		// Get the start of the current row for the left edge.
		rowStartTexelX = texelX;
		rowStartTexelY = texelY;
		rowStartFracX = fracX;
		rowStartFracY = fracY;


		Raster src = rasterSave;
		// Reused only on an exact size match, because fill writes rows back to back with no
		// padding.
		if (src == null || src.getWidth() != width || src.getHeight() != height) {
			// we need a new raster
			int newWidth = width;
			int newHeight = height;
			rasterSave = colorModel.createCompatibleWritableRaster(newWidth, newHeight);
			src = rasterSave;
		}

		WritableRaster dest = (WritableRaster) src;

		DataBuffer db = dest.getDataBuffer();

		if (texture != null) {
			// A texture with no texels gets an empty region, so fill writes only the empty color.
			if(texWidth > 0 && texHeight > 0){
				regionX0=0;
				regionY0=0;
				regionX1=width;
				regionY1=height;
			} else {
				//no texels in texture
				regionX0=0;
				regionY0=0;
				regionX1=0;
				regionY1=0;
			}
			fill(db, width, height);
		}
		return src;
	}


	
	/**
	 * Writes the same fixed color to all width*height elements in order, with no row padding.
	 */
	public void fillBackground(DataBuffer db, int width, int height) {
		int j = 0;
		int transColor = 0xFF0000FF;
		for (int yCount = 0; yCount < height; yCount++) {
			for (int xCount = 0; xCount < width; xCount++) {
				db.setElem(j++, transColor);
			}
		}
		
	}
	
	/**
	 * Fills the buffer with texels of the texture; pixels outside the
	 * texture region are set to white.
	 */

	public void fill(DataBuffer db, int width, int height) {

		int dbIndex=0, rowDirection;
		
		int baseAdjust=0;
		//compute vertical flip params
		rowDirection = 1;
		double deviceFlipCoef=1, inverseFlipCoef=1;
		//when printing, the texture may be looked up transposed and vertically flipped
		if(device != null && device.isPrinting()){
			boolean reverseTransformNeeded=true;
			if(device.isInhibitLT2RBFlip()) reverseTransformNeeded=false;  
			if(reverseTransformNeeded){
				//ratios mapping the transposed texture onto a rectangle
				deviceFlipCoef = (double)(texture.getHeight()-1)/(double)(texture.getWidth()-1);
				inverseFlipCoef = (double)(texture.getWidth()-1)/(double)(texture.getHeight()-1);
			}
			if(!device.isInhibitYFlip()){
				// Maps row r to height-1-r, which turns the image upside down.
				baseAdjust = 1;
				rowDirection = -1;
			}
		}
		
		int emptyColor = 0xFFFFFFFF;
		int xlim = width;
		int ylim = height;
		// set once any texel has been painted; row start positions advance only afterwards
		int painted = 0;

		for (int yF = 0; yF < ylim; yF++) {

			// Each row inside the region restarts from the saved row-start position.
			if(yF >= regionY0 && yF < regionY1){
				
			texelX = rowStartTexelX;

			texelY = rowStartTexelY;

			fracX = rowStartFracX;

			fracY = rowStartFracY;
			}
			for (int xF = 0; xF < xlim; xF++) {
				if(xF < regionX0 || xF>=regionX1 || yF < regionY0 || yF>=regionY1) {
					db.setElem(dbIndex++, emptyColor);
					continue;
				}
				painted = 1;
				int rgb;
				
				if (bilinear) {
					// Offset to neighboring texel to interpolate
					// position, wrapping around the texture.
					int texX1 = texelX + 1;
					// The bilinear neighbor wraps to 0 at the edge and is not clamped.
					if (texX1 >= texture.getWidth())
						texX1 = 0;

					int texY1 = texelY + 1;
					if (texY1 >= texture.getHeight())
						texY1 = 0;

					// This condition reduces to isInhibitYFlip and not isInhibitLT2RBFlip. When
					// not printing, both coefficients stay 1.
					if(device != null && (device.isInhibitYFlip() || device.isInhibitLT2RBFlip()) && !device.isInhibitLT2RBFlip()){
						//texture space is transposed so the first elem is last row slot
						cornerTexels[0] = texture.get(texture.getWidth()-1-(int)Math.round((texture.getHeight() - 1-texelY)*inverseFlipCoef), (int)Math.round(texelX*deviceFlipCoef));
						cornerTexels[1] = texture.get(texture.getWidth()-1-(int)Math.round((texture.getHeight() - 1-texelY)*inverseFlipCoef), (int)Math.round(texX1*deviceFlipCoef));
						cornerTexels[2] = texture.get(texture.getWidth()-1-(int)Math.round((texture.getHeight() - 1-texY1)*inverseFlipCoef), (int)Math.round(texelX*deviceFlipCoef));
						cornerTexels[3] = texture.get(texture.getWidth()-1-(int)Math.round((texture.getHeight() - 1-texY1)*inverseFlipCoef), (int)Math.round(texX1*deviceFlipCoef));
					} else { 
						cornerTexels[0] = texture.get(
								texelX, baseAdjust * (texture.getHeight()- 1) + rowDirection * texelY);
						
						cornerTexels[1] = texture.get(texX1,
								baseAdjust * (texture.getHeight() - 1) + rowDirection * texelY);
						cornerTexels[2] = texture.get(
								texelX,
								baseAdjust * (texture.getHeight()- 1) + rowDirection * texY1);
						
						cornerTexels[3] = texture.get(
								texX1,
								baseAdjust * (texture.getHeight() - 1) + rowDirection * texY1);
					}

					rgb = RasterOperations.blend(cornerTexels, fracX, fracY);

				} else {
					//element space look-up
					if(device != null && (device.isInhibitYFlip() || device.isInhibitLT2RBFlip()) && !device.isInhibitLT2RBFlip()){
						//texture space is transposed so the first elem is last row slot
						rgb = texture.get(texture.getWidth()-1-(int)Math.round((texture.getHeight() - 1-texelY)*inverseFlipCoef),(int)Math.round(texelX*deviceFlipCoef));
					} else 
						rgb = texture.get(
							texelX,
							baseAdjust * (texture.getHeight() - 1) + rowDirection * texelY);
							
				}
				
				//alpha color mixing
				rgb = alpha&rgb&0xFF000000 | rgb & 0x00FFFFFF;
				db.setElem(dbIndex++, rgb);
				fracX += stepFracX;

				// A fraction that overflows into the sign bit is a carry. For example, 0x60000000
				// + 0x40000000 becomes negative, is masked to 0x20000000, and adds one texel.
				if (fracX < 0) {
					fracX &= 0x7fffffff;
					texelX++;
				}
				texelX += stepIntX;
				// Indices are clamped at the last texel instead of wrapping, so stepping never
				// reads past the texture.
				if (texelX >= texture.getWidth()) {
					texelX = texture.getWidth() - 1;
				}
				
				fracY += stepFracY;
				if (fracY < 0) {
					fracY &= 0x7fffffff;
					texelY++;
				}
				texelY += stepIntY;
				if (texelY >= texture.getHeight()) {
					texelY = texture.getHeight() - 1;
				}
			}

			// Row starts advance only after a row has painted, so rows before the region do not
			// consume texture rows.
			if (painted != 0) {
				rowStartFracX += rowStepFracX;
				if (rowStartFracX < 0) {
					rowStartFracX &= 0x7fffffff;
					rowStartTexelX++;
				}
				rowStartTexelX += rowStepIntX;
				if (rowStartTexelX >= texture.getWidth()) {
					rowStartTexelX = texture.getWidth() - 1;
				}
				rowStartFracY += rowStepFracY;
				if (rowStartFracY < 0) {
					rowStartFracY &= 0x7fffffff;
					rowStartTexelY++;
				}
				rowStartTexelY += rowStepIntY;
				if (rowStartTexelY >= texture.getHeight()) {
					rowStartTexelY = texture.getHeight() - 1;
				}
			}
		}
	}

}
