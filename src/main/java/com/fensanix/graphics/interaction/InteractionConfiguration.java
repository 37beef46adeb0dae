/*
 * Holds process-wide static settings for interaction markers: size, alignment, fill and border
 * colors, plus a free map of properties keyed by string. The color setters rebuild the format-data
 * arrays, and marker drawing reads them through the package-private getters. The setters replace
 * these arrays instead of editing them, so an array fetched earlier keeps its old values.
 */
package com.fensanix.graphics.interaction;

import com.fensanix.graphics.StrokeFormat;

import java.util.HashMap;

/**
 * Class contains several interaction parameters.
 */
public final class InteractionConfiguration {

    /**
     * Half the edge of a marker; markers are drawn 2*size pixels square, so 3 gives 6.
     */
    private static int selectionMarkerSize = 3;
    private static int selectionMarkerAlignment = InteractionConstants.MARKERALIGNMENT_CENTERED;
    private static int selectionMarkerBorder = 0xff000000;
    private static int selectionMarkerColor = 0xff000000;
    private static Object[] selectionMarkerPaintData = new Object[]{
	    Boolean.TRUE,
	    new Integer(0),
	    new Integer(0xff000000),
	    new Integer(0xff000000),
	    new Integer(0),
	    new Integer(0),
	    null,
	    new Integer(0),
	    Boolean.FALSE};
    /**
     * Stays null until the static block below fills it, so that block must run before any read.
     */
    private static Object[] selectionMarkerStrokeData;
    static {
        // Builds the stroke data when the class loads, so getSelectionMarkerStrokeFormatData does
        // not return null.
        setSelectionMarkerBorder(0xff000000);
    }
    private static final HashMap properties = new HashMap();

    private InteractionConfiguration() {

    }

    /**
     * returns the current size of the SelectionMarker
     * 
     * @return the marker size
     */
    public static final int getSelectionMarkerSize() {
        return selectionMarkerSize;
    }

    /**
     * sets the size of the selectionmarker
     * 
     * @param size
     */
    public static final void setSelectionMarkerSize(int size) {
        selectionMarkerSize = size;
    }

    /**
     * returns the current alignment mode of marker for selected Objects
     * 
     * @return Returns one of
     *         <ul>
     *         <li><code>
     *     InteractionConstants.MARKERALIGNMENT_CENTERED</code>
     *         <li><code>
     *     InteractionConstants.MARKERALIGNMENT_INNER</code>
     *         <li><code>
     *     InteractionConstants.MARKERALIGNMENT_OUTER</code>
     *         </ul>
     */
    public static final int getSelectionMarkerAlignment() {
        return selectionMarkerAlignment;
    }

    public static final void setSelectionMarkerAlignment(int alignment) {
        selectionMarkerAlignment = alignment;
    }

    /**
     * @return current Color for selectionmarker
     */
    public static final int getSelectionMarkerColor() {
        return selectionMarkerColor;
    }

    /**
     * @param i the marker color; the alpha channel is always set to opaque
     */
    public static final void setSelectionMarkerColor(int i) {
        // OR-ing forces the top byte to 0xff, so 0x00ff00 becomes 0xff00ff00. Entry 2 of the new
        // paint array carries this color, and the marker code compares it with stroke entry 3.
        selectionMarkerColor = 0xff000000 | i;
        selectionMarkerPaintData = new Object[]{
                Boolean.TRUE,
                new Integer(0),
                new Integer(selectionMarkerColor),
                new Integer(0xff000000),
                new Integer(0),
                new Integer(0),
                null,
                new Integer(0),
                Boolean.FALSE};
    }

    public static final int getSelectionMarkerBorder() {
        return selectionMarkerBorder;
    }

    public static final void setSelectionMarkerBorder(int border) {
        selectionMarkerBorder = 0xff000000 | border;
        // Entry 4 stays null; entry 3 carries the opaque border color.
        selectionMarkerStrokeData = new Object[6];
        selectionMarkerStrokeData[0] = Boolean.TRUE;
        selectionMarkerStrokeData[1] = new Integer(0);
        selectionMarkerStrokeData[2] = new Integer(1);
        selectionMarkerStrokeData[3] = new Integer(selectionMarkerBorder);
        selectionMarkerStrokeData[5] = StrokeFormat.getDefaultPattern();
    }

    /**
     * put replaces the value of a key that is already present, and get returns null for a missing
     * key, as HashMap does.
     */
    public static final void put(String key, Object value) {
        properties.put(key, value);
    }

    public static final Object get(String key) {
        return properties.get(key);
    }

    public static final Object remove(String key) {
        return properties.remove(key);
    }

    /**
     * Returns the shared array itself, so changes made through it affect every later marker until
     * a setter replaces it.
     */
    static final Object[] getSelectionMarkerPaintFormatData() {
        return selectionMarkerPaintData;
    }

    static final Object[] getSelectionMarkerStrokeFormatData() {
        return selectionMarkerStrokeData;
    }

}
