package com.fensanix.graphics;

import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.image.Raster;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * provides pools to save and reuse the formats of elements.
 * a format is an object wrapping all common properties of elements.
 * saving these objects and reusing them lowers the memory consumption
 * if many equal elements are used <br>
 * every format has two representations: a textual representation called description
 * and an object representation. a description can be used to reflect the content of 
 * the format itself by one string. 
 * 
 * by default all threads share one set of pools.
 * the pools can be switched to thread local data by calling the
 * useThreadLocal() method. using this method will induce that all FormatPool data
 * including stroke, paint, font and marker formats are switched
 * to thread local data. If the FormatPool is already in use this method has
 * no effect.
 */
public class FormatPool {
	/**
	 * map to save all StrokeFormats with key is description and value is corresponding
	 * format object
	 */
	private static final Map strokeFormatPool = new HashMap();
	
	/**
	 * map to save all PaintFormats with key is description and value is corresponding
	 * format object
	 */
	private static final Map paintFormatPool = new HashMap();
	
	/**
	 * map to save all FontFormats with key is description and value is corresponding
	 * format object
	 */
	private static final Map fontFormatPool = new HashMap();
	
	/**
	 * map to save all MarkerFormats with key is description and value is corresponding
	 * format object
	 */
	private static final Map markerFormatPool = new HashMap();
	
	/**
	 * threadlocale variant of pools
	 */
	private static final ThreadLocal threadLocalPools = new ThreadLocal() {
		// Each thread gets its own four maps, in the order stroke, paint, font, marker. Every
		// access by index relies on this order.
		protected synchronized Object initialValue() {
			return new Object[] {new HashMap(), new HashMap(), new HashMap(), new HashMap()}; 
		}
	};
	
	/**
	 * are the thread local pools used?
	 */
	private static boolean threadLocalEnabled = false;
	
	/**
	 * is pool in use?
	 */
	private static boolean inUse = false;
	
	/**
	 * private constructor. so instances can't be created
	 */
	private FormatPool() {
	}
	
	/**
	 * switches the pools to thread local data, so every thread uses its own pools.
	 * if the pool is already in use an error message is printed and nothing changes.
	 */
	public static final void useThreadLocal() {
		// inUse is set only when a stroke or paint format is obtained through the pool, and
		// nothing resets it. Switching must therefore happen before the first such call, or it
		// never takes effect.
		if (inUse) {
			System.err.println("can't make image pool thread safe. reason: image pool is already in use");
			return;
		}
		if (!threadLocalEnabled) {
			threadLocalEnabled = true;
		}
	}

