/*
 * Wraps a Raster as a texture whose type is CUSTOM when a raster is given and UNDEFINED when it is
 * null. Size and pixel queries go to the raster and fall back to 0 and a fixed pixel value when
 * there is none. Equality and hash code depend on type and raster.
 */
package com.fensanix.graphics;

import com.fensanix.graphics.image.Raster;

public class Texture {
	public static final int CUSTOM = -2;
	public static final int UNDEFINED = -1;
	private Raster raster;
	private int type = UNDEFINED;

	public Texture(final Raster raster) {
		if (raster == null)
			type = UNDEFINED;
		else
			type = CUSTOM;

		this.raster = raster;
	}

	public int getType() {
		return type;
	}

	public int getWidth() {
		if (raster == null || type == UNDEFINED)
			return 0;
		return raster.getWidth();
	}

	public int getHeight() {
		if (raster == null || type == UNDEFINED)
			return 0;
		return raster.getHeight();
	}

	public int get(int x, int y) {
		if (raster == null || type == UNDEFINED)
			return 0xff000000;
		return raster.get(x, y);
	}

	/**
	 * Reports no alpha whatever the raster holds.
	 */
	public boolean hasAlpha() {
		return false;
	}

	Raster getRaster() {
		return raster;
	}

	public int hashCode() {
		int hash = type;
		if (raster != null)
			hash = 37 * hash + raster.hashCode();
		return hash;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Texture))
			return false;
		Texture other = (Texture) obj;
		if (type == other.type && (raster == null ? other.raster == null : raster.equals(other.raster)))
			return true;
		return false;
	}
}
