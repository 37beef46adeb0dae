/*
 * Holds the attribute names, value constraints and name-to-number mappings that let stroke, paint,
 * font and marker formats be shown and edited as trees of named attributes. Each
 * get...AttributesTree method reads a format object and builds an AttributeSet whose text values
 * come from the ...ToString methods and are checked by the constraints, with nested "...SubSet"
 * attributes carrying stroke and paint trees inside font and marker sets. Each
 * create...FromAttributesTree method walks such a set back: it fills any missing attribute from
 * the format passed in, turns names back into numbers with the ...ToConstant methods, and has
 * FormatPool parse the resulting canonical description. Most constraints are built on first
 * request into static fields and reused after that.
 */
package com.fensanix.graphics;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.constraint.EnumConstraint;
import com.fensanix.generic.constraint.OpenEnumConstraint;
import com.fensanix.generic.persistence.Color;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.generic.util.Comparison;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.metric.Metric;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.graphics.image.Raster;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Every member is static; the only mutable state is the group of lazily filled constraint fields,
 * which all callers share.
 */
public class PrimitiveAttributes {
    
    /**
     * Private so that no instance can be made; callers use the static members directly.
     */
    private PrimitiveAttributes() {
    }
    
    
///<<<STROKE
    public static final String ATTRIBUTENAME_STROKE = "Stroke";
    /**
     * Keys for the stroke and paint attributes inside a marker set; Border and Fill are also used
     * with a "SubSet" suffix for the nested trees that getMarkerAttributesTree builds and
     * createMarkerFromAttributesTree reads.
     */
    public static final String ATTRIBUTENAME_BORDER = "Border";
    public static final String ATTRIBUTENAME_PAINT  = "Fill";
    public static final String ATTRIBUTENAME_FONT   = "Font";
    
    /**
     * Cached stroke constraints. Each stays null until its getter first builds it, and keeps that
     * value for the rest of the run because nothing here resets it.
     */
    private static Constraint strokeStyleConstraint = null;
    private static Constraint strokeWeightConstraint = null;
    private static Constraint strokePatternConstraint = null;
    
    /**
     * On the first call, parses an enumeration of exactly the seven names that strokeStyleToString
     * can return, and stores it. If parsing throws, the exception is dropped, the field stays null
     * and null is returned, so the next call parses again.
     */
    public static final Constraint getStrokeStyleConstraint() {
        if (strokeStyleConstraint == null) {
            ConstraintParser parser = new ConstraintParser();
            try {
                strokeStyleConstraint = 
                    parser.parse("value in ("+
                                 "'None' | " +
                                 "'Continuous' | " +
                                 "'Dash' | " +
                                 "'DashDot' | " +
                                 "'DashDotDot' | " +
                                 "'Dot' | " +
                                 "'Custom'" +
                                 ")");
            } catch (ConstraintParserException e) {
            }
        }
        return strokeStyleConstraint;
    }

    /**
     * Maps a stroke style number to its name, from -1 for None up to 5 for Custom.
     * strokeStyleToConstant is the exact inverse, so strokeStyleToConstant(strokeStyleToString(2))
     * gives 2 back. Any other number throws InvalidArgumentException.
     */
    public static final String strokeStyleToString(int style) {
        switch (style) {
        case -1: 
            return "None";
        case 0: 
            return "Continuous";
        case 1: 
            return "Dash";
        case 2: 
            return "DashDot";
        case 3: 
            return "DashDotDot";
        case 4: 
            return "Dot";
        case 5: 
            return "Custom";
        default: 
            throw new InvalidArgumentException("unknown stroke style");
        }
    }
    
    /**
     * Trims surrounding whitespace and compares without regard to case, so " dashdot " gives 2 and
     * "NONE" gives -1. A name outside the seven throws InvalidArgumentException, and a null
     * argument fails on trim with NullPointerException before any comparison.
     */
    public static final int strokeStyleToConstant(String style) {
        style = style.trim();
        if (style.equalsIgnoreCase("None")) {
            return -1;
        }
        if (style.equalsIgnoreCase("Continuous")) {
            return 0;
        }
        if (style.equalsIgnoreCase("Dash")) {
            return 1;
        }
        if (style.equalsIgnoreCase("DashDot")) {
            return 2;
        }
        if (style.equalsIgnoreCase("DashDotDot")) {
            return 3;
        }
        if (style.equalsIgnoreCase("Dot")) {
            return 4;
        }
        if (style.equalsIgnoreCase("Custom")) {
            return 5;
        }
        throw new InvalidArgumentException("unknown stroke style");
    }
    
    /**
     * Keys shared between several sets: Style appears in the stroke, paint, font and marker sets,
     * and Color in the stroke and font sets. Weight and Pattern belong to the stroke set, and
     * Format is the only key inside the stroke set's PatternSubSet.
     */
    public static final String ATTRIBUTENAME_STYLE  = "Style";
    public static final String ATTRIBUTENAME_COLOR  = "Color";
    public static final String ATTRIBUTENAME_WEIGHT = "Weight";
    public static final String ATTRIBUTENAME_PATTERN = "Pattern";
    public static final String ATTRIBUTENAME_PATTERN_FORMAT = "Format";


    /**
     * The parsed expression admits only whole values from 1 to 10 inclusive, so weight 0 or 11
     * falls outside it. Caching and the retry after a failed parse work as in
     * getStrokeStyleConstraint.
     */
    public static final Constraint getStrokeWeightConstraint() {
        if (strokeWeightConstraint == null) {
            ConstraintParser parser = new ConstraintParser();
            try {
                strokeWeightConstraint = 
                    parser.parse("(value >= 1)&&(value <= 10)");
            } catch (ConstraintParserException e) {
            }
        }
        return strokeWeightConstraint;
    }
    
    /**
     * Built once by constructing StrokePatternConstraint directly, with no parse step and no
     * checked exception to drop, and reused after that.
     */
    public static final Constraint getStrokePatternConstraint() {
        if (strokePatternConstraint == null) {
            strokePatternConstraint = new StrokePatternConstraint();
        }
        return strokePatternConstraint;
    }
///>>>STROKE

///<<<PAINT
    public static final String ATTRIBUTENAME_GRADIENTTYPE = "Gradient";
    /**
     * Has the same text as ATTRIBUTENAME_PATTERN, but the two never meet in one set: this key
     * names the pattern type string in a paint set, while the other names the StrokePattern value
     * in a stroke set.
     */
    public static final String ATTRIBUTENAME_PATTERNTYPE  = "Pattern";
    /**
     * ForeColor is always filled from getColorFore and BackColor from getColor, both when building
     * a paint set and when reading one back.
     */
    public static final String ATTRIBUTENAME_FORECOLOR    = "ForeColor";
    public static final String ATTRIBUTENAME_BACKCOLOR    = "BackColor";
    /**
     * Transparent is a Boolean flag. Transparency is an Integer that getTransparencyConstraint
     * limits to 0 through 100.
     */
    public static final String ATTRIBUTENAME_TRANSPARENT  = "Transparent";
    public static final String ATTRIBUTENAME_TRANSPARENCY = "Transparency";
    
    /**
     * Cached paint constraints, filled on first use and retried while they are null, like the
     * stroke constraints.
     */
    private static Constraint paintStyleConstraint = null;
    private static Constraint gradientTypeConstraint = null;
    private static Constraint patternTypeConstraint = null;
    private static Constraint transparencyConstraint = null;

    /**
     * Enumerates the five names that paintStyleToString produces, from None to Texture; the result
     * is cached in paintStyleConstraint.
     */
    public static final Constraint getPaintStyleConstraint() {
        if (paintStyleConstraint == null) {
            ConstraintParser parser = new ConstraintParser();
            try {
                paintStyleConstraint = 
                    parser.parse("value in ("+
                                 "'None' | " +
                                 "'Solid' | " +
                                 "'Gradient' | " +
                                 "'Pattern' | " +
                                 "'Texture'" +
                                 ")");
            } catch (ConstraintParserException e) {
            }
        }
        return paintStyleConstraint;
    }

  /**
   * returns a constraint that accepts 'non' and every key
   * of the image pool.
   * @return the texture constraint, or null if it could not be parsed.
   */  
  public static final Constraint getTextureConstraint(){
    //generate list of textures
    Iterator it = ImagePool.keysIterator();
    // The list starts with 'non', the same value that createPaintFromAttributesTree stores for a
    // texture with no raster. Each pool key is then appended in quotes after " | ", so keys brick
    // and sand give the list 'non' | 'brick' | 'sand'.
    String constraintValues = "'non'";
    while(it.hasNext()){
      if(constraintValues.length() > 0)
        constraintValues += " | ";
      constraintValues += "'"+it.next()+"'";
    }
    // Unlike the other constraint getters, this one caches nothing: the expression is rebuilt on
    // every call, so it always reflects the keys in the image pool at that moment.
    Constraint constraint = null;
    
    //generate constraint
    ConstraintParser parser = new ConstraintParser();
    try {
      constraint = parser.parse("value in ("+constraintValues+")");
    } catch (ConstraintParserException e) {
      // not possible
    }
    
    // return
    return constraint;
  }
    
