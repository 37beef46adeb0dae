/*
 * Holds the HTML tag strings the text elements write and builds the parameterized font and
 * paragraph start tags. Point sizes become HTML font sizes 1 to 7 through a 200-entry table that
 * the static initializer fills once. getFontTag clamps the point size into that table before the
 * lookup. compareFormat decides whether two font formats count as the same by comparing their
 * canonical descriptions.
 */
package com.fensanix.graphics.text;

import com.fensanix.graphics.FontFormat;

/**
 * Abstract the HTML tags used by the text framework.
 */
public class HtmlTags
{    

    public static final String HTML  = "<html>";
    public static final String _HTML = "</html>";
    public static final String HEAD  = "<head>";
    public static final String _HEAD = "</head>";
    public static final String TITLE  = "<title>";
    public static final String _TITLE = "</title>";
    public static final String BODY   = "<body>";
    public static final String _BODY  = "</body>";
    /**
     * Holds only the tag name and attribute, without angle brackets; getParagraphTag writes the
     * same text itself and wraps it with getStartTag.
     */
    public static final String P      = "p align=";
    public static final String _P     = "</p>";
    public static final String BLOCKQUOTE = "<blockquote>";
    public static final String _BLOCKQUOTE = "</blockquote>";
    public static final String B  = "<b>";
    public static final String _B = "</b>";
    public static final String I  = "<i>";
    public static final String _I = "</i>";
    /**
     * Like FONTSIZE, an unbracketed fragment that getFontTag joins with the quoted family and size
     * before getStartTag adds the brackets.
     */
    public static final String FONT = "font face=";
    public static final String _FONT = "</font>";
    public static final String FONTSIZE = " size=";
    public static final String HEADER1  = "<h1>";
    public static final String _HEADER1 = "</h1>";
    public static final String PALIGN_LEFT    = "left";
    public static final String PALIGN_CENTER  = "center";
    public static final String PALIGN_RIGHT   = "right";
    public static final String PALIGN_JUSTIFY = "justify";
    
    
    private HtmlTags()
    {
    }
    
    
    private static void fillRange( int[] array, int small, int big, int value )
    {
        // Both bounds are inclusive, so fillRange(array, 9, 10, 2) writes indexes 9 and 10.
        for ( int i= small; i<= big; i++ ){
            array[ i ] = value;
        }
    }
    
    
    final static String getStartTag( final String tag )
    {
        return "<" + tag + ">";
    }
    
    
    private final static int lookupFontSize( final int pointSize )
    {
        // Clamps into 0..199 before indexing: 12 maps to index 12 and size 3, a negative size to
        // index 0 and size 1, and 300 to index 199 and size 7.
        return fontSizes[ Math.max( 0, Math.min( fontSizes.length - 1, pointSize ) ) ]; 
    }
    
    
    public final static String getFontTag( final String family, final int pointSize )
    {
        // For family Serif at 12 points this yields font face="Serif" size="3", which getStartTag
        // then wraps in angle brackets.
        final String tag = 
            FONT + "\"" + family + "\"" +
            FONTSIZE + "\"" + lookupFontSize( pointSize ) + "\""; 
        return getStartTag( tag );
    }
    
    
    public final static String getParagraphTag( final String alignment )
    {
        final String tag = "p align=\"" + alignment + "\"";
        return getStartTag( tag );
    }
    
    
    /**
     * As the names says, compares two formats for identity. We use the canonical
     * description for this.
     * @param lhs A format.
     * @param rhs A format.
     * @return <code>true</code> if their canonical descriptions are equal; 
     * <code>false</code> if one of the formats are <code>null</code> or when
     * the names do not match.
     */
    public final static boolean compareFormat( FontFormat lhs, FontFormat rhs )
    {
        // A null on either side, including both null, gives false, so an element without a format
        // is treated as differing from its paragraph.
        if ( lhs != null && rhs != null ){
            return lhs.getCanonicalDescription().equals(
                rhs.getCanonicalDescription() );
        }
        return false;
    }
    
    
    static int[] fontSizes = new int[ 200 ];
    static {
        // Pt -> HTML font size
        // 0 - 8 -> 1
        // 9 - 10 -> 2 
        // 11 - 12 -> 3 
        // 13 - 14 -> 4 
        // 15 - 18 -> 5 
        // 19 - 24 -> 6 
        // 25 - ... -> 7 
        fillRange( fontSizes, 0, 8, 1 );
        fillRange( fontSizes, 9, 10, 2 );
        fillRange( fontSizes, 11, 12, 3 );
        fillRange( fontSizes, 13, 14, 4 );
        fillRange( fontSizes, 15, 18, 5 );
        fillRange( fontSizes, 19, 24, 6 );
        fillRange( fontSizes, 25, fontSizes.length - 1, 7 );
    }
    
                  
}
