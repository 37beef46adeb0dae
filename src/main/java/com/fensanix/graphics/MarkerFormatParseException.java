package com.fensanix.graphics;

import com.fensanix.generic.util.StaticException;

/**
 * <code>MarkerFormatParseException</code> indicates that an error occured
 * while parsing a <code>MarkerFormat</code> definition.
 */
public class MarkerFormatParseException extends StaticException {
    /**
     * Create a new <code>MarkerFormatParseException</code> from given
     * string message.<p> Following this way, details on origin of the failure
     * might be specified to some result at client side.<p>
     *
     * @param message a message describing what happened while the failure occured
     */
    public MarkerFormatParseException(String message) {
        // Carries only a message and chains no cause, so details on the failure must go into the
        // text.
        super(message);
    }
}
