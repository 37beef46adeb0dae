package com.fensanix.generic.attribute;

import java.util.Iterator;

/**
 * Common part of AttributeSet and AttributeList.
 */
public interface AttributeCollection {

    /**
     * Appends an attribute. Throws IllegalAttributeException for null, for a read-only
     * collection, and in a set for a name that is already present.
     */
    public void add(Attribute attribute) throws IllegalAttributeException;

    /**
     * Iterates over the Attribute objects in insertion order.
     */
    public Iterator iterator();

    public int size();

    /**
     * Returns a modifiable deep copy of the same kind. Every attribute is copied with its name,
     * constraint and mutability; nested collections are cloned recursively, other values are
     * shared.
     */
    public Object clone() throws CloneNotSupportedException;
}
