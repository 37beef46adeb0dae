package com.fensanix.generic.attribute;

import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;

/**
 * The attribute made by AttributeFactory. An attribute created as fixed is immutable for good:
 * setMutable cannot switch it back.
 */
final class DefaultAttribute implements Attribute {

    private final String name;
    private Object value;
    private Constraint constraint;
    private boolean mutable = true;
    /** True for attributes made by immutableAttribute. */
    private final boolean fixed;

    /**
     * Stores the arguments as they are. Name and value must have been checked by the caller.
     */
    DefaultAttribute(String name, Object value, Constraint constraint, boolean fixed) {
        this.name = name;
        this.value = value;
        this.constraint = constraint;
        this.fixed = fixed;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value)
        throws IllegalValueException, ConstraintViolationException {
        if (!isMutable()) {
            throw new IllegalValueException(
                "attribute \"" + name + "\" is immutable");
        }
        AttributeFactory.checkValue(name, value, constraint);
        this.value = value;
    }

    public Constraint getConstraint() {
        return constraint;
    }

    public void setConstraint(Constraint constraint) {
        this.constraint = constraint;
    }

    public boolean isMutable() {
        return mutable && !fixed;
    }

    public void setMutable(boolean mutable) {
        if (!fixed) {
            this.mutable = mutable;
        }
    }

    public AttributeType getType() {
        return AttributeType.forClass(
            value != null ? value.getClass() : Object.class);
    }

    /**
     * True if the attribute was made by immutableAttribute.
     */
    boolean isFixed() {
        return fixed;
    }

    /**
     * Copies an attribute for the clone of a collection: same name, constraint and mutability, a
     * nested collection cloned, any other value shared.
     */
    static Attribute copyOf(Attribute attribute) throws CloneNotSupportedException {
        Object value = attribute.getValue();
        if (value instanceof AttributeCollection) {
            value = ((AttributeCollection)value).clone();
        }
        boolean fixed = (attribute instanceof DefaultAttribute)
            && ((DefaultAttribute)attribute).isFixed();
        DefaultAttribute copy = new DefaultAttribute(
            attribute.getName(), value, attribute.getConstraint(), fixed);
        copy.setMutable(attribute.isMutable());
        return copy;
    }
}
