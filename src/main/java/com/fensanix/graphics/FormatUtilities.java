/*
 * Converts graphics format objects (paint, stroke, font, marker and text formatter) into attribute
 * sets, and rebuilds formats from such sets. Writing starts at getAttributeSetFromFormat, which
 * picks one helper per format by runtime type. Each helper compares the format with that type's
 * default instance and stores only the fields that differ, except that markers always carry their
 * fill and border. Reading starts from the same defaults and overrides them with whatever keys the
 * set holds. It then builds a canonical description string, and the create methods pass that
 * string to FormatPool to obtain the format object. Enumerated fields travel as names and are
 * mapped to and from integer codes through the parallel name and code arrays at the end of the
 * class; nested formats travel as nested attribute sets.
 */
package com.fensanix.graphics;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Matrix33D;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Color;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.util.ArrayListDouble;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.generic.util.metric.Metric;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.generic.util.metric.MetricExpressionParser;
import com.fensanix.generic.util.metric.MetricExpressionParserException;

import java.awt.Font;
import java.util.Arrays;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Provides some functionality to create instances of formats
 * like paint and stroke formats and vice versa
 *
 */
public class FormatUtilities {

  /**
   * Private, so the class is never instantiated; every member is static and is reached through the
   * class name.
   */
  private FormatUtilities(){

  }

  /**
   * retrieves attributeset from an instance of a format like FontFormat
   * @param format Format
   * @return AttributeSet the resulting attributeset
   * @throws SerializeException if object is of none of the format types
   * @throws AttributeException
   * @throws ConstraintViolationException
   */
  public static AttributeSet getAttributeSetFromFormat(Object format)
      throws SerializeException, AttributeException,
      ConstraintViolationException {

    // The checks run in a fixed order and the first matching type wins, so an object that is an
    // instance of several format types is written as the earliest one in this chain.
    if (format instanceof PaintFormat) {
      return getPaintSet( (PaintFormat) format);
    }
    if (format instanceof StrokeFormat) {
      return getStrokeSet( (StrokeFormat) format);
    }
    if (format instanceof FontFormat) {
      return getFontSet( (FontFormat) format);
    }
    if (format instanceof MarkerFormat) {
      return getMarkerSet( (MarkerFormat) format);
    }
    if (format instanceof TextFormatter) {
      return getTextFormatterSet( (TextFormatter) format);
    }

    // Reached only when no branch matched; format.getClass() is called here, so a null argument
    // ends in NullPointerException rather than SerializeException.
    throw new SerializeException("Unkown Format type. " +
                                 format.getClass().getName());
  }

  /**
   * helper method
   * @param format TextFormatter
   * @return AttributeSet
   * @throws AttributeException
   * @throws ConstraintViolationException
   */
  private static AttributeSet getTextFormatterSet(TextFormatter format) throws
      AttributeException,
      ConstraintViolationException {
    // Each call uses a new factory and set. Attributes below are added only where the format
    // differs from DEFAULT_TEXTFORMATTER, so a reader such as createTextFormatter must fill
    // missing keys from that same default.
    AttributeFactory attrFactory = AttributeFactory.newInstance();
    AttributeSet aset = attrFactory.newAttributeSet();

    TextFormatter def_fmt = TextFormatter.DEFAULT_TEXTFORMATTER;


    // Fonts are compared by canonical description, not by identity, so two distinct FontFormat
    // objects that describe the same font count as equal and the nested FONT set is left out.
    if (! (format.getFontFormat().getCanonicalDescription().equals(def_fmt.getFontFormat().getCanonicalDescription()))) {
      aset.add(attrFactory.newAttribute(FONT, getFontSet(format.
          getFontFormat())));
    }

    if (format.getLineLength() != def_fmt.getLineLength()) {
      aset.add(attrFactory.newAttribute(LINELENGTH,
                                        new Integer(format.getLineLength())));
    }

    if (format.getMarginLeft() != def_fmt.getMarginLeft()) {
      aset.add(attrFactory.newAttribute(MARGINLEFT,
                                        new Integer(format.getMarginLeft())));
    }
    if (format.getMarginRight() != def_fmt.getMarginRight()) {
      aset.add(attrFactory.newAttribute(MARGINRIGHT,
                                        new Integer(format.getMarginRight())));
    }
    if (format.getMarginTop() != def_fmt.getMarginTop()) {
      aset.add(attrFactory.newAttribute(MARGINTOP,
                                        new Integer(format.getMarginTop())));
    }
    if (format.getMarginBottom() != def_fmt.getMarginBottom()) {
      aset.add(attrFactory.newAttribute(MARGINBOTTOM,
                                        new Integer(format.getMarginBottom())));
    }
    if (format.getModemask() != def_fmt.getModemask()) {
      aset.add(attrFactory.newAttribute(MODEMASK,
                                        new Integer(format.getModemask())));
    }
    // Unlike the other fields, the transform is not compared with the default: any non-null
    // transform is written as one comma-separated string built by addTransform2DAttribute.
    if (format.getTransform2D() != null) {
      addTransform2DAttribute(format.getTransform2D(), aset);
    }
    // fontunit is read directly as a field. Its integer constant is written as a name through
    // PrimitiveAttributes.fontUnitToString, and createTextFormatter reverses it with
    // fontUnitToConstant.
    if (format.fontunit != def_fmt.fontunit) {
      aset.add(attrFactory.newAttribute(FONTUNIT,
                                        PrimitiveAttributes.fontUnitToString(format.
          fontunit)));
    }

    String[] lines;
    // Text is written only when preferred lines exist, there is at least one, and the full text
    // differs from the default text. Each line becomes its own TEXTLINE entry inside a TEXT list;
    // for example, lines "a" and "b" give a list of two TEXTLINE attributes, which
    // createTextFormatter joins back into "a\nb".
    if ( ( (lines = format.getPreferredLines()) != null) && (lines.length > 0)) {
      if (!format.getText().equals(def_fmt.getText())) {
        AttributeList alist = attrFactory.newAttributeList();
        Attribute tmpAttr;

        for (int i = 0; i < lines.length; i++) {
          tmpAttr = attrFactory.newAttribute(TEXTLINE, lines[i]);
          alist.add(tmpAttr);
        }
        aset.add(attrFactory.newAttribute(TEXT, alist));
      }
    }

    return aset;
  }