	/**
	 * creates a StrokeFormat object with given properties.
	 * if a description of this format already exists in the pool this
	 * instance is returned and used.
	 * @param description description of the format
	 * @return the StrokeFormat for given properties
	 * @throws StrokeFormatParseException
	 */
	public static final StrokeFormat parseStrokeFormat(String description) throws StrokeFormatParseException {
		// The description may be wrapped in brackets: "[style=1,weight=2,color=3]" is reduced to
		// "style=1,weight=2,color=3" before tokenizing. Without '[' parsing starts at 0, and
		// without ']' it runs to the end.
		if (description == null) throw new StrokeFormatParseException("Can't parse stroke format. reason:description is null");

		String styleStr = null;
		String weightStr = null;
		String colorStr = null;
		String patternStr = null;

		int start = description.indexOf('[');
		int end = description.indexOf(']');

		if (start == -1)
			start = 0;
		else
			start++;

		if (end == -1)
			end = description.length();

		String pd = description.substring(start, end);

		StringTokenizer tok = new StringTokenizer(pd, ",");

		while (tok.hasMoreElements()) {
			String current = (String) tok.nextElement();
			
			// Each comma token sets at most one value, using the first key found anywhere in the
			// token. If a key repeats, the last occurrence wins. Tokens with no known key are
			// ignored.
			int index = -1;
			if ((index = current.indexOf("style=")) >= 0) {
				styleStr = current.substring(index + "style=".length()).trim();
			} else if ((index = current.indexOf("weight=")) >= 0) {
				weightStr = current.substring(index + "weight=".length()).trim();
			} else if ((index = current.indexOf("color=")) >= 0) {
				colorStr = current.substring(index + "color=".length()).trim();
			} else if ((index = current.indexOf("pattern=")) >= 0) {
				patternStr = current.substring(index + "pattern=".length()).trim();
			}
		}

		// Style, weight and color are required. The pattern is optional and falls back to the
		// default pattern.
		if (styleStr != null && weightStr != null && colorStr != null) {
			try {
				int style = Integer.parseInt(styleStr);
				int weight = Integer.parseInt(weightStr);
				int color = Integer.parseInt(colorStr);
				// Only the low 24 bits of the color are kept, and the alpha byte is then forced to
				// opaque. For example, -1 becomes 0xFFFFFF and then 0xFF'FFFFFF, and 0x12345678
				// becomes 0xFF345678. Two colors that differ only in the high byte therefore share
				// one pooled format.
				color = color & 0xFFFFFF;
				color = 0xFF000000 | color;
				
				double[] pattern = null;
				if (patternStr != null) {
					pattern = StrokeFormat.stringToPattern(patternStr);
				} else {
					pattern = StrokeFormat.getDefaultPattern();	
				}
				// The pool key is the canonical description rebuilt from the parsed values, not
				// the input text, so equal formats written differently map to the same pooled
				// instance.
				String key = StrokeFormat.getCanonicalDescription(style, weight, color, pattern);
				return getOrCreateStrokeFormat(key, style, weight, color, pattern);
			} catch (NumberFormatException e) {
				throw new StrokeFormatParseException("invalid stroke format description. Description=" + pd);
			}

		} else {
			throw new StrokeFormatParseException("invalid stroke format description");
		}
	}

	/**
	 * creates a PaintFormat object with given properties.
	 * if a description of this format already exists in the pool this
	 * instance is returned and used.
	 * @param description description of the format
	 * @return the PaintFormat for given properties
	 * @throws PaintFormatParseException
	 */
	public static final PaintFormat parsePaintFormat(String description) throws PaintFormatParseException {
		StringTokenizer tok;
		if (description != null) {
			tok = new StringTokenizer(description, ",");
		} else {
			throw new PaintFormatParseException("Can't parse paint format. reason:description is null");
		}

		String styleStr = null;
		String colorBackStr = null;
		String colorForeStr = null;
		String gradientTypeStr = null;
		String patternTypeStr = null;
		String textureRasterKey = null;
		String transparencyStr = null;
		String transparentStr = null;
		
		// The whole description is tokenized, brackets included. A leading '[' stays in the first
		// token, which still matches because keys are found with indexOf.
		while (tok.hasMoreElements()) {
			String current = (String) tok.nextElement();
			
			int index = -1;
			if ((index = current.indexOf("style=")) >= 0) {
				styleStr = current.substring(index + "style=".length()).trim();
			} else if ((index = current.indexOf("colorback=")) >= 0) {
				colorBackStr = current.substring(index + "colorback=".length()).trim();
			} else if ((index = current.indexOf("colorfore=")) >= 0) {
				colorForeStr = current.substring(index + "colorfore=".length()).trim();
			} else if ((index = current.indexOf("gradienttype=")) >= 0) {
				gradientTypeStr = current.substring(index + "gradienttype=".length()).trim();
			} else if ((index = current.indexOf("patterntype=")) >= 0) {
				patternTypeStr = current.substring(index + "patterntype=".length()).trim();
			} else if ((index = current.indexOf("texturerasterkey=")) >= 0) {
				textureRasterKey = current.substring(index + "texturerasterkey=".length()).trim();
			} else if ((index = current.indexOf("transparency=")) >= 0) {
				transparencyStr = current.substring(index + "transparency=".length()).trim();
			} else if ((index = current.indexOf("transparent=")) >= 0) {
				// The transparent value is expected last, so a closing ']' that ends the
				// description is cut off its token.
				if (current.indexOf("]") > 0)
					transparentStr = current.substring(index + "transparent=".length(),
						current.indexOf("]")).trim();
				else
					transparentStr = current.substring(index + "transparent=".length()).trim();
			}
		}

		// All eight paint keys are required. Any missing key raises the exception even if the rest
		// are valid.
		if (styleStr != null && colorBackStr != null && colorForeStr != null && gradientTypeStr != null && patternTypeStr != null && textureRasterKey != null && transparencyStr != null && transparentStr != null) {
			try {
				int style = Integer.parseInt(styleStr);
				int colorBack = Integer.parseInt(colorBackStr);
				int colorFore = Integer.parseInt(colorForeStr);
				int gradientType = Integer.parseInt(gradientTypeStr);
				int patternType = Integer.parseInt(patternTypeStr);
				int transparency = Integer.parseInt(transparencyStr);
				// Only "true", in any case, gives true. Any other text gives false and raises no
				// exception.
				boolean transparent = new Boolean(transparentStr).booleanValue();
				String key = PaintFormat.getCanonicalDescription(style, colorBack, colorFore, gradientType, patternType, textureRasterKey, transparency, transparent);
				return getOrCreatePaintFormat(key, style, colorBack, colorFore, gradientType, patternType, transparency, transparent, textureRasterKey);
			} catch (NumberFormatException e) {
				throw new PaintFormatParseException("invalid paint format description. Description=" + description);
			}

		} else {
			throw new PaintFormatParseException("invalid paint format description");
		}
	}
	
