package com.fensanix.generic.constraint;

/**
 * An enumeration whose values are suggestions only: any non-null value is accepted.
 */
public class OpenEnumConstraint extends EnumConstraint {

    public OpenEnumConstraint(Object[] values) {
        super(values);
    }

    public boolean validate(Object value) {
        return value != null;
    }

    public void trace(StringBuffer sb) {
        sb.append("The value must not be null");
    }
}
