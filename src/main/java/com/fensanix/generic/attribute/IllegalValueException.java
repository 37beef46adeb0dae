package com.fensanix.generic.attribute;

/**
 * Thrown for a null value, for a change of an immutable attribute, and by primitives for a value
 * of the wrong type.
 */
public class IllegalValueException extends AttributeException {

    public IllegalValueException(String message) {
        super(message);
    }
}
