package com.fensanix.graphics;

import com.fensanix.generic.util.Comparison;

/**
 * <code>PaintFormat</code> defines a style to be used for filling surfaces.<br>
 * Styles are target dependent.<p>
 */
public final class PaintFormat implements Format {
    // fill styles
    public final static int FILL_INVISIBLE = -1;
    /**
     * Drawable styles run from 0 to STYLE_MAX; FILL_INVISIBLE lies outside that range.
     */
    public final static int FILL_SOLID = 0;
    public final static int FILL_GRADIENT = 1;
    public final static int FILL_PATTERN = 2;
    public final static int FILL_TEXTURE = 3;

    // special texture IDs
    public static final String TEXTURE_NONE = "non";

    // possible styles
    public static final int STYLE_MAX = FILL_TEXTURE;

    /**
     * hashValue and formatData are derived from the other fields; the constructor and change()
     * recompute both after every assignment.
     */
    private int style;
    private int colorBack;
    private int colorFore;
    private int gradientType;
    private int patternType;
    private int transparency;
    private boolean transparent;
    private transient Texture texture;
    private int hashValue;
    private Object[] formatData;

    // some statics
    public static final PaintFormat DEFAULT_PAINT_FORMAT_WHITE =
        new PaintFormat(FILL_SOLID, 0xFFFFFFFF, 0xFF000000, 0, 0, null, 50, false);

    /**
     * These instances are shared, and change() on one alters it for every holder.
     */
    public static final PaintFormat DEFAULT_PAINT_FORMAT_BLACK =
        new PaintFormat(FILL_SOLID, 0xFF000000, 0xFF000000, 0, 0, null, 50, false);

    public static final PaintFormat DEFAULT_PAINT_FORMAT_NULL =
        new PaintFormat(FILL_INVISIBLE, 0xFFFFFFFF, 0xFF000000, 0, 0, null, 50, false);

    /**
     * Unlike the other defaults, the background here has a zero alpha byte.
     */
    public static final PaintFormat DEFAULT_PAINT_FORMAT_TEXTRETOUCHING =
        new PaintFormat(FILL_PATTERN, 0x00FFFFFF, 0xFF000000, 0, Pattern.GREY25, null, 50, false);

    // formatting definition tokens
    protected static final String CANONIC_DESCRIPTION_DELIMITER = ",";
    /**
     * "," differs from MarkerFormat's ";", so a paint description can stand as the last field of a
     * marker description.
     */
    protected static final String TOKEN_STYLE = "style=";
    protected static final String TOKEN_COLORBACK = "colorback=";
    protected static final String TOKEN_COLORFORE = "colorfore=";
    protected static final String TOKEN_GRADIENTTYPE = "gradienttype=";
    protected static final String TOKEN_PATTERNTYPE = "patterntype=";
    protected static final String TOKEN_TEXTURERASTERKEY = "texturerasterkey=";
    protected static final String TOKEN_TRANSPARENCY = "transparency=";
    protected static final String TOKEN_TRANSPARENT = "transparent=";


    /**
     * constructs new <code>PaintFormat</code>
     *
     * @param style style to be used for filling
     * @param colorBack color in RGB format to be used as background color for filling. alpha value is encoded in high byte
     * @param colorFore color in RGB format to be used as foreground color for filling. alpha value is encoded in high byte
     * @param gradientType type of gradient (references constants in <code>Gradient</code>)
     * @param patternType type of pattern (references constants in <code>Pattern</code>)
     * @param texture texture to be used for filling
     * @param transparency if PaintFormat is transparent (1 = fully opaque ; 100 = fully transparent)
     * @param transparent if PaintFormat is transparent
     */
    PaintFormat(int style, int colorBack, int colorFore, int gradientType, int patternType,
        Texture texture, int transparency, boolean transparent) {

        // Fields are assigned first because the hash and the format data below read them;
        // formatData[0] calls isVisible(), which needs style, transparent and transparency set.
        this.style = style;
        this.colorBack = colorBack;
        this.colorFore = colorFore;
        this.gradientType = gradientType;
        this.patternType = patternType;
        this.texture = texture;
        this.transparency = transparency;
        this.transparent = transparent;

        // precompute hash value
        this.hashValue = 32;
        // Example: 37*32 + FILL_SOLID(0) = 1184 after the first step. Sums wrap silently on
        // overflow. The hash must cover the same fields that equals compares.
        this.hashValue = 37*this.hashValue + style;
        this.hashValue = 37*this.hashValue + colorBack;
        this.hashValue = 37*this.hashValue + colorFore;
        this.hashValue = 37*this.hashValue + gradientType;
        this.hashValue = 37*this.hashValue + patternType;
        this.hashValue = 37*this.hashValue + transparency;
        this.hashValue = 37*this.hashValue + (this.transparent ? 1 : 0);
        // A null texture is allowed and adds nothing to the hash; getTextureRasterKey() maps it to
        // TEXTURE_NONE.
        if (this.texture != null) {
            this.hashValue = 37*this.hashValue + this.texture.hashCode();
        }

        // format data
        this.formatData =  new Object[] {
            (this.isVisible() ? Boolean.TRUE : Boolean.FALSE),
            new Integer(style),
            new Integer(colorBack),
            new Integer(colorFore),
            new Integer(gradientType),
            new Integer(patternType),
            texture,
            new Integer(transparency),
            (transparent ? Boolean.TRUE : Boolean.FALSE)
        };
    }