	/**
	 * creates a new FontFormat object with given properties.
	 * the pool is not used.
	 * @return the FontFormat for the given properties
	 */
	public static final FontFormat parseFontFormat(int size, int weight, String family,
        int color, boolean italic, boolean underline, boolean strikethrough) {
		// Always creates a new instance that is neither looked up in nor added to the pool.
		return new FontFormat(size, weight, family, color, italic, underline, strikethrough);
	}
	
	/**
	 * creates a new FontFormat object with given properties.
	 * the pool is not used.
	 * @return the FontFormat for the given properties
	 */
	public static final FontFormat parseFontFormat(int size, int weight, String family,
        int color, boolean italic, boolean underline, boolean strikethrough, StrokeFormat underlineStroke, StrokeFormat strikethroughStroke) {
		return new FontFormat(size, weight, family, color, italic, underline, strikethrough, underlineStroke, strikethroughStroke);
	}

	/**
	 * creates a FontFormat object with given properties.
	 * if a description of this format already exists in the pool this
	 * instance is returned and used.
	 * @param description description of the format
	 * @return the FontFormat for the given properties
	 * @throws FontFormatParseException
	 */
	public static final FontFormat parseFontFormat(String description) throws FontFormatParseException {
		// read custom strokes
		if (description == null)
			throw new FontFormatParseException("Can't parse font format. reason:description is null");

		// The nested stroke descriptions are cut out of the description before tokenizing. Their
		// commas and their "weight=" and "color=" keys would otherwise be read as font properties.
		// Each value must follow its key enclosed in '[' and ']'.
		StrokeFormat underlineStroke = StrokeFormat.DEFAULT_STROKE_FORMAT;

		int index = description.indexOf("underlineStroke=");
		if (index > -1) {
			int start = description.indexOf("[", index);
			int end = description.indexOf("]", index);
			String strokeFormat = description.substring(1 + start, end);
			description = description.substring(0, index) + description.substring(end + 1);
			// A nested stroke that fails to parse is only printed, and the default stroke format
			// is kept for it.
			try {
				underlineStroke = parseStrokeFormat(strokeFormat);
			} catch (Exception e) {
				Debug.printThrowable(e);
			}
		}
		
		index = description.indexOf("strikethroughStroke=");

		StrokeFormat strikethroughStroke = StrokeFormat.DEFAULT_STROKE_FORMAT;
		if (index > -1) {
			int start = description.indexOf("[", index);
			int end = description.indexOf("]", index);
			String strokeFormat = description.substring(1 + start, end);
		    description = description.substring(0, index) + description.substring(end + 1);
		    try {
		    	strikethroughStroke = parseStrokeFormat(strokeFormat);
		    } catch (Exception e) {
		    	Debug.printThrowable(e);
		    }
		}

		// parse the rest of the description
		StringTokenizer tok = new StringTokenizer(description, ",");

		// Only the text left after both stroke sections were removed is parsed here.
		String sizeStr = null;
		String weightStr = null;
		String familyStr = null;
		String colorStr = null;
		String italicStr = null;
		String underlineStr = null;
		String strikethroughStr = null;
		
		while (tok.hasMoreElements()) {
			String current = (String) tok.nextElement();
			
			index = -1;
			if ((index = current.indexOf("size=")) >= 0) {
				sizeStr = current.substring(index + "size=".length()).trim();
			} else if ((index = current.indexOf("weight=")) >= 0) {
				weightStr = current.substring(index + "weight=".length()).trim();
			} else if ((index = current.indexOf("family=")) >= 0) {
				familyStr = current.substring(index + "family=".length()).trim();
			} else if ((index = current.indexOf("color=")) >= 0) {
				colorStr = current.substring(index + "color=".length()).trim();
			} else if ((index = current.indexOf("italic=")) >= 0) {
				italicStr = current.substring(index + "italic=".length()).trim();
			} else if ((index = current.indexOf("underline=")) >= 0) {
				underlineStr = current.substring(index + "underline=".length()).trim();
			} else if ((index = current.indexOf("strikethrough=")) >= 0) {
				// The strikethrough value may be followed by the closing ']' of the description,
				// which is cut off.
				if (current.indexOf("]") > 0)
					strikethroughStr = current.substring(index + "strikethrough=".length(),
						current.indexOf("]")).trim();
				else
					strikethroughStr = current.substring(index + "strikethrough=".length()).trim();
			}
		}

		// All seven font keys are required. The underline and strikethrough strokes are optional
		// and default to the default stroke format.
		if (sizeStr != null && weightStr != null && familyStr != null && colorStr != null && italicStr != null && underlineStr != null && strikethroughStr != null) {
			try {
				int size = Integer.parseInt(sizeStr);
				int weight = Integer.parseInt(weightStr);
				int color = Integer.parseInt(colorStr);
				boolean italic = new Boolean(italicStr).booleanValue();
				boolean underline = new Boolean(underlineStr).booleanValue();
				boolean strikethrough = new Boolean(strikethroughStr).booleanValue();
				// The strokes are part of the key, so fonts that differ only in their strokes are
				// pooled separately.
				String key = FontFormat.getCanonicalDescription(size, weight, familyStr,
						color, italic, underline, strikethrough, underlineStroke, strikethroughStroke);
				return getOrCreateFontFormat(key, size, weight, familyStr,
						color, italic, underline, strikethrough, underlineStroke, strikethroughStroke);
			} catch (NumberFormatException e) {
				throw new FontFormatParseException("invalid font format description. Description=" + description);
			}

		} else {
			throw new FontFormatParseException("invalid font format description");
		}
	}
	
