package com.fensanix.generic.constraint;

/**
 * A condition on attribute values. Its toString is the persistent form; constraints made by
 * ConstraintParser and EnumConstraint print text the parser accepts again.
 */
public interface Constraint {

    /**
     * True if the value is accepted. A value of an unexpected type gives false, not an exception.
     */
    public boolean validate(Object value);

    /**
     * Appends why values are refused, for the message of a ConstraintViolationException.
     */
    public void trace(StringBuffer sb);
}
