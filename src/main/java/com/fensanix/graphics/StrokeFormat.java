package com.fensanix.graphics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import java.util.StringTokenizer;

/** Formattierung fuer den Zeichenstift.
 */
public final class StrokeFormat implements Format {

  /**
   * Konstante fuer die Formattierung als "unsichtbar".
   */
  public final static int STYLE_INVISIBLE     = -1;
    
  /**
   * Konstante fuer die Formattierung als durchgezogene Linie.
   */  
  public final static int STYLE_CONTINUOUS    = 0;
    
  /**
   * Konstante fuer die Formattierung einer gestrichelten Linie.
   */
  public final static int STYLE_DASH          = 1;
    
  /**
   * Konstante fuer die Formattierung einer gestrichelt-gepunkteten Linie.
   */  
  public final static int STYLE_DASHDOT       = 2;
    
  /**
   * Konstante fuer die Formattierung einer gestrichelt-gepunkteten Linie.
   */  
  public final static int STYLE_DASHDOTDOT    = 3;
    
  /**
   * Konstante fuer die Formattierung einer gepunkteten Linie.
   */  
  public final static int STYLE_DOT           = 4;
    
  /**
   * Konstante fuer die Formattierung einer vom Benutzer definierten Linie.
   */  
  public final static int STYLE_CUSTOM        = 5;
    
  /**
   * Die letzte Hilfskonstante fuer das definierte Intervall.
   */
  public final static int STYLE_MAX           = 5;

  /**
   * Konstante fuer die Strichstaerke HAIRLINE
   */
  public final static int WEIGHT_HAIRLINE     = -1;

  protected static final String CANONIC_DESCRIPTION_DELIMITER = ",";
  protected static final String PATTERN_DESCRIPTION_DELIMITER = ";";

  protected static final String TOKEN_STYLE   = "style=";
  protected static final String TOKEN_WEIGHT  = "weight=";
  protected static final String TOKEN_COLOR   = "color=";
  protected static final String TOKEN_PATTERN = "pattern=";

  /**
   * Locale.ENGLISH keeps '.' as the decimal separator and grouping is off, so output parses back
   * with Double.parseDouble in stringToPattern. Up to four fraction digits: 3.14159 becomes
   * "3.1416", 20.0 becomes "20".
   */
  private static final DecimalFormat numberFormat;
  static {
    numberFormat = new DecimalFormat(
      "", new DecimalFormatSymbols(Locale.ENGLISH));
    numberFormat.setGroupingUsed(false);
    numberFormat.setMaximumFractionDigits(4);
    numberFormat.setMinimumFractionDigits(0);
    numberFormat.setMinimumIntegerDigits(1);
  }

  /**
   * Static fields initialize in textual order: numberFormat and defaultPattern must stay above the
   * pattern strings and shared instances below, which already use them.
   */
  private final static double[]  defaultPattern = {20.0d, 0.0d};

  /**
   * Cached so getCanonicalDescription need not reformat the default; it reads "20;0".
   */
  private final static String defaultPatternString = patternToString(defaultPattern);

  private final static String   dotPatternString = 
    patternToString(createPattern( STYLE_DOT, 1, null));

  private final static String  dashPatternString = 
    patternToString(createPattern(STYLE_DASH, 1, null));

  private final static String dashDotPatternString = 
    patternToString(createPattern(STYLE_DASHDOT, 1, null));

  private final static String dashDotDotPatternString = 
    patternToString(createPattern(STYLE_DASHDOTDOT, 1, null));


  
  /**
   * Semi-parametrisierte Instanz fuer die Default-Formattierung.
   */
  public static final StrokeFormat DEFAULT_STROKE_FORMAT 
    = new StrokeFormat(STYLE_CONTINUOUS, 1, 
		       -16777216, defaultPattern);

    
  /**
   * Semi-parametrisierte Instanz ein unsichtbares Format.
   */
  public static final StrokeFormat NULL_STROKE_FORMAT 
    = new StrokeFormat(STYLE_INVISIBLE, 1,
		       -16777216, defaultPattern);


  /**
   * defining stroke style.
   */
  private int style;
  /**
   * defining stroke weight.
   */
  private int weight;
  /**
   * defining stroke color.
   */
  private int color;
  
  /**
   * Set before the constructor calls change, so the first comparison there is against the default
   * pattern.
   */
  private double[] customPattern   = defaultPattern;
  private String customPatternString;

