package com.fensanix.generic.util;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeSet;

import java.util.Iterator;

/**
 * Static helpers for reading attribute trees.
 */
public final class AttributeOperations {

    private AttributeOperations() {
    }

    /**
     * Follows a path of names separated by AttributeSet.SEPARATOR, for example
     * "PatternSubSet:Format", through nested sets and returns the attribute named last. Returns
     * null if the set or path is null, a name is empty or missing, or a value on the way is not an
     * AttributeSet.
     */
    public static Attribute findByPath(AttributeSet set, String path) {
        if (set == null || path == null) {
            return null;
        }
        AttributeSet current = set;
        int start = 0;
        while (true) {
            int end = path.indexOf(AttributeSet.SEPARATOR, start);
            String name = (end == -1) ? path.substring(start) : path.substring(start, end);
            if (name.length() == 0) {
                return null;
            }
            Attribute attribute = current.get(name);
            if (end == -1 || attribute == null) {
                return attribute;
            }
            if (!(attribute.getValue() instanceof AttributeSet)) {
                return null;
            }
            current = (AttributeSet)attribute.getValue();
            start = end + AttributeSet.SEPARATOR.length();
        }
    }

    /**
     * Returns the value of the first attribute with this name in a set or list, or null if there
     * is none or the collection is null.
     */
    public static Object getFirstValueInList(AttributeCollection collection, String name) {
        if (collection == null || name == null) {
            return null;
        }
        Attribute attribute = null;
        if (collection instanceof AttributeSet) {
            attribute = ((AttributeSet)collection).get(name);
        } else {
            for (Iterator it = collection.iterator(); it.hasNext() && attribute == null; ) {
                Attribute a = (Attribute)it.next();
                if (name.equals(a.getName())) {
                    attribute = a;
                }
            }
        }
        return (attribute != null) ? attribute.getValue() : null;
    }
}
