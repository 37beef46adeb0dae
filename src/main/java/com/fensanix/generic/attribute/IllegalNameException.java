package com.fensanix.generic.attribute;

/**
 * Thrown for an attribute name that is null, empty or contains AttributeSet.SEPARATOR.
 */
public class IllegalNameException extends AttributeException {

    public IllegalNameException(String message) {
        super(message);
    }
}
