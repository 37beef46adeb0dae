package com.fensanix.generic.constraint;

/**
 * Thrown by ConstraintParser for an expression it cannot parse.
 */
public class ConstraintParserException extends Exception {

    public ConstraintParserException(String message) {
        super(message);
    }
}
