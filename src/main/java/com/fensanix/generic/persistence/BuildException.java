package com.fensanix.generic.persistence;

/**
 * Thrown when an object cannot be built from its persistent form, for example from an
 * attribute set naming an unknown type.
 */
public class BuildException extends Exception {

    public BuildException(String message) {
        super(message);
    }
}