  private Object[] formatData;


  StrokeFormat(int style, int weight, int color, double[] customPattern) {
    change(style, weight, color, customPattern);
  }


  /**
   * Get the style of the stroke.
   * 
   * @return the style
   */
  public int getStyle() {
    return this.style;
  }

  /**
   * Get the custom pattern for the stroke.
   * 
   * @return the pattern.
   */
  public double[] getCustomPattern() {
    double[] customPatternCopy = new double[customPattern.length];
    System.arraycopy(customPattern, 0, customPatternCopy, 0, 
      customPattern.length);
    return customPatternCopy;
  }

    
  /**
   * Get the pattern of the stroke as defined with style and weight.
   *
   * @return the pattern as a copy of the internal field (this is done to
   * prevent unwanted modifications on the member variables of this class.
   */
  public double[] getPattern() {
    // New array on each call; null for the continuous and invisible styles, which have no dash
    // pattern.
    return createPattern(getStyle(), getWeight(), customPattern);
  }

  /**
   * Built lazily; change resets it to null whenever the pattern differs.
   */
  public String getCustomPatternString() {
    if (customPatternString == null) customPatternString = 
      patternToString(customPattern);
    return customPatternString;
  }


  /**
   * Get the weight of the stroke (-1 indicates HAIRLINE and is returned as 1).
   *  
   * @return the weight.
   */
  public int getWeight() {
    switch(weight) {
    case WEIGHT_HAIRLINE:
      return 1;
    }
    return weight;
  }

  /**
   * Get the color of the stroke.
   * 
   * @return the color.
   */
  public int getColor() {
    return color;
  }


  /**
   * Ueberprueft, ob das Format "unsichtbar" ist.
   *
   * @return boolean Das Flag ist stets dann gesetzt, wenn der Strichstil
   * ungleich <code>STYLE_INVISIBLE</code> ist meaning: <code>false</code> wenn
   * <code>style == STYLE_INVISIBLE</code>, sonst <code>true</code>.
   */
  public boolean isVisible() {
    if (this.style != STYLE_INVISIBLE) return true;
    return false;
  }


  /**
   * Order matters: the cached string is cleared by comparing the old pattern with the new one
   * before the field is replaced, and getPattern needs the new style, weight and pattern before it
   * fills formatData.
   */
  void change(int style, int weight, int color, double[] customPattern) {
    this.style               = style;
    this.weight              = weight;
    this.color               = color;
    if (!Arrays.equals(customPattern, this.customPattern)) 
      customPatternString = null;
    this.customPattern       = customPattern;
    // Rebuilt on every change. Holds visibility, style, the raw weight (hairline stays -1), color
    // and, at index 5, the scaled pattern.
    this.formatData = new Object[6];
    this.formatData[0] = isVisible() ? Boolean.TRUE : Boolean.FALSE;
    this.formatData[1] = new Integer(style);
    this.formatData[2] = new Integer(weight);
    this.formatData[3] = new Integer(color);
    formatData[5]      = getPattern();
  }


  /**
   * Returns the array itself, not a copy.
   */
  public Object[] getFormatData() {
    return formatData;
  }


  /**
   * Goes through getWeight, so a hairline weight is written as 1.
   */
  public String getCanonicalDescription() {
    return getCanonicalDescription(getStyle(), getWeight(), getColor(), customPattern);
  }


  /**
   * String representation for this format.
   *
   * @return the string representation.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(64);
    sb.append("StrokeFormat[").append(getCanonicalDescription()).append("]");
    return sb.toString();
  }

  /**
   * The hash code for this format.
   *
   * @return the hash code.
   */
  public int hashCode() {
    // Only the pattern length enters the hash; patterns equal by Arrays.equals have equal length,
    // so this stays consistent with equals.
    int result = 32;
    result = 37 * result + style;
    result = 37 * result + color;
    result = 37 * result + weight;
    result = 37 * result + customPattern.length;
    return result;
  }

  /**
   * Method for per-value equality.
   *
   * @param o StrokeFormat to compare with.
   * @return boolean true if each value is the same as this one's value.
   */
  public boolean equals(Object o) {
    if (!(o instanceof StrokeFormat)) return false;
    StrokeFormat sf = (StrokeFormat) o;
    if (sf.style == style &&
	sf.color == color &&
	sf.weight == weight &&
	Arrays.equals(sf.customPattern, customPattern)) {
      return true;
    }
    return false;
  }

