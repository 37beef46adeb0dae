/*
 * Holds per-primitive rendering values in a fixed table addressed by RenderingDataKey ids. put
 * writes a value into the row for a key's id and get reads it back, so writer and reader must
 * share the same key constants. The VALUEINDEX constants number positions 0 to n-1 within the
 * stroke, paint, font, marker and text groups, and each group's VALUECOUNT is its number of
 * positions.
 */
package com.fensanix.graphics.render;

public class RenderingData  {
    
    
    /**
     * Stroke positions run from 0 to 5, so VALUECOUNT_STROKE of 6 is the length a stroke group
     * needs; adding a position means raising the count too.
     */
    public static final int VALUEINDEX_STROKE_VISIBLE = 0;
    public static final int VALUEINDEX_STROKE_STYLE = 1;
    public static final int VALUEINDEX_STROKE_WEIGHT = 2;
    public static final int VALUEINDEX_STROKE_COLOR = 3;
    public static final int VALUEINDEX_STROKE_SCALEVALUES = 4;
    public static final int VALUEINDEX_STROKE_PATTERN = 5;
    public static final int VALUECOUNT_STROKE = 6;

    /**
     * Paint positions run from 0 to 8, giving VALUECOUNT_PAINT of 9.
     */
    public static final int VALUEINDEX_PAINT_VISIBLE = 0;
    public static final int VALUEINDEX_PAINT_STYLE = 1;
    public static final int VALUEINDEX_PAINT_COLORBACK = 2;
    public static final int VALUEINDEX_PAINT_COLORFORE = 3;
    public static final int VALUEINDEX_PAINT_GRADIENTTYPE = 4;
    public static final int VALUEINDEX_PAINT_PATTERNTYPE = 5;
    public static final int VALUEINDEX_PAINT_TEXTURE = 6;
    public static final int VALUEINDEX_PAINT_TRANSPARENCY = 7;
    public static final int VALUEINDEX_PAINT_TRANSPARENT = 8;
    public static final int VALUECOUNT_PAINT = 9;

    /**
     * Font positions run from 0 to 9, giving VALUECOUNT_FONT of 10.
     */
    public static final int VALUEINDEX_FONT_VISIBLE = 0;
    public static final int VALUEINDEX_FONT_SIZE = 1;
    public static final int VALUEINDEX_FONT_WEIGHT = 2;
    public static final int VALUEINDEX_FONT_FAMILY = 3;
    public static final int VALUEINDEX_FONT_COLOR = 4;
    public static final int VALUEINDEX_FONT_ITALIC = 5;
    public static final int VALUEINDEX_FONT_UNDERLINE = 6;
    public static final int VALUEINDEX_FONT_STRIKETHROUGH = 7;
    public static final int VALUEINDEX_FONT_UNDERLINESTROKE = 8;
    public static final int VALUEINDEX_FONT_STRIKETHROUGHSTROKE = 9;
    public static final int VALUECOUNT_FONT = 10;

    public static final int VALUEINDEX_MARKER_VISIBLE = 0;
    public static final int VALUEINDEX_MARKER_TYPE = 1;
    public static final int VALUEINDEX_MARKER_SIZE = 2;
    public static final int VALUEINDEX_MARKER_STROKE = 3;
    public static final int VALUEINDEX_MARKER_PAINT = 4;
    public static final int VALUECOUNT_MARKER = 5;

    /**
     * Text positions run from 0 to 7, giving VALUECOUNT_TEXT of 8.
     */
    public static final int VALUEINDEX_TEXT_FONT = 0;
    public static final int VALUEINDEX_TEXT_PRIMITIVE_TRANSFORM = 1;
    public static final int VALUEINDEX_TEXT_PRIMITIVE_BBOX = 2;
    public static final int VALUEINDEX_TEXT_CLIPP = 3;
    public static final int VALUEINDEX_TEXT_ALIGNMENTS = 4;
    public static final int VALUEINDEX_TEXT_TEXTRUNS = 5;
    public static final int VALUEINDEX_TEXT_SCALEVALUES = 6;
    public static final int VALUEINDEX_TEXT_BACKGROUND = 7;
    public static final int VALUECOUNT_TEXT = 8;

    /**
     * These ids equal the numbers passed as literals to the KEY constants below, for example 2 for
     * both ID_KEY_TEXT and KEY_TEXT, so changing one needs the same change to the other.
     */
    protected static final int ID_KEY_STROKE = 0;
    protected static final int ID_KEY_PAINT = 1;
    protected static final int ID_KEY_TEXT = 2;
    protected static final int ID_KEY_MARKER_BEGIN = 3;
    protected static final int ID_KEY_MARKER_END = 4;
    protected static final int ID_KEY_ILLUSTRATOR = 5;
    protected static final int ID_KEY_STROKE_CAPS = 6;
    
    public static final int VALUE_STROKE_CAPS_NONE = 0;
    public static final int VALUE_STROKE_CAPS_DEFAULT = 1;
    
    /**
     * The class name is the JVM binary name of Object[], so these keys resolve to the Object array
     * class. KEY_TEXT is declared after the marker keys but uses id 2, since the id and not the
     * declaration order picks the row.
     */
    public static final RenderingDataKey KEY_STROKE = new RenderingDataKey(0,"[Ljava.lang.Object;");
    public static final RenderingDataKey KEY_PAINT = new RenderingDataKey(1,"[Ljava.lang.Object;");
    public static final RenderingDataKey KEY_MARKER_BEGIN = new RenderingDataKey(3,"[Ljava.lang.Object;");
    public static final RenderingDataKey KEY_MARKER_END = new RenderingDataKey(4,"[Ljava.lang.Object;");
    public static final RenderingDataKey KEY_TEXT = new RenderingDataKey(2,"[Ljava.lang.Object;");
    public static final RenderingDataKey KEY_ILLUSTRATOR = new RenderingDataKey(5,"com.fensanix.graphics.Illustrator");
    public static final RenderingDataKey KEY_STROKE_CAPS = new RenderingDataKey(6,"java.lang.Integer");

    // one slot per key id, including KEY_STROKE_CAPS
    private Object[][] entries = new Object[7][2];
    
    /**
     * Returns the value last put for the key's id, or null if none was stored. An id of 7 or more
     * raises IllegalArgumentException, and column 0 of each row is never read here.
     */
    public Object get(RenderingDataKey key) {
        int id;
        if ((id = key.getID()) < entries.length) {
            return entries[key.getID()][1];
        } 
        throw  new IllegalArgumentException("Invalid Rendering Data Key ==> " + key);
    }
    
    /**
     * Overwrites column 1 of the key's row, so a second put with the same key replaces the first
     * value. Only the id is checked here; isCompatibleValue is not consulted.
     */
    public void put(RenderingDataKey key, Object val) {
        int id;
        if ((id = key.getID()) < entries.length) {
            entries[key.getID()][1] = val;
            return;
        } 
        throw  new IllegalArgumentException("Invalid Rendering Data Key ==> " + key);
    }
    
    
}