  /**
   * helper method
   * @param format PaintFormat
   * @return AttributeSet
   * @throws ConstraintViolationException
   * @throws AttributeException
   */
  public static AttributeSet getPaintSet(PaintFormat format) throws
      ConstraintViolationException, AttributeException {
    // The default here is DEFAULT_PAINT_FORMAT_WHITE, the same instance
    // getCanonicalPaintDescription starts from, so keys omitted for being default read back as the
    // same values.
    AttributeFactory attrFactory = AttributeFactory.newInstance();
    AttributeSet aset = attrFactory.newAttributeSet();

    PaintFormat def_fmt = PaintFormat.DEFAULT_PAINT_FORMAT_WHITE;

    // Integer codes are compared with != and written as names; for example, style 2 is stored as
    // "Pattern" through paintStyleConstants. A code missing from paintStyleFormats makes
    // toPaintStyleName throw IllegalArgumentException.
    if ( (format.getStyle() != def_fmt.getStyle())) {
      aset.add(attrFactory.newAttribute(PAINTSTYLE,
                                        toPaintStyleName(format.
          getStyle())));
    }
    // Colors are packed ints compared by value and wrapped in the persistence Color type. The
    // reader accepts either that Color or a plain Integer under these two paint keys.
    if ( (format.getColor() != def_fmt.getColor())) {
      aset.add(attrFactory.newAttribute(PAINTBACKGROUND,
                                        new com.fensanix.generic.persistence.Color(
          format.getColor())));
    }
    if (format.getColorFore() != def_fmt.getColorFore()) {
      aset.add(attrFactory.newAttribute(PAINTFOREGROUND,
                                        new com.fensanix.generic.persistence.Color(
          format.getColorFore())));
    }
    if (format.getGradientType() != def_fmt.getGradientType()) {
      aset.add(attrFactory.newAttribute(PAINTGRADIENTTYPE,
                                        toGradientTypeName(format.
          getGradientType())));
    }
    if (format.getPatternType() != def_fmt.getPatternType()) {
      aset.add(attrFactory.newAttribute(PAINTPATTERNTYPE,
                                        toPatternTypeName(format.
          getPatternType())));
    }
    // The texture key is a String compared with equals, so it is called on the format's key; a
    // null key from the format throws NullPointerException at this call.
    if (!format.getTextureRasterKey().equals(def_fmt.getTextureRasterKey())) {
      aset.add(attrFactory.newAttribute(PAINTTEXTUREKEY,
                                        format.getTextureRasterKey()));
    }
    if ( (format.getTransparency() != def_fmt.getTransparency())) {
      aset.add(attrFactory.newAttribute(PAINTTRANSPARENCYLEVEL,
                                        new Integer(format.getTransparency())));
    }
    if (format.getTransparent() != def_fmt.getTransparent()) {
      aset.add(attrFactory.newAttribute(PAINTTRANSPARENT,
                                        new Boolean(format.getTransparent())));
    }
    return aset;
  }


  /**
   * helper method
   * @param format StrokeFormat
   * @return AttributeSet
   * @throws ConstraintViolationException
   * @throws AttributeException
   */
  public static AttributeSet getStrokeSet(StrokeFormat format) throws
      ConstraintViolationException, AttributeException {
    // Stroke defaults come from DEFAULT_STROKE_FORMAT, the same instance
    // getCanonicalStrokeDescription starts from when a key is missing.
    AttributeFactory attrFactory = AttributeFactory.newInstance();
    AttributeSet aset = attrFactory.newAttributeSet();

    StrokeFormat def_fmt = StrokeFormat.DEFAULT_STROKE_FORMAT;

    if (format.getStyle() != def_fmt.getStyle()) {
      aset.add(attrFactory.newAttribute(STROKESTYLE,
                                        toStrokeTypeName(format.
          getStyle())));
    }
    if (format.getWeight() != def_fmt.getWeight()) {
      aset.add(attrFactory.newAttribute(STROKEWEIGHT,
                                        new Integer(format.getWeight())));
    }
    if (format.getColor() != def_fmt.getColor()) {
      aset.add(attrFactory.newAttribute(STROKECOLOR,
                                        new Color(format.getColor())));
    }
    // Arrays.equals compares element by element, so a custom pattern with the same values as the
    // default pattern is omitted even when it is a different array. The value written is the
    // string form, which StrokeFormat.stringToPattern turns back into an array when reading.
    double[] pattern = format.getCustomPattern();
    if (!Arrays.equals(pattern, StrokeFormat.getDefaultPattern())) {
      aset.add(attrFactory.newAttribute(STROKEPATTERN,
                                        format.getCustomPatternString()));
    }

    return aset;
  }

  /**
   * helper method
   * @param format FontFormat
   * @return AttributeSet
   * @throws ConstraintViolationException
   * @throws AttributeException
   */
  public static AttributeSet getFontSet(FontFormat format) throws
      ConstraintViolationException, AttributeException {
    // Scalar fields are compared with DEFAULT_FONT_FORMAT, while both decoration strokes below are
    // compared with StrokeFormat.DEFAULT_STROKE_FORMAT, not with the default font's own strokes.
    AttributeFactory attrFactory = AttributeFactory.newInstance();
    AttributeSet aset = attrFactory.newAttributeSet();

    FontFormat def_fmt = FontFormat.DEFAULT_FONT_FORMAT;

    if (format.getSize() != def_fmt.getSize()) {
      aset.add(attrFactory.newAttribute(FONTSIZE,
                                        new Integer(format.getSize())));
    }
    if (format.getWeight() != def_fmt.getWeight()) {
      // Weight is written as a name; for example, 700 becomes "Bold" through the font weight
      // tables. A weight that is neither -1 nor a multiple of 100 from 100 to 900 makes
      // toFontWeightName throw IllegalArgumentException.
      aset.add(attrFactory.newAttribute(FONTWEIGHT,
                                        toFontWeightName(format.getWeight())));
    }
    if (!format.getFamily().equals(def_fmt.getFamily())) {
      aset.add(attrFactory.newAttribute(FONTFAMILY, format.getFamily()));
    }
    if (format.getColor() != def_fmt.getColor()) {
      aset.add(attrFactory.newAttribute(FONTCOLOR,
                                        new Color(format.getColor())));
    }
    if (format.getItalic() != def_fmt.getItalic()) {
      aset.add(attrFactory.newAttribute(FONTITALIC,
                                        new Boolean(format.getItalic())));
    }
    if (format.getUnderline() != def_fmt.getUnderline()) {
      aset.add(attrFactory.newAttribute(FONTUNDERLINE,
                                        new Boolean(format.getUnderline())));
    }
    if (format.getStrikethrough() != def_fmt.getStrikethrough()) {
      aset.add(attrFactory.newAttribute(
          FONTSTRIKETHROUGH, new Boolean(format.getStrikethrough())));
    }
    // Each nested stroke becomes a nested attribute set from getStrokeSet, so the same
    // default-skipping rules apply inside it; the reader finds it through
    // AttributeOperations.getFirstValueInList.
    if (!format.getUnderlineStroke().equals(StrokeFormat.DEFAULT_STROKE_FORMAT)) {
      aset.add(attrFactory.newAttribute(FONTUNDERLINESTROKE,
                                        getStrokeSet(format.
          getUnderlineStroke())));
    }
    if (!format.getStrikethroughStroke().equals(StrokeFormat.DEFAULT_STROKE_FORMAT)) {
      aset.add(attrFactory.newAttribute(FONTSTRIKETHROUGHSTROKE,
                                        getStrokeSet(format.
          getStrikethroughStroke())));
    }

    return aset;
  }

  /**
   * helper method
   * @param format MarkerFormat
   * @return AttributeSet
   * @throws ConstraintViolationException
   * @throws AttributeException
   */
  public static AttributeSet getMarkerSet(MarkerFormat format) throws
      ConstraintViolationException, AttributeException {

    // The marker default is DEFAULT_INVISIBLE_MARKER; only type and size are compared with it.
    AttributeFactory attrFactory = AttributeFactory.newInstance();
    AttributeSet aset = attrFactory.newAttributeSet();

    MarkerFormat def_fmt = MarkerFormat.DEFAULT_INVISIBLE_MARKER;

    if (format.getType() != def_fmt.getType()) {
      aset.add(attrFactory.newAttribute(MARKERTYPE,
                                        toMarkerTypeName(format.getType())));
    }
    // Size is stored as a metric expression string produced by Metric.SOLE_METRIC with the
    // argument 65536. getCanonicalMarkerDescription passes the same 65536 when it turns the string
    // back into an int, and it rounds the result.
    if (format.getSize() != def_fmt.getSize()) {
      MetricExpression mexpr = Metric.SOLE_METRIC.convertMetricExpression(
          format.getSize(), 65536, 1);
      aset.add(attrFactory.newAttribute(MARKERSIZE, mexpr.toString()));
    }
    // Fill and border are added even when they equal their defaults, because
    // getCanonicalMarkerDescription reads both keys without a null check and needs them present.
    aset.add(attrFactory.newAttribute(MARKERPAINT,
                                      getPaintSet(format.getPaint())));
    aset.add(attrFactory.newAttribute(MARKERSTROKE,
                                      getStrokeSet(format.getStroke())));

    return aset;
  }

