package com.fensanix.generic.attribute;

import com.fensanix.generic.persistence.SerializeException;

/**
 * An attribute whose value needs its own persistent form. Writers pass it through
 * AttributePersistenceUtilities.serializeAttribute before they read the value.
 */
public interface CustomAttribute extends Attribute {

    /**
     * Returns the persistent form of the value: a String or an AttributeSet.
     */
    public Object serialize() throws SerializeException;
}
