package com.fensanix.graphics;

/**
 * <code>MarkerFormat</code> formats all sorts of markers in which stroke
 * and fill or paint definitions are summarized.
 *
 */
public class MarkerFormat implements Format {

    /**
     * Sits outside the 0..MARKER_TYPE_MAX range of drawable types; isVisible() tests for exactly
     * this value.
     */
    public static final int INVISIBLE = -1;

    public static final int ARROW_SMALLFILLED = 0;
    public static final int ARROW_MEDIUMFILLED = 1;
    public static final int ARROW_LARGEFILLED = 2;

    public static final int ARROW_SMALLFILLED_LONG = 3;
    public static final int ARROW_MEDIUMFILLED_LONG = 4;
    public static final int ARROW_LARGEFILLED_LONG = 5;

    public static final int ARROW_SMALLFILLED_HALF = 6;
    public static final int ARROW_MEDIUMFILLED_HALF = 7;
    public static final int ARROW_LARGEFILLED_HALF = 8;

    public static final int ARROW_SMALLFILLED_HALFLONG = 9;
    public static final int ARROW_MEDIUMFILLED_HALFLONG = 10;
    public static final int ARROW_LARGEFILLED_HALFLONG = 11;

    public static final int ARROW_SMALLNOTFILLED = 12;
    public static final int ARROW_MEDIUMNOTFILLED = 13;
    public static final int ARROW_LARGENOTFILLED = 14;

    public static final int ARROW_SMALLNOTFILLED_LONG = 15;
    public static final int ARROW_MEDIUMNOTFILLED_LONG = 16;
    public static final int ARROW_LARGENOTFILLED_LONG = 17;

    public static final int SQUARE = 18;
    public static final int DIAMOND = 19;
    public static final int VERTLINE = 20;

    /**
     * Must name the highest type constant; move it if a type is added after VERTLINE.
     */
    public static final int MARKER_TYPE_MAX = VERTLINE;

    // formatting definition tokens
    protected static final String CANONIC_DESCRIPTION_DELIMITER = ";";
    /**
     * These keys are the field names of the canonical description, which is meant to be parsed
     * again, so renaming one makes earlier descriptions unreadable.
     */
    protected static final String TOKEN_TYPE = "markertype=";
    protected static final String TOKEN_SIZE = "markersize=";
    protected static final String TOKEN_STROKE = "stroke=";
    protected static final String TOKEN_PAINT = "paint=";

    private int type;
    private int size;
    private StrokeFormat stroke;
    private PaintFormat paint;

    // some statics
    public static final MarkerFormat DEFAULT_INVISIBLE_MARKER = new
        MarkerFormat(INVISIBLE, 1, StrokeFormat.DEFAULT_STROKE_FORMAT,
            PaintFormat.DEFAULT_PAINT_FORMAT_WHITE);


    /**
     * constructs new <code>MarkerFormat</code>
     *
     * @param type type of marker
     * @param size (abstract) size of marker
     * @param stroke <code>StrokeFormat</code> describing how stroke is to be formatted
     * @param paint <code>PaintFormat</code> describing paint and fill
     */
    public MarkerFormat(int type, int size, StrokeFormat stroke, PaintFormat paint) {
        // References are stored as given, with no null check; getFormatData() and
        // getCanonicalDescription() dereference stroke and paint.
        this.type = type;
        this.size = size;
        this.stroke = stroke;
        this.paint = paint;
    }


    /**
     * gets (abstract) size of marker
     */
    public int getSize() {
        return this.size;
    }

    /**
     * gets marker type
     */
    public int getType() {
        return this.type;
    }


    /**
     * gets format of stroke
     */
    public StrokeFormat getStroke() {
        return this.stroke;
    }


    /**
     * gets format of paint
     */
    public PaintFormat getPaint() {
        return this.paint;
    }


    /**
     * Returns true if this MarkerFormat leads to a visible marker.<p>
     *
     * @return <code>true</code> if this MarkerFormat leads to a
     * visible marker, false otherwise
     */
    public boolean isVisible() {
        // Only INVISIBLE counts as invisible; any other value, even one outside the type range,
        // counts as visible.
        return !(this.type == MarkerFormat.INVISIBLE);
    }


