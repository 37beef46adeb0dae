package com.fensanix.generic.attribute;

import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;

/**
 * A named value, optionally checked by a constraint. The value is held by reference and is never
 * null. An attribute has no link to the collections it was added to, so one instance may sit in
 * several sets.
 */
public interface Attribute {

    /**
     * Returns the name given at creation.
     */
    public String getName();

    /**
     * Returns the current value, never null.
     */
    public Object getValue();

    /**
     * Replaces the value. An immutable attribute and a null value throw IllegalValueException; a
     * value the constraint refuses throws ConstraintViolationException. In both cases the old
     * value is kept.
     */
    public void setValue(Object value)
        throws IllegalValueException, ConstraintViolationException;

    /**
     * Returns the constraint checked by setValue, or null if the attribute is unconstrained.
     */
    public Constraint getConstraint();

    /**
     * Replaces the constraint; null removes it. The current value is not checked again.
     */
    public void setConstraint(Constraint constraint);

    /**
     * True if setValue may change the value. New attributes are mutable.
     */
    public boolean isMutable();

    /**
     * Switches mutability. Attributes made by AttributeFactory.immutableAttribute ignore this
     * call and stay immutable.
     */
    public void setMutable(boolean mutable);

    /**
     * Returns the type of the current value.
     */
    public AttributeType getType();
}