  /**************************************************************************************
   * private methods to retrieve data from an AttributeSet to create a formatter class  *
   **************************************************************************************/
  private static boolean getBooleanValue(AttributeSet aset, String key,
                                         boolean dflt) {
    // Pattern shared by the getters below: a missing key returns the caller's default, while a
    // present key is cast to the expected type, so a value of another type throws
    // ClassCastException to the caller.
    Object tmp = null;
    Attribute attr = null;
    if ( (attr = aset.get(key)) != null) {
      tmp = attr.getValue();
      return ( (Boolean) tmp).booleanValue();
    }
    return dflt;
  }

  /**
   * Only an Integer value is accepted. getCanonicalPaintDescription relies on the
   * ClassCastException thrown for a Color value to fall back to getColorValue.
   */
  private static int getIntValue(AttributeSet aset, String key, int dflt) {
    Object tmp = null;
    Attribute attr = null;
    if ( (attr = aset.get(key)) != null) {
      tmp = attr.getValue();
      return ( (Integer) tmp).intValue();
    }
    return dflt;
  }

  /**
   * Reads a persistence Color and returns its packed int from getRGB; when the key is missing the
   * default is returned unchanged.
   */
  private static int getColorValue(AttributeSet aset, String key, int dflt) {
    Object tmp = null;
    Attribute attr = null;
    if ( (attr = aset.get(key)) != null) {
      tmp = attr.getValue();
      return ( (Color) tmp).getRGB();
    }
    return dflt;
  }

  private static String getStringValue(AttributeSet aset, String key,
                                       String dflt) {
    Object tmp = null;
    Attribute attr = null;
    if ( (attr = aset.get(key)) != null) {
      tmp = attr.getValue();
      return (String) tmp;
    }
    return dflt;
  }

  /**
   * The stored value is the comma-separated string written by addTransform2DAttribute, and each
   * call parses it into a new Transform2D.
   */
  private static Transform2D getTransform2DValue(AttributeSet aset, String key,
                                                 Transform2D dflt) {
    Object tmp = null;
    Attribute attr = null;
    if ( (attr = aset.get(key)) != null) {
      tmp = attr.getValue();
      return parseTransform2D( (String) tmp);
    }
    return dflt;
  }

  /**
   * creates a PaintFormat instance from an attribute set
   * @param aset AttributeSet
   * @return PaintFormat
   * @throws BuildException
   */
  public static PaintFormat createPaintFormat(AttributeSet aset) throws
      BuildException {
    // Goes through the canonical description instead of building the format directly, and obtains
    // the format from FormatPool.parsePaintFormat. A parse failure is printed and rethrown as
    // BuildException carrying the parser's message.
    PaintFormat result = null;
    String desc = getCanonicalPaintDescription(aset);
    try {
      result = FormatPool.parsePaintFormat(desc);
    }
    catch (PaintFormatParseException ex) {
      ex.printStackTrace();
      throw new BuildException(
          "Cannot create Paint. A PaintFormatParseException  occured. " +
          ex.getMessage());
    }

    return result;
  }

  /**
   * retrieves canonical description of a paint format
   * @param aset AttributeSet
   * @return String
   * @throws BuildException
   */
  public static String getCanonicalPaintDescription(AttributeSet aset) throws
      BuildException {

    // Every field starts from DEFAULT_PAINT_FORMAT_WHITE, so a missing key keeps the value that
    // getPaintSet left out for being default.
    PaintFormat dflt = PaintFormat.DEFAULT_PAINT_FORMAT_WHITE;

    int style = dflt.getStyle();
    // These two starting values are always replaced below, since both lookups fall back to the
    // default format's colors when the key is missing.
    int background = 0xff000000;
    int foreground = 0xff000000;
    int gradienttype = dflt.getGradientType();
    int patterntype = dflt.getPatternType();
    String texturekey = dflt.getTextureRasterKey();
    int transparency = dflt.getTransparency();
    boolean transparent = dflt.getTransparent();

    Attribute attrTmp = null;

    attrTmp = aset.get(PAINTSTYLE);
    if ( (attrTmp != null)) {
      // Names are matched without regard to case; for example, "gradient" yields 1. An unknown
      // name throws BuildException from getIdentifier.
      style = parsePaintStyle( (String) attrTmp.getValue());
    }

    try {
      // Color keys may hold an Integer or a Color. An Integer is returned directly. A Color makes
      // the cast in getIntValue throw ClassCastException, and the catch reads the same key again
      // through getColorValue.
      background = getIntValue(aset, PAINTBACKGROUND, dflt.getColor());
    }
    catch (ClassCastException ex) {
      background = getColorValue(aset, PAINTBACKGROUND, dflt.getColor());
    }

    try {
      foreground = getIntValue(aset, PAINTFOREGROUND, dflt.getColorFore());
    }
    catch (ClassCastException ex) {
      foreground = getColorValue(aset, PAINTFOREGROUND, dflt.getColorFore());
    }

    attrTmp = aset.get(PAINTGRADIENTTYPE);
    if (attrTmp != null) {
      gradienttype = parseGradientType( (String) attrTmp.getValue());
    }

    attrTmp = aset.get(PAINTPATTERNTYPE);
    if (attrTmp != null) {
      patterntype = parsePatternType( (String) attrTmp.getValue());
    }

    attrTmp = aset.get(PAINTTEXTUREKEY);
    if (attrTmp != null) {
      texturekey = (String) attrTmp.getValue();
    }

    Class refClass = null;
    // The optional reference class name is the first value under this key. A name that
    // Class.forName cannot load is ignored, and refClass stays null when passed to ImagePool.
    String refClassName = (String) AttributeOperations.getFirstValueInList(aset,
        PAINTTEXTUREKEYREFCLASS);
    if (refClassName != null) {
      try {
        refClass = Class.forName(refClassName);
      }
      catch (Exception ex) {}
    }

    // "non" marks no texture and skips loading. Otherwise the part before the first "*" names the
    // image resource, while the whole key is passed as the key. For example, "wood.png*2" loads
    // the resource "wood.png" under the key "wood.png*2".
    if (! (texturekey.equals("non"))) {
      String imageResourceName = texturekey;
      if (texturekey.indexOf("*") != -1) {
        imageResourceName = imageResourceName.substring(0,
            imageResourceName.indexOf("*"));
      }
      try {
        ImagePool.loadAndPool(refClass, texturekey,
                              imageResourceName);
      }
      catch (ImagePoolingException ex1) {
        // fall back to no texture if the image cannot be loaded
        texturekey = "non";
        // If the image cannot be pooled, the description falls back to no texture and style 0,
        // which paintStyleFormats pairs with the name "Solid".
        style = 0;
      }
    }

    // Transparency and the transparent flag are read last, and neither depends on the texture
    // outcome above.
    transparency = getIntValue(aset, PAINTTRANSPARENCYLEVEL, dflt.getTransparency());
    transparent = getBooleanValue(aset, PAINTTRANSPARENT, dflt.getTransparent());

    // All eight values, whether defaults or overrides, go into one canonical string; the format
    // itself is created later by parsing that string.
    return PaintFormat.getCanonicalDescription(style, background, foreground,
        gradienttype, patterntype, texturekey, transparency, transparent);
  }

