/*
 * Holds a section made of a title and paragraphs, and derives HTML, character counts and character
 * lists from them. addElement admits only Paragraph and Title children. getTitle and getParagraphs
 * rescan the inherited children on every call, and the other methods build on those scans, so
 * results always reflect the current children.
 */
package com.fensanix.graphics.text;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TextSection extends AbstractElement
{
    public void addElement(Element element) {
        if(!(element instanceof Paragraph) && !(element instanceof Title)) {
            throw new IllegalArgumentException(
                    "Only Paragraphs and Titles can be added to a TextSection");
        }
        super.addElement(element);
    }
    
    public String getHtmlText() {
        StringBuffer ret = new StringBuffer();
        ret.append("<html>");
        
        Title title = null;
        // The title goes only into the head element; the body holds just the paragraphs' own HTML,
        // in insertion order.
        if((title = getTitle()) != null) {
            ret.append("<head>");
            ret.append("<title>");
            ret.append(title.getText());
            ret.append("</title>");            
            ret.append("</head>");
        }
        
        ret.append("<body>");
        List paragraphs = getParagraphs();
        for(Iterator iterator = paragraphs.iterator(); 
            iterator.hasNext(); ) {
            Element element = (Element)iterator.next();
            ret.append(element.getHtmlText());
        }
        ret.append("</body>");
        ret.append("</html>");
                
        return ret.toString();
    }    
    
    public int getCharacterCount() {
        if(isEmpty()) {
            return 0;
        }
        
        int ret = 0;
        // The title contributes its child count, which equals its character count because
        // Title.addElement admits only CharacterElements. E.g. a 5-character title with paragraphs
        // of 10 and 7 characters gives 22.
        ret += getTitle() == null ? 0 : getTitle().getElementCount();
        
        List paragraphs = getParagraphs();
        for(Iterator iterator = paragraphs.iterator(); 
            iterator.hasNext(); ) {
            Paragraph paragraph = (Paragraph)iterator.next();
            ret += paragraph.getCharacterCount();
        }
        
        return ret;
    }
    
    /**
     * @return The title of this section. Null otherwise.
     */
    public Title getTitle() {
        // If several Titles were added, only the first in iteration order is returned.
        for(Iterator iterator = iterator(); iterator.hasNext(); ) {
            Element element = (Element)iterator.next();
            if(element instanceof Title) {
                return (Title)element;
            }
        }
        return null;
    }
    
    /**
     * @return The paragraphs of this section.
     */
    public List getParagraphs() {
        // A new list is built on each call, so callers can change it without altering the
        // section's children.
        List ret = new ArrayList();
        for(Iterator iterator = iterator(); iterator.hasNext(); ) {
            Element element = (Element)iterator.next();
            if(element instanceof Paragraph) {
                ret.add(element);
            }
        }
        return ret;
    }
    
    public String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append("TextSection (");
        ret.append(getCharacterCount());
        ret.append("/");
        ret.append(getTitle() == null ? "" : getTitle().getText());
        ret.append(")");
        return ret.toString();
    }

    public List getCharacters() {
        List ret = new ArrayList();
        if(isEmpty()) {
            return ret;
        }
        Title title = getTitle();
        // Title characters come first, then each paragraph's characters in insertion order.
        if(title != null) ret.addAll(title.getCharacters());
        List paragraphs = getParagraphs();
        for(Iterator iterator = paragraphs.iterator(); 
            iterator.hasNext(); ) {
            Paragraph paragraph = (Paragraph)iterator.next();
            ret.addAll(paragraph.getCharacters());
        }
        return ret;
    }
}