  public static final String getCanonicalDescription(int style, int weight, int color) {
    return getCanonicalDescription(style, weight, color, defaultPattern);
  }


  public static final String getCanonicalDescription(int style, int weight, int color, double[] customPattern) {
    StringBuffer sb = new StringBuffer(64);
    // STYLE
    sb.append(TOKEN_STYLE);
    sb.append(style);
    sb.append(CANONIC_DESCRIPTION_DELIMITER);
    // WEIGHT
    sb.append(TOKEN_WEIGHT);
    sb.append(weight);
    sb.append(CANONIC_DESCRIPTION_DELIMITER);
    // COLOR
    sb.append(TOKEN_COLOR);
    sb.append(color);
    sb.append(CANONIC_DESCRIPTION_DELIMITER);
    // PATTERN
    sb.append(TOKEN_PATTERN);
    // The identity check skips the array compare for the shared default; any pattern equal to the
    // default reuses the cached string.
    sb.append(customPattern == defaultPattern || Arrays.equals(customPattern, defaultPattern) ? defaultPatternString : patternToString(customPattern));
    return sb.toString();
  }

  public static final String getCanonicalDescription(String style, String weight, String color, String pattern) {
    StringBuffer sb = new StringBuffer(64);
    // STYLE
    sb.append(TOKEN_STYLE);
    sb.append(style);
    sb.append(CANONIC_DESCRIPTION_DELIMITER);
    // WEIGHT
    sb.append(TOKEN_WEIGHT);
    sb.append(weight);
    sb.append(CANONIC_DESCRIPTION_DELIMITER);
    // COLOR
    sb.append(TOKEN_COLOR);
    sb.append(color);
    sb.append(CANONIC_DESCRIPTION_DELIMITER);
    // PATTERN
    sb.append(TOKEN_PATTERN);
    sb.append(pattern);
    return sb.toString();
  }

  /**
   * Splits on ';' and trims each piece. StringTokenizer drops empty tokens, so "18;;6" gives {18,
   * 6} and "" gives an empty array. A non-numeric piece throws NumberFormatException.
   */
  public static double[] stringToPattern(String pattern) {
    StringTokenizer st = new StringTokenizer(pattern, PATTERN_DESCRIPTION_DELIMITER);
    double[] result = new double[st.countTokens()];
    int i = 0;
    while (st.hasMoreTokens()) {
      String token = st.nextToken().trim();
      result[i++] = Double.parseDouble(token);
    }
    return result;
  }

  /**
   * Example: {9, 3.5} gives "9;3.5"; an empty array gives "".
   */
  public static String patternToString(double[] pattern) {
    StringBuffer sb = new StringBuffer(256);
    for (int i = 0; i < pattern.length; i++) {
      sb.append(numberFormat.format(pattern[i]));
      if (i < pattern.length - 1) sb.append(PATTERN_DESCRIPTION_DELIMITER);
    }
    return sb.toString();
  }
    
  public static final double[] getDefaultPattern() {
    double[] defaultCopy = new double[defaultPattern.length];
    System.arraycopy(defaultPattern, 0, defaultCopy, 0, defaultPattern.length);
    return defaultCopy;
  }

  /**
   * Lengths are multiplied by weight only when it is positive, so STYLE_DASH with weight 2 gives
   * {36, 12}, while -1 or 0 leaves them unscaled. STYLE_CUSTOM copies customPattern first, so the
   * caller's array is not scaled. Any other style returns null.
   */
  public static final double[] createPattern(int style, int weight, double[] customPattern) {
    double[] pattern = null;

    switch(style) {
    case STYLE_CONTINUOUS: 
      break;
    case STYLE_DASH:       
      pattern = new double[]{18, 6}; 
      break;
    case STYLE_DASHDOT:    
      pattern = new double[]{9, 6, 3.5, 6}; 
      break;
    case STYLE_DASHDOTDOT: 
      pattern = new double[]{9, 3.5, 3.5, 3.5, 3.5, 3.5}; 
      break;
    case STYLE_DOT:        
      pattern = new double[]{3.5, 3.5}; 
      break;
    case STYLE_CUSTOM:
      pattern = new double[customPattern.length];
      System.arraycopy(customPattern, 0, pattern, 0, customPattern.length);
    }
    if (pattern != null && weight > 0) 
      for (int i = 0; i < pattern.length; i++) 
	pattern[i] *= weight;
    return pattern;
  }

}
