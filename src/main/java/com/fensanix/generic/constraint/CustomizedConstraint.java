package com.fensanix.generic.constraint;

/**
 * Base for constraints written by hand that only need validate: trace appends nothing.
 */
public interface CustomizedConstraint extends Constraint {

    public default void trace(StringBuffer sb) {
    }
}