	/**
	 * creates a MarkerFormat object with given properties.
	 * if a description of this format already exists in the pool this
	 * instance is returned and used.
	 * @param description description of the format
	 * @return the MarkerFormat for given properties
	 * @throws MarkerFormatParseException
	 */
	public static final MarkerFormat parseMarkerFormat(String description) throws MarkerFormatParseException {
		StringTokenizer tok;
		if (description != null) {
			// Marker entries are separated by ';' rather than ',', because the nested stroke and
			// paint descriptions contain commas themselves.
			tok = new StringTokenizer(description, ";");
		} else {
			throw new MarkerFormatParseException("Can't parse marker format. reason:description is null");
		}
		
		String markerTypeStr = null;
		String markerSizeStr = null;
		int index = -1;
		
		String stroke = null;
		String paint = null;
		
		while (tok.hasMoreElements()) {
			String current = (String) tok.nextElement();
			if ((index = current.indexOf("markertype=")) >= 0) {
				markerTypeStr = current.substring(index + "markertype=".length()).trim();
			} else if ((index = current.indexOf("markersize=")) >= 0) {
				markerSizeStr = current.substring(index + "markersize=".length()).trim();
			} else if ((index = current.indexOf("stroke=")) >= 0) {
				// The stroke value may be wrapped in brackets. The first '[' ... ']' pair of the
				// whole marker description is used for it.
				int start = description.indexOf('[');
				int end = description.indexOf(']');
				if (start == -1)
					start = 0;
				else
					start++;
				if (end == -1)
					end = description.length();
				if (start < index || end < index) {
					stroke = current.substring(index + "stroke=".length()).trim();
				} else {
					stroke = description.substring(start, end);
				}
			} else if ((index = current.indexOf("paint=")) >= 0) {
				paint = current.substring(index + "paint=".length()).trim();
			} 
		}

		if (markerTypeStr != null && markerSizeStr != null && stroke != null && paint != null) {
			// The key is built from the raw value strings. The numbers and the nested formats are
			// parsed only when no pooled marker exists under that key.
			String key = MarkerFormat.getCanonicalDescription(markerTypeStr, markerSizeStr, stroke, paint);
			return getOrCreateMarkerFormat(key, markerTypeStr, markerSizeStr, stroke, paint);
		} else {
			throw new MarkerFormatParseException("invalid marker format description");
		}		
	}
	
	
	/**
	 * changes the properties of given format. the current pattern of the format
	 * is kept
	 * @param format format to change
	 * @param style new style
	 * @param weight new weight
	 * @param color new color
	 */
	public static final void changeStrokeFormat(StrokeFormat format, int style, int weight, int color) {
		changeStrokeFormat(format, style, weight, color, format.getCustomPattern());
	}
	
