/*
 * Pattern maps each integer type code from SOLID to CRISSCROSS onto one of eighteen shared 8x8
 * rasters, each built with an identical two-entry color table, and pairs it with a background and
 * a foreground ARGB color. Instances come only from the private constructor, either as the
 * PATTERN_* constants with the default white background and black foreground, or through
 * getPattern, which sets caller colors after construction. Size, pixels and raster colors are read
 * through the raster, while equality, hashing and hasAlpha use only the type and the two color
 * fields. PaintFormat stores these same codes as its pattern type, as its GREY25 text-retouching
 * default shows.
 */
package com.fensanix.graphics;

import com.fensanix.graphics.image.Raster;

/**
 * class representing patterns to be used for filling
 */
public final class Pattern {

    /**
     * Type codes are consecutive from 0, and each one doubles as a case label in the constructor
     * switch; adding a code also needs a raster field, a matching case and a new PATTERN_MAX.
     */
    public static final int SOLID = 0;
    public static final int GREY75 = 1;
    public static final int GREY50 = 2;
    public static final int GREY25 = 3;
    public static final int GREY16 = 4;
    public static final int GREY8 = 5;
    public static final int HORIZONTAL = 6;
    public static final int VERTICAL = 7;
    public static final int DOWN = 8;
    public static final int UP = 9;
    public static final int CHECKER = 10;
    public static final int SEMIGREY75 = 11;
    public static final int LIGHTHORIZONTAL = 12;
    public static final int LIGHTVERTICAL = 13;
    public static final int LIGHTDOWN = 14;
    public static final int LIGHTUP = 15;
    public static final int GRID = 16;
    public static final int CRISSCROSS = 17;

    /**
     * Highest valid code; with SOLID at 0 the valid range is 0 to PATTERN_MAX, eighteen codes in
     * all, though nothing in this class checks a code against it.
     */
    public static final int PATTERN_MAX = CRISSCROSS;


    // raster definition
    private static final Raster solidRaster = new Raster(8, 8, new int[][]
            {{-1},{-1},{-1},{-1},{-1},{-1},{-1},{-1}}, new int[]{0xFF000000, 0xFFFFFFFF});

    /**
     * Every raster has width 8, height 8, one row entry per row and the same color table, so types
     * differ only in their row data.
     */
    private static final Raster grey75Raster = new Raster(8, 8, new int[][]
            {{0xFF000044},{0xFF000011},{0xFF000044},{0xFF000011},{0xFF000044},{0xFF000011},{0xFF000044},{0xFF000011}}, new int[]{0xFF000000, 0xFFFFFFFF});

    private static final Raster grey50Raster = new Raster(8, 8, new int[][]
            {{0xFF0000aa},{0xFF000055},{0xFF0000aa},{0xFF000055},{0xFF0000aa},{0xFF000055},{0xFF0000aa},{0xFF000055}}, new int[]{0xFF000000, 0xFFFFFFFF});

    private static final Raster grey25Raster = new Raster(8, 8, new int[][]
            {{0xFF000077},{0xFF0000dd},{0xFF000077},{0xFF0000dd},{0xFF000077},{0xFF0000dd},{0xFF000077},{0xFF0000dd}}, new int[]{0xFF000000, 0xFFFFFFFF});

    private static final Raster grey16Raster = new Raster(8, 8, new int[][]
            {{0xFF0000ff},{0xFF0000dd},{0xFF0000ff},{0xFF000077},{0xFF0000ff},{0xFF0000dd},{0xFF0000ff},{0xFF000077}}, new int[]{0xFF000000, 0xFFFFFFFF});

    private static final Raster grey8Raster = new Raster(8, 8, new int[][]
            {{0xFF0000ff},{0xFF0000dd},{0xFF0000ff},{0xFF0000ff},{0xFF0000ff},{0xFF000077},{0xFF0000ff},{0xFF0000ff}}, new int[]{0xFF000000, 0xFFFFFFFF});