  /**
   * creates a TextFormatter from an attibuteset
   * @param aset AttributeSet
   * @return TextFormatter
   * @throws BuildException
   */
  public static TextFormatter createTextFormatter(AttributeSet aset) throws
      BuildException {
    // Starts from a new formatter built from DEFAULT_TEXTFORMATTER, whose values serve as the
    // fallbacks for every key missing from the set.
    TextFormatter tfmt = new TextFormatter(TextFormatter.DEFAULT_TEXTFORMATTER);

    FontFormat ffmt = tfmt.getFontFormat();
    Attribute attr;
    // A FONT value must be a nested AttributeSet, as written by getTextFormatterSet, and replaces
    // the default font.
    if ( (attr = aset.get(FONT)) != null) {
      ffmt = createFontFormat( (AttributeSet) attr.getValue());
    }

    /**
     * lets get all properties and set them immediately
     * in text formatter
     */
    int linelength = getIntValue(aset, LINELENGTH, tfmt.getLineLength());
    int left = getIntValue(aset, MARGINLEFT, tfmt.getMarginLeft());
    int right = getIntValue(aset, MARGINRIGHT, tfmt.getMarginRight());
    int top = getIntValue(aset, MARGINTOP, tfmt.getMarginTop());
    int bottom = getIntValue(aset, MARGINBOTTOM, tfmt.getMarginBottom());
    int modemask = getIntValue(aset, MODEMASK, tfmt.getModemask());
    // The default transform is used when TRANSFORM2D is missing; a present value is parsed from
    // its string form.
    Transform2D t2d = getTransform2DValue(aset, TRANSFORM2D, tfmt.getTransform2D());

    attr = aset.get(TEXT);
    // Unlike the other fields, a missing TEXT key leaves the text empty rather than taking the
    // default formatter's text.
    String text = "";
    if (attr != null) {
      // TEXT may hold a plain String, which is taken as it is, or an AttributeList of TEXTLINE
      // entries; any other value type fails the cast to AttributeList.
      if (attr.getValue() instanceof String) {
        text = (String) attr.getValue();
      }
      else {
        AttributeList alist = (AttributeList) attr.getValue();

        Iterator iter = alist.get(TEXTLINE);
        while (iter.hasNext()) {
          Attribute tmpAttr = (Attribute) iter.next();
          // A newline is appended only when another line follows, so lines "a", "b" and "c" join
          // to "a\nb\nc" with no trailing newline, and an empty list leaves the text as "".
          if (iter.hasNext()) {
            text += ( (String) tmpAttr.getValue()) + '\n';
          }
          else {
            text += ( (String) tmpAttr.getValue());
          }
        }
      }
    }

    attr = aset.get(FONTUNIT);
    int fontUnit = tfmt.fontunit;
    if (attr != null){
      // The font unit name goes back to its constant through
      // PrimitiveAttributes.fontUnitToConstant, the inverse of fontUnitToString used when writing.
      fontUnit = PrimitiveAttributes.fontUnitToConstant((String)attr.getValue());
    }

    /**
     * we will return a preset TextFormatter
     */
    tfmt.setFontFormat(ffmt);
    // All values are gathered before any setter runs. Margins are set in one call in the order
    // left, top, right, bottom, which differs from the order in which they were read.
    tfmt.setLineLength(linelength);
    tfmt.setMargins(left, top, right, bottom);
    tfmt.setModemask(modemask);
    tfmt.setTransform(t2d);
    tfmt.setText(text);
    tfmt.fontunit = fontUnit;

    return tfmt;
  }

  /**
   * creates a FontFormat from an attribute set
   * @param aset AttributeSet
   * @return FontFormat
   * @throws BuildException
   */
  public static FontFormat createFontFormat(AttributeSet aset) throws
      BuildException {

    FontFormat ffmt = null;

    // The description is built first, so BuildException from bad names or nested strokes
    // propagates. A FontFormatParseException from FormatPool is caught, and the method then
    // returns null.
    String desc = getCanonicalFontDescription(aset);

    try {
      ffmt = FormatPool.parseFontFormat(desc);
    }
    catch (FontFormatParseException ex) {
    }

    return ffmt;
  }

  /**
   * retrieves canonical description of a font format
   * @param aset AttributeSet
   * @return String
   * @throws BuildException
   */
  public static String getCanonicalFontDescription(AttributeSet aset) throws
      BuildException {
    // Every field starts from DEFAULT_FONT_FORMAT; the assignments below replace each one with the
    // value from the set or with the same default again.
    FontFormat dflt = FontFormat.DEFAULT_FONT_FORMAT;

    /**
     * initialize font with values of the default font format
     */
    int size = dflt.getSize();
    int weight = dflt.getWeight();
    String family = dflt.getFamily();
    int color = dflt.getColor();
    boolean italic = dflt.getItalic();
    boolean underline = dflt.getUnderline();
    boolean strikethrough = dflt.getStrikethrough();
    StrokeFormat cstroke = null;
    StrokeFormat cstroke_thru = null;

    Attribute attr;

    size = getIntValue(aset, FONTSIZE, dflt.getSize());

    attr = aset.get(FONTWEIGHT);
    if (attr != null) {
      // Weight names map through the font weight tables; for example, "semibold" in any case
      // yields 600.
      weight = parseFontWeight( (String) attr.getValue());
    }

    family = getStringValue(aset, FONTFAMILY, dflt.getFamily());
    // Font color is read only as a persistence Color; unlike the paint colors, an Integer value
    // here throws ClassCastException.
    color = getColorValue(aset, FONTCOLOR, dflt.getColor());
    italic = getBooleanValue(aset, FONTITALIC, dflt.getItalic());
    underline = getBooleanValue(aset, FONTUNDERLINE, dflt.getUnderline());
    strikethrough = getBooleanValue(aset, FONTSTRIKETHROUGH,
                                    dflt.getStrikethrough());

    AttributeSet tmp_aset = null;
    // Each nested stroke set is the first value in the list for its key. When none is present the
    // default stroke is used, which is also the stroke getFontSet skips writing.
    if ( (tmp_aset = (AttributeSet) AttributeOperations.getFirstValueInList(aset,
        FONTUNDERLINESTROKE)) != null) {
      cstroke = createStrokeFormat(tmp_aset);
    }
    else {
      cstroke = StrokeFormat.DEFAULT_STROKE_FORMAT;
    }
    if ( (tmp_aset = (AttributeSet) AttributeOperations.getFirstValueInList(aset,
        FONTSTRIKETHROUGHSTROKE)) != null) {
      cstroke_thru = createStrokeFormat(tmp_aset);
    }
    else {
      cstroke_thru = StrokeFormat.DEFAULT_STROKE_FORMAT;
    }

    return FontFormat.getCanonicalDescription(size, weight, family, color,
        italic, underline, strikethrough, cstroke, cstroke_thru);
  }

  /**
   * creates a StrokeFormat from an attribute set
   * @param aset AttributeSet
   * @return StrokeFormat
   * @throws BuildException
   */
  public static StrokeFormat createStrokeFormat(AttributeSet aset) throws
      BuildException {
    StrokeFormat sfmt = null;

    // Same shape as createFontFormat: FormatPool parses the canonical string, and a
    // StrokeFormatParseException leaves the result null.
    String desc = getCanonicalStrokeDescription(aset);

    try {
      sfmt = FormatPool.parseStrokeFormat(desc);
    }
    catch (StrokeFormatParseException ex) {
    }

    return sfmt;
  }