    /**
     * gets style to be used for filling.<br>
     * for possible values see constants in this class.
     */
    public int getStyle() {
        return this.style;
    }


    /**
     * gets color in RGB format to be used for filling<br>
     * if style is FILL_GRADIENT or FILL_PATTERN, this color is used as background<br>
     * for a corresponding filling algorithm.
     * alpha value is encoded in high byte.
     */
    public int getColor() {
        // Returns colorBack; there is no getter named getColorBack.
        return this.colorBack;
    }


    /**
     * gets color in RGB format to be used for filling.<br>
     * if style is FILL_GRADIENT or FILL_PATTERN, this color is used as foreground<br>
     * for a corresponding filling algorithm.
     * alpha value is encoded in high byte.
     */
    public int getColorFore() {
        return this.colorFore;
    }


    /**
     * if style is FILL_GRADIENT, type specifies the color gradient to be used<br>
     * for target reasonable and implementation specific values,<p>
     * see constants in <code>Gradient</code>
     */
    public int getGradientType() {
        return this.gradientType;
    }


    /**
     * if style is FILL_PATTERN, type specifies the pattern to be used for filling<br>
     * for target reasonable and implementation specific values,<p>
     * see constants in <code>Pattern</code>
     */
    public int getPatternType() {
        return this.patternType;
    }


    /**
     * if style is FILL_TEXTURE, raster key of raster to be used as texture<br>
     * for painting may be retrieved using this method.
     */
    public String getTextureRasterKey() {
        // The key is looked up in ImagePool on every call and is not cached.
        return PaintFormat.getTextureRasterKey(this.texture);
    }


    /**
     * gets transparency. <p>
     * (1 = fully opaque ; 100 = fully transparent)
     */
    public int getTransparency() {
        return transparency;
    }


    /**
     * returns if PaintFormat is transparent
     */
    public boolean getTransparent() {
        return this.transparent;
    }


    /**
     * Returns true if this PaintFormat allows for visible filling.<p>
     *
     * @return <code>true</code> if this PaintFormat allows for
     * visible filling, false otherwise
     */
    public boolean isVisible() {
        // Invisible only for FILL_INVISIBLE, or when transparent is set and transparency is
        // exactly 100. Transparency 100 without the flag stays visible, and so does 99 with it.
        if (this.style == FILL_INVISIBLE
            || (this.transparent && this.transparency == 100)) {
            return false;
        }

        return true;
    }


    /**
     * Returns an array of format- and render-relevant data extracted
     * from this format.<p>
     *
     * Meaning of data is specified in API doc of concrete
     * implementation of the format on hand.<p>
     *
     * <b>IMPORTANT:</b><p>
     *
     * Returned data are to be handled read-only by a caller!<p>
     *
     * @return array of data objects describing this format
     */
    public Object[] getFormatData() {
        // Returns the internal array itself, so writing into it changes this format for every
        // holder.
        return this.formatData;
    }


