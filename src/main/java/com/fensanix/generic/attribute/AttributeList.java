package com.fensanix.generic.attribute;

import java.util.Iterator;

/**
 * A collection of attributes in insertion order in which a name may occur several times.
 */
public interface AttributeList extends AttributeCollection {

    /**
     * Iterates over the attributes with exactly this name, in insertion order.
     */
    public Iterator get(String name);
}
