package com.fensanix.generic.attribute;

/**
 * Thrown when an attribute cannot be added to a collection: it is null, its name is already
 * taken in a set, or the collection is read-only.
 */
public class IllegalAttributeException extends AttributeException {

    public IllegalAttributeException(String message) {
        super(message);
    }
}
