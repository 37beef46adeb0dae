package com.fensanix.graphics;

import com.fensanix.generic.util.Comparison;

/**
 * Formatting information for fonts.
 * Basic format elements for fonts are size, weight, family, color, 
 * italic, underline and strikethrough flags, the strokes for underline 
 * and strikethrough and a visibility flag.
 * The format can only be changed from within this package.
 *
 * @see Format
 */
public final class FontFormat implements Format {

  // ----------------------------------------
  // ->> constants section begin
  // ----------------------------------------
  /**
   * no changes applied, i.e. font format is undefined in this respect
   */
  public final static int NONE = -1;
  
  /** thin font weight */
  public final static int THIN = 100;
  
  /** extra light font weight */
  public final static int EXTRALIGHT = 200;
  
  /** light font weight */
  public final static int LIGHT = 300;
  
  /** normal font thickness */
  public final static int NORMAL = 400;
  
  /** medium font weight */
  public final static int MEDIUM = 500;
  
  /** semi bold font weight */
  public final static int SEMIBOLD = 600;
  
  /** bold font weight */
  public final static int BOLD = 700;
    
  /** extra bold font weight */
  public final static int EXTRABOLD = 800;
  
  /** heavy font weight */
  public final static int HEAVY = 900;
  
  /** default font size */
  public final static int DEFAULT_SIZE = 8;
  
  /** default font family */
  public final static String DEFAULT_FAMILY = "Dialog";
  
  /** default font */
  public final static FontFormat DEFAULT_FONT_FORMAT = 
      new FontFormat(DEFAULT_SIZE, FontFormat.NORMAL, DEFAULT_FAMILY, 
                     -16777216, false, false, false);
  
  /** character for delimiting the properties in the canonical description */
  protected final static String CANONIC_DESCRIPTION_DELIMITER = ",";
  /**
   * The brackets enclose a stroke's own canonical description, keeping its delimiters apart from
   * the font's.
   */
  protected final static String CANONIC_DESCRIPTION_SUBDESC_START = "[";
  protected final static String CANONIC_DESCRIPTION_SUBDESC_END = "]";
  
  /** description token for the size element of a font */
  protected final static String TOKEN_SIZE = "size=";
  /** description token for the weight element of a font */
  protected final static String TOKEN_WEIGHT = "weight=";
  /** description token for the family element of a font */
  protected final static String TOKEN_FAMILY = "family=";
  /** description token for the color element of a font */
  protected final static String TOKEN_COLOR = "color=";
  /** description token for the italic flag of a font */
  protected final static String TOKEN_ITALIC = "italic=";
  /** description token for the underline flag of a font */
  protected final static String TOKEN_UNDERLINE = "underline=";
  /** description token for the strikethrough flag of a font */
  protected final static String TOKEN_STRIKETHROUGH = "strikethrough=";
  /** description token for the underline stroke of an underlined font */
  protected final static String TOKEN_UNDERLINESTROKE = "underlineStroke="; 
  /** description token for the strikethrough stroke of a strikethrough font */
  protected final static String TOKEN_STRIKETHROUGHSTROKE = "strikethroughStroke=";
  
  
 	// ---------------------------------------- 
 	//<<- constants section end 
 	// ---------------------------------------- 
 	 
 	// ---------------------------------------- 
 	//->> instance section begin 
 	//---------------------------------------- 
 	 
	/** 
   * fontsize in points
   */
  private int size;
  
  /** font thickness */
  private int weight;
  
  /**
   * integer representation of the font color
   */
  private int color;
  
  /**
   * font family name
   */
  private String family;
  
  /** italic flag */
  private boolean italic;
  
  /** underline flag */
  private boolean underline;
  
  /** strikethrough flag */
  private boolean strikethrough;
  
  /** array of all format data */
  private Object[] formatData;
  
  /** underline stroke, only used if underline set */
  private StrokeFormat underlineStroke;
  
  /**
   * strikethrough stroke, only used if strikethrough set 
   */
  private StrokeFormat strikethroughStroke;
  
