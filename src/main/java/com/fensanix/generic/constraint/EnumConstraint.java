package com.fensanix.generic.constraint;

/**
 * Accepts exactly the listed values, compared with equals.
 */
public class EnumConstraint implements Constraint {

    private final Object[] values;

    /**
     * The array is copied; later changes to it do not change the constraint.
     */
    public EnumConstraint(Object[] values) {
        this.values = values.clone();
    }

    public boolean validate(Object value) {
        if (value == null) {
            return false;
        }
        for (int i = 0; i < values.length; i++) {
            if (value.equals(values[i])) {
                return true;
            }
        }
        return false;
    }

    public void trace(StringBuffer sb) {
        sb.append("The value must be one of ").append(listValues());
    }

    /**
     * Prints the values in the parser's language, for example value in ('a' | 'b').
     */
    public String toString() {
        return "value in " + listValues();
    }

    private String listValues() {
        StringBuffer sb = new StringBuffer("(");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(" | ");
            }
            sb.append('\'').append(values[i]).append('\'');
        }
        return sb.append(')').toString();
    }
}