  /**
   * retrieves canonical description of a stroke format
   * @param aset AttributeSet
   * @return String
   * @throws BuildException
   */
  public final static String getCanonicalStrokeDescription(AttributeSet aset) throws
      BuildException {
    // Stroke fields default to DEFAULT_STROKE_FORMAT, matching what getStrokeSet omits.
    StrokeFormat dflt = StrokeFormat.DEFAULT_STROKE_FORMAT;

    int style = dflt.getStyle();
    int weight = dflt.getWeight();
    int color = dflt.getColor();
    double[] pattern = dflt.getCustomPattern();

    Attribute attrTmp = null;

    attrTmp = aset.get(STROKESTYLE);
    if ( (attrTmp != null)) {
      // Stroke style names map through strokeTypeConstants; for example, "Dash" yields 1 and
      // "Invisible" yields -1. Matching ignores case, so "DOT" finds "dot".
      style = parseStrokeType( (String) attrTmp.getValue());
    }
    weight = getIntValue(aset, STROKEWEIGHT, dflt.getWeight());
    color = getColorValue(aset, STROKECOLOR, dflt.getColor());
    attrTmp = aset.get(STROKEPATTERN);
    if ( (attrTmp != null)) {
      // The pattern string, in the form written by getCustomPatternString, is turned back into an
      // array by StrokeFormat.stringToPattern.
      pattern = StrokeFormat.stringToPattern( (String) attrTmp.getValue());
    }

    return StrokeFormat.getCanonicalDescription(style, weight, color,
        pattern);
  }

  /**
   * creates a MarkerFormat from an attribute set
   * @param aset AttributeSet
   * @return MarkerFormat
   * @throws BuildException
   */
  public static MarkerFormat createMarkerFormat(AttributeSet aset) throws
      BuildException {
    MarkerFormat mfmt = null;

    // Same shape as createStrokeFormat: a MarkerParseException is caught and the result stays
    // null, while BuildException from the description propagates.
    String desc = getCanonicalMarkerDescription(aset);

    try {
      mfmt = FormatPool.parseMarkerFormat(desc);
    }
    catch (MarkerFormatParseException ex) {
    }

    return mfmt;
  }

  /**
   * retrieves canonical description of a marker format
   * @param aset AttributeSet
   * @return String
   * @throws BuildException
   */
  public final static String getCanonicalMarkerDescription(AttributeSet aset) throws
      BuildException {

    // Type and size start from DEFAULT_INVISIBLE_MARKER. Border and fill have no fallback here, so
    // both must be present in the set.
    MarkerFormat dflt = MarkerFormat.DEFAULT_INVISIBLE_MARKER;

    int type = dflt.getType();
    int size = dflt.getSize();

    StrokeFormat border;
    PaintFormat fill;

    Attribute attrTmp = null;

    attrTmp = aset.get(MARKERTYPE);
    if ( (attrTmp != null)) {
      type = parseMarkerType( (String) attrTmp.getValue());
    }
    if ( (attrTmp = aset.get(MARKERSIZE)) != null) {
      // Size may be an Integer, used directly, or a metric expression string like the one
      // getMarkerSet writes. The string is parsed, converted with the argument 65536 and rounded
      // to the nearest int; a string that fails to parse becomes BuildException.
      if (attrTmp.getValue() instanceof Integer) {
        size = getIntValue(aset, MARKERSIZE, dflt.getSize());
      }
      else {
        String sizeStr = (String) attrTmp.getValue();
        try {
          MetricExpression mexpr = MetricExpressionParser.parse(sizeStr);
          size = (int) Math.round(Metric.SOLE_METRIC.
                                  convertMetricExpressionValue(mexpr,
              65536));
        }
        catch (MetricExpressionParserException ex) {
          throw new BuildException(
              "can't create marker format. reason: the metric expression for the size of the marker cannot be parsed.");
        }
      }
    }

    // MARKERSTROKE and MARKERPAINT are required: a missing key makes aset.get return null, and the
    // getValue call then throws NullPointerException.
    border = createStrokeFormat( (AttributeSet) aset.get(MARKERSTROKE).getValue());
    fill = createPaintFormat( (AttributeSet) aset.get(MARKERPAINT).getValue());

    // Here the nested stroke and paint are format objects, built through createStrokeFormat and
    // createPaintFormat, not attribute sets.
    return MarkerFormat.getCanonicalDescription(type, size, border, fill);
  }

  /**
   * helper method
   * @param transform Transform2D
   * @param collection AttributeCollection
   * @throws AttributeException
   * @throws ConstraintViolationException
   */
  private static void addTransform2DAttribute(Transform2D transform,
                                              AttributeCollection collection) throws
      AttributeException, ConstraintViolationException {

    // Entries are joined with ", " and no trailing separator; for example, an array {1.0, 0.0,
    // 2.5} becomes "1.0, 0.0, 2.5". A null transform adds nothing.
    if (transform != null) {
      String str = "";
      Matrix33D matrix = transform.getMatrix33D();
      double[] array = matrix.matrix;
      for (int i = 0; i < array.length; ++i) {
        str += array[i];
        if (i < array.length - 1) {
          str += ", ";
        }
      }
      collection.add(AttributeFactory.newInstance().
                     newAttribute(TRANSFORM2D, str));
    }
  }

  /**
   * helper method
   * @param value String
   * @return Transform2D
   */
  private static Transform2D parseTransform2D(String value) {
    Transform2D result = null;
    double[] trans = parseMatrixValues(value);
    // The parsed array goes to Matrix33D without a length check, holding as many entries as
    // parseMatrixValues found.
    result = new Transform2D(new Matrix33D(trans));
    return result;
  }

  /**
   * helper method
   * @param str String
   * @return double[]
   */
  private static double[] parseMatrixValues(String str) {
    // returnDelims is true, so commas arrive as tokens of their own and are skipped. Every other
    // token is trimmed and parsed, and one that is not a number is dropped; for example, "1.0, x,
    // 2" yields {1.0, 2.0}.
    StringTokenizer tokenizer = new StringTokenizer(str, ",", true);
    String word;
    ArrayListDouble numbers = new ArrayListDouble();

    while (tokenizer.hasMoreTokens()) {
      word = tokenizer.nextToken();
      try {
        if (!word.equals(",")) {
          numbers.add(Double.parseDouble(word.trim()));
        }
      }
      catch (NumberFormatException nfe) {
      }
    }
    return numbers.toArray();
  }

  /**
   * helper method
   * @param value String
   * @throws BuildException
   * @return int
   */
  private static int parseMarkerType(String value) throws BuildException {
    // Each parse helper passes its pair of tables to the String overload of getIdentifier, so an
    // unknown name throws BuildException.
    return getIdentifier(markerTypeConstants, markerTypeFormats, value);
  }

  /**
   * helper method
   * @param value String
   * @throws BuildException
   * @return int
   */
  private static int parseFontWeight(String value) throws BuildException {
    return getIdentifier(fontWeightConstants, fontWeightFormats, value);
  }

  /**
   * helper method
   * @param value String
   * @throws BuildException
   * @return int
   */
  private static int parseStrokeType(String value) throws BuildException {
    return getIdentifier(strokeTypeConstants, strokeTypeFormats, value);
  }

  /**
   * helper method
   * @param value String
   * @throws BuildException
   * @return int
   */
  private static int parseGradientType(String value) throws BuildException {
    return getIdentifier(gradientTypeConstants, gradientTypeFormats, value);
  }

  /**
   * helper method
   * @param value String
   * @throws BuildException
   * @return int
   */
  private static int parsePatternType(String value) throws BuildException {
    return getIdentifier(patternTypeConstants, patternTypeFormats, value);
  }