    /**
     * Paint styles run from -1 for None to 3 for Texture; paintStyleToConstant undoes this
     * mapping, and any other number throws InvalidArgumentException.
     */
    public static final String paintStyleToString(int style) {
        switch (style) {
        case -1: 
            return "None";
        case 0: 
            return "Solid";
        case 1: 
            return "Gradient";
        case 2: 
            return "Pattern";
        case 3: 
            return "Texture";
        default: 
            throw new InvalidArgumentException("unknown paint style");
        }
    }
    
    /**
     * Trims the name and compares without regard to case, so "  SOLID" gives 0. An unknown name
     * throws InvalidArgumentException.
     */
    public static final int paintStyleToConstant(String style) {
        style = style.trim();
        if (style.equalsIgnoreCase("None")) {
            return -1;
        }
        if (style.equalsIgnoreCase("Solid")) {
            return 0;
        }
        if (style.equalsIgnoreCase("Gradient")) {
            return 1;
        }
        if (style.equalsIgnoreCase("Pattern")) {
            return 2;
        }
        if (style.equalsIgnoreCase("Texture")) {
            return 3;
        }
        throw new InvalidArgumentException("unknown paint style");
    }
    
    /**
     * Enumerates the sixteen gradient names, in the same order as gradientTypeToString numbers
     * them from 0 to 15; the result is cached and retried while null.
     */
    public static final Constraint getGradientTypeConstraint() {
        if (gradientTypeConstraint == null) {
            ConstraintParser parser = new ConstraintParser();
            try {
                gradientTypeConstraint = 
                    parser.parse("value in ("+
                                 "'Vertical' | " +
                                 "'VerticalCenter' | " +
                                 "'Horizontal' | " +
                                 "'HorizontalCenter' | " +
                                 "'Up' | " +
                                 "'UpCenter' | " +
                                 "'Down' | " +
                                 "'DownCenter' | " +
                                 "'SquaredLeftBottom' | " +
                                 "'SquaredRightBottom' | " +
                                 "'SquaredLeftTop' | " +
                                 "'SquaredRightTop' | " +
                                 "'SquaredCenter' | " +
                                 "'ConcentricCenter' | " +
                                 "'ConcentricLeftTop' | " +
                                 "'ConcentricRightTop'" +
                                 ")");
            } catch (ConstraintParserException e) {
            }
        }
        return gradientTypeConstraint;
    }

    /**
     * Gradient types have no None entry, so the numbering starts at 0 and -1 is rejected like any
     * other unknown value.
     */
    public static final String gradientTypeToString(int style) {
        switch (style) {
        case 0: 
            return "Vertical";
        case 1: 
            return "VerticalCenter";
        case 2: 
            return "Horizontal";
        case 3: 
            return "HorizontalCenter";
        case 4: 
            return "Up";
        case 5: 
            return "UpCenter";
        case 6: 
            return "Down";
        case 7: 
            return "DownCenter";
        case 8: 
            return "SquaredLeftBottom";
        case 9: 
            return "SquaredRightBottom";
        case 10: 
            return "SquaredLeftTop";
        case 11: 
            return "SquaredRightTop";
        case 12: 
            return "SquaredCenter";
        case 13: 
            return "ConcentricCenter";
        case 14: 
            return "ConcentricLeftTop";
        case 15: 
            return "ConcentricRightTop";
        default: 
            throw new InvalidArgumentException("unknown gradient type");
        }
    }
    
    /**
     * Inverse of gradientTypeToString. For example, "squaredcenter" gives 12 after trimming and
     * case-insensitive matching. Anything else throws InvalidArgumentException.
     */
    public static final int gradientTypeToConstant(String style) {
        style = style.trim();
        if (style.equalsIgnoreCase("Vertical")) {
            return 0;
        }
        if (style.equalsIgnoreCase("VerticalCenter")) {
            return 1;
        }
        if (style.equalsIgnoreCase("Horizontal")) {
            return 2;
        }
        if (style.equalsIgnoreCase("HorizontalCenter")) {
            return 3;
        }
        if (style.equalsIgnoreCase("Up")) {
            return 4;
        }
        if (style.equalsIgnoreCase("UpCenter")) {
            return 5;
        }
        if (style.equalsIgnoreCase("Down")) {
            return 6;
        }
        if (style.equalsIgnoreCase("DownCenter")) {
            return 7;
        }
        if (style.equalsIgnoreCase("SquaredLeftBottom")) {
            return 8;
        }
        if (style.equalsIgnoreCase("SquaredRightBottom")) {
            return 9;
        }
        if (style.equalsIgnoreCase("SquaredLeftTop")) {
            return 10;
        }
        if (style.equalsIgnoreCase("SquaredRightTop")) {
            return 11;
        }
        if (style.equalsIgnoreCase("SquaredCenter")) {
            return 12;
        }
        if (style.equalsIgnoreCase("ConcentricCenter")) {
            return 13;
        }
        if (style.equalsIgnoreCase("ConcentricLeftTop")) {
            return 14;
        }
        if (style.equalsIgnoreCase("ConcentricRightTop")) {
            return 15;
        }
        throw new InvalidArgumentException("unknown gradient type");
    }

    /**
     * Enumerates the eighteen pattern names that patternTypeToString numbers from 0 to 17; the
     * result is cached in patternTypeConstraint.
     */
    public static final Constraint getPatternTypeConstraint() {
        if (patternTypeConstraint == null) {
            ConstraintParser parser = new ConstraintParser();
            try {
                patternTypeConstraint = 
                    parser.parse("value in ("+
                                 "'Solid' | " +
                                 "'Grey75' | " +
                                 "'Grey50' | " +
                                 "'Grey25' | " +
                                 "'Grey16' | " +
                                 "'Grey8' | " +
                                 "'Horizontal' | " +
                                 "'Vertical' | " +
                                 "'Down' | " +
                                 "'Up' | " +
                                 "'Checker' | " +
                                 "'SemiGrey75' | " +
                                 "'LightHorizontal' | " +
                                 "'LightVertical' | " +
                                 "'LightDown' | " +
                                 "'LightUp' | " +
                                 "'Grid' | " +
                                 "'CrissCross'" +
                                 ")");
            } catch (ConstraintParserException e) {
            }
        }
        return patternTypeConstraint;
    }

    /**
     * Horizontal, Vertical, Down and Up are also gradient names, but with other numbers:
     * Horizontal is 6 here and 2 as a gradient. Each attribute therefore has to go through its own
     * pair of conversions.
     */
    public static final String patternTypeToString(int style) {
        switch (style) {
        case 0: 
            return "Solid";
        case 1: 
            return "Grey75";
        case 2: 
            return "Grey50";
        case 3: 
            return "Grey25";
        case 4: 
            return "Grey16";
        case 5: 
            return "Grey8";
        case 6: 
            return "Horizontal";
        case 7: 
            return "Vertical";
        case 8: 
            return "Down";
        case 9: 
            return "Up";
        case 10: 
            return "Checker";
        case 11: 
            return "SemiGrey75";
        case 12: 
            return "LightHorizontal";
        case 13: 
            return "LightVertical";
        case 14: 
            return "LightDown";
        case 15: 
            return "LightUp";
        case 16: 
            return "Grid";
        case 17: 
            return "CrissCross";
        default: 
            throw new InvalidArgumentException("unknown pattern type");
        }
    }
    
    /**
     * Inverse of patternTypeToString with trimming and case-insensitive matching, so "grey50"
     * gives 2. An unknown name throws InvalidArgumentException.
     */
    public static final int patternTypeToConstant(String style) {
        style = style.trim();
        if (style.equalsIgnoreCase("Solid")) {
            return 0;
        }
        if (style.equalsIgnoreCase("Grey75")) {
            return 1;
        }
        if (style.equalsIgnoreCase("Grey50")) {
            return 2;
        }
        if (style.equalsIgnoreCase("Grey25")) {
            return 3;
        }
        if (style.equalsIgnoreCase("Grey16")) {
            return 4;
        }
        if (style.equalsIgnoreCase("Grey8")) {
            return 5;
        }
        if (style.equalsIgnoreCase("Horizontal")) {
            return 6;
        }
        if (style.equalsIgnoreCase("Vertical")) {
            return 7;
        }
        if (style.equalsIgnoreCase("Down")) {
            return 8;
        }
        if (style.equalsIgnoreCase("Up")) {
            return 9;
        }
        if (style.equalsIgnoreCase("Checker")) {
            return 10;
        }
        if (style.equalsIgnoreCase("SemiGrey75")) {
            return 11;
        }
        if (style.equalsIgnoreCase("LightHorizontal")) {
            return 12;
        }
        if (style.equalsIgnoreCase("LightVertical")) {
            return 13;
        }
        if (style.equalsIgnoreCase("LightDown")) {
            return 14;
        }
        if (style.equalsIgnoreCase("LightUp")) {
            return 15;
        }
        if (style.equalsIgnoreCase("Grid")) {
            return 16;
        }
        if (style.equalsIgnoreCase("CrissCross")) {
            return 17;
        }
        throw new InvalidArgumentException("unknown pattern type");
    }
    
