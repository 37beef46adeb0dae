package com.fensanix.generic.persistence;

import java.io.Serializable;

/**
 * An ARGB colour stored as an attribute value. Unlike java.awt.Color(int), all 32 bits are kept:
 * getRGB returns exactly the int given, alpha included.
 */
public class Color implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int argb;

    public Color(int argb) {
        this.argb = argb;
    }

    /**
     * Returns the ARGB value given to the constructor.
     */
    public int getRGB() {
        return argb;
    }

    /**
     * Returns the value as '#' followed by eight lower-case hex digits AARRGGBB, for example
     * #cc336699.
     */
    public String toString() {
        String hex = Integer.toHexString(argb);
        return "#00000000".substring(0, 9 - hex.length()) + hex;
    }
}
