/*
 * Describes a gradient fill as a style number plus background and foreground colour values. One
 * shared instance per style constant is created with the defaults set in the constructor, while
 * getGradient builds an instance with caller-chosen colours. No setter exists, so the three fields
 * are fixed once an instance is returned. equals and hashCode both use all three fields, so
 * instances compare by value rather than by reference.
 */
package com.fensanix.graphics;

public class Gradient {
	public static final int RIGHTLEFT = 0;
	public static final int VERTICALCENTER = 1;
	public static final int TOPBOTTOM = 2;
	public static final int HORIZONTALCENTER = 3;
	public static final int UP = 4;
	public static final int UPCENTER = 5;
	public static final int DOWN = 6;
	public static final int DOWNCENTER = 7;
	public static final int LEFTBOTTOM = 8;
	public static final int RIGHTBOTTOM = 9;
	public static final int LEFTTOP = 10;
	public static final int RIGHTTOP = 11;
	public static final int CENTERSQUARED = 12;
	public static final int CENTERCIRCLE = 13;
	public static final int LEFTTOPCIRCLE = 14;
	public static final int RIGHTTOPCIRCLE = 15;
	
	public static final int GRADIENT_MAX = 17;
	
	public static final Gradient GRADIENT_RIGHTLEFT = new Gradient(
			Gradient.RIGHTLEFT);
	public static final Gradient GRADIENT_VERTICALCENTER = new Gradient(
			Gradient.VERTICALCENTER);
	public static final Gradient GRADIENT_TOPBOTTOM = new Gradient(
			Gradient.TOPBOTTOM);
	public static final Gradient GRADIENT_HORIZONTALCENTER = new Gradient(
			Gradient.HORIZONTALCENTER);
	public static final Gradient GRADIENT_UP = new Gradient(Gradient.UP);
	public static final Gradient GRADIENT_UPCENTER = new Gradient(
			Gradient.UPCENTER);
	public static final Gradient GRADIENT_DOWN = new Gradient(Gradient.DOWN);
	public static final Gradient GRADIENT_DOWNCENTER = new Gradient(
			Gradient.DOWNCENTER);
	public static final Gradient GRADIENT_LEFTBOTTOM = new Gradient(
			Gradient.LEFTBOTTOM);
	public static final Gradient GRADIENT_RIGHTBOTTOM = new Gradient(
			Gradient.RIGHTBOTTOM);
	public static final Gradient GRADIENT_LEFTTOP = new Gradient(
			Gradient.LEFTTOP);
	public static final Gradient GRADIENT_RIGHTTOP = new Gradient(
			Gradient.RIGHTTOP);
	public static final Gradient GRADIENT_CENTERSQUARED = new Gradient(
			Gradient.CENTERSQUARED);
	public static final Gradient GRADIENT_CENTERCIRCLE = new Gradient(
			Gradient.CENTERCIRCLE);
	public static final Gradient GRADIENT_LEFTTOPCIRCLE = new Gradient(
			Gradient.LEFTTOPCIRCLE);
	public static final Gradient GRADIENT_RIGHTTOPCIRCLE = new Gradient(
			Gradient.RIGHTTOPCIRCLE);
	
	
	
	/**
	 * Holds one of the style constants above; the constructor stores it unchecked, so any int is
	 * accepted.
	 */
	private int type;

	private int background;

	private int foreground;

	/**
	 * Private, so instances come only from the static constants and getGradient. Every instance
	 * starts with background 0xFFFFFFFF and foreground 0xFF000000.
	 */
	private Gradient(int type) {
		this.type = 0;
		this.background = 0xFFFFFFFF;
		this.foreground = 0xFF000000;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public int getBackground() {
		return background;
	}

	public int getForeground() {
		return foreground;
	}

	public int hashCode() {
		// Folds the three fields with multiplier 37 and int wrap-around. For a predefined instance
		// of type 0, 32*37 = 1184 (+0), then 1184*37 = 43808, minus 1 gives 43807, then 43807*37 =
		// 1620859, plus 0xFF000000 (-16777216) gives -15156357.
		int hashcode = 32;
		hashcode = 37 * hashcode + type;
		hashcode = 37 * hashcode + background;
		hashcode = 37 * hashcode + foreground;
		return hashcode;
	}

	/**
	 * Equality is decided by comparing type, background and foreground, exactly the three fields
	 * folded in by hashCode.
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof Gradient)){
			return false;
		}		
		Gradient other = (Gradient)obj;
		if (type == other.type && background == other.background
				&& foreground == other.foreground) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a new instance, never one of the shared constants. Because equality is by value,
	 * getGradient(UP, 0xFFFFFFFF, 0xFF000000) equals GRADIENT_UP although it is a different
	 * object.
	 */
	public static Gradient getGradient(int type, int background, int foreground) {
		Gradient gradient = new Gradient(type);
		gradient.background = background;
		gradient.foreground = foreground;
		return gradient;
	}

}