    /**
     * Changes this <code>PaintFormat</code>.
     */
    void change(int style, int colorBack, int colorFore, int gradientType, int patternType,
        String textureKey, int transparency, boolean transparent) {

        // Mutates the hash: an instance held in a hash set or used as a map key must be removed
        // before this call and added again afterwards.
        this.style = style;
        this.colorFore = colorFore;
        this.colorBack = colorBack;
        this.gradientType = gradientType;
        this.patternType = patternType;
        // Always builds a Texture, so after change() the texture is never null and always adds to
        // the hash.
        this.texture = new Texture(ImagePool.get(textureKey));
        this.transparency = transparency;
        this.transparent = transparent;

        // precompute hash value
        this.hashValue = 32;
        this.hashValue = 37*this.hashValue + style;
        this.hashValue = 37*this.hashValue + colorBack;
        this.hashValue = 37*this.hashValue + colorFore;
        this.hashValue = 37*this.hashValue + gradientType;
        this.hashValue = 37*this.hashValue + patternType;
        this.hashValue = 37*this.hashValue + transparency;
        this.hashValue = 37*this.hashValue + (this.transparent ? 1 : 0);
        if (this.texture != null) {
            this.hashValue = 37*this.hashValue + this.texture.hashCode();
        }

        // format data
        this.formatData =  new Object[] {
            (this.isVisible() ? Boolean.TRUE : Boolean.FALSE),
            new Integer(style),
            new Integer(colorBack),
            new Integer(colorFore),
            new Integer(gradientType),
            new Integer(patternType),
            this.texture,
            new Integer(transparency),
            (transparent ? Boolean.TRUE : Boolean.FALSE)
        };
    }


    /**
     * Returns a string describing this <code>PaintFormat</code>
     * such that its cannonical definition might be parsed again.<p>
     *
     * String description is target relevant and specific to an actual
     * implementation of the interface.<p>
     *
     * @return a string describing this <code>PaintFormat</code> for
     * serialization purposes
     */
    public String getCanonicalDescription() {
        // A null texture or an unknown raster turns into TEXTURE_NONE here, never into null.
        return PaintFormat.getCanonicalDescription(this.getStyle(),
            this.getColor(), this.getColorFore(), this.getGradientType(),
            this.getPatternType(), this.getTextureRasterKey(), this.getTransparency(),
            this.getTransparent());
    }