 	// ---------------------------------------- 
 	//<<- instance section end 
 	// ---------------------------------------- 
 	 
 	// ---------------------------------------- 
 	//->> methods section begin 
 	//---------------------------------------- 
  
  /**
   * constructor package private;
   * uses a default stroke style for underline and strikethrough 
   * if these properties are set
   * 
   * @param size font size
   * @param weight font weight
   * @param family font family
   * @param color font color
   * @param italic
   * @param underline
   * @param strikethrough
   */
  FontFormat(final int size, 
             final int weight, 
             final String family, 
             final int color,
             final boolean italic,
             final boolean underline,
             final boolean strikethrough){
    // Both strokes are separate instances in the font's own color with the default pattern, so
    // underline and strikethrough follow the text color.
    this(size, weight, family, color, italic, underline, strikethrough,
         new StrokeFormat(0, 1, color, StrokeFormat.getDefaultPattern()),
         new StrokeFormat(0, 1, color, StrokeFormat.getDefaultPattern()));
  }

  /**
   * constructor package private;
   * an unknown weight is replaced by NORMAL
   * 
   * @param size font size
   * @param weight font weight
   * @param family font family
   * @param color font color
   * @param italic
   * @param underline
   * @param strikethrough
   * @param underlineStroke stroke for underline, only used if underline set
   * @param strikethroughStroke stroke for strukethrough, only used if strikethrough set
   */
  FontFormat(final int size, 
             final int weight, 
             final String family, 
             final int color,
             final boolean italic,
             final boolean underline,
             final boolean strikethrough,
             final StrokeFormat underlineStroke,
             final StrokeFormat strikethroughStroke){
    this.size = size;
    // Any weight other than the nine constants, e.g. 450 or NONE, is stored as NORMAL.
    this.weight = normalizedWeight(weight);
    this.family = family;
    this.color = color;
    this.italic = italic;
    this.underline = underline;
    this.strikethrough = strikethrough;
    this.underlineStroke = underlineStroke;
    this.strikethroughStroke = strikethroughStroke;
    // formatData layout: 0 visible, 1 size, 2 weight, 3 family, 4 color, 5 italic, 6 underline, 7
    // strikethrough, 8 underline stroke, 9 strikethrough stroke. getFormatData exposes this order,
    // so it must stay fixed.
    this.formatData = new Object[10];
    this.formatData[0] = isVisible() ? Boolean.TRUE : Boolean.FALSE;
    this.formatData[1] = new Integer(size);
    // Stores the normalized weight, not the argument.
    this.formatData[2] = new Integer(this.weight);
    // new String(family) throws NullPointerException for a null family, so family must not be
    // null.
    this.formatData[3] = new String(family);
    this.formatData[4] = new Integer(color);
    this.formatData[5] = italic ? Boolean.TRUE : Boolean.FALSE;
    this.formatData[6] = underline ? Boolean.TRUE : Boolean.FALSE;
    this.formatData[7] = strikethrough ? Boolean.TRUE : Boolean.FALSE;
    this.formatData[8] = this.underlineStroke;
    this.formatData[9] = this.strikethroughStroke;
  }

	/**
	 * returns the font color
	 *
	 * @return integer representation of the color
	 */
	public int getColor() {
    return this.color;
	}

	/**
	 * returns the font size
	 *
	 * @return the size in points
	 */
	public int getSize() {
    return this.size;
	}
  
  /**
   * Getter for the font weight
   * @return the font weight
   * @see #THIN
   * @see #EXTRALIGHT
   * @see #LIGHT
   * @see #MEDIUM
   * @see #NORMAL
   * @see #BOLD
   * @see #EXTRABOLD
   * @see #HEAVY
   */
  public int getWeight() {
    return this.weight;
  }

	/**
   * returns the font family name
   * 
	 * @return family name
	 */
	public String getFamily() {
    return this.family;
	}

  /**
   * returns the font bold attribute
   * 
   * @return <code>true</code>, if the font has style bold
   */
  public boolean getBold() {
    // Any weight of 700 or more counts as bold: BOLD, EXTRABOLD and HEAVY.
    if (this.weight >= FontFormat.BOLD){
      return true;
    }
    return false;
  }