	/**
	 * changes the properties of given format and stores it in the pool
	 * under its new description
	 * @param format format to change
	 * @param style new style
	 * @param weight new weight
	 * @param color new color
	 * @param pattern new pattern
	 */
	public static final void changeStrokeFormat(StrokeFormat format, int style, int weight, int color, double[] pattern) {
		// The old key must be read before change(), since change() alters the canonical
		// description under which the format is stored.
		String oldKey = format.getCanonicalDescription();
		format.change(style, weight, color, pattern);
		Map pool = null;
		if (threadLocalEnabled) {
			pool = (Map) ((Object[]) threadLocalPools.get())[0];
		} else {
			pool = strokeFormatPool;
		}
		// The format is stored under its new description whether or not it was in the pool before.
		// A different format already stored under that description is replaced.
		pool.remove(oldKey);
		pool.put(format.getCanonicalDescription(), format);
	}
	
	/**
	 * changes the properties of given format. if the format was in the pool
	 * it is stored under its new description
	 * @param format format to change
	 * @param style new style
	 * @param colorBack new back color
	 * @param colorFore new fore color
	 * @param gradientType new gradient type
	 * @param patternType new pattern type
	 * @param textureRasterKey new texture raster key
	 * @param transparency new transparency
	 * @param transparent new transparent flag
	 */
	public static final void changePaintFormat(PaintFormat format, int style, int colorBack, int colorFore, int gradientType, int patternType, String textureRasterKey, int transparency, boolean transparent) {
		// The old key must be read before change(), since change() alters the canonical
		// description.
		String oldKey = format.getCanonicalDescription();
		format.change(style, colorBack, colorFore, gradientType, patternType, textureRasterKey, transparency, transparent);
		Map pool = null;
		if (threadLocalEnabled) {
			pool = (Map) ((Object[]) threadLocalPools.get())[1];
		} else {
			pool = paintFormatPool;
		}
		// Unlike stroke and font formats, a paint format is re-stored only if it was found in the
		// pool under its old description.
		if (pool.remove(oldKey) != null)
			pool.put(format.getCanonicalDescription(), format);
	}
	
	public static final void changeFontFormat(FontFormat format, int size, int weight, String family,
        	int color, boolean italic, boolean underline, boolean strikethrough) {
		changeFontFormat(format, size, weight, family, color, italic, underline, strikethrough, format.getUnderlineStroke(), format.getStrikethroughStroke());
	}
	
	public static final void changeFontFormat(FontFormat format, int size, int weight, String family,
        	int color, boolean italic, boolean underline, boolean strikethrough, StrokeFormat underlineStroke, StrokeFormat strikethroughStroke) {
		// The old key must be read before change(), since change() alters the canonical
		// description. The format is stored under its new description even if it was not pooled
		// before.
		String oldKey = format.getCanonicalDescription();
		format.change(size, weight, family, color, italic, underline, strikethrough, underlineStroke, strikethroughStroke);
		Map pool = null;
		if (threadLocalEnabled) {
			pool = (Map) ((Object[]) threadLocalPools.get())[2];
		} else {
			pool = fontFormatPool;
		}
		pool.remove(oldKey);
		pool.put(format.getCanonicalDescription(), format);
	}
	
