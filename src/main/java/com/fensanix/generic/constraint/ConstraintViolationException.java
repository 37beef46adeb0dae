package com.fensanix.generic.constraint;

/**
 * Thrown when a constraint refuses a value. The message names the value and the constraint and
 * carries the constraint's trace.
 */
public class ConstraintViolationException extends Exception {

    public ConstraintViolationException(String message) {
        super(message);
    }
}