    private static final Raster horizontalRaster = new Raster(8, 8, new int[][]
            {{0xFF0000ff},{0xFF000000},{0xFF000000},{0xFF0000ff},{0xFF0000ff},{0xFF000000},{0xFF000000},{0xFF0000ff}}, new int[]{0xFF000000, 0xFFFFFFFF});

    private static final Raster verticalRaster = new Raster(8, 8, new int[][]
            {{0xFF000099},{0xFF000099},{0xFF000099},{0xFF000099},{0xFF000099},{0xFF000099},{0xFF000099},{0xFF000099}}, new int[]{0xFF000000, 0xFFFFFFFF});

    private static final Raster downRaster = new Raster(8, 8, new int[][]
            {{0xFF0000cc},{0xFF000099},{0xFF000033},{0xFF000066},{0xFF0000cc},{0xFF000099},{0xFF000033},{0xFF000066}}, new int[]{0xFF000000, 0xFFFFFFFF});

    private static final Raster upRaster = new Raster(8, 8, new int[][]
            {{0xFF0000cc},{0xFF000066},{0xFF000033},{0xFF000099},{0xFF0000cc},{0xFF000066},{0xFF000033},{0xFF000099}}, new int[]{0xFF000000, 0xFFFFFFFF});

    private static final Raster checkerRaster = new Raster(8, 8, new int[][]
            {{0xFF0000cc},{0xFF0000cc},{0xFF000033},{0xFF000033},{0xFF0000cc},{0xFF0000cc},{0xFF000033},{0xFF000033}}, new int[]{0xFF000000, 0xFFFFFFFF});

    private static final Raster semiGrey75Raster = new Raster(8, 8, new int[][]
            {{0xFF000044},{0xFF000000},{0xFF000011},{0xFF000000},{0xFF000044},{0xFF000000},{0xFF000011},{0xFF000000}}, new int[]{0xFF000000, 0xFFFFFFFF});

    private static final Raster lightHorizontalRaster = new Raster(8, 8, new int[][]
            {{0xFF0000ff},{0xFF000000},{0xFF0000ff},{0xFF0000ff},{0xFF0000ff},{0xFF000000},{0xFF0000ff},{0xFF0000ff}}, new int[]{0xFF000000, 0xFFFFFFFF});

    private static final Raster lightVerticalRaster = new Raster(8, 8, new int[][]
            {{0xFF0000dd},{0xFF0000dd},{0xFF0000dd},{0xFF0000dd},{0xFF0000dd},{0xFF0000dd},{0xFF0000dd},{0xFF0000dd}}, new int[]{0xFF000000, 0xFFFFFFFF});

    private static final Raster lightDownRaster = new Raster(8, 8, new int[][]
            {{0xFF0000ee},{0xFF0000dd},{0xFF0000bb},{0xFF000077},{0xFF0000ee},{0xFF0000dd},{0xFF0000bb},{0xFF000077}}, new int[]{0xFF000000, 0xFFFFFFFF});

    private static final Raster lightUpRaster = new Raster(8, 8, new int[][]
            {{0xFF000077},{0xFF0000bb},{0xFF0000dd},{0xFF0000ee},{0xFF000077},{0xFF0000bb},{0xFF0000dd},{0xFF0000ee}}, new int[]{0xFF000000, 0xFFFFFFFF});

    private static final Raster gridRaster = new Raster(8, 8, new int[][]
            {{0xFF0000DD},{0xFF000000},{0xFF0000DD},{0xFF0000DD},{0xFF0000DD},{0xFF000000},{0xFF0000DD},{0xFF0000DD}}, new int[]{0xFF000000, 0xFFFFFFFF});

    private static final Raster crissCrossRaster = new Raster(8, 8, new int[][]
            {{0xFF0000aa},{0xFF0000dd},{0xFF0000aa},{0xFF000077},{0xFF0000aa},{0xFF0000dd},{0xFF0000aa},{0xFF000077}}, new int[]{0xFF000000, 0xFFFFFFFF});

