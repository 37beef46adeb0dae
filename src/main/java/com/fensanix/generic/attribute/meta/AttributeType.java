package com.fensanix.generic.attribute.meta;

/**
 * The type of an attribute's value, given by its class.
 */
public final class AttributeType {

    private final Class typeConstant;

    private AttributeType(Class typeConstant) {
        this.typeConstant = typeConstant;
    }

    /**
     * Returns the type for the given class.
     */
    public static AttributeType forClass(Class typeConstant) {
        return new AttributeType(typeConstant);
    }

    /**
     * Returns the class of the value, for example java.lang.Integer.
     */
    public Class getTypeConstant() {
        return typeConstant;
    }
}
