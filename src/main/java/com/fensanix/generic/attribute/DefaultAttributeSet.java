/*
 * Maps each attribute name to its attribute in a LinkedHashMap, so lookup by name is direct and
 * iteration follows insertion order. add and the factory's immutableAttributeSet both fill sets
 * through put, which holds the null and duplicate-name checks. The readonly flag blocks only add
 * and removal through the iterator. clone returns a modifiable set with the same constraint even
 * when this set is read-only.
 */
package com.fensanix.generic.attribute;

import com.fensanix.generic.constraint.Constraint;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The set made by AttributeFactory: unique names in insertion order. A read-only set refuses add
 * and removal through its iterator.
 */
final class DefaultAttributeSet implements AttributeSet {

    /** Name to Attribute, in insertion order. */
    private final Map attributes = new LinkedHashMap();
    private final Constraint constraint;
    private final boolean readonly;

    DefaultAttributeSet(Constraint constraint, boolean readonly) {
        this.constraint = constraint;
        this.readonly = readonly;
    }

    public void add(Attribute attribute) throws IllegalAttributeException {
        if (readonly) {
            throw new IllegalAttributeException("attribute set is read-only");
        }
        put(attribute);
    }

    /**
     * Adds without the read-only check; used while a read-only set is filled.
     */
    void put(Attribute attribute) throws IllegalAttributeException {
        if (attribute == null) {
            throw new IllegalAttributeException("attribute must not be null");
        }
        String name = attribute.getName();
        if (name == null) {
            throw new IllegalAttributeException("attribute name must not be null");
        }
        // A name that is already present is refused rather than replacing the stored attribute, so
        // the earlier entry and its place in the order stay.
        if (attributes.containsKey(name)) {
            throw new IllegalAttributeException(
                "attribute \"" + name + "\" already exists in the set");
        }
        attributes.put(name, attribute);
    }

    public Attribute get(String name) {
        return (Attribute)attributes.get(name);
    }

    public Iterator iterator() {
        if (readonly) {
            // The values view of a LinkedHashMap lets Iterator.remove drop entries. Wrapping it
            // makes remove throw UnsupportedOperationException on a read-only set.
            return Collections.unmodifiableCollection(attributes.values()).iterator();
        }
        return attributes.values().iterator();
    }

    public int size() {
        return attributes.size();
    }

    public Constraint getConstraint() {
        return constraint;
    }

    public Object clone() throws CloneNotSupportedException {
        DefaultAttributeSet copy = new DefaultAttributeSet(constraint, false);
        try {
            for (Iterator it = attributes.values().iterator(); it.hasNext(); ) {
                // Each copy keeps the original name, so the clone has the same keys in the same
                // order as this set.
                copy.put(DefaultAttribute.copyOf((Attribute)it.next()));
            }
        } catch (IllegalAttributeException e) {
            // cannot happen: the names are unique already
            throw new CloneNotSupportedException(e.getMessage());
        }
        return copy;
    }
}