    /**
     * Returns an array of format- and render-relevant data extracted
     * from this format.<p>
     *
     * The format data consists of an array of arrays of data objects,
     * each array of which serves a particular position and purpose
     * with respect to formatting.<p>
     *
     * Meaning and layout of the data is specified in the API documentation
     * of the concrete format instance on hand.<p>
     *
     * <b>IMPORTANT:</b><p>
     *
     * Returned data are to be handled read-only by a caller!<p>
     *
     * @return array of arrays of data objects describing this format
     */
    public Object[][] getFormatData() {
        // Layout: [0] visibility Boolean, [1] type, [2] size, [3] stroke data, [4] paint data.
        // Rows 3 and 4 are the arrays the formats return, and PaintFormat returns its own array,
        // so they must not be written.
        Object[][] result = new Object[5][];

        result[0] = new Object[] { new Boolean(this.isVisible()) };
        result[1] = new Object[] { new Integer(this.type) };
        result[2] = new Object[] { new Integer(this.size) };
        result[3] = this.stroke.getFormatData();
        result[4] = this.paint.getFormatData();

        return result;
    }


    /**
     * Returns a string describing this <code>Format</code> such that
     * its cannonical definition might be parsed again.<p>
     *
     * String description is target relevant and specific to an actual
     * implementation of the interface.<p>
     *
     * @return a string describing this <code>Format</code> for
     * serialization purposes
     */
    public String getCanonicalDescription() {
        // Delegates so that the instance form and the static form always produce the same text.
        return MarkerFormat.getCanonicalDescription(this.type, this.size,
            this.stroke, this.paint);
    }


    /**
     * Returns a string representation of this  <code>Format</code>.<p>
     * @return a string describing this <code>Format</code>
     */
    public String toString() {
        // Stroke and paint go through toString() and the stroke gets no brackets, so this text is
        // not a canonical description.
        StringBuffer buffer = new StringBuffer(64);

        buffer.append("MarkerFormat[");
        buffer.append(MarkerFormat.TOKEN_TYPE);
        buffer.append(this.type);
        buffer.append(MarkerFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(MarkerFormat.TOKEN_SIZE);
        buffer.append(this.size);
        buffer.append(MarkerFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(MarkerFormat.TOKEN_STROKE);
        buffer.append(this.stroke);
        buffer.append(MarkerFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(MarkerFormat.TOKEN_PAINT);
        buffer.append(this.paint);
        buffer.append("]");

        return buffer.toString();
    }


    /**
     * Returns a cannonic description of a format defined by given parameters
     * such that same semantics might be serialized and parsed again
     * at some later time or in some other context.<p>
     *
     * @param type type of marker
     * @param size (abstract) size of marker
     * @param stroke describes how outline of a marker is to be drawn
     * @param paint describes how surface of a marker is to be filled
     * @return a cannonical description
     */
    public final static String getCanonicalDescription(int type, int size,
        StrokeFormat stroke, PaintFormat paint) {

        // Example: type 18, size 2 gives "markertype=18;markersize=2;stroke=[...];paint=...".
        // Brackets mark where the stroke text ends; paint is the last field and uses ","
        // internally, not ";".
        StringBuffer buffer = new StringBuffer(32);

        buffer.append(MarkerFormat.TOKEN_TYPE);
        buffer.append(type);
        buffer.append(MarkerFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(MarkerFormat.TOKEN_SIZE);
        buffer.append(size);
        buffer.append(MarkerFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(MarkerFormat.TOKEN_STROKE);
        buffer.append("[");
        buffer.append(stroke.getCanonicalDescription());
        buffer.append("]");
        buffer.append(CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(MarkerFormat.TOKEN_PAINT);
        buffer.append(paint.getCanonicalDescription());

        return buffer.toString();
    }


    /**
     * Returns a cannonic description of a format defined by given parameters
     * such that same semantics might be serialized and parsed again
     * at some later time or in some other context.<p>
     *
     * @param type type of marker
     * @param size (abstract) size of marker
     * @param stroke describes how outline of a marker is to be drawn
     * @param paint describes how surface of a marker is to be filled
     *
     * @return a cannonical description
     */
    public final static String getCanonicalDescription(String type, String size,
        String stroke, String paint) {

        // Must keep the same order, tokens and stroke brackets as the int variant. The strings are
        // appended as they are, and a null appears as "null".
        StringBuffer buffer = new StringBuffer(32);

        buffer.append(MarkerFormat.TOKEN_TYPE);
        buffer.append(type);
        buffer.append(MarkerFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(MarkerFormat.TOKEN_SIZE);
        buffer.append(size);
        buffer.append(MarkerFormat.CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(MarkerFormat.TOKEN_STROKE);
        buffer.append("[");
        buffer.append(stroke);
        buffer.append("]");
        buffer.append(CANONIC_DESCRIPTION_DELIMITER);
        buffer.append(MarkerFormat.TOKEN_PAINT);
        buffer.append(paint);

        return buffer.toString();
    }

}
