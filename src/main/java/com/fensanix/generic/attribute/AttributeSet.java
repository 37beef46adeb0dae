package com.fensanix.generic.attribute;

import com.fensanix.generic.constraint.Constraint;

/**
 * A collection of attributes with unique names, kept in insertion order. Trees are built by
 * storing sets as attribute values.
 */
public interface AttributeSet extends AttributeCollection {

    /**
     * Separates the names of a path into nested sets, as in "PatternSubSet:Format".
     */
    public static final String SEPARATOR = ":";

    /**
     * Returns the stored attribute with exactly this name, or null. Paths are not resolved here;
     * see AttributeOperations.findByPath.
     */
    public Attribute get(String name);

    /**
     * Returns the constraint of the set as a whole, or null. Sets made by the factory have none.
     */
    public Constraint getConstraint();
}
