package com.fensanix.generic.attribute;

import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;

import java.util.Iterator;

/**
 * Creates attributes, sets and lists, and read-only wrappers of them. The factory is stateless;
 * newInstance returns a shared instance.
 */
public final class AttributeFactory {

    private static final AttributeFactory INSTANCE = new AttributeFactory();

    private AttributeFactory() {
    }

    public static AttributeFactory newInstance() {
        return INSTANCE;
    }

    /**
     * Creates a mutable, unconstrained attribute; the value may be of any type.
     */
    public Attribute newAttribute(String name, Object value)
        throws IllegalNameException, IllegalValueException, ConstraintViolationException {
        return newAttribute(name, value, null);
    }

    /**
     * Creates a mutable attribute. The value must be non-null, and a non-null constraint must
     * accept it; otherwise nothing is created and the matching exception is thrown.
     */
    public Attribute newAttribute(String name, Object value, Constraint constraint)
        throws IllegalNameException, IllegalValueException, ConstraintViolationException {
        checkValue(name, value, constraint);
        return new DefaultAttribute(name, value, constraint, false);
    }

    /**
     * Returns a new, empty, modifiable set without constraint.
     */
    public AttributeSet newAttributeSet() {
        return new DefaultAttributeSet(null, false);
    }

    /**
     * Returns a new, empty list.
     */
    public AttributeList newAttributeList() {
        return new DefaultAttributeList();
    }

    /**
     * Returns a new attribute with the same name, value reference and constraint that is
     * immutable for good: setValue throws IllegalValueException and setMutable(true) is ignored.
     */
    public Attribute immutableAttribute(Attribute attribute) {
        return new DefaultAttribute(attribute.getName(), attribute.getValue(),
                                    attribute.getConstraint(), true);
    }

    /**
     * Returns a read-only snapshot of the set: same order, names and constraint. Attributes not
     * yet made by immutableAttribute are wrapped by it.
     */
    public AttributeSet immutableAttributeSet(AttributeSet set) {
        DefaultAttributeSet result = new DefaultAttributeSet(set.getConstraint(), true);
        for (Iterator it = set.iterator(); it.hasNext(); ) {
            Attribute attribute = (Attribute)it.next();
            if (!(attribute instanceof DefaultAttribute)
                || !((DefaultAttribute)attribute).isFixed()) {
                attribute = immutableAttribute(attribute);
            }
            try {
                result.put(attribute);
            } catch (IllegalAttributeException e) {
                // cannot happen: the names of a set are unique
            }
        }
        return result;
    }

    /**
     * Refuses a null value with IllegalValueException, and a value the constraint does not
     * validate with ConstraintViolationException carrying the constraint's trace (or, if the
     * trace is empty, its toString).
     */
    static void checkValue(String name, Object value, Constraint constraint)
        throws IllegalValueException, ConstraintViolationException {
        if (value == null) {
            throw new IllegalValueException(
                "value of attribute \"" + name + "\" must not be null");
        }
        if (constraint != null && !constraint.validate(value)) {
            StringBuffer reason = new StringBuffer();
            constraint.trace(reason);
            if (reason.length() == 0) {
                reason.append(constraint);
            }
            throw new ConstraintViolationException("value \"" + value + "\" of attribute \""
                + name + "\" violates the constraint: " + reason);
        }
    }
}