    // definition of patterns
    public static final Pattern PATTERN_SOLID = new Pattern(Pattern.SOLID);
    /**
     * These constants must stay below the raster fields: static fields initialize in declaration
     * order, and the constructor reads the rasters, so moving the constants above them would leave
     * each constant with a null raster.
     */
    public static final Pattern PATTERN_GREY75 = new Pattern(Pattern.GREY75);
    public static final Pattern PATTERN_GREY50 = new Pattern(Pattern.GREY50);
    public static final Pattern PATTERN_GREY25 = new Pattern(Pattern.GREY25);
    public static final Pattern PATTERN_GREY16 = new Pattern(Pattern.GREY16);
    public static final Pattern PATTERN_GREY8 = new Pattern(Pattern.GREY8);
    public static final Pattern PATTERN_HORIZONTAL = new Pattern(Pattern.HORIZONTAL);
    public static final Pattern PATTERN_VERTICAL = new Pattern(Pattern.VERTICAL);
    public static final Pattern PATTERN_DOWN = new Pattern(Pattern.DOWN);
    public static final Pattern PATTERN_UP = new Pattern(Pattern.UP);
    public static final Pattern PATTERN_CHECKER = new Pattern(Pattern.CHECKER);
    public static final Pattern PATTERN_SEMIGREY75 = new Pattern(Pattern.SEMIGREY75);
    public static final Pattern PATTERN_LIGHTHORIZONTAL = new Pattern(Pattern.LIGHTHORIZONTAL);
    public static final Pattern PATTERN_LIGHTVERTICAL = new Pattern(Pattern.LIGHTVERTICAL);
    public static final Pattern PATTERN_LIGHTDOWN = new Pattern(Pattern.LIGHTDOWN);
    public static final Pattern PATTERN_LIGHTUP = new Pattern(Pattern.LIGHTUP);
    public static final Pattern PATTERN_GRID = new Pattern(Pattern.GRID);
    public static final Pattern PATTERN_CRISSCROSS = new Pattern(Pattern.CRISSCROSS);

    /**
     * Assigned by reference from a static field, so all Pattern objects of one type share a single
     * Raster; it stays null when the constructor gets a code outside 0 to PATTERN_MAX.
     */
    private Raster raster;
    private int type;

    // default color
    private int background = 0xFFFFFFFF;
    /**
     * The PATTERN_* constants keep these defaults; only getPattern replaces them, and both values
     * feed equals, hashCode and hasAlpha.
     */
    private int foreground = 0xFF000000;


    // ****************************************************************************************************************
    // ************************************** construction and initialization *****************************************

    // hidden constructor
    private Pattern(int patternType) {
        // The type is stored even when no case matches, so getType still returns an out-of-range
        // code while raster stays null.
        this.type = patternType;

        // pick the shared raster for this type
        switch ( patternType ) {
            // An unmatched code falls out of the switch with raster still null; CRISSCROSS is the
            // last case, so its missing break changes nothing.
            case SOLID: this.raster = solidRaster;
                        break;
            case GREY75: this.raster = grey75Raster;
                         break;
            case GREY50: this.raster = grey50Raster;
                         break;
            case GREY25: this.raster = grey25Raster;
                         break;
            case GREY16: this.raster = grey16Raster;
                         break;
            case GREY8: this.raster = grey8Raster;
                        break;
            case HORIZONTAL: this.raster = horizontalRaster;
                             break;
            case VERTICAL: this.raster = verticalRaster;
                           break;
            case DOWN: this.raster = downRaster;
                       break;
            case UP: this.raster = upRaster;
                     break;
            case CHECKER: this.raster = checkerRaster;
                          break;
            case SEMIGREY75: this.raster = semiGrey75Raster;
                             break;
            case LIGHTHORIZONTAL: this.raster = lightHorizontalRaster;
                                  break;
            case LIGHTVERTICAL: this.raster = lightVerticalRaster;
                                break;
            case LIGHTDOWN: this.raster = lightDownRaster;
                            break;
            case LIGHTUP: this.raster = lightUpRaster;
                          break;
            case GRID: this.raster = gridRaster;
                       break;
            case CRISSCROSS: this.raster = crissCrossRaster;

        }
    }

