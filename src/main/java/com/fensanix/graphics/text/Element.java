package com.fensanix.graphics.text;

import com.fensanix.graphics.FontFormat;

import java.util.Iterator;

/**
 * <p>The <code>Element</code> interface defines a node of the text 
 * document node hierarchy. Elements can contain other elements; this is
 * notably the case of paragraphs that can contain other paragraphs.
 * </p>
 * <p>The leaf is an element representing an actual character. It is a degenerated
 * node where text and HTML text are the same and that cannot have any children
 * elements.
 * </p>
 */
public interface Element
{

    /**
     * Returns the font format.
     * @return The font format.
     */
    public FontFormat getFontFormat();
    
    
    /**
     * Sets the font format.
     * @param fontFormat The font format.
     */
    public void setFontFormat( final FontFormat fontFormat );
    
    
    /**
     * Adds an element.
     * @param element The element.
     */
    public void addElement( final Element element );
    
    
    /**
     * Returns an element at a given index.
     * @param index The index.
     */
    public Element getElement( final int index );
    
    
    /**
     * Returns the number of elements.
     * @return The number of elements.
     */
    public int getElementCount();
    
    
    /**
     * Returns an iterator.
     * @return The iterator.
     */
    public Iterator iterator();
    
    
    /**
     * Sets the text.
     * @param text The text.
     */
    public void setText( final String text );


    /**
     * Returns the text.
     * @return The text.
     */
    public String getText();
    
    
    /**
     * Returns the HTML text.
     * @return The HTML text.
     */
    public String getHtmlText();

    
    /**
     * Removes an element.
     * @param index The index of the element.
     */
    public void remove( final int index );
    
    
    /**
     * Determines whether there are children.
     * @return <code>true</code> if there are no children; <code>false</code> if
     * there are children.
     */
    public boolean isEmpty();
    
    
    /**
     * <p>Iterates over the child elements of an element. <code>remove()</code>
     * removes the element last returned by <code>next()</code> from the parent
     * element by using <code>Element.remove()</code>.
     * </p>
     */
    public static class ElementIterator implements Iterator
    {
        
        /**
         * Constructor.
         * @param element The element.
         */
        ElementIterator( Element element )
        {
            // Iterates over a live parent: nothing is copied, so changes to the parent show up
            // during iteration.
            this.element = element;
            this.index = 0;
        }
        
        
        /**
         * Overriden.
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext()
        {
            // The count is read again on every call, so removals through remove() shorten the loop
            // at once.
            if ( index < this.element.getElementCount() ){
                return true;
            }
            return false;
        }
        
        
        /**
         * Overriden.
         * @see java.util.Iterator#next()
         */
        public Object next()
        {
            // There is no bounds check. Past the end, the parent's getElement() decides, and an
            // AbstractElement throws IndexOutOfBoundsException rather than NoSuchElementException.
            return this.element.getElement( index++ );
        }
        
        
        /**
         * Overriden.
         * @see java.util.Iterator#remove()
         */
        public void remove()
        {
            // Stepping back before removing makes the next call to next() return the element that
            // moved into this slot. Calling it before any next() passes -1 to the parent. Calling
            // it twice in a row also removes the element before the last one returned.
            this.element.remove( --index );
        }
        
        
        private int index;
        Element element;
        
    }

}
