package com.fensanix.generic.constraint;

/**
 * Base for constraints written by hand that only need validate: trace appends nothing and intern
 * returns the constraint itself.
 */
public interface CustomizedConstraint extends Constraint {

    public default void trace(StringBuffer sb) {
    }

    public default Constraint intern() {
        return this;
    }
}