	/**
	 * gets the pool of StrokeFormats.
	 * a map is returned that contains all existing formats of StrokeFormat.
	 * key of the map is the description of the format, value is the according 
	 * instance of StrokeFormat
	 * @return the map of StrokeFormats
	 */
	public static final Map getStrokeFormatPool() {
		// The returned map is the pool itself, so changes to it change the pool. Index 0 of the
		// thread local array holds stroke formats.
		if (threadLocalEnabled) {
			return (Map) ((Object[]) threadLocalPools.get())[0];
		} else {
			return strokeFormatPool;
		}
	}
	
	/**
	 * gets the pool of PaintFormats.
	 * a map is returned that contains all existing formats of PaintFormat.
	 * key of the map is the description of the format, value is the according 
	 * instance of PaintFormat
	 * @return the map of PaintFormats
	 */
	public static final Map getPaintFormatPool() {
		if (threadLocalEnabled) {
			return (Map) ((Object[]) threadLocalPools.get())[1];
		} else {
			return paintFormatPool;
		}
	}
	
	/**
	 * gets the pool of FontFormats.
	 * a map is returned that contains all existing formats of FontFormat. key of
	 * the map is the description of the format, value is the according instance of
	 * FontFormat
	 * @return the map of FontFormats.
	 */
	public static final Map getFontFormatPool() {
		if (threadLocalEnabled) {
			return (Map) ((Object[]) threadLocalPools.get())[2];
		} else {
			return fontFormatPool;
		}
	}
	
	/**
	 * The returned map is the pool itself. Index 3 of the thread local array holds marker formats.
	 */
	public static final Map getMarkerFormatPool() {
		if (threadLocalEnabled) {
			return (Map) ((Object[]) threadLocalPools.get())[3];
		} else {
			return markerFormatPool;
		}
	}
	
	/**
	 * gets the count of formats in the StrokeFormat pool
	 * @return the count of formats in the StrokeFormat pool
	 */
	public static final int sizeOfStrokeFormatPool() {
		if (threadLocalEnabled) {
			return ((Map) ((Object[]) threadLocalPools.get())[0]).size();
		} else {
			return strokeFormatPool.size(); 
		}
	}
	
	/**
	 * gets the count of formats in the PaintFormat pool
	 * @return the count of formats in the PaintFormat pool
	 */
	public static final int sizeOfPaintFormatPool() {
		if (threadLocalEnabled) {
			return ((Map) ((Object[]) threadLocalPools.get())[1]).size();
		} else {
			return paintFormatPool.size(); 
		}
	}
	
	/**
	 * gets the count of formats in the FontFormat pool
	 * @return the count of formats in the FontFormat pool
	 */
	public static final int sizeOfFontFormatPool() {
		if (threadLocalEnabled) {
			return ((Map) ((Object[]) threadLocalPools.get())[2]).size();
		} else {
			return fontFormatPool.size(); 
		}
	}
	
	public static final int sizeOfMarkerFormatPool() {
		if (threadLocalEnabled) {
			return ((Map) ((Object[]) threadLocalPools.get())[3]).size();
		} else {
			return markerFormatPool.size(); 
		}
	}
	
	/**
	 * clears all StrokeFormats from the pool
	 *
	 */
	public static final void clearStrokeFormatPool() {
		if (threadLocalEnabled) {
			((Map) ((Object[]) threadLocalPools.get())[0]).clear();
		} else {
			strokeFormatPool.clear();
		}
	}
	
	/**
	 * clears all PaintFormats from the pool
	 *
	 */
	public static final void clearPaintFormatPool() {
		if (threadLocalEnabled) {
			((Map) ((Object[]) threadLocalPools.get())[1]).clear();
		} else {
			paintFormatPool.clear();
		}
	}
	
