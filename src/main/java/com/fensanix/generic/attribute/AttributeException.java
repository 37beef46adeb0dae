package com.fensanix.generic.attribute;

/**
 * Checked root of the failures raised when attributes are created, added or changed. A
 * constraint refusing a value is reported separately by ConstraintViolationException, which is
 * not a subclass of this one.
 */
public class AttributeException extends Exception {

    public AttributeException(String message) {
        super(message);
    }
}
