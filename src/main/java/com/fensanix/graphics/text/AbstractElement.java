package com.fensanix.graphics.text;

import com.fensanix.graphics.FontFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for elements that keep their children in a list. iterator(), getText() and setFontFormat()
 * walk children through getElementCount() and getElement(), so a subclass that overrides those two
 * changes what all three see.
 */
public abstract class AbstractElement implements Element
{    
   
    /**
     * Constructor.
     */
    public AbstractElement()
    {
        children = new ArrayList();
        // Every new element starts with the default format. It does not inherit the format of the
        // element it is later added to.
        fontFormat = FontFormat.DEFAULT_FONT_FORMAT;
    }
    
    
    /**
     * Constructor.
     * @param text The text. 
     */
    public AbstractElement( final String text )
    {
        // Must run first so the child list exists before setText() adds characters to it.
        this();
        setText( text );
    }
       
    
    /**
     * Returns the font format.
     * @return The font format.
     */
    public FontFormat getFontFormat()
    {
        return this.fontFormat;
    }
    
    
    /**
     * Sets the font format.
     * @param fontFormat The font format.
     */
    public void setFontFormat( final FontFormat fontFormat )
    {
        // The format is pushed down to every descendant, overwriting any format that was set on a
        // child before.
        this.fontFormat = fontFormat;
        Iterator iterator = iterator();
        // A leaf returns a null iterator, which ends the recursion.
        if ( iterator != null ){
            while ( iterator.hasNext() ){
                ((Element)iterator.next()).setFontFormat( fontFormat );
            }
        }
    }
    
    
    /**
     * Adds an element.
     * @param element The element.
     */
    public void addElement( final Element element )
    {
        children.add( element );
    }
    
    
    /**
     * Returns an element at a given index.
     * @param index The index.
     */
    public Element getElement( final int index )
    {
        return (Element)children.get( index );
    }
    
    
    /**
     * Returns the number of elements.
     * @return The number of elements.
     */
    public int getElementCount()
    {
        return children.size();
    }
    
    
    /**
     * Returns an iterator.
     * @return The iterator.
     */
    public Iterator iterator()
    {
        return new ElementIterator( this );
    }
    
    
    /**
     * Returns the list of character elements.
     * @return The list of character elements.
     */
    public abstract List getCharacters();
    
    
    /**
     * Sets the text.
     * @param text The text.
     */
    public final void setText( final String text )
    {
        // Only character children are removed. Titles and nested paragraphs stay, and the new
        // characters are appended after them. A null text throws NullPointerException only after
        // the old characters are gone.
        removeTextElements();
        for ( int i= 0; i< text.length(); i++ ){
            // One CharacterElement per char, each with the default font format. For example, "ab"
            // adds two elements.
            addElement( new CharacterElement( text.charAt( i) ) );
        }
    }


    /**
     * Returns the text.
     * @return The text.
     */
    public String getText()
    {
        Iterator iterator = iterator();
        // A leaf has no iterator. An element with no children still has one, and yields "".
        if ( iterator == null ){
            return "";
        } else {
            StringBuffer buffer = new StringBuffer();
            while ( iterator.hasNext() ){
                buffer.append( ((Element)iterator.next()).getText() );
            }
            return buffer.toString();
        }
    }
    
    
    /**
     * Returns the HTML text.
     * @return The HTML text.
     */
    public String getHtmlText()
    {
        return getText();       
    }
    
    
    /**
     * Removes an element.
     * @param index The index of the element.
     */
    public void remove( final int index )
    {
        children.remove( index );
    }
    
    
    /**
     * Determines whether there are children.
     * @return <code>true</code> if there are no children; <code>false</code> if
     * there are children.
     */
    public boolean isEmpty()
    {
        return children.isEmpty();
    }
    
    
    /**
     * Removes the text elements.
     */
    protected void removeTextElements()
    {
        // iterator.remove() steps the index back, so the element that shifts into the freed slot
        // is not skipped.
        Iterator iterator = iterator();
        if ( iterator != null ){
            while ( iterator.hasNext() ){
                Element elem = (Element)iterator.next();
                if ( elem instanceof CharacterElement ){
                    iterator.remove();
                }
            }
        }
    }
    
    
    private ArrayList children;
    private FontFormat fontFormat;
}