	/**
	 * clears all FontFormats from the pool
	 *
	 */
	public static final void clearFontFormatPool() {
		if (threadLocalEnabled) {
			((Map) ((Object[]) threadLocalPools.get())[2]).clear();
		} else {
			fontFormatPool.clear();
		}
	}
	
	public static final void clearMarkerFormatPool() {
		if (threadLocalEnabled) {
			((Map) ((Object[]) threadLocalPools.get())[3]).clear();
		} else {
			markerFormatPool.clear();
		}
	}
	
	/**
	 * clears all formats from the pool
	 *
	 */
	public static final void clear() {
		// With thread local pools enabled, only the calling thread's pools are cleared. Other
		// threads keep theirs.
		if (threadLocalEnabled) {
			Object[] pools = (Object[])threadLocalPools.get();
			((Map)pools[0]).clear();
			((Map)pools[1]).clear();
			((Map)pools[2]).clear();
			((Map)pools[3]).clear();
		} else {
			strokeFormatPool.clear();
			paintFormatPool.clear();
			fontFormatPool.clear();
			markerFormatPool.clear();
		}
	}
	
	/**
	 * returns the count of elements in the whole pool
	 * @return the count of elements in pool
	 */
	public static final int size() {
		// This is the sum of all four pools. For example, 3 strokes, 2 paints, 0 fonts and 1
		// marker give 6.
		if (threadLocalEnabled) {
			Object[] pools = (Object[])threadLocalPools.get();
			return ((Map)pools[0]).size() + ((Map)pools[1]).size() +
				((Map)pools[2]).size() + ((Map)pools[3]).size();
		} else {
			return strokeFormatPool.size() + paintFormatPool.size() +
				fontFormatPool.size() + markerFormatPool.size();
		}
	}
	
	/**
	 * dumps the contents of this pool to given PrintStream.
	 * each element of a pool occupies a line in the stream that contains key
	 * followed by "==>" followed by value of this element.
	 * 
	 * @param stream stream to dump this pool to
	 */
	public static final void dump(PrintStream stream) {
		if (stream == null) {
			throw new InvalidArgumentException("Can't dump FormatPool. reason:given PrintStream must not be null");
		}
		
		// This always lists the shared static maps, even when thread local pools are enabled.
		stream.println("stroke formats ===========================================");
		stream.println("count ==> " + strokeFormatPool.size());
		Set keySet = strokeFormatPool.keySet();
		Object key;
		Object value;
		for (Iterator i = keySet.iterator(); i.hasNext();) {
			key = i.next();
			value = strokeFormatPool.get(key);
			stream.println(key.toString() + " ==> " + value.toString());
		}
		stream.println("paint formats ===========================================");
		stream.println("count ==> " + paintFormatPool.size());
		keySet = paintFormatPool.keySet();
		for (Iterator i = keySet.iterator(); i.hasNext();) {
			key = i.next();
			value = paintFormatPool.get(key);
			stream.println(key.toString() + " ==> " + value.toString());
		}
		stream.println("font formats ===========================================");
		stream.println("count ==> " + fontFormatPool.size());
		keySet = fontFormatPool.keySet();
		for (Iterator i = keySet.iterator(); i.hasNext();) {
			key = i.next();
			value = fontFormatPool.get(key);
			stream.println(key.toString() + " ==> " + value.toString());
		}
		stream.println("marker formats ===========================================");
		stream.println("count ==> " + markerFormatPool.size());
		keySet = markerFormatPool.keySet();
		for (Iterator i = keySet.iterator(); i.hasNext();) {
			key = i.next();
			value = markerFormatPool.get(key);
			stream.println(key.toString() + " ==> " + value.toString());
		}
	}

	/**
	 * creates(if not exists) and gets a StrokeFormat with given properties
	 * @param key canonical description of needed format 
	 * @param style style.
	 * @param weight weight
	 * @param color color
	 * @param pattern pattern
	 * @return the StrokeFormat with given properties
	 */
	private static final StrokeFormat getOrCreateStrokeFormat(String key, int style, int weight, int color, double[] pattern) {
		Map pool = null;
		if (threadLocalEnabled) {
			pool = (Map) ((Object[]) threadLocalPools.get())[0];
		} else {
			pool = strokeFormatPool;
		}
		
		// A new format is created and stored only on a miss. Later calls with the same key return
		// this same instance.
		StrokeFormat format = (StrokeFormat) pool.get(key);
		if (format == null) {
			format = new StrokeFormat(style, weight, color, pattern);
			pool.put(key, format);
		}
		
		// Marks the pool as used, which blocks any later switch to thread local pools.
		inUse = true;
		return format;
	}
	
