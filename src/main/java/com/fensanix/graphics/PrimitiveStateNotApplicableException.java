package com.fensanix.graphics;

import com.fensanix.generic.util.StaticException;

/**
 * Indicates, that a state specified is not an instance of
 * the corresponding state class of a <code>Primitive</code>.
 * 
 */

public class PrimitiveStateNotApplicableException extends StaticException {
    /**
     * Thrown by Primitive.applyState when the given state does not fit the primitive.
     */
    public PrimitiveStateNotApplicableException(String message) {
        super(message);
    }
}
