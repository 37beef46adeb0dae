/*
 * Keeps attributes in an ArrayList in the order add receives them. Names are never checked, so
 * duplicates and attributes whose name is null are all stored. get scans the whole list and
 * returns an iterator over a new list of the matches. clone copies each attribute through
 * DefaultAttribute.copyOf.
 */
package com.fensanix.generic.attribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The list made by AttributeFactory: attributes in insertion order, names may repeat.
 */
final class DefaultAttributeList implements AttributeList {

    private final List attributes = new ArrayList();

    public void add(Attribute attribute) throws IllegalAttributeException {
        if (attribute == null) {
            throw new IllegalAttributeException("attribute must not be null");
        }
        attributes.add(attribute);
    }

    public Iterator get(String name) {
        List matches = new ArrayList();
        for (Iterator it = attributes.iterator(); it.hasNext(); ) {
            Attribute attribute = (Attribute)it.next();
            // The getName null check comes first, so a null-named attribute never matches, even
            // when get is called with a null name.
            if (attribute.getName() != null && attribute.getName().equals(name)) {
                matches.add(attribute);
            }
        }
        return matches.iterator();
    }

    public Iterator iterator() {
        return attributes.iterator();
    }

    public int size() {
        return attributes.size();
    }

    public Object clone() throws CloneNotSupportedException {
        DefaultAttributeList copy = new DefaultAttributeList();
        for (Iterator it = attributes.iterator(); it.hasNext(); ) {
            copy.attributes.add(DefaultAttribute.copyOf((Attribute)it.next()));
        }
        return copy;
    }
}