  /**
   * helper method
   * @param value String
   * @throws BuildException
   * @return int
   */
  private static int parsePaintStyle(String value) throws BuildException {
    return getIdentifier(paintStyleConstants, paintStyleFormats, value);
  }

  /**
   * helper method
   * @param value int
   * @return String
   */
  private static String toMarkerTypeName(int value) {
    // Each name helper uses the int overload of getIdentifier, so a code absent from the table
    // throws IllegalArgumentException rather than BuildException.
    return getIdentifier(markerTypeConstants, markerTypeFormats, value);
  }

  /**
   * helper method
   * @param value int
   * @return String
   */
  private static String toPaintStyleName(int value) {
    return getIdentifier(paintStyleConstants, paintStyleFormats, value);
  }

  /**
   * helper method
   * @param value int
   * @return String
   */
  private static String toGradientTypeName(int value) {
    return getIdentifier(gradientTypeConstants, gradientTypeFormats, value);
  }

  /**
   * helper method
   * @param value int
   * @return String
   */
  private static String toPatternTypeName(int value) {
    return getIdentifier(patternTypeConstants, patternTypeFormats, value);
  }

  /**
   * helper method
   * @param value int
   * @return String
   */
  private static String toStrokeTypeName(int value) {
    return getIdentifier(strokeTypeConstants, strokeTypeFormats, value);
  }

  /**
   * helper method
   * @param value int
   * @return String
   */
  private static String toFontWeightName(int value) {
    return getIdentifier(fontWeightConstants, fontWeightFormats, value);
  }

  /**
   * helper method
   * @param typeConstants String[]
   * @param typeFormats int[]
   * @param value String
   * @throws BuildException
   * @return int
   */
  public static int getIdentifier(String[] typeConstants, int[] typeFormats,
                                  String value) throws BuildException {
    // The name and code arrays are parallel: entry i of one matches entry i of the other, so both
    // must keep the same length and order. The lookup is a linear scan that ignores case and
    // returns the first match; for example, "NORMAL" in the font weight tables returns 400.
    int value_count = typeConstants.length;

    for (int i = 0; i < value_count; i++) {
      if (value.equalsIgnoreCase(typeConstants[i])) {
        return typeFormats[i];
      }
    }
    throw new BuildException("The type \"" + value + "\" is not defined");
  }

  /**
   * helper method
   * @param typeConstants String[]
   * @param typeFormats int[]
   * @param value int
   * @return String
   */
  public static String getIdentifier(String[] typeConstants, int[] typeFormats,
                                     int value) {
    // Reverse lookup by exact code, returning the name of the first match; for example, code 3 in
    // the paint style tables gives "Texture". The loop is bounded by the code array's length.
    int value_count = typeFormats.length;
    for (int i = 0; i < value_count; i++) {
      if (typeFormats[i] == value) {
        return typeConstants[i];
      }
    }
    throw new IllegalArgumentException("The type \"" + value +
                                       "\" is not defined");
  }

  /**
   * creates a FontFormat from an Awt font
   * @param font Font
   * @return FontFormat
   */
  public static FontFormat getFontFormatFromAwtFont(Font font) {
    // Only size, family and italic come from the AWT font. Weight is fixed at 400, which the font
    // weight tables name "Normal", so a bold AWT font still yields normal weight; color is a fixed
    // value, and underline and strikethrough are false.
    return FormatPool.parseFontFormat(font.getSize(), 400,
                                      font.getFamily(), 0xff000000, font.isItalic(), false, false);
  }

  /**
   * calculates and set canonical descriptions to all format typed attibutes
   * in a copy of an AttributeSet.
   * @param aset AttributeSet
   * @throws CloneNotSupportedException
   * @throws BuildException
   * @return AttributeSet
   */
  public static AttributeSet fillInCanonicalDescriptions(AttributeSet aset) throws
      CloneNotSupportedException, BuildException {
    // Values are replaced in a clone from AttributeCollection.clone, so the set must be an
    // AttributeCollection. Only the clone's top-level attributes are visited.
    AttributeSet result = (AttributeSet) ((AttributeCollection) aset).clone();
    Iterator iter = result.iterator();
    while (iter.hasNext()) {
      Attribute attr = (Attribute) iter.next();
      // remove the constraint so the value can be replaced by its description
      attr.setConstraint(null);
      Object value = attr.getValue();
      String attrName = attr.getName();
      String canonicalDescription = null;
      // Names are matched case-sensitively: FONT, "Fill", "Stroke" or "Border", and the two marker
      // names. A value that is already a format gives its own description, a nested set is turned
      // into one by the matching getCanonical method, and any other value is left as it is.
      if (attrName.equals(FONT)) {
        if (value instanceof FontFormat) {
          canonicalDescription = ( (FontFormat) value).getCanonicalDescription();
        }
        else if (value instanceof AttributeSet) {
          canonicalDescription = getCanonicalFontDescription( (AttributeSet)
              value);
        }
      }
      else if (attrName.equals("Fill")) {
        if (value instanceof PaintFormat) {
          canonicalDescription = ( (PaintFormat) value).getCanonicalDescription();
        }
        else if (value instanceof AttributeSet) {
          canonicalDescription = getCanonicalPaintDescription( (
              AttributeSet) value);
        }
      }
      else if (attrName.equals("Stroke") ||
               attrName.equals("Border")) {
        if (value instanceof StrokeFormat) {
          canonicalDescription = ( (StrokeFormat) value).getCanonicalDescription();
        }
        else if (value instanceof AttributeSet) {
          canonicalDescription = getCanonicalStrokeDescription( (
              AttributeSet) value);
        }
      }
      else if (attrName.equals(MARKERBEGIN) ||
               attrName.equals(MARKEREND)) {
        if (value instanceof MarkerFormat) {
          canonicalDescription = ( (MarkerFormat) value).getCanonicalDescription();
        }
        else if (value instanceof AttributeSet) {
          canonicalDescription = getCanonicalMarkerDescription( (
              AttributeSet) value);
        }
      }
      // Attributes without a built description keep their value. Errors from setValue are caught,
      // and iteration continues with the next attribute.
      if (canonicalDescription != null) {
        try {
          attr.setValue(canonicalDescription);
        }
        catch (IllegalValueException ex) {
        }
        catch (ConstraintViolationException ex) {
        }
      }
    }
    return result;
  }

  /**
   * helper constants
   */

  /**
   * Delimiter
   */
  public static final String DELIM = ",";

  /**
   * Marker Begin
   */
  public static final String MARKERBEGIN = "MarkerBegin";

  /**
   * Marker End
   */
  public static final String MARKEREND = "MarkerEnd";

   /**
    * Paint Style
    */
  public static final String PAINTSTYLE = "style";

  /**
   * Paint Background
   */
  public static final String PAINTBACKGROUND = "background";
  
  /**
   * Paint Foreground Color
   */
  public static final String PAINTFOREGROUND = "foreground";
  
  /**
   * Paint Gradient Type
   */
  public static final String PAINTGRADIENTTYPE = "gradienttype";
  
  /**
   * Paint Pattern
   */
  public static final String PAINTPATTERNTYPE = "patterntype";
  
  /**
   * Texture Key
   */
  public static final String PAINTTEXTUREKEY = "texturekey";
  
  /**
   * Texture Key Reference Class
   */
  public static final String PAINTTEXTUREKEYREFCLASS = "texturekeyreferenceclass";
  
  /**
   * Paint Transparency Level
   */
  public static final String PAINTTRANSPARENCYLEVEL = "transparency";