    /**
     * Accepts 0 to 100 inclusive; this is the constraint attached to the Transparency attribute of
     * a paint set.
     */
    public static final Constraint getTransparencyConstraint() {
        if (transparencyConstraint == null) {
            ConstraintParser parser = new ConstraintParser();
            try {
                transparencyConstraint = 
                    parser.parse("(value >= 0) && (value <= 100)");
            } catch (ConstraintParserException e) {
            }
        }
        return transparencyConstraint;
    }
///>>>PAINT
    
    
///<<<FONT
    public static final String ATTRIBUTENAME_FONTFAMILY = "Name";
    /**
     * Size appears in two sets with different value types: an Integer in the font set and a
     * converted metric expression in the marker set.
     */
    public static final String ATTRIBUTENAME_FONTUNIT = "FontUnit";
    public static final String ATTRIBUTENAME_SIZE = "Size";
    /**
     * Boolean flags in the font set. With "SubSet" appended, each also names a nested set that
     * holds the line's StrokeFormat and its stroke tree.
     */
    public static final String ATTRIBUTENAME_FONTUNDERLINE = "Underline";
    public static final String ATTRIBUTENAME_FONTSTRIKETHROUGH = "Strikethrough";

    /**
     * Cached font constraints. The family constraint depends on the fonts installed when it is
     * first built.
     */
    private static Constraint fontFamilyConstraint = null;
    private static Constraint fontStyleConstraint = null;
    
    /**
     * On the first call only, asks the local graphics environment for the installed family names,
     * drops those that removeInvalidFontnames rejects, and wraps the rest in an
     * OpenEnumConstraint. Since the field is never reset here, fonts installed later are not
     * added.
     */
    public static final Constraint getFontFamilyConstraint() {
        if (fontFamilyConstraint == null) {
            List fonts = Arrays.asList(
                GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getAvailableFontFamilyNames());
            
            fonts = removeInvalidFontnames(fonts);
            
            // toArray with an Object[] gives the array form that the OpenEnumConstraint
            // constructor takes.
            Object[] fontnames = fonts.toArray(new Object[fonts.size()]);
            fontFamilyConstraint = new OpenEnumConstraint(fontnames);
        }
        return fontFamilyConstraint;
    }
    
    /**
     * Characters that disqualify a font name. Several of them (the quote, '|', '&', '=', '<', '>'
     * and the parentheses) are operators or delimiters in the expression strings that this class
     * passes to ConstraintParser.
     */
    public static final char[] invalidFontNameCharacter = 
        new char[] {'&', '\'', '.', '|', '=', '!', '<', '>', '(', ')', ','};

