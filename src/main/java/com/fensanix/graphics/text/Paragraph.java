/*
 * Models a paragraph as an element whose children are its characters, a title that getTitle reads
 * back, and nested paragraphs. getHtmlText renders it recursively: the title becomes a header, the
 * paragraph a p tag with the current alignment, and nested paragraphs become blockquotes.
 * Characters whose format differs from the paragraph's get their own font tags. getCharacterCount
 * and getCharacters walk the same tree, taking the title first and then the children in order. The
 * alignment is kept as one of four int constants and is only checked when it is turned into a tag.
 */
package com.fensanix.graphics.text;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>The <code>Paragraph</code> is a paragraph. Paragraphs contain
 * character elements and may also contain other paragraphs, which are
 * rendered as block quotes. A paragraph can have an imbedded title.
 * </p>
 */
public class Paragraph extends AbstractElement
{
    
    /**
     * Constructor.
     * @param string The paragraph text.
     */
    public Paragraph( final String string )
    {
        // The super constructor fills the children with one CharacterElement per character of the
        // string, so a null string fails there; LEFT is the zero value the field already holds.
        super( string );
        this.alignment = LEFT;
    }

    
    /**
     * Overriden.
     * @see com.fensanix.graphics.text.AbstractElement#getHtmlText()
     */
    public String getHtmlText()
    {
        StringBuffer buffer = new StringBuffer();
        
        // The title as header.
        Title title = getTitle();
        // A title can be added after the text, as the sample does, and still comes out before the
        // paragraph, because it is looked up first here and skipped in the loop below.
        if ( title != null ){
            buffer.append( HtmlTags.HEADER1 );
            buffer.append( title.getHtmlText() );
            buffer.append( HtmlTags._HEADER1 );
        }
        
        // The paragraph itself.
        buffer.append( HtmlTags.getParagraphTag( getAlignmentTag() ) );
        if ( getFontFormat().getBold() ){
            buffer.append( HtmlTags.B );
        }
        if ( getFontFormat().getItalic() ){
            buffer.append( HtmlTags.I );
        }
        final String baseFontTag = HtmlTags.getFontTag(
                getFontFormat().getFamily(),
                getFontFormat().getSize() );
        buffer.append( baseFontTag );
        // Leaves the base font tag open. A character in another format closes it, opens its own
        // font tag, writes itself, closes that and reopens the base tag. For "ab" where only b
        // differs, the output is base tag, a, close, b's tag, b, close, then the base tag again.
        for ( Iterator j = iterator(); j.hasNext(); ){
            Element elem = (Element)j.next();
            if ( elem instanceof Title ){ 
                // The title has already been written as header.
            } else {
                if ( elem instanceof CharacterElement ){
                    if ( !HtmlTags.compareFormat( elem.getFontFormat(), getFontFormat() ) ){
                        buffer.append( "</font>" ); 
                        buffer.append( 
                                HtmlTags.getFontTag( 
                                        elem.getFontFormat().getFamily(),
                                        elem.getFontFormat().getSize() ) );
                        buffer.append( elem.getHtmlText() );
                        buffer.append( "</font>" );
                        buffer.append( baseFontTag );
                    } else {
                        buffer.append( elem.getHtmlText() );
                    }    
                } else if ( elem instanceof Paragraph ){
                    // A nested paragraph renders its own title, alignment and fonts, so the
                    // recursion goes as deep as the paragraphs are nested.
                    buffer.append( HtmlTags.BLOCKQUOTE );
                    buffer.append( elem.getHtmlText() );
                    buffer.append( HtmlTags._BLOCKQUOTE );
                } else {
                    throw new IllegalArgumentException( "Does not understand!" );
                }
            }
        }
        
        if ( getFontFormat().getItalic() ){
            buffer.append( HtmlTags._I );
        }
        if ( getFontFormat().getBold() ){
            buffer.append( HtmlTags._B );
        }
        buffer.append( HtmlTags._FONT );
        buffer.append( HtmlTags._P );
        return buffer.toString();
    }
    
    
    /**
     * Sets the alignment.
     * @param alignment The alignment.
     */ 
    public void setAlignment( final int alignment )
    {
        this.alignment = alignment;    
    }

    
    /**
     * Returns the number of characters available.
     * @return The number of characters.
     */
    public int getCharacterCount()
    {
        if ( this.isEmpty() ){
            return 0;
        }
        Title title = getTitle();
        // Starts from whatever the title reports as its element count, then adds one for each
        // character and recurses into nested paragraphs. The title is skipped in the loop so it is
        // not counted twice. A paragraph of 3 characters with a title counting 5 and a nested
        // paragraph of 2 characters gives 5 + 3 + 2 = 10.
        int result = title != null ? title.getElementCount() : 0;
        for ( Iterator i = iterator(); i.hasNext(); ){
            Element elem = (Element)i.next();
                        
            if ( elem instanceof Paragraph ){
                result += ((Paragraph)elem).getCharacterCount();
            } else if ( elem instanceof Title ){
                ;
            } else {
                result += elem.getElementCount();
            }        
        }
        return result;
    }
    
    
    
    /**
     * Returns the title if any.
     * @return The title if any; <code>null</code> if none.
     */
    protected Title getTitle()
    {
        Title result = null;
        for ( Iterator i = iterator(); i.hasNext(); ){
            Object obj = i.next();
            if ( obj instanceof Title ){
                result = (Title)obj;
                // Only the first title found is used; later titles are skipped by every method of
                // this class that walks the children.
                break;
            }
        }
        return result;
    }
    
    
    /**
     * Returns the HTML alignment tag.
     * @return The HTML alignment value for the current alignment.
     */
    protected String getAlignmentTag()
    {
        String alignmentTag = ""; 
        // setAlignment accepts any int, so a value outside 0 to 3 is only rejected here, which
        // makes getHtmlText and toString throw.
        switch ( this.alignment ){
            case LEFT:
                alignmentTag = HtmlTags.PALIGN_LEFT;
                break;
            case RIGHT:
                alignmentTag = HtmlTags.PALIGN_RIGHT;
                break;
            case CENTER:
                alignmentTag = HtmlTags.PALIGN_CENTER;
                break;
            case JUSTIFY:
                alignmentTag = HtmlTags.PALIGN_JUSTIFY;
                break;
            default:
                throw new IllegalArgumentException( 
                        "Wrong alignment set: " + alignment );    
        }        
        return alignmentTag;
    }

    
    /**
     * Overriden.
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return "Paragraph (" + getCharacterCount() + "/" + getAlignmentTag() + ")";
    }
    
    
    /**
     * Overriden.
     * @see com.fensanix.graphics.text.AbstractElement#getCharacters()
     */
    public List getCharacters()
    {
        List result = new ArrayList();
        if ( isEmpty() ){
            return result;
        }
        
        Title title = getTitle();
        if ( title != null ){
            result.addAll( title.getCharacters() );
        }
        for ( Iterator i = iterator(); i.hasNext(); ){
            Element elem = (Element)i.next();
            if ( elem instanceof Paragraph ){
                result.addAll( ((Paragraph)elem).getCharacters() );
            } else if ( elem instanceof Title ){
                ;
            } else if ( elem instanceof CharacterElement ){
                // The element itself is added, not a copy, so changing the format of an entry in
                // the returned list changes the document.
                result.add( elem );
            } else {
                throw new IllegalArgumentException( "Does not understand!" );
            }
        }
        return result;
    }
        
    
    public static final int LEFT    = 0;
    public static final int RIGHT   = 1;
    public static final int CENTER  = 2;
    public static final int JUSTIFY = 3;
    
    
    private int alignment;
}