  /**
   * returns the font italic attribute
   * 
   * @return <code>true</code>, if the font has style italic
   */
  public boolean getItalic() {
    return this.italic;
  }
  
  /**
   * returns the font underline attribute
   * 
   * @return <code>true</code>, if the font has style underline
   */
  public boolean getUnderline(){
    return this.underline;
  }

  /**
   * returns the font strikethrough attribute
   * 
   * @return <code>true</code>, if the font has style strikethrough
   */
  public boolean getStrikethrough(){
    return this.strikethrough;
  }

  /**
	 * a font format is always visible
	 *
	 * @return <code>true</code>
	 */
	public boolean isVisible() {
		return true;
	}
  
  /**
   * changes this format;
   * package private since this format class should not be changable from outside
   */
  void change(final int size, 
              final int weight,
              final String family, 
              final int color,
              final boolean italic,
              final boolean underline,
              final boolean strikethrough){
    this.size = size;
    // Same weight rule as the constructors: any weight other than the nine constants is stored as
    // NORMAL.
    this.weight = normalizedWeight(weight);
    this.family = family;
    this.color = color;
    this.italic = italic;
    this.underline = underline;
    this.strikethrough = strikethrough; 
    // A new array is built, so an array obtained earlier from getFormatData keeps the old values.
    this.formatData = new Object[10];
    this.formatData[0] = isVisible() ? Boolean.TRUE : Boolean.FALSE;
    this.formatData[1] = new Integer(size);
    this.formatData[2] = new Integer(this.weight);
    this.formatData[3] = new String(family);
    this.formatData[4] = new Integer(color);
    this.formatData[5] = italic ? Boolean.TRUE : Boolean.FALSE;
    this.formatData[6] = underline ? Boolean.TRUE : Boolean.FALSE;
    this.formatData[7] = strikethrough ? Boolean.TRUE : Boolean.FALSE;  
    // Keeps the current stroke formats; their color is not updated to the new font color.
    this.formatData[8] = this.underlineStroke;
    this.formatData[9] = this.strikethroughStroke;
  }
  
  /**
   * changes this format;
   * package private since this format class should not be changable from outside;
   * here that we can even change stroke formating and not only 
   * boolean flags for underline and strikethrough
   * 
   * @param size
   * @param weight
   * @param family
   * @param color
   * @param italic
   * @param underline
   * @param strikethrough
   * @param underlineStroke
   * @param strikethroughStroke
   */
  void change(final int size, 
              final int weight,
              final String family, 
              final int color,
              final boolean italic,
              final boolean underline,
              final boolean strikethrough, 
              final StrokeFormat underlineStroke,
              final StrokeFormat strikethroughStroke){
    this.size = size;
    this.weight = normalizedWeight(weight);
    this.family = family;
    this.color = color;
    this.italic = italic;
    this.underline = underline;
    this.strikethrough = strikethrough; 
    // Strokes are stored as given. hashCode and equals dereference them later, so they must not be
    // null.
    this.underlineStroke = underlineStroke;
    this.strikethroughStroke = strikethroughStroke;
    this.formatData = new Object[10];
    this.formatData[0] = isVisible() ? Boolean.TRUE : Boolean.FALSE;
    this.formatData[1] = new Integer(size);
    this.formatData[2] = new Integer(this.weight);
    this.formatData[3] = new String(family);
    this.formatData[4] = new Integer(color);
    this.formatData[5] = italic ? Boolean.TRUE : Boolean.FALSE;
    this.formatData[6] = underline ? Boolean.TRUE : Boolean.FALSE;
    this.formatData[7] = strikethrough ? Boolean.TRUE : Boolean.FALSE;  
    this.formatData[8] = this.underlineStroke;
    this.formatData[9] = this.strikethroughStroke;
  }

	/**
	 * Returns the array of all contained format data.
	 * For the layout of the array, see <code>FontFormat(...)</code>.
	 * <p>
	 * @return the data
	 */
	public Object[] getFormatData() {
		/* The returned array is not a copy. */
		return formatData;
	}