    /**
     * Tests each listed character with indexOf and returns true at the first one found, so the
     * cost grows with the name length times the eleven characters.
     */
    private static final boolean hasInvalidFontNameCharacter(String fontname) {
        for (int i = 0; i < invalidFontNameCharacter.length; i++) {
            if (fontname.indexOf(invalidFontNameCharacter[i]) != -1) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns a new list instead of removing from the input, which also works for the fixed-size
     * list that Arrays.asList returns. Order is kept: "Serif" stays and "Sans (Book)" is dropped.
     * Each element is cast to String, so a non-string element throws ClassCastException.
     */
    public static final List removeInvalidFontnames(List fonts) {
        List result = new ArrayList();
        for (Iterator it = fonts.iterator(); it.hasNext(); ) {
            String fontname = (String)it.next();
            if (hasInvalidFontNameCharacter(fontname)) {
                continue;
            }
            result.add(fontname);
        }
        return result;
    }
    
    /**
     * Enumerates the four style names that fontStyleToString can produce, including the two-word
     * "Bold Italic"; the result is cached.
     */
    public static final Constraint getFontStyleConstraint() {
        if (fontStyleConstraint == null) {
            ConstraintParser parser = new ConstraintParser();
            try {
                fontStyleConstraint = 
                    parser.parse("value in ("+
                                 "'Regular' | " +
                                 "'Italic' | " +
                                 "'Bold' | " +
                                 "'Bold Italic'" +
                                 ")");
            } catch (ConstraintParserException e) {
            }
        }
        return fontStyleConstraint;
    }

    /**
     * Folds the two flags into one name. Both flags true give "Bold Italic", the only name that
     * contains both words, which isFontStyleBold and isFontStyleItalic later split apart again.
     */
    public static final String fontStyleToString(boolean bold, boolean italic) {
        if (bold && italic) {
            return "Bold Italic";
        }
        if (bold) {
            return "Bold";
        }
        if (italic) {
            return "Italic";
        }
        return "Regular";
    }
    
    /**
     * A case-sensitive substring test, so "Bold" and "Bold Italic" both count as bold, while
     * "bold" does not.
     */
    public static final boolean isFontStyleBold(String style) {
        if (style.indexOf("Bold") >= 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Same substring test as isFontStyleBold: "Italic" and "Bold Italic" give true, while
     * "Regular" and "italic" give false.
     */
    public static final boolean isFontStyleItalic(String style) {
        if (style.indexOf("Italic") >= 0) {
            return true;
        }
        return false;
    }
///>>>FONT
    
    
///<<<MARKER
    public static final String ATTRIBUTENAME_MARKERBEGIN = "MarkerBegin";
    /**
     * Marker keys for the start and end of a line; only the names are defined here.
     */
    public static final String ATTRIBUTENAME_MARKEREND   = "MarkerEnd";    
    
    
    /**
     * Cached marker style constraint, filled by getMarkerStyleConstraint on its first successful
     * parse.
     */
    private static Constraint markerStyleConstraint = null;
    
    /**
     * Enumerates the twenty-two marker names, None plus the twenty-one that markerStyleToString
     * numbers from 0 to 20; the result is cached and retried while null.
     */
    public static final Constraint getMarkerStyleConstraint() {
        if (markerStyleConstraint == null) {
            ConstraintParser parser = new ConstraintParser();
            try {
                markerStyleConstraint = 
                    parser.parse("value in ("+
                                 "'None' | " +
                                 "'ArrowSmallFilled' | " +
                                 "'ArrowMediumFilled' | " +
                                 "'ArrowLargeFilled' | " +
                                 "'ArrowSmallFilledLong' | " +
                                 "'ArrowMediumFilledLong' | " +
                                 "'ArrowLargeFilledLong' | " +
                                 "'ArrowSmallFilledHalf' | " +
                                 "'ArrowMediumFilledHalf' | " +
                                 "'ArrowLargeFilledHalf' | " +
                                 "'ArrowSmallFilledHalfLong' | " +
                                 "'ArrowMediumFilledHalfLong' | " +
                                 "'ArrowLargeFilledHalfLong' | " +
                                 "'ArrowSmallNotFilled' | " +
                                 "'ArrowMediumNotFilled' | " +
                                 "'ArrowLargeNotFilled' | " +
                                 "'ArrowSmallNotFilledLong' | " +
                                 "'ArrowMediumNotFilledLong' | " +
                                 "'ArrowLargeNotFilledLong' | " +
                                 "'Square' | " +
                                 "'Diamond' | " +
                                 "'Vertline'" +
                                 ")");
            } catch (ConstraintParserException e) {
            }
        }
        return markerStyleConstraint;
    }

    /**
     * None is -1 and the arrows, Square, Diamond and Vertline run from 0 to 20;
     * markerStyleToConstant is the inverse, and any other number throws InvalidArgumentException.
     */
    public static final String markerStyleToString(int style) {
        switch (style) {
        case -1: 
            return "None";
        case 0: 
            return "ArrowSmallFilled";
        case 1: 
            return "ArrowMediumFilled";
        case 2: 
            return "ArrowLargeFilled";
        case 3: 
            return "ArrowSmallFilledLong";
        case 4: 
            return "ArrowMediumFilledLong";
        case 5: 
            return "ArrowLargeFilledLong";
        case 6: 
            return "ArrowSmallFilledHalf";
        case 7: 
            return "ArrowMediumFilledHalf";
        case 8: 
            return "ArrowLargeFilledHalf";
        case 9: 
            return "ArrowSmallFilledHalfLong";
        case 10: 
            return "ArrowMediumFilledHalfLong";
        case 11: 
            return "ArrowLargeFilledHalfLong";
        case 12: 
            return "ArrowSmallNotFilled";
        case 13: 
            return "ArrowMediumNotFilled";
        case 14: 
            return "ArrowLargeNotFilled";
        case 15: 
            return "ArrowSmallNotFilledLong";
        case 16: 
            return "ArrowMediumNotFilledLong";
        case 17: 
            return "ArrowLargeNotFilledLong";
        case 18: 
            return "Square";
        case 19: 
            return "Diamond";
        case 20: 
            return "Vertline";
        default: 
            throw new InvalidArgumentException("unknown marker style");
        }
    }
    
    /**
     * Trims the name and matches without regard to case, so "diamond" gives 19. An unknown name
     * throws InvalidArgumentException.
     */
    public static final int markerStyleToConstant(String style) {
        style = style.trim();
        if (style.equalsIgnoreCase("None")) {
            return -1;
        }
        if (style.equalsIgnoreCase("ArrowSmallFilled")) {
            return 0;
        }
        if (style.equalsIgnoreCase("ArrowMediumFilled")) {
            return 1;
        }
        if (style.equalsIgnoreCase("ArrowLargeFilled")) {
            return 2;
        }
        if (style.equalsIgnoreCase("ArrowSmallFilledLong")) {
            return 3;
        }
        if (style.equalsIgnoreCase("ArrowMediumFilledLong")) {
            return 4;
        }
        if (style.equalsIgnoreCase("ArrowLargeFilledLong")) {
            return 5;
        }
        if (style.equalsIgnoreCase("ArrowSmallFilledHalf")) {
            return 6;
        }
        if (style.equalsIgnoreCase("ArrowMediumFilledHalf")) {
            return 7;
        }
        if (style.equalsIgnoreCase("ArrowLargeFilledHalf")) {
            return 8;
        }
        if (style.equalsIgnoreCase("ArrowSmallFilledHalfLong")) {
            return 9;
        }
        if (style.equalsIgnoreCase("ArrowMediumFilledHalfLong")) {
            return 10;
        }
        if (style.equalsIgnoreCase("ArrowLargeFilledHalfLong")) {
            return 11;
        }
        if (style.equalsIgnoreCase("ArrowSmallNotFilled")) {
            return 12;
        }
        if (style.equalsIgnoreCase("ArrowMediumNotFilled")) {
            return 13;
        }
        if (style.equalsIgnoreCase("ArrowLargeNotFilled")) {
            return 14;
        }
        if (style.equalsIgnoreCase("ArrowSmallNotFilledLong")) {
            return 15;
        }
        if (style.equalsIgnoreCase("ArrowMediumNotFilledLong")) {
            return 16;
        }
        if (style.equalsIgnoreCase("ArrowLargeNotFilledLong")) {
            return 17;
        }
        if (style.equalsIgnoreCase("Square")) {
            return 18;
        }
        if (style.equalsIgnoreCase("Diamond")) {
            return 19;
        }
        if (style.equalsIgnoreCase("Vertline")) {
            return 20;
        }
        throw new InvalidArgumentException("unknown marker style");
    }

///>>>MARKER

///<<<RECTANGLE
    public static final String ATTRIBUTENAME_ROUND_EDGES = "Round Edges";
    public static final String ATTRIBUTENAME_ARC_WIDTH   = "Arc Width";
    public static final String ATTRIBUTENAME_ARC_HEIGHT  = "Arc Height";
    
    /**
     * Uses the same 0 to 100 inclusive range as transparency, but parses it into its own cache
     * field.
     */
    public static final Constraint getRectangleArcConstraint() {
        if (rectangleArcConstraint == null) {
            ConstraintParser parser = new ConstraintParser();
            try {
                rectangleArcConstraint = 
                    parser.parse("(value >= 0) && (value <= 100)");
            } catch (ConstraintParserException e) {
            }
        }
        return rectangleArcConstraint;
    }
    
    /**
     * Declared after its getter, which has no effect: Java sets this static field to null when the
     * class is initialised, before any call to the getter can run.
     */
    private static Constraint rectangleArcConstraint = null;
    
///>>>RECTANGLE


///<<<TEXT
    public static final String ATTRIBUTENAME_TEXT                 =
        "Text";
    /**
     * Keys for text-related attributes; the alignment, size adjustment and font unit mappings that
     * follow supply the values for some of them.
     */
    public static final String ATTRIBUTENAME_TEXT_BACKGROUND_PAINT =
        "TextBackgroundFill";
    public static final String ATTRIBUTENAME_EDITABLE             =
        "Editable";
    public static final String ATTRIBUTENAME_HALIGN               =
        "HorizontalAlignment";
    public static final String ATTRIBUTENAME_VALIGN               =
        "VerticalAlignment";
    public static final String ATTRIBUTENAME_SIZEADJUSTMENT       =
        "SizeAdjustment";
    public static final String ATTRIBUTENAME_CLIPPING             =
        "Clipping";
    public static final String ATTRIBUTENAME_LINESHORTENING       =
        "LineShortening";
    public static final String ATTRIBUTENAME_KEEPFIRSTCHARACTER    =
        "KeepFirstCharacter";
    public static final String ATTRIBUTENAME_WORDWRAP             =
        "WordWrap";
    public static final String ATTRIBUTENAME_FIRSTWORDCHARACTERWRAP  =
        "FirstWordCharacterWrap";
    
    /**
     * Cached text constraints, built on first request and retried while null.
     */
    private static Constraint hAlignmentConstraint = null;
    private static Constraint vAlignmentConstraint = null;
    private static Constraint sizeAdjustmentConstraint = null;
    private static Constraint fontUnitConstraint = null;
    
    /**
     * Admits Left, Center and Right. Center is also in the vertical list, and both lists are
     * converted by the single pair alignmentToString and alignmentToConstant.
     */
    public static final Constraint getHAlignmentConstraint() {
        if (hAlignmentConstraint == null) {
            ConstraintParser parser = new ConstraintParser();
            try {
                hAlignmentConstraint = 
                    parser.parse("value in ("+
                                 "'Left' | " +
                                 "'Center' | " +
                                 "'Right'" +
                                 ")");
            } catch (ConstraintParserException e) {
            }
        }
        return hAlignmentConstraint;
    }
    
    /**
     * Admits Top, Center and Bottom; the vertical alignment attribute relies on this constraint,
     * because the shared conversion also accepts horizontal names.
     */
    public static final Constraint getVAlignmentConstraint() {
        if (vAlignmentConstraint == null) {
            ConstraintParser parser = new ConstraintParser();
            try {
                vAlignmentConstraint = 
                    parser.parse("value in ("+
                                 "'Top' | " +
                                 "'Center' | " +
                                 "'Bottom'" +
                                 ")");
            } catch (ConstraintParserException e) {
            }
        }
        return vAlignmentConstraint;
    }
    
    /**
     * One numbering covers both axes: Center 0, Left 1, Right 2, Top 3, Bottom 4. So
     * alignmentToConstant("Top") gives 3 even when it comes from a horizontal attribute, and only
     * the two constraints keep each axis to its own names.
     */
    public static final String alignmentToString(int style) {
        switch (style) {
        case 1: 
            return "Left";
        case 2: 
            return "Right";
        case 3: 
            return "Top";
        case 4: 
            return "Bottom";
        case 0: 
            return "Center";
        default: 
            throw new InvalidArgumentException("unknown alignment type");
        }
    }
    
    /**
     * Inverse of alignmentToString, trimming and ignoring case, so "center" gives 0. An unknown
     * name throws InvalidArgumentException.
     */
    public static final int alignmentToConstant(String style) {
        style = style.trim();
        if (style.equalsIgnoreCase("Left")) {
            return 1;
        }
        if (style.equalsIgnoreCase("Right")) {
            return 2;
        }
        if (style.equalsIgnoreCase("Top")) {
            return 3;
        }
        if (style.equalsIgnoreCase("Bottom")) {
            return 4;
        }
        if (style.equalsIgnoreCase("Center")) {
            return 0;
        }
        throw new InvalidArgumentException("unknown alignment type");
    }
    
    /**
     * Enumerates the four size adjustment names; the result is cached in sizeAdjustmentConstraint.
     */
    public static final Constraint getSizeAdjustmentConstraint() {
        if (sizeAdjustmentConstraint == null) {
            ConstraintParser parser = new ConstraintParser();
            try {
                sizeAdjustmentConstraint = 
                    parser.parse("value in ("+
                                 "'None' | " +
                                 "'LineCount' | " +
                                 "'LineLength' | " +
                                 "'LineCountAndLength'" +
                                 ")");
            } catch (ConstraintParserException e) {
            }
        }
        return sizeAdjustmentConstraint;
    }
    
    /**
     * None is 0 here, not -1 as in the stroke, paint and marker style mappings, so the numbers of
     * the different None entries cannot be swapped.
     */
    public static final String sizeAdjustmentToString(int style) {
        switch (style) {
        case 0: 
            return "None";
        case 1: 
            return "LineCount";
        case 2: 
            return "LineLength";
        case 3: 
            return "LineCountAndLength";
        default: 
            throw new InvalidArgumentException("unknown size adjustment type");
        }
    }
    
    /**
     * Inverse of sizeAdjustmentToString with trimming and case-insensitive matching, so
     * "linecount" gives 1.
     */
    public static final int sizeAdjustmentToConstant(String style) {
        style = style.trim();
        if (style.equalsIgnoreCase("None")) {
            return 0;
        }
        if (style.equalsIgnoreCase("LineCount")) {
            return 1;
        }
        if (style.equalsIgnoreCase("LineLength")) {
            return 2;
        }
        if (style.equalsIgnoreCase("LineCountAndLength")) {
            return 3;
        }
        throw new InvalidArgumentException("unknown size adjustment type");
    }

    /**
     * Enumerates the two font unit names, Point and Object; the result is cached and retried while
     * null.
     */
    public static final Constraint getFontUnitConstraint() {
        if (fontUnitConstraint == null) {
            ConstraintParser parser = new ConstraintParser();
            try {
                fontUnitConstraint = 
                    parser.parse("value in ("+
                                 "'Point' | " +
                                 "'Object'" +
                                 ")");
            } catch (ConstraintParserException e) {
            }
        }
        return fontUnitConstraint;
    }
    
    /**
     * Point is 0 and Object is 1; fontUnitToConstant undoes this, and any other number throws
     * InvalidArgumentException.
     */
    public static final String fontUnitToString(int style) {
        switch (style) {
        case 0: 
            return "Point";
        case 1: 
            return "Object";
        default: 
            throw new InvalidArgumentException("unknown font unit type");
        }
    }
    
    public static final int fontUnitToConstant(String style) {
        style = style.trim();
        if (style.equalsIgnoreCase("Point")) {
            return 0;
        }
        if (style.equalsIgnoreCase("Object")) {
            return 1;
        }
        throw new InvalidArgumentException("unknown font unit type");
    }

///>>>TEXT
    
    public static final AttributeSet getStrokeAttributesTree(
        StrokeFormat stroke, boolean readonly) {
        // Builds a set of Style, Color, Weight and Pattern read from stroke, plus a PatternSubSet
        // whose only attribute, Format, holds the pattern as text. With readonly true, each leaf
        // attribute passes through factory.immutableAttribute before it is added. If a step throws
        // AttributeException or ConstraintViolationException, the set is returned with only the
        // attributes added before that step.
        AttributeFactory factory = AttributeFactory.newInstance();
        AttributeSet strokeSet = factory.newAttributeSet();
        Attribute a = null;
        try {
            // Style and Weight carry their constraints, so later edits are checked against the
            // name list and the 1–10 range; Color and Pattern are created without one.
            a = factory.newAttribute(
                ATTRIBUTENAME_STYLE,
                strokeStyleToString(stroke.getStyle()),
                getStrokeStyleConstraint());
            strokeSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            a = factory.newAttribute(
                ATTRIBUTENAME_COLOR,
                new Color(stroke.getColor()));
            strokeSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            a = factory.newAttribute(
                ATTRIBUTENAME_WEIGHT,
                new Integer(stroke.getWeight()),
                getStrokeWeightConstraint());
            strokeSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            // Pattern holds the numeric dash pattern wrapped in StrokePattern, while Format below
            // holds the same pattern as a string. When both exist, createStrokeFromAttributesTree
            // prefers this one.
            a = factory.newAttribute(
                ATTRIBUTENAME_PATTERN,
                new StrokePattern(stroke.getCustomPattern()));
            strokeSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            // add subset with format description string of 
            // custom stroke pattern
            AttributeSet patternSet = factory.newAttributeSet();
            a = factory.newAttribute(
                ATTRIBUTENAME_PATTERN_FORMAT,
                stroke.getCustomPatternString(),
                getStrokePatternConstraint());
            patternSet.add(readonly ? factory.immutableAttribute(a) : a);
            // The subset is keyed "PatternSubSet" and added as created; only its inner Format
            // attribute follows the readonly flag.
            a = factory.newAttribute(
                ATTRIBUTENAME_PATTERN+"SubSet", patternSet);
            strokeSet.add(a);                
        } catch (AttributeException e) {
        } catch (ConstraintViolationException e) {
        }
 
        return strokeSet;
    }

    /**
     * Turns a stroke set back into a StrokeFormat, taking every value the set lacks from stroke,
     * so an empty set rebuilds from stroke's own style, colour, weight and pattern. Returns null
     * when a fallback attribute cannot be created, or when FormatPool cannot parse the resulting
     * description.
     */
    public static final StrokeFormat createStrokeFromAttributesTree(
        StrokeFormat stroke, AttributeSet strokeSet) {
        AttributeFactory factory = AttributeFactory.newInstance();
        
        Attribute strokeStyleAttribute = strokeSet.get(ATTRIBUTENAME_STYLE);
        Attribute colorAttribute = strokeSet.get(ATTRIBUTENAME_COLOR);
        Attribute strokeWeightAttribute = strokeSet.get(ATTRIBUTENAME_WEIGHT);
        Attribute strokePatternAttribute = strokeSet.get(ATTRIBUTENAME_PATTERN);
        String patternFormatString = null;
        // A Pattern attribute, when present, takes precedence over PatternSubSet:Format. Its
        // StrokePattern value is turned into text with StrokeFormat.patternToString, so both
        // sources end up in the same string form.
        if (strokePatternAttribute != null) {
            double[] pattern = ((StrokePattern)strokePatternAttribute.getValue())
                .getPattern();
            patternFormatString = StrokeFormat.patternToString(pattern);
        } else {
            // The path joins the subset name and the inner key with ':', matching the nesting that
            // getStrokeAttributesTree builds.
            Attribute patternSubSetAttribute = 
                AttributeOperations.findByPath(
                    strokeSet, ATTRIBUTENAME_PATTERN+"SubSet:"+
                        ATTRIBUTENAME_PATTERN_FORMAT);
            if (patternSubSetAttribute != null) {
                patternFormatString = (String)patternSubSetAttribute.getValue();
            }
        }

        try {
            // Fallbacks are created without constraints, so they carry stroke's values as they
            // are, with no range or name checks.
            if (strokeStyleAttribute == null) {
                strokeStyleAttribute = factory.newAttribute(
                    ATTRIBUTENAME_STYLE,
                    strokeStyleToString(stroke.getStyle()));
            }
            if (colorAttribute == null) {
                colorAttribute = factory.newAttribute(
                    ATTRIBUTENAME_COLOR,
                    new Color(stroke.getColor()));
            }
            if (strokeWeightAttribute == null) {
                strokeWeightAttribute = factory.newAttribute(
                    ATTRIBUTENAME_WEIGHT,
                    new Integer(stroke.getWeight()));
            }
            if (patternFormatString == null) {
                patternFormatString = stroke.getCustomPatternString();
            }
            
        } catch (IllegalNameException e) {
            return null;
        } catch (IllegalValueException e) {
            return null;
        } catch (ConstraintViolationException e) {
            return null;
        }

        if ((strokeStyleAttribute != null) &&
            (colorAttribute != null) &&
            (strokeWeightAttribute != null)) {
            
            // Example: a colour whose getRGB is 0xff336699 becomes 0x00336699 after the mask and
            // 0xcc336699 after the OR, so whatever alpha the Color attribute had is replaced.
            int colorValue = ((Color)colorAttribute.getValue()).getRGB();
            colorValue &= 0xffffff;
            colorValue |= 0xcc000000; // alpha 80% (255 * 80% = cc)
                
            try {
                // The style name goes back to its number, the pattern text back to an array, and
                // everything is folded into a canonical description string that FormatPool parses.
                // A StrokeFormatParseException is dropped, and the method falls through to return
                // null.
                StrokeFormat result = 
                    FormatPool.parseStrokeFormat(
                        StrokeFormat.getCanonicalDescription(
                            strokeStyleToConstant(
                                (String)strokeStyleAttribute.getValue()),
                            ((Integer)strokeWeightAttribute.getValue()).intValue(),
                            colorValue,
                            StrokeFormat.stringToPattern(
                                patternFormatString)));
                return result;
            } catch (StrokeFormatParseException e) {
            }
        }
        return null;
    }
    
    public static final AttributeSet getPaintAttributesTree(
        PaintFormat paint, boolean readonly) {
        // Builds Style, Gradient, Pattern, Texture, BackColor, ForeColor, Transparent and
        // Transparency from paint, applying readonly to each in the same way as the stroke tree.
        // Gradient and pattern names are written even when the style does not use them, so a Solid
        // paint still carries a Gradient value. A failing step ends the build early, and the
        // partial set is returned.
        AttributeFactory factory = AttributeFactory.newInstance();
        AttributeSet paintSet = factory.newAttributeSet();
        Attribute a = null;
        try {
            a = factory.newAttribute(
                ATTRIBUTENAME_STYLE,
                paintStyleToString(paint.getStyle()),
                getPaintStyleConstraint());
            paintSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            a = factory.newAttribute(
                ATTRIBUTENAME_GRADIENTTYPE,
                gradientTypeToString(paint.getGradientType()),
                getGradientTypeConstraint());
            paintSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            a = factory.newAttribute(
                ATTRIBUTENAME_PATTERNTYPE,
                patternTypeToString(paint.getPatternType()),
                getPatternTypeConstraint());
            paintSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            // Texture holds the pool's raster for paint's texture key, wrapped in RasterWrapper,
            // with an explicit null constraint. createPaintFromAttributesTree turns the wrapper
            // back into a pool key.
            a = factory.newAttribute(
                                     "Texture", new RasterWrapper(ImagePool.get(paint.getTextureRasterKey())),null);
    
            paintSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            // BackColor is read from getColor and ForeColor from getColorFore; the reverse method
            // passes them in that same pairing as the back and fore colours.
            a = factory.newAttribute(
                ATTRIBUTENAME_BACKCOLOR,
                new Color(paint.getColor()));
            paintSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            a = factory.newAttribute(
                ATTRIBUTENAME_FORECOLOR,
                new Color(paint.getColorFore()));
            paintSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            a = factory.newAttribute(
                ATTRIBUTENAME_TRANSPARENT,
                paint.getTransparent() ? Boolean.TRUE : Boolean.FALSE);
            paintSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            a = factory.newAttribute(
                ATTRIBUTENAME_TRANSPARENCY,
                new Integer(paint.getTransparency()),
                getTransparencyConstraint());
            paintSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            
        } catch (AttributeException e) {
        } catch (ConstraintViolationException e) {
        }
 
        return paintSet;
    }

  /**
   * wrapper for a raster, used as the value of the
   * texture attribute.
   */
  public final static class RasterWrapper {
    /**
     * The wrapped raster.
     */
    public final Raster raster;
    /**
     * Creates a new wrapper.
     * @param raster raster for wrapper.
     */
    public RasterWrapper(Raster raster) {
      this.raster = raster;
    }
    /**
     * Comparison is based on the underlying raster.
     */
    public boolean equals(Object other) {
      // Only another RasterWrapper can be equal. Any other type, including a bare Raster, gives
      // false, and two wrappers compare by their raster fields through Comparison.safeEquals.
      if(other instanceof RasterWrapper){
        if(Comparison.safeEquals(((RasterWrapper)other).raster, raster))
          return true;
      }
      return false;
    }
    /**
     * The hashcode is based on the hash-code of the
     * underlying raster.
     */
    public int hashCode() {
      // Uses the same raster field that equals compares, through the matching Comparison helper.
      return Comparison.safeHashCode(raster);
    }
  }


    /**
     * Rebuilds a PaintFormat from a paint set, taking each missing value from paint. Returns null
     * when a fallback cannot be created, when the texture value cannot be replaced, or when
     * FormatPool rejects the description.
     */
    public static final PaintFormat createPaintFromAttributesTree(
        PaintFormat paint, AttributeSet paintSet) {
        AttributeFactory factory = AttributeFactory.newInstance();
        
        Attribute styleAttribute = paintSet.get(ATTRIBUTENAME_STYLE);
        Attribute patternAttribute = paintSet.get(ATTRIBUTENAME_PATTERNTYPE);
        Attribute gradientAttribute = paintSet.get(ATTRIBUTENAME_GRADIENTTYPE);
        // Texture is looked up by the literal name "Texture", which has no constant; it matches
        // the literal used in getPaintAttributesTree.
        Attribute texturePathAttribute = paintSet.get("Texture");
        Attribute colorBackAttribute = paintSet.get(ATTRIBUTENAME_BACKCOLOR);
        Attribute colorForeAttribute = paintSet.get(ATTRIBUTENAME_FORECOLOR);
        Attribute transparentAttribute = paintSet.get(ATTRIBUTENAME_TRANSPARENT);
        Attribute transparencyAttribute = 
            paintSet.get(ATTRIBUTENAME_TRANSPARENCY);

        try {
            if (styleAttribute == null) {
                styleAttribute = factory.newAttribute(
                    ATTRIBUTENAME_STYLE,
                    paintStyleToString(paint.getStyle()));
            }
            if (gradientAttribute == null) {
                gradientAttribute = factory.newAttribute(
                    ATTRIBUTENAME_GRADIENTTYPE,
                    gradientTypeToString(paint.getGradientType()));
            }
            if (patternAttribute == null) {
                patternAttribute = factory.newAttribute(
                    ATTRIBUTENAME_PATTERNTYPE,
                    patternTypeToString(paint.getPatternType()));
            }
            if (colorBackAttribute == null) {
                colorBackAttribute = factory.newAttribute(
                    ATTRIBUTENAME_BACKCOLOR,
                    new Color(paint.getColor()));
            }
            if (colorForeAttribute == null) {
                colorForeAttribute = factory.newAttribute(
                    ATTRIBUTENAME_FORECOLOR,
                    new Color(paint.getColorFore()));
            }
            if (transparentAttribute == null) {
                transparentAttribute = factory.newAttribute(
                    ATTRIBUTENAME_TRANSPARENT,
                    paint.getTransparent() ? Boolean.TRUE : Boolean.FALSE);
            }
            if (transparencyAttribute == null) {
                transparencyAttribute = factory.newAttribute(
                    ATTRIBUTENAME_TRANSPARENCY,
                    new Integer(paint.getTransparency()));
            }

          // replace a wrapped raster by its image pool key
          if(texturePathAttribute != null && texturePathAttribute.getValue() instanceof RasterWrapper ){
              // This rewrites the Texture attribute inside the caller's paintSet, so after the
              // call it holds a pool key string instead of the wrapper. A wrapper with a null
              // raster becomes "non", the same entry that starts getTextureConstraint's list.
              RasterWrapper value = (RasterWrapper)texturePathAttribute.getValue();
              if(value.raster == null){
                texturePathAttribute.setValue("non");
              } else {
                texturePathAttribute.setValue(ImagePool.getKeyOf(value.raster));
              }
            } 
            
            // With no Texture attribute in the set, paint's own texture key is used, so the
            // texture stays as it was.
            if (texturePathAttribute == null) {
                texturePathAttribute = factory.newAttribute(
                    "Texture",
                                                            paint.getTextureRasterKey());
            }        
        } catch (IllegalNameException e) {
          return null;
          
        } catch (IllegalValueException e) {
          return null;
        } catch (ConstraintViolationException e) {
            return null;
        }

        if ((styleAttribute != null) &&
            (gradientAttribute != null) &&
            (patternAttribute != null) &&
            (colorBackAttribute != null) &&
            (colorForeAttribute != null) &&
            (transparentAttribute != null) &&
            (transparencyAttribute != null)) {
                
            try {
                // Argument order: style number, back colour, fore colour, gradient number, pattern
                // number, texture key, transparency, then the transparent flag. Unlike the stroke
                // rebuild, the colours are passed with their getRGB value unchanged, alpha
                // included.
                PaintFormat result = 
                    FormatPool.parsePaintFormat(
                        PaintFormat.getCanonicalDescription(
                            paintStyleToConstant(
                                (String)styleAttribute.getValue()),
                            ((Color)colorBackAttribute.getValue()).getRGB(),
                            ((Color)colorForeAttribute.getValue()).getRGB(),
                            gradientTypeToConstant(
                                (String)gradientAttribute.getValue()),
                            patternTypeToConstant(
                                (String)patternAttribute.getValue()),
                                                                          texturePathAttribute != null ?
                                  (String)texturePathAttribute.getValue() : "non",

                            ((Integer)transparencyAttribute.getValue()).intValue(),
                            ((Boolean)transparentAttribute.getValue()).booleanValue()));
                return result;
            } catch (PaintFormatParseException e) {
            }
        }
        return null;
    }
    
    public static final AttributeSet getFontAttributesTree(
        FontFormat font, boolean readonly) {
        // Builds Name, Style, Size, Color, Underline and Strikethrough attributes. For underline
        // and for strikethrough it then adds a SubSet holding that line's StrokeFormat under
        // Stroke and its full stroke tree under StrokeSubSet, built by getStrokeAttributesTree
        // with the same readonly flag.
        AttributeFactory factory = AttributeFactory.newInstance();
        AttributeSet fontSet = factory.newAttributeSet();
        Attribute a = null;
        try {
            EnumConstraint fontFamilyConstraint = 
                (EnumConstraint)getFontFamilyConstraint();
            // Name is constrained to the installed family names left after removeInvalidFontnames,
            // as collected on the first call to getFontFamilyConstraint.
            a = factory.newAttribute(
                ATTRIBUTENAME_FONTFAMILY,
                font.getFamily(),
                fontFamilyConstraint);
            fontSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            // Bold and italic collapse into one Style name such as "Bold Italic";
            // createFontFromAttributesTree splits it again with isFontStyleBold and
            // isFontStyleItalic.
            a = factory.newAttribute(
                ATTRIBUTENAME_STYLE,
                fontStyleToString(font.getBold(), font.getItalic()),
                getFontStyleConstraint());
            fontSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            a = factory.newAttribute(
                ATTRIBUTENAME_SIZE,
                new Integer(font.getSize()));
            fontSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            a = factory.newAttribute(
                ATTRIBUTENAME_COLOR,
                new Color(font.getColor()));
            fontSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            a = factory.newAttribute(
                ATTRIBUTENAME_FONTUNDERLINE,
                new Boolean(font.getUnderline()));
            fontSet.add(
                readonly ? factory.immutableAttribute(a) : a);


            // Layout is UnderlineSubSet → { Stroke, StrokeSubSet }, which
            // createFontFromAttributesTree reaches with paths such as "UnderlineSubSet:Stroke".
            AttributeSet underlineSet = factory.newAttributeSet();
            a = factory.newAttribute(
                ATTRIBUTENAME_FONTUNDERLINE+"SubSet", underlineSet);
            fontSet.add(
                readonly ? factory.immutableAttribute(a) : a);

            a = factory.newAttribute(
                ATTRIBUTENAME_STROKE, font.getUnderlineStroke());
            underlineSet.add(readonly ? factory.immutableAttribute(a) : a);

            
            a = factory.newAttribute(
                ATTRIBUTENAME_STROKE+"SubSet", 
                getStrokeAttributesTree(font.getUnderlineStroke(), readonly));
            underlineSet.add(readonly ? factory.immutableAttribute(a) : a);


            a = factory.newAttribute(
                ATTRIBUTENAME_FONTSTRIKETHROUGH,
                new Boolean(font.getStrikethrough()));
            fontSet.add(
                readonly ? factory.immutableAttribute(a) : a);


            // Strikethrough gets the same two-level layout as underline, under
            // StrikethroughSubSet.
            AttributeSet strikethroughSet = factory.newAttributeSet();
            a = factory.newAttribute(
                ATTRIBUTENAME_FONTSTRIKETHROUGH+"SubSet", strikethroughSet);
            fontSet.add(
                readonly ? factory.immutableAttribute(a) : a);

            a = factory.newAttribute(
                ATTRIBUTENAME_STROKE, font.getStrikethroughStroke());
            strikethroughSet.add(readonly ? factory.immutableAttribute(a) : a);

            a = factory.newAttribute(
                ATTRIBUTENAME_STROKE+"SubSet", 
                getStrokeAttributesTree(font.getStrikethroughStroke(), readonly));
            strikethroughSet.add(readonly ? factory.immutableAttribute(a) : a);

        } catch (AttributeException e) {
        } catch (ConstraintViolationException e) {
        }
 
        return fontSet;
    }

    /**
     * Rebuilds a FontFormat from a font set, filling missing values from font. Returns null if a
     * fallback attribute cannot be created or FormatPool rejects the description.
     */
    public static final FontFormat createFontFromAttributesTree(
        FontFormat font, AttributeSet fontSet) {
        AttributeFactory factory = AttributeFactory.newInstance();
        
        Attribute familyAttribute = fontSet.get(ATTRIBUTENAME_FONTFAMILY);
        Attribute styleAttribute = fontSet.get(ATTRIBUTENAME_STYLE);
        Attribute sizeAttribute = fontSet.get(ATTRIBUTENAME_SIZE);
        Attribute colorAttribute = fontSet.get(ATTRIBUTENAME_COLOR);
        Attribute underlineAttribute = 
            fontSet.get(ATTRIBUTENAME_FONTUNDERLINE);
        Attribute strikethroughAttribute = 
            fontSet.get(ATTRIBUTENAME_FONTSTRIKETHROUGH);      

        // A StrokeFormat stored directly under Stroke takes precedence. The stroke tree under
        // StrokeSubSet is read only when this lookup finds nothing, so when Stroke is present,
        // edits in StrokeSubSet are not read at all.
        Attribute underlineStrokeAttribute = 
            AttributeOperations.findByPath(fontSet, ATTRIBUTENAME_FONTUNDERLINE+
                                           "SubSet:"+ATTRIBUTENAME_STROKE);
        
        Attribute strikethroughStrokeAttribute = 
            AttributeOperations.findByPath(fontSet, ATTRIBUTENAME_FONTSTRIKETHROUGH+
                                           "SubSet:"+ATTRIBUTENAME_STROKE);
        
        try {
            if (familyAttribute == null) {
                familyAttribute = factory.newAttribute(
                    ATTRIBUTENAME_FONTFAMILY,
                    font.getFamily());
            }
            if (styleAttribute == null) {
                styleAttribute = factory.newAttribute(
                    ATTRIBUTENAME_STYLE,
                    fontStyleToString(font.getBold(),font.getItalic()));
            }
            if (sizeAttribute == null) {
                sizeAttribute = factory.newAttribute(
                    ATTRIBUTENAME_SIZE,
                    new Integer(font.getSize()));
            }
            if (colorAttribute == null) {
                colorAttribute = factory.newAttribute(
                    ATTRIBUTENAME_COLOR,
                    new Color(font.getColor()));
            }
            if (underlineAttribute == null) {
                underlineAttribute = factory.newAttribute(
                    ATTRIBUTENAME_FONTUNDERLINE,
                    font.getUnderline() ? Boolean.TRUE : Boolean.FALSE);
            }
            if (strikethroughAttribute == null) {
                strikethroughAttribute = factory.newAttribute(
                    ATTRIBUTENAME_FONTSTRIKETHROUGH,
                    font.getStrikethrough() ? Boolean.TRUE : Boolean.FALSE);
            }
            if (underlineStrokeAttribute == null) {
                Attribute strokeSubSetAttribute = 
                    AttributeOperations.findByPath(
                        fontSet, ATTRIBUTENAME_FONTUNDERLINE+"SubSet:"+
                        ATTRIBUTENAME_STROKE+"SubSet");
                // The stroke rebuilt from the subset is null when that rebuild fails. It is then
                // not turned into an attribute, and the fallback below runs only if no attribute
                // results.
                if (strokeSubSetAttribute != null) {
                    AttributeSet strokeSubSet = 
                        (AttributeSet)strokeSubSetAttribute.getValue();
                    StrokeFormat stroke = createStrokeFromAttributesTree(
                        font.getUnderlineStroke(), strokeSubSet);
                    if (stroke != null) {
                        underlineStrokeAttribute = factory.newAttribute(
                            ATTRIBUTENAME_STROKE, stroke);
                    }
                }
                if (underlineStrokeAttribute == null) {
                    underlineStrokeAttribute = factory.newAttribute(
                        ATTRIBUTENAME_STROKE,
                        font.getUnderlineStroke());
                }
            }
            // Strikethrough follows the same three steps as underline: the direct Stroke attribute
            // first, then the rebuild from StrokeSubSet, then font's current strikethrough stroke.
            if (strikethroughStrokeAttribute == null) {
                Attribute strokeSubSetAttribute = 
                    AttributeOperations.findByPath(
                        fontSet, ATTRIBUTENAME_FONTSTRIKETHROUGH+"SubSet:"+
                        ATTRIBUTENAME_STROKE+"SubSet");
                if (strokeSubSetAttribute != null) {
                    AttributeSet strokeSubSet = 
                        (AttributeSet)strokeSubSetAttribute.getValue();
                    StrokeFormat stroke = createStrokeFromAttributesTree(
                        font.getStrikethroughStroke(), strokeSubSet);
                    if (stroke != null) {
                        strikethroughStrokeAttribute = factory.newAttribute(
                            ATTRIBUTENAME_STROKE, stroke);
                    }
                }
                if (strikethroughStrokeAttribute == null) {
                    strikethroughStrokeAttribute = factory.newAttribute(
                        ATTRIBUTENAME_STROKE,
                        font.getStrikethroughStroke());
                }
            }
            
        } catch (IllegalNameException e) {
            return null;
        } catch (IllegalValueException e) {
            return null;
        } catch (ConstraintViolationException e) {
            return null;
        }

        if ((familyAttribute != null) &&
            (styleAttribute != null) &&
            (sizeAttribute != null) &&
            (colorAttribute != null) &&
            (underlineAttribute != null) &&
            (strikethroughAttribute != null)) {
                
            try {
                FontFormat result;
                // There are two description forms: one with both line strokes, and a shorter one
                // without them. In both, a style containing "Bold" gives weight 700 and any other
                // gives 400, so "Bold Italic" yields 700 with italic true.
                if ((underlineStrokeAttribute != null) && 
                    (strikethroughStrokeAttribute != null)) {
                    result = 
                        FormatPool.parseFontFormat(
                            FontFormat.getCanonicalDescription(
                                ((Integer)sizeAttribute.getValue()).intValue(),
                                isFontStyleBold(
                                    (String)styleAttribute.getValue()) ? 
                                    700 : 
                                    400,
                                (String)familyAttribute.getValue(),
                                ((Color)colorAttribute.getValue()).getRGB(),
                                isFontStyleItalic(
                                    (String)styleAttribute.getValue()),
                                ((Boolean)underlineAttribute.getValue()).
                                booleanValue(),
                                ((Boolean)strikethroughAttribute.getValue()).
                                booleanValue(),
                                (StrokeFormat)underlineStrokeAttribute.getValue(),
                                (StrokeFormat)strikethroughStrokeAttribute.getValue()));
                }
                else {
                    result = 
                        FormatPool.parseFontFormat(
                            FontFormat.getCanonicalDescription(
                                ((Integer)sizeAttribute.getValue()).intValue(),
                                isFontStyleBold(
                                    (String)styleAttribute.getValue()) ? 
                                    700 : 
                                    400,
                                (String)familyAttribute.getValue(),
                                ((Color)colorAttribute.getValue()).getRGB(),
                                isFontStyleItalic(
                                    (String)styleAttribute.getValue()),
                                ((Boolean)underlineAttribute.getValue()).
                                booleanValue(),
                                ((Boolean)strikethroughAttribute.getValue()).
                                booleanValue()));
                }
                // A FontFormatParseException from either branch is dropped, and the method returns
                // null below.
                return result;
            } catch (FontFormatParseException e) {
            }
        }
        return null;
    }
    
    public static final AttributeSet getMarkerAttributesTree(
        MarkerFormat marker, boolean readonly) {
        // Builds Style, Size, Border with BorderSubSet, and Fill with FillSubSet. Border and Fill
        // hold the format objects themselves, and the subsets hold their editable trees, built
        // with the same readonly flag.
        AttributeFactory factory = AttributeFactory.newInstance();
        AttributeSet markerSet = factory.newAttributeSet();
        Attribute a = null;
        try {
            a = factory.newAttribute(
                ATTRIBUTENAME_STYLE,
                markerStyleToString(marker.getType()),
                getMarkerStyleConstraint());
            markerSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            // Size is stored as the result of Metric.SOLE_METRIC.convertMetricExpression on the
            // marker size with the arguments 65536 and 1. createMarkerFromAttributesTree reverses
            // this with convertMetricExpressionValue and the same 65536, then rounds to an int.
            a = factory.newAttribute(
                ATTRIBUTENAME_SIZE,
                Metric.SOLE_METRIC.convertMetricExpression(
                    marker.getSize(), 65536, 1));
                
            markerSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            a = factory.newAttribute(
                ATTRIBUTENAME_BORDER,
                marker.getStroke());
            markerSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            a = factory.newAttribute(
                ATTRIBUTENAME_BORDER+"SubSet", 
                getStrokeAttributesTree(marker.getStroke(), readonly));
            markerSet.add(readonly ? factory.immutableAttribute(a) : a);
            a = factory.newAttribute(
                ATTRIBUTENAME_PAINT,
                marker.getPaint());
            markerSet.add(
                readonly ? factory.immutableAttribute(a) : a);
            a = factory.newAttribute(
                ATTRIBUTENAME_PAINT+"SubSet", 
                getPaintAttributesTree(marker.getPaint(), readonly));
            markerSet.add(readonly ? factory.immutableAttribute(a) : a);
            
        } catch (AttributeException e) {
        } catch (ConstraintViolationException e) {
        }
        return markerSet;
    }

    /**
     * Rebuilds a MarkerFormat from a marker set. Missing subsets are regenerated from marker's own
     * stroke and paint as editable trees. Returns null if a fallback fails or FormatPool rejects
     * the description.
     */
    public static final MarkerFormat createMarkerFromAttributesTree(
        MarkerFormat marker, AttributeSet markerSet) {
        AttributeFactory factory = AttributeFactory.newInstance();
        
        Attribute styleAttribute = markerSet.get(ATTRIBUTENAME_STYLE);
        Attribute sizeAttribute = markerSet.get(ATTRIBUTENAME_SIZE);
        Attribute strokeAttribute = markerSet.get(ATTRIBUTENAME_BORDER);
        Attribute strokeSubSetAttribute = 
            markerSet.get(ATTRIBUTENAME_BORDER+"SubSet");
        Attribute paintAttribute = markerSet.get(ATTRIBUTENAME_PAINT);
        Attribute paintSubSetAttribute = 
            markerSet.get(ATTRIBUTENAME_PAINT+"SubSet");
        
        try {
            if (styleAttribute == null) {
                styleAttribute = factory.newAttribute(
                    ATTRIBUTENAME_STYLE,
                    markerStyleToString(marker.getType()));
            }
            if (sizeAttribute == null) {
                sizeAttribute = factory.newAttribute(
                    ATTRIBUTENAME_SIZE,
                    new MetricExpression(marker.getSize(), 65536));
            }
            // A missing BorderSubSet is replaced by a fresh editable tree of marker's stroke, so
            // the stroke rebuild further down always has a set to read; FillSubSet is handled the
            // same way just below.
            if (strokeSubSetAttribute == null) {
                strokeSubSetAttribute = factory.newAttribute(
                    ATTRIBUTENAME_BORDER+"SubSet",
                    getStrokeAttributesTree(marker.getStroke(), false));
            }
            if (paintSubSetAttribute == null) {
                paintSubSetAttribute = factory.newAttribute(
                    ATTRIBUTENAME_PAINT+"SubSet",
                    getPaintAttributesTree(marker.getPaint(), false));
            }
            
        } catch (IllegalNameException e) {
            return null;
        } catch (IllegalValueException e) {
            return null;
        } catch (ConstraintViolationException e) {
            return null;
        }

        if ((styleAttribute != null) &&
            (sizeAttribute != null) &&
            (strokeSubSetAttribute != null) &&
            (paintSubSetAttribute != null)) {
                
            try {
                StrokeFormat strokeFormat = null;
                // A Border value is used directly only when its canonical description differs from
                // marker's current stroke, that is, when Border itself was changed. When it
                // matches, it is reset to null so that edits made in BorderSubSet apply instead.
                // For example, with Border unchanged and Weight set to 3 in the subset, the
                // subset's weight wins.
                if (strokeAttribute != null) {
                    strokeFormat = (StrokeFormat)strokeAttribute.getValue();
                    if (strokeFormat.getCanonicalDescription().
                        equals(marker.getStroke().getCanonicalDescription())) {
                        strokeFormat = null;
                    }
                }
                // The stroke rebuilt here is null when that rebuild fails. The marker's current
                // stroke is then kept, as for the font's underline stroke.
                if (strokeFormat == null) {
                    strokeFormat = 
                        createStrokeFromAttributesTree(
                            marker.getStroke(),
                            (AttributeSet)strokeSubSetAttribute.getValue());
                }
                if (strokeFormat == null) {
                    strokeFormat = marker.getStroke();
                }
                PaintFormat paintFormat = null;
                // Fill uses the same comparison against marker's current paint: a changed Fill
                // value is taken as is, and an unchanged one gives way to the tree in FillSubSet.
                if (paintAttribute != null) {
                    paintFormat = (PaintFormat)paintAttribute.getValue();
                    if (paintFormat.getCanonicalDescription().
                        equals(marker.getPaint().getCanonicalDescription())) {
                        paintFormat = null;
                    }
                }
                if (paintFormat == null) {
                    paintFormat = 
                        createPaintFromAttributesTree(
                                                      marker.getPaint(),
                            (AttributeSet)paintSubSetAttribute.getValue());
                }
                // The size goes through convertMetricExpressionValue with 65536 and is rounded
                // with Math.round before the cast, so a converted 4.5 becomes 5 and 4.49 becomes
                // 4. A MarkerFormatParseException is dropped, and null is returned.
                MarkerFormat result = 
                    FormatPool.parseMarkerFormat(
                        MarkerFormat.getCanonicalDescription(
                            markerStyleToConstant((String)styleAttribute.getValue()),
                            (int)Math.round(
                                Metric.SOLE_METRIC.convertMetricExpressionValue(
                                    (MetricExpression)sizeAttribute.getValue(), 
                                    65536)),
                            strokeFormat,
                            paintFormat));
                return result;
            } catch (MarkerFormatParseException e) {
            }
        }
        return null;
    }

}
