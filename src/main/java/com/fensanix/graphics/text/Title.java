/*
 * Holds a title built only from CharacterElements and renders it as HTML font markup. getHtmlText
 * opens one font tag for the title's own format. It starts a new tag only where a character's
 * format differs from the open one, so runs of equally formatted characters share a tag.
 */
package com.fensanix.graphics.text;

import com.fensanix.graphics.FontFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Title extends AbstractElement
{
	public Title(String shortDescription) {
		super(shortDescription);
	}

	public void addElement(Element element)
    {
        if(element instanceof CharacterElement) {
            super.addElement(element);
            return;
        }
        
		throw new IllegalArgumentException("Only CharacterElements allowed");		    
    }

    public String getHtmlText() {
        Iterator iterator = null;
        if((iterator = iterator()) == null) {
            return "";
        }
        StringBuffer ret = new StringBuffer();        

        // Tracks the format of the currently open font tag.
        FontFormat globalFormat = getFontFormat();
        ret.append(HtmlTags.getFontTag(globalFormat.getFamily(), 
            globalFormat.getSize()));        
        
        while(iterator.hasNext()) {
            Element character = 
                (Element)iterator.next();
            FontFormat format = character.getFontFormat();
            // Changing format. 
            // Dont set the format of two successive characters to the same
            // font.
            if(!HtmlTags.compareFormat(format, globalFormat)) {
                // Closing before reopening keeps the tags balanced. E.g. title format A with
                // characters in formats A, A, B yields one A tag around the first two characters
                // and a B tag around the third.
                ret.append("</font>");
                globalFormat = character.getFontFormat();                
                ret.append(HtmlTags.getFontTag(globalFormat.getFamily(), 
                    globalFormat.getSize()));                
            }
            ret.append(character.getHtmlText());            
        }
        // Closes whichever tag is still open, which is the first one if no format changed.
        ret.append("</font>");
        return ret.toString();
    }

    public String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append("Title \"");
        ret.append(getText());
        ret.append("\" ");
        ret.append("(");
        ret.append(getElementCount());
        ret.append(")");
        return ret.toString();
    }

    public List getCharacters() {
        // Returns a new list of the children in iteration order.
        List ret = new ArrayList();
        if(isEmpty()) {
            return ret;
        }
        Iterator iterator = iterator();
        while(iterator.hasNext()) {
            ret.add(iterator.next());
        }
        return ret;
    }
}
