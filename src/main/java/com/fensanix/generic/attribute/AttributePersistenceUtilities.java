package com.fensanix.generic.attribute;

/**
 * Helpers for writing attributes that carry custom values.
 */
public final class AttributePersistenceUtilities {

    private AttributePersistenceUtilities() {
    }

    /**
     * Returns a CustomAttribute as a plain attribute with the same name and constraint whose value
     * is the serialized form: a String or an AttributeSet. If serializing fails, or gives neither,
     * the value's string form is used. Any other attribute is returned as it is.
     */
    public static Attribute serializeAttribute(Attribute attribute) {
        if (!(attribute instanceof CustomAttribute)) {
            return attribute;
        }
        Object form = null;
        try {
            form = ((CustomAttribute)attribute).serialize();
        } catch (Exception e) {
            // a failed serialization falls back to the string form below
        }
        if (!(form instanceof String) && !(form instanceof AttributeSet)) {
            form = String.valueOf(form != null ? form : attribute.getValue());
        }
        return new DefaultAttribute(attribute.getName(), form,
                                    attribute.getConstraint(), false);
    }
}