  /**
   * Paint Transparent
   */
  public static final String PAINTTRANSPARENT = "transparent";

  /**
   * Paint Fill
   */
  public static final String PAINTFILLNONE = "None";
  /**
   * Paint style names; their positions in paintStyleConstants pair them with the codes -1 to 3.
   */
  public static final String PAINTFILLSOLID = "Solid";
  public static final String PAINTFILLGRADIENT = "Gradient";
  public static final String PAINTFILLPATTERN = "Pattern";
  public static final String PAINTFILLTEXTURE = "Texture";

  /**
   * Pattern Type
   */
  public static final String PATTERNTYPESOLID = "Solid";
  /**
   * Pattern names; their positions in patternTypeConstants pair them with the codes 0 to 17.
   */
  public static final String PATTERNTYPEGREY75 = "Grey75";
  public static final String PATTERNTYPEGREY50 = "Grey50";
  public static final String PATTERNTYPEGREY25 = "Grey25";
  public static final String PATTERNTYPEGREY16 = "Grey16";
  public static final String PATTERNTYPEGREY8 = "Grey8";
  public static final String PATTERNTYPEHORIZONTAL = "Horizontal";
  public static final String PATTERNTYPEVERTICAL = "Vertical";
  public static final String PATTERNTYPEDOWN = "Down";
  public static final String PATTERNTYPEUP = "Up";
  public static final String PATTERNTYPECHECKER = "Checker";
  public static final String PATTERNTYPESEMIGREY75 = "Semigrey75";
  public static final String PATTERNTYPELIGHTHORIZONTAL = "Lighthorizontal";
  public static final String PATTERNTYPELIGHTVERTICAL = "Lightvertical";
  public static final String PATTERNTYPELIGHTDOWN = "Lightdown";
  public static final String PATTERNTYPELIGHTUP = "Lightup";
  public static final String PATTERNTYPEGRID = "Grid";
  public static final String PATTERNTYPECRISSCROSS = "Chrisscross";

  /**
   * Gradient names, paired with the codes 0 to 15. Some share text with pattern names, such as
   * "Up", which does no harm because each lookup uses its own table.
   */
  public static final String GRADIENTRIGHTLEFT = "Rightleft";
  public static final String GRADIENTVERTICALCENTER = "Verticalcenter";
  public static final String GRADIENTTOPBOTTOM = "Topbottom";
  public static final String GRADIENTHORIZONTALCENTER = "Horizontalcenter";
  public static final String GRADIENTUP = "Up";
  public static final String GRADIENTUPCENTER = "Upcenter";
  public static final String GRADIENTDOWN = "Down";
  public static final String GRADIENTDOWNCENTER = "Downcenter";
  public static final String GRADIENTLEFTBOTTOM = "Leftbottom";
  public static final String GRADIENTRIGHTBOTTOM = "Rightbottom";
  public static final String GRADIENTLEFTTOP = "Lefttop";
  public static final String GRADIENTRIGHTTOP = "Righttop";
  public static final String GRADIENTCENTERSQUARED = "Centersquared";
  public static final String GRADIENTCENTERCIRCLE = "Centercircle";
  public static final String GRADIENTLEFTTOPCIRCLE = "Lefttopcircle";
  public static final String GRADIENTRIGHTTOPCIRCLE = "Righttopcircle";

  /**
   * Stroke Style
   */
  public static final String STROKESTYLE = "style";
  /**
   * Stroke keys share text with font and marker keys such as "weight", "color" and "style"; they
   * stay apart because each format lives in its own nested set.
   */
  public static final String STROKEPATTERN = "pattern";
  public static final String STROKEWEIGHT = "weight";
  public static final String STROKECOLOR = "color";

  /**
   * Stroke Type
   */
  public static final String STROKETYPESTYLENULL = "Invisible";
  /**
   * Stroke style names; strokeTypeConstants lists them in a different order from these
   * declarations, and that array decides the codes.
   */
  public static final String STROKETYPESTYLECUSTOM = "Custom";
  public static final String STROKETYPESTYLECONTINUOUS = "Continuous";
  public static final String STROKETYPESTYLEDASH = "Dash";
  public static final String STROKETYPESTYLEDASHDOT = "Dashdot";
  public static final String STROKETYPESTYLEDASHDOTDOT = "Dashdotdot";
  public static final String STROKETYPESTYLEDOT = "dot";

  /**
   * Font
   */
  public static final String FONT = "Font";
  /**
   * Font keys, used inside a nested font set; FONT itself names that set within a text formatter
   * set.
   */
  public static final String FONTSIZE = "size";
  public static final String FONTWEIGHT = "weight";
  public static final String FONTFAMILY = "family";
  public static final String FONTCOLOR = "color";
  public static final String FONTITALIC = "italic";
  public static final String FONTUNDERLINE = "underline";
  public static final String FONTSTRIKETHROUGH = "strikethrough";
  public static final String FONTUNDERLINESTROKE = "underlineStroke";
  public static final String FONTSTRIKETHROUGHSTROKE = "strikethroughStroke";

  /**
   * Font Weight
   */
  public static final String FONTWEIGHTNONE = "None";
  /**
   * Font weight names, paired by position in fontWeightConstants with -1 and the codes 100 to 900.
   */
  public static final String FONTWEIGHTTHIN = "Thin";
  public static final String FONTWEIGHTEXTRALIGHT = "Extralight";
  public static final String FONTWEIGHTLIGHT = "Light";
  public static final String FONTWEIGHTNORMAL = "Normal";
  public static final String FONTWEIGHTMEDIUM = "Medium";
  public static final String FONTWEIGHTSEMIBOLD = "Semibold";
  public static final String FONTWEIGHTBOLD = "Bold";
  public static final String FONTWEIGHTEXTRABOLD = "Extrabold";
  public static final String FONTWEIGHTHEAVY = "Heavy";

  /**
   * Keys for text formatter layout, written by getTextFormatterSet and read by
   * createTextFormatter.
   */
  public static final String LINELENGTH = "LineLength";
  public static final String MARGINLEFT = "Left";
  public static final String MARGINRIGHT = "Right";
  public static final String MARGINTOP = "Top";
  public static final String MARGINBOTTOM = "Bottom";
  public static final String MODEMASK = "ModeMask";

  /**
   * Marker
   */
  public static final String MARKERTYPE = "type";
  /**
   * Marker keys; "fill" and "border" hold nested paint and stroke sets.
   */
  public static final String MARKERSIZE = "size";
  public static final String MARKERPAINT = "fill";
  public static final String MARKERSTROKE = "border";