  /**
   * returns a string representation which is in canonic form
   * 
   * @return canonical string representation
   */
  public String getCanonicalDescription(){
    // Includes the stroke descriptions, unlike toString.
    return FontFormat.getCanonicalDescription(this.size, 
                                              this.weight, 
                                              this.family, 
                                              this.color,  
                                              this.italic, 
                                              this.underline,
                                              this.strikethrough,
                                              this.getUnderlineStroke(),
                                              this.getStrikethroughStroke());
  }

	/* (non Javadoc)
	 * @see java.lang.Object#toString()
	 */
  public String toString() {
    // Omits the stroke formats, so two formats differing only in strokes print the same. Use
    // getCanonicalDescription as a map key instead.
    final StringBuffer buffer = new StringBuffer(128);
    buffer.append("FontFormat[");
    buffer.append(TOKEN_SIZE);
    buffer.append(this.size);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_WEIGHT); 
    buffer.append(this.weight);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_FAMILY); 
    buffer.append(this.family);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_COLOR);
    buffer.append(this.color);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_ITALIC); 
    buffer.append(this.italic);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_UNDERLINE); 
    buffer.append(this.underline);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_STRIKETHROUGH); 
    buffer.append(this.strikethrough);
    buffer.append("]"); 
    return buffer.toString();
  }

	/* (non Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode(){
		int result = 32;
		result = 37 * result + this.size;
    result = 37 * result + this.weight;
		// family and both strokes are dereferenced in this method, so none of them may be null.
		result = 37 * result + this.family.hashCode();
		result = 37 * result + this.color;
		result = 37 * result + (this.italic ? 1 : 0);
    result = 37 * result + (this.underline ? 1 : 0);
    result = 37 * result + (this.strikethrough ? 1 : 0);
		result = 37 * result + (this.isVisible() ? 1 : 0);
    result = 37 * result + this.underlineStroke.hashCode();
    result = 37 * result + this.strikethroughStroke.hashCode();
		return result;
	}

	/* (non Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// The instanceof test also rejects null.
		if (!(obj instanceof FontFormat)) {
			return false;
		}
		FontFormat other = (FontFormat) obj;
		// Every field, both strokes included, takes part, matching hashCode. isVisible is always
		// true on both sides.
		return (other.size == this.size
            && other.weight == this.weight
						&& Comparison.safeEquals(other.family, this.family)
						&& other.color == this.color
						&& other.italic == this.italic
            && other.underline == this.underline
            && other.strikethrough == this.strikethrough
						&& other.isVisible() == this.isVisible()
            && other.underlineStroke.equals(this.underlineStroke)
            && other.strikethroughStroke.equals(this.strikethroughStroke));
	}
  
  /**
   * returns the canonical description for a FontFormat instance of the source data;
   * thereby a consistent format for the description string is guaranteed, 
   * i.e. the property order is fix. The default stroke format is used for 
   * underline and strikethrough. An unknown weight is replaced by NORMAL, 
   * no other value is checked or converted.
   * 
   * @param size font size
   * @param weight font weight
   * @param family font family
   * @param color font color
   * @param italic italic flag
   * @param underline underline flag
   * @param strikethrough strikethrough flag
   * @return canonical description
   */
  public final static String getCanonicalDescription(final int size, 
                                                     final int weight,
                                                     final String family, 
                                                     final int color,
                                                     final boolean italic,
                                                     final boolean underline,
                                                     final boolean strikethrough){
    // Uses StrokeFormat.DEFAULT_STROKE_FORMAT for both strokes, regardless of the font color.
    return FontFormat.getCanonicalDescription(size, weight, family, color, italic, underline, strikethrough, 
        StrokeFormat.DEFAULT_STROKE_FORMAT, StrokeFormat.DEFAULT_STROKE_FORMAT);
  }
  
  /**
   * returns the canonical description for a FontFormat instance of the source data;
   * thereby a consistent format for the description string is guaranteed, 
   * i.e. the property order is fix. An unknown weight is replaced by NORMAL, 
   * no other value is checked or converted.
   * 
   * @param size font size
   * @param weight font weight
   * @param family font family
   * @param color font color
   * @param italic italic flag
   * @param underline underline flag
   * @param strikethrough strikethrough flag
   * @param underlineStroke stroke used for underline, only used if underline set
   * @param strikethroughStroke stroke used for strikethrough, only used if strikethrough set
   * @return canonical description
   */
  public final static String getCanonicalDescription(final int size, 
                                                     final int weight,
                                                     final String family, 
                                                     final int color,
                                                     final boolean italic,
                                                     final boolean underline,
                                                     final boolean strikethrough,
                                                     final StrokeFormat underlineStroke,
                                                     final StrokeFormat strikethroughStroke){
    final StringBuffer buffer = new StringBuffer(128);
    buffer.delete(0, buffer.length()); // clear the buffer
    // The order is fixed: size, weight, family, color, italic, underline, strikethrough,
    // underlineStroke, strikethroughStroke. Example: (10, 650, "Dialog", 255, true, false, false,
    // u, s) gives
    // "size=10,weight=400,family=Dialog,color=255,italic=true,underline=false,strikethrough=false,underlineStroke=[...],strikethroughStroke=[...]",
    // each bracket holding that stroke's own description.
    buffer.append(TOKEN_SIZE);
    buffer.append(size);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    // Same weight rule as the constructor, so the description matches the weight an instance would
    // store.
    int aWeight = normalizedWeight(weight);
    buffer.append(TOKEN_WEIGHT);
    buffer.append(aWeight);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_FAMILY);
    // A null family appends "null" rather than failing.
    buffer.append(family);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_COLOR);
    buffer.append(color);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_ITALIC);
    buffer.append(italic);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_UNDERLINE);
    buffer.append(underline);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_STRIKETHROUGH);
    buffer.append(strikethrough);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_UNDERLINESTROKE);
    buffer.append(CANONIC_DESCRIPTION_SUBDESC_START);
    // Neither stroke may be null here.
    buffer.append(underlineStroke.getCanonicalDescription());
    buffer.append(CANONIC_DESCRIPTION_SUBDESC_END);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_STRIKETHROUGHSTROKE);
    buffer.append(CANONIC_DESCRIPTION_SUBDESC_START);
    buffer.append(strikethroughStroke.getCanonicalDescription());
    buffer.append(CANONIC_DESCRIPTION_SUBDESC_END);
    return buffer.toString();
  }

  /**
   * Returns the weight if it is one of the nine weight constants, NORMAL otherwise.
   */
  private static int normalizedWeight(final int weight){
    if (weight != FontFormat.THIN && weight != FontFormat.EXTRALIGHT && weight != FontFormat.LIGHT &&
        weight != FontFormat.NORMAL &&
        weight != FontFormat.MEDIUM && weight != FontFormat.SEMIBOLD && weight != FontFormat.BOLD &&
        weight != FontFormat.EXTRABOLD && weight != FontFormat.HEAVY){
      return FontFormat.NORMAL;
    }
    return weight;
  }
  
  /**
   * returns the canonical description for a FontFormat instance of the source data;
   * thereby a consistent format for the description string is guaranteed, 
   * i.e. the property order is fix. The description of the default stroke format 
   * is used for underline and strikethrough. An unknown weight is replaced by 
   * NORMAL, no other value is checked or converted. This method is logically 
   * equivalent with the similarly declared method using primitive datatypes.
   * 
   * @param size font size
   * @param weight font weight
   * @param family font family
   * @param color font color (better be a valid integer string!)
   * @param italic italic flag
   * @param underline underline flag
   * @param strikethrough strikethrough flag
   * @return canonical description
   */
  public final static String getCanonicalDescription(final String size, 
                                                     final String weight,
                                                     final String family, 
                                                     final String color,
                                                     final String italic,
                                                     final String underline,
                                                     final String strikethrough){
    // The default stroke's description is computed here. The output then equals the int variant's
    // with default strokes whenever the other strings match their int forms.
    return FontFormat.getCanonicalDescription(size, weight, family, color, italic, underline, strikethrough, 
        StrokeFormat.DEFAULT_STROKE_FORMAT.getCanonicalDescription(),
        StrokeFormat.DEFAULT_STROKE_FORMAT.getCanonicalDescription());
  }
  
  /**
   * returns the canonical description for a FontFormat instance of the source data;
   * thereby a consistent format for the description string is guaranteed, 
   * i.e. the property order is fix. An unknown or unparsable weight is replaced 
   * by NORMAL, no other value is checked or converted. This method is logically 
   * equivalent with the similarly declared method using primitive datatypes.
   * 
   * @param size font size
   * @param weight font weight
   * @param family font family
   * @param color font color (better be a valid integer string!)
   * @param italic italic flag
   * @param underline underline flag
   * @param strikethrough strikethrough flag
   * @param underlineStroke stroke used for underline, only used if underline set
   * @param strikethroughStroke stroke used for strikethrough, only used if strikethrough set
   * @return canonical description
   */
  public final static String getCanonicalDescription(final String size, 
                                                     final String weight,
                                                     final String family, 
                                                     final String color,
                                                     final String italic,
                                                     final String underline,
                                                     final String strikethrough,
                                                     final String underlineStroke,
                                                     final String strikethroughStroke){
    final StringBuffer buffer = new StringBuffer(128);
    buffer.delete(0, buffer.length()); // clear the buffer
    buffer.append(TOKEN_SIZE);
    // Appended verbatim. To match the int variant, the strings must be the plain forms, e.g. "10"
    // and "true".
    buffer.append(size);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    String aWeight = weight;
    try {
      // Parses only to check the value; a valid weight is kept as the original string.
      final int iWeight = Integer.parseInt(weight);
      if (iWeight != FontFormat.THIN && iWeight != FontFormat.EXTRALIGHT && iWeight != FontFormat.LIGHT &&
          iWeight != FontFormat.NORMAL &&
          iWeight != FontFormat.MEDIUM && iWeight != FontFormat.SEMIBOLD && iWeight != FontFormat.BOLD &&
          iWeight != FontFormat.EXTRABOLD && iWeight != FontFormat.HEAVY){
        aWeight = String.valueOf(FontFormat.NORMAL);
      }
    } catch (final NumberFormatException nfx){
      // Also covers a null weight, since Integer.parseInt(null) throws NumberFormatException.
      // Example: "bold" or null gives "400".
      aWeight = String.valueOf(FontFormat.NORMAL);
    }
    buffer.append(TOKEN_WEIGHT);
    buffer.append(aWeight);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_FAMILY);
    buffer.append(family);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_COLOR);
    buffer.append(color);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_ITALIC);
    buffer.append(italic);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_UNDERLINE);
    buffer.append(underline);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_STRIKETHROUGH);
    buffer.append(strikethrough);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_UNDERLINESTROKE);
    buffer.append(CANONIC_DESCRIPTION_SUBDESC_START);
    // Already a description string, appended inside the brackets as it is.
    buffer.append(underlineStroke);
    buffer.append(CANONIC_DESCRIPTION_SUBDESC_END);
    buffer.append(CANONIC_DESCRIPTION_DELIMITER);
    buffer.append(TOKEN_STRIKETHROUGHSTROKE);
    buffer.append(CANONIC_DESCRIPTION_SUBDESC_START);
    buffer.append(strikethroughStroke);
    buffer.append(CANONIC_DESCRIPTION_SUBDESC_END);
    return buffer.toString();
  }

  /**
   * Returns the stroke used for underline, only used if underline set. 
   * 
   * @return the stroke format used for underline
   */
  public StrokeFormat getUnderlineStroke() {
    // Returns the stored instance, the same object held in formatData[8].
    return underlineStroke;
  }
  
  /**
   * Returns the stroke used for strikethrough, only used if strikethrough set.
   * 
   * @return the stroke format used for strikethrough
   */
  public StrokeFormat getStrikethroughStroke() {
    return strikethroughStroke;
  }
  
 	// -------------------------------------------------- 
 	//<<- methods section end 
 	// -------------------------------------------------- 

}
