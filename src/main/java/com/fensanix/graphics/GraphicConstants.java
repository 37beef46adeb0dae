/*
 * Collects int codes shared across the graphics package: orientation, alignment, size-adjustment
 * mode, font unit, side flags and cursor shapes, plus boxed cursor keys. Values are only unique
 * within a group, so HORIZONTAL, ALIGN_CENTER, SIZE_ADJUSTMENT_NONE and CURSOR_NORMAL are all 0.
 */
package com.fensanix.graphics;

public class GraphicConstants {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_RIGHT = 2;
	public static final int ALIGN_TOP = 3;
	public static final int ALIGN_BOTTOM = 4;
	
	public static final int SIZE_ADJUSTMENT_NONE = 0;
	public static final int SIZE_ADJUSTMENT_LINE_COUNT = 1;
	public static final int SIZE_ADJUSTMENT_LINE_LENGTH = 2;
	public static final int SIZE_ADJUSTMENT_LINE_COUNTANDLENGTH = 3;
	
	public static final int FONTUNIT_POINT = 0;
	public static final int FONTUNIT_OBJECT = 1;
	
	/**
	 * Each side is a distinct bit, so sides can be combined and tested with bitwise operators. For
	 * example, SIDE_LEFT | SIDE_TOP gives 0x05, and (0x05 & SIDE_TOP) != 0.
	 */
	public static final int SIDE_NONE   = 0x00;
	public static final int SIDE_LEFT   = 0x01;
    public static final int SIDE_RIGHT  = 0x02;
    public static final int SIDE_TOP    = 0x04;
    public static final int SIDE_BOTTOM = 0x08;
    
    public static final int CURSOR_NORMAL = 0;
	public static final int CURSOR_CROSSHAIR = 1;
	public static final int CURSOR_HAND = 2;
	public static final int CURSOR_TEXT = 3;
	public static final int CURSOR_WAIT = 4;
	public static final int CURSOR_MOVE = 5;
	public static final int CURSOR_ARROW_N = 6;
	public static final int CURSOR_ARROW_S = 7;
	public static final int CURSOR_ARROW_W = 8;
	public static final int CURSOR_ARROW_E = 9;
	public static final int CURSOR_ARROW_NW = 10;
	public static final int CURSOR_ARROW_NE = 11;
	public static final int CURSOR_ARROW_SW = 12;
	public static final int CURSOR_ARROW_SE = 13;
	
	/**
	 * Each key is a separate Integer object holding its cursor code. Integer equality and hashing
	 * go by value, so a key matches any Integer of the same code in a map lookup.
	 */
	public static final Object CURSOR_KEY_NORMAL = new Integer(CURSOR_NORMAL);
	public static final Object CURSOR_KEY_CROSSHAIR = new Integer(CURSOR_CROSSHAIR);
	public static final Object CURSOR_KEY_HAND = new Integer(CURSOR_HAND);
	public static final Object CURSOR_KEY_TEXT = new Integer(CURSOR_TEXT);
	public static final Object CURSOR_KEY_WAIT = new Integer(CURSOR_WAIT);
	public static final Object CURSOR_KEY_MOVE = new Integer(CURSOR_MOVE);
	public static final Object CURSOR_KEY_ARROW_N = new Integer(CURSOR_ARROW_N);
	public static final Object CURSOR_KEY_ARROW_S = new Integer(CURSOR_ARROW_S);
	public static final Object CURSOR_KEY_ARROW_W = new Integer(CURSOR_ARROW_W);
	public static final Object CURSOR_KEY_ARROW_E = new Integer(CURSOR_ARROW_E);
	public static final Object CURSOR_KEY_ARROW_NW = new Integer(CURSOR_ARROW_NW);
	public static final Object CURSOR_KEY_ARROW_NE = new Integer(CURSOR_ARROW_NE);
	public static final Object CURSOR_KEY_ARROW_SW = new Integer(CURSOR_ARROW_SW);
	public static final Object CURSOR_KEY_ARROW_SE = new Integer(CURSOR_ARROW_SE);
	

	/**
	 * Private so the class is used only through its static constants.
	 */
	private GraphicConstants() {
		super();
	}
}
