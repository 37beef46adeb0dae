/*
 * Leaf of the element tree holding a single character as a one-character string. It reports itself
 * as its only element and returns a null iterator. Because of that, the inherited setFontFormat
 * only stores the format, and the inherited removeTextElements does nothing. Adding children or
 * asking for its character list throws, and getText returns the stored character directly.
 */
package com.fensanix.graphics.text;

import java.util.Iterator;
import java.util.List;

public class CharacterElement extends AbstractElement
{
    
    /**
     * Constructor.
     * @param character The character.
     */
    public CharacterElement( final char character )
    {
        super();
        // Built with super(), so the inherited child list stays empty and the default font format
        // applies until a parent passes its own format down.
        text = String.valueOf( character );
    }
    
    
    /**
     * Overriden.
     * @see com.fensanix.graphics.text.Element#getElement(int)
     */
    public Element getElement( final int index )
    {
        return this;
    }


    /**
     * Overriden.
     * @see com.fensanix.graphics.text.Element#getElementCount()
     */
    public int getElementCount()
    {
        return 1;
    }


    /**
     * Overriden.
     * @see com.fensanix.graphics.text.Element#iterator()
     */
    public Iterator iterator()
    {
        return null;
    }


    /**
     * Overriden.
     * @see com.fensanix.graphics.text.Element#getText()
     */
    public String getText()
    {
        return this.text;
    }


    /**
     * Overriden.
     * @see com.fensanix.graphics.text.AbstractElement#addElement(com.fensanix.graphics.text.Element)
     */
    public void addElement( final Element element )
    {
        throw new UnsupportedOperationException( "Method not supported for CharacterElements." );
    }


    /**
     * Overriden.
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return "<" + this.text + ">";
    }


    /**
     * Overriden.
     * @see com.fensanix.graphics.text.AbstractElement#getCharacters()
     */
    public List getCharacters()
    {
        throw new UnsupportedOperationException( "Use the reference itself." );
    }
    
    
    private String text;

}