    /**
     * Returns a string representation of this  <code>PaintFormat</code>.<p>
     * @return a string describing this <code>PaintFormat</code>
     */
    public String toString() {
        // The texture key is left out, so this text cannot be used as a canonical description.
        StringBuffer buffer = new StringBuffer(64);

        buffer.delete(0, buffer.length());
        buffer.append("PaintFormat[");
        buffer.append(PaintFormat.TOKEN_STYLE);
        buffer.append(this.style);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_COLORBACK);
        buffer.append(this.colorBack);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_COLORFORE);
        buffer.append(this.colorFore);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_GRADIENTTYPE);
        buffer.append(this.gradientType);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_PATTERNTYPE);
        buffer.append(this.patternType);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_TRANSPARENCY);
        buffer.append(this.transparency);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_TRANSPARENT);
        buffer.append(this.transparent);
        buffer.append("]");

        return buffer.toString();
    }


    // hash code and equality support
    public int hashCode() {
        // Stays valid only while the constructor and change() are the only code that assigns the
        // fields.
        return this.hashValue;
    }

    public boolean equals(Object other) {
        boolean equal = false;

        if (other instanceof PaintFormat) {
            PaintFormat otherPaintFormat = (PaintFormat)other;

            // Compares exactly the fields that make up hashValue, which keeps equal formats at
            // equal hashes.
            equal = otherPaintFormat.style == this.style
                && otherPaintFormat.colorBack == this.colorBack
                && otherPaintFormat.colorFore == this.colorFore
                && otherPaintFormat.gradientType == this.gradientType
                && otherPaintFormat.patternType == this.patternType
                && otherPaintFormat.transparency == this.transparency
                && otherPaintFormat.transparent == this.transparent
                && Comparison.safeEquals(otherPaintFormat.texture, this.texture);
        }

        return equal;
    }


    /**
     * Returns a cannonic description of a format defined by given parameters
     * such that same semantics might be serialized and parsed again
     * at some later time or in some other context.<p>
     *
     * @param style style
     * @param colorBack background color
     * @param colorFore foreground color
     * @param gradientType gradient type
     * @param patternType pattern type
     * @param transparency if PaintFormat is transparent (1 = fully opaque ; 100 = fully transparent)
     * @param transparent if PaintFormat is transparent
     *
     * @return a cannonical description
     */
    public final static String getCanonicalDescription(int style, int colorBack,
        int colorFore, int gradientType, int patternType, int transparency,
        boolean transparent) {

        // texture key set to none
        return PaintFormat.getCanonicalDescription(style, colorBack,
            colorFore, gradientType, patternType, PaintFormat.TEXTURE_NONE,
            transparency, transparent);
    }


    /**
     * Returns a cannonic description of a format defined by given parameters
     * such that same semantics might be serialized and parsed again
     * at some later time or in some other context.<p>
     *
     * @param style style
     * @param colorBack background color
     * @param colorFore foreground color
     * @param gradientType gradient type
     * @param patternType pattern type
     * @param textureRasterKey key for accessing raster for texture filling
     * @param transparency if PaintFormat is transparent (1 = fully opaque ; 100 = fully transparent)
     * @param transparent if PaintFormat is transparent
     *
     * @return a cannonical description
     */
    public final static String getCanonicalDescription(int style, int colorBack,
        int colorFore, int gradientType, int patternType, String textureRasterKey,
        int transparency, boolean transparent) {

        // Colors print as signed decimals. Example: DEFAULT_PAINT_FORMAT_WHITE gives
        // "style=0,colorback=-1,colorfore=-16777216,gradienttype=0,patterntype=0,texturerasterkey=non,transparency=50,transparent=false".
        StringBuffer buffer = new StringBuffer(64);

        buffer.delete(0, buffer.length());
        buffer.append(PaintFormat.TOKEN_STYLE);
        buffer.append(style);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_COLORBACK);
        buffer.append(colorBack);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_COLORFORE);
        buffer.append(colorFore);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_GRADIENTTYPE);
        buffer.append(gradientType);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_PATTERNTYPE);
        buffer.append(patternType);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_TEXTURERASTERKEY);
        buffer.append(textureRasterKey);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_TRANSPARENCY);
        buffer.append(transparency);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_TRANSPARENT);
        buffer.append(transparent);

        return buffer.toString();
    }


    /**
     * Returns a cannonic description of a format defined by given parameters
     * such that same semantics might be serialized and parsed again
     * at some later time or in some other context.<p>
     *
     * @param style style
     * @param colorBack background color
     * @param colorFore foreground color
     * @param gradientType gradient type
     * @param patternType pattern type
     * @param textureRasterKey key for accessing raster for texture filling
     * @param transparency if PaintFormat is transparent (1 = fully opaque ; 100 = fully transparent)
     * @param transparent if PaintFormat is transparent
     *
     * @return a cannonical description
     */
    public final static String getCanonicalDescription(String style, String colorBack,
        String colorFore, String gradientType, String patternType, String textureRasterKey,
        String transparency, String transparent) {

        // Must keep the same token order as the int variant; the values are appended unchecked.
        StringBuffer buffer = new StringBuffer(64);

        buffer.delete(0, buffer.length());
        buffer.append(PaintFormat.TOKEN_STYLE);
        buffer.append(style);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_COLORBACK);
        buffer.append(colorBack);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_COLORFORE);
        buffer.append(colorFore);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_GRADIENTTYPE);
        buffer.append(gradientType);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_PATTERNTYPE);
        buffer.append(patternType);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_TEXTURERASTERKEY);
        buffer.append(textureRasterKey);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_TRANSPARENCY);
        buffer.append(transparency);
        buffer.append(PaintFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(PaintFormat.TOKEN_TRANSPARENT);
        buffer.append(transparent);

        return buffer.toString();
    }


    /**
     * retrieves a identification key specifying from across target which raster
     * is used as texture filling
     *
     * @param texture Texture of this PaintFormat
     *
     * @return key specifying from across target which raster is used as texture filling
     */
    public static final String getTextureRasterKey(Texture texture) {
        // Falls back to TEXTURE_NONE for a null texture, for a texture of type -1, and for a
        // raster that ImagePool has no key for.
        String result = PaintFormat.TEXTURE_NONE;

        if (texture != null && texture.getType() != -1) {
            Object rasterKey = ImagePool.getKeyOf(
                texture.getRaster());

            if (rasterKey != null) {
                result = rasterKey.toString();
            }
        }

        return result;
    }

}
