package com.fensanix.generic.persistence;

/**
 * Thrown when an object cannot be turned into its persistent form.
 */
public class SerializeException extends Exception {

    public SerializeException(String message) {
        super(message);
    }
}