  /**
   * Marker Type
   */
  public static final String MARKERINVISIBLE = "invisible";
  /**
   * Marker type names; their order in markerTypeConstants pairs them with -1 and then 0 to 20.
   */
  public static final String MARKERARROWSMALLFILLED = "arrowsmallfilled";
  public static final String MARKERARROWMEDIUMFILLED = "arrowmediumfilled";
  public static final String MARKERARROWLARGEFILLED = "arrowlargefilled";
  public static final String MARKERARROWSMALLFILLEDLONG = "arrowsmallfilledlong";
  public static final String MARKERARROWMEDIUMFILLEDLONG = "arrowmediumfilledlong";
  public static final String MARKERARROWLARGEFILLEDLONG = "arrowlargefilledlong";
  public static final String MARKERARROWSMALLFILLEDHALF = "arrowsmallilledhalf";
  public static final String MARKERARROWMEDIUMFILLEDHALF = "arrowmediumfilledhalf";
  public static final String MARKERARROWLARGEFILLEDHALF = "arrowlargefilledhalf";
  public static final String MARKERARROWSMALLFILLEDHALFLONG = "arrowsmallfilledhalflong";
  public static final String MARKERARROWMEDIUMFILLEDHALFLONG = "arrowmediumfilledhalflong";
  public static final String MARKERARROWLARGEFILLEDHALFLONG = "arrowlargefilledhalflong";
  public static final String MARKERARROWSMALLNOTFILLED = "arrowsmallnotfilled";
  public static final String MARKERARROWMEDIUMNOTFILLED = "arrowmediumnotfilled";
  public static final String MARKERARROWLARGENOTFILLED = "arrowlargenotfilled";
  public static final String MARKERARROWSMALLNOTFILLED_LONG = "arrowsmallnotfilledlong";
  public static final String MARKERARROWMEDIUMNOTFILLED_LONG = "arrowmediumnotfilledlong";
  public static final String MARKERARROWLARGENOTFILLED_LONG = "arrowlargenotfilledlong";
  public static final String MARKERSQUARE = "square";
  public static final String MARKERDIAMOND = "diamong";
  public static final String MARKERVERTLINE = "vertline";

  /**
   * Keys for the transform string, the text list and its lines, and the font unit name.
   */
  public static final String TRANSFORM2D = "Transform2D";
  public static final String TEXT = "Text";
  public static final String TEXTLINE = "TextLine";
  public static final String TEXTSCALEX = "TextScaleX";
  public static final String TEXTSCALEY = "TextScaleY";
  public static final String FONTUNIT = "FontUnit";
  
  /**
   * Font weight names, matched by position with fontWeightFormats.
   */
  public final static String[] fontWeightConstants = {
      FONTWEIGHTNONE, FONTWEIGHTTHIN, FONTWEIGHTEXTRALIGHT, FONTWEIGHTLIGHT,
      FONTWEIGHTNORMAL, FONTWEIGHTMEDIUM, FONTWEIGHTSEMIBOLD,
      FONTWEIGHTBOLD, FONTWEIGHTEXTRABOLD, FONTWEIGHTHEAVY};

  /**
   * -1 pairs with "None"; the others run from 100 to 900 in steps of 100, so "Normal" is 400 and
   * "Bold" is 700.
   */
  public final static int[] fontWeightFormats = {
      -1, 100, 200,
      300, 400, 500,
      600, 700,
      800, 900};

  /**
   * Pattern names in code order, matched by position with patternTypeFormats.
   */
  public final static String[] patternTypeConstants = {
      PATTERNTYPESOLID,
      PATTERNTYPEGREY75,
      PATTERNTYPEGREY50,
      PATTERNTYPEGREY25,
      PATTERNTYPEGREY16,
      PATTERNTYPEGREY8,
      PATTERNTYPEHORIZONTAL,
      PATTERNTYPEVERTICAL,
      PATTERNTYPEDOWN,
      PATTERNTYPEUP,
      PATTERNTYPECHECKER,
      PATTERNTYPESEMIGREY75,
      PATTERNTYPELIGHTHORIZONTAL,
      PATTERNTYPELIGHTVERTICAL,
      PATTERNTYPELIGHTDOWN,
      PATTERNTYPELIGHTUP,
      PATTERNTYPEGRID,
      PATTERNTYPECRISSCROSS};

  /**
   * Each pattern code equals its position, from 0 for "Solid" to 17 for the last entry.
   */
  public static final int[] patternTypeFormats = {
      0,
      1,
      2,
      3,
      4,
      5,
      6,
      7,
      8,
      9,
      10,
      11,
      12,
      13,
      14,
      15,
      16,
      17};

  /**
   * Gradient names in code order, matched by position with gradientTypeFormats.
   */
  public final static String[] gradientTypeConstants = {
      GRADIENTRIGHTLEFT,
      GRADIENTVERTICALCENTER,
      GRADIENTTOPBOTTOM,
      GRADIENTHORIZONTALCENTER,
      GRADIENTUP,
      GRADIENTUPCENTER,
      GRADIENTDOWN,
      GRADIENTDOWNCENTER,
      GRADIENTLEFTBOTTOM,
      GRADIENTRIGHTBOTTOM,
      GRADIENTLEFTTOP,
      GRADIENTRIGHTTOP,
      GRADIENTCENTERSQUARED,
      GRADIENTCENTERCIRCLE,
      GRADIENTLEFTTOPCIRCLE,
      GRADIENTRIGHTTOPCIRCLE};

  /**
   * Each gradient code equals its position, from 0 to 15.
   */
  public final static int[] gradientTypeFormats = {
      0,
      1,
      2,
      3,
      4,
      5,
      6,
      7,
      8,
      9,
      10,
      11,
      12,
      13,
      14,
      15};

  /**
   * Stroke style names in code order; "Custom" comes last here even though it is declared second
   * above.
   */
  public final static String[] strokeTypeConstants = {
      STROKETYPESTYLENULL,
      STROKETYPESTYLECONTINUOUS,
      STROKETYPESTYLEDASH,
      STROKETYPESTYLEDASHDOT,
      STROKETYPESTYLEDASHDOTDOT,
      STROKETYPESTYLEDOT,
      STROKETYPESTYLECUSTOM};

  /**
   * "Invisible" is -1, "Continuous" 0, and so on up to "Custom" at 5.
   */
  public final static int[] strokeTypeFormats = {
      -1,
      0,
      1,
      2,
      3,
      4,
      5};

  /**
   * Paint style names, matched by position with paintStyleFormats.
   */
  public final static String[] paintStyleConstants = {
      PAINTFILLNONE,
      PAINTFILLSOLID,
      PAINTFILLGRADIENT,
      PAINTFILLPATTERN,
      PAINTFILLTEXTURE};

  /**
   * "None" is -1, and "Solid" through "Texture" are 0 to 3; the texture fallback in
   * getCanonicalPaintDescription sets 0.
   */
  public final static int[] paintStyleFormats = {
      -1,
      0,
      1,
      2,
      3};

  /**
   * Marker type names, matched by position with markerTypeFormats.
   */
  public final static String[] markerTypeConstants = {
      MARKERINVISIBLE,
      MARKERARROWSMALLFILLED,
      MARKERARROWMEDIUMFILLED,
      MARKERARROWLARGEFILLED,
      MARKERARROWSMALLFILLEDLONG,
      MARKERARROWMEDIUMFILLEDLONG,
      MARKERARROWLARGEFILLEDLONG,
      MARKERARROWSMALLFILLEDHALF,
      MARKERARROWMEDIUMFILLEDHALF,
      MARKERARROWLARGEFILLEDHALF,
      MARKERARROWSMALLFILLEDHALFLONG,
      MARKERARROWMEDIUMFILLEDHALFLONG,
      MARKERARROWLARGEFILLEDHALFLONG,
      MARKERARROWSMALLNOTFILLED,
      MARKERARROWMEDIUMNOTFILLED,
      MARKERARROWLARGENOTFILLED,
      MARKERARROWSMALLNOTFILLED_LONG,
      MARKERARROWMEDIUMNOTFILLED_LONG,
      MARKERARROWLARGENOTFILLED_LONG,
      MARKERSQUARE,
      MARKERDIAMOND,
      MARKERVERTLINE};

  /**
   * "invisible" is -1, and each later name takes its position minus one, ending at 20 for
   * "vertline".
   */
  public final static int[] markerTypeFormats = {
      -1,
      0,
      1,
      2,
      3,
      4,
      5,
      6,
      7,
      8,
      9,
      10,
      11,
      12,
      13,
      14,
      15,
      16,
      17,
      18,
      19,
      20};

}