    // getter & setter
    public int getType() {
        return this.type;
    }

    public int getBackground() {
        return background;
    }

    /**
     * The setters are private, so colors are fixed once getPattern returns and the hash of a
     * pattern kept in a hash-based collection cannot shift.
     */
    private void setBackground(int background) {
        this.background = background;
    }

    public int getForeground() {
        return foreground;
    }

    private void setForeground(int foreground) {
        this.foreground = foreground;
    }

    /**
     * Reads entry 0 of the raster color table rather than the background field, so colors passed
     * to getPattern do not change this result.
     */
    public int getBackgroundRaster() {
        return raster.getIndexedColor(0);
    }

    public int getForegroundRaster() {
        return raster.getIndexedColor(1);
    }

    /**
     * Width and height are taken from the raster, so for an invalid type this and getHeight throw
     * NullPointerException.
     */
    public int getWidth() {
        return raster.getWidth();
    }

    public int getHeight() {
        return raster.getHeight();
    }


    // ****************************************************************************************************************
    // ********************************************** environmental methods *******************************************

    /**
     * Gets the color of the pixel at gives position.<p>
     *
     * @param x the area coordinate relative horizontal position
     * @param y the area coordinate relative vertical position
     *
     * @return color ARGB value of pixel at given position
     */
    public int get(int x, int y) {
        // Delegates to the shared raster, so the result comes from the raster alone; the
        // background and foreground fields are not applied here.
        return raster.get(x, y);
    }

    /**
     * alpha for pattern is calculated by forming a bitwise AND of
     * background and foreground color.
     *
     * @return if both colors of this pattern have full alpha (0xFF)
     */
    public boolean hasAlpha() {
        // AND keeps an alpha bit only where both colors have it, and the unsigned shift moves the
        // alpha byte down. Example: background 0xFFFFFFFF and foreground 0x80000000 give
        // 0x80000000, shifted to 0x80, so the result is false; two opaque colors give 0xFF and
        // true.
        return ((background & foreground) >>> 24 == 0xFF);
    }


    // ****************************************************************************************************************
    // ************************************************** object methods **********************************************

    public int hashCode() {
        // Worked example for GREY25 with default colors: 32*37+3 = 1187, then 1187*37 + (-1) =
        // 43918, then 43918*37 + (-16777216) = -15152250.
        int hashCode = 32;
        hashCode = 37 * hashCode + type;
        hashCode = 37 * hashCode + background;
        hashCode = 37 * hashCode + foreground;
        return hashCode;
    }

    public boolean equals(Object object) {
        // check if not the same class
        if ( ! ( object instanceof Pattern ) )
            return false;

        // check hash code
        Pattern other = (Pattern)object;
        // Compares the same three fields that hashCode mixes, so equal patterns always hash alike;
        // the raster needs no comparison because it follows from the type.
        if ( this.type == other.type && this.background == other.background && this.foreground == other.foreground )
            return true;
        else
            return false;
    }


    // ****************************************************************************************************************
    // ********************************************* class specific methods *******************************************

    /**
     * Returns a pattern for given type.<br>
     *
     *
     * @param type one of constants defined in this class
     *
     * @return pattern specified
     */
    public static Pattern getPattern(int type, int background, int foreground) {
        // Each call builds a new instance instead of returning a shared constant, but
        // getPattern(GREY25, 0xFFFFFFFF, 0xFF000000) still equals PATTERN_GREY25 because type and
        // both colors match.
        Pattern pattern = new Pattern(type);
        pattern.setBackground(background);
        pattern.setForeground(foreground);
        return pattern;
    }

}