	/**
	 * creates(if not exists) and gets a PaintFormat with given properties
	 * @param key canonical description of needed format 
	 * @param style style.
	 * @param backColor back color
	 * @param foreColor fore color
	 * @param gradientType type of gradient
	 * @return the PaintFormat with given properties
	 */
	private static final PaintFormat getOrCreatePaintFormat(String key, int style, int backColor, int foreColor, int gradientType, int patternType, int transparency, boolean transparent, String textureRasterKey) {
		Map pool = null;
		if (threadLocalEnabled) {
			pool = (Map) ((Object[]) threadLocalPools.get())[1];
		} else {
			pool = paintFormatPool;
		}
		
		PaintFormat format = (PaintFormat) pool.get(key);
		if (format == null) {
			
			// The texture raster is looked up by its key only when a new paint format is created.
			// A pooled format keeps the texture it was created with.
			Raster rasterImage = ImagePool.get(textureRasterKey);
			
			format = new PaintFormat(style, backColor, foreColor, gradientType, patternType, new Texture(rasterImage), transparency, transparent);
			
			pool.put(key, format);
		}
		
		inUse = true;
		return format;
	}
	
	/**
	 * creates(if not exists) and gets a FontFormat with given properties
	 * @param key canonical description of needed format 
	 * @param size size of font 
	 * @param weight weight of font
	 * @param family family of font
	 * @param color color of font
	 * @param italic is font italic
	 * @param underline is font underlined
	 * @param strikethrough is font striked
	 * @return the FontFormat with given properties
	 */
	private static final FontFormat getOrCreateFontFormat(String key, int size,
            int weight, String family, int color, boolean italic,
            boolean underline, boolean strikethrough,
            StrokeFormat underlineStroke, StrokeFormat strikethroughStroke) {
		Map pool = null;
		if (threadLocalEnabled) {
			pool = (Map) ((Object[]) threadLocalPools.get())[2];
		} else {
			pool = fontFormatPool;
		}
		
		FontFormat format = (FontFormat) pool.get(key);
		if (format == null) {
			format = new FontFormat(size, weight, family, color, italic, underline, strikethrough, underlineStroke, strikethroughStroke);
			pool.put(key, format);
		}
		
		// Unlike stroke and paint formats, obtaining a font format does not set inUse.
		return format;
	}
	
	private static final MarkerFormat getOrCreateMarkerFormat(String key,
														   String markerTypeStr, String markerSizeStr,
													       String strokeStr, String paintStr) throws MarkerFormatParseException {
		Map pool = null;
		if (threadLocalEnabled) {
			pool = (Map) ((Object[]) FormatPool.threadLocalPools.get())[3];
		} else {
			pool = markerFormatPool;
		}
		
		// Failures while parsing the numbers or the nested stroke or paint formats are all
		// reported as a MarkerFormatParseException carrying the key. Nothing is stored in the pool
		// in that case.
		MarkerFormat format = (MarkerFormat) pool.get(key);
		if (format == null) {
			try {
				// Nested stroke and paint formats are obtained through their own pools, so they
				// are shared with other users of equal descriptions.
				format = new MarkerFormat(
						Integer.parseInt(markerTypeStr),
						Integer.parseInt(markerSizeStr),
						parseStrokeFormat(strokeStr),
						parsePaintFormat(paintStr)
				);
			} catch (NumberFormatException e) {
				throw new MarkerFormatParseException("invalid marker format description. Description=" + key);
			} catch (StrokeFormatParseException e) {
				throw new MarkerFormatParseException("invalid marker format description. Description=" + key);
				
			} catch (PaintFormatParseException e) {
				throw new MarkerFormatParseException("invalid marker format description. Description=" + key);
			}
			pool.put(key, format);
		}
		
		return format;
	}		
}
