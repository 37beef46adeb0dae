package com.fensanix.generic.attribute;

import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.constraint.ConstraintViolationException;

/**
 * An object whose properties can be read and written as attributes, flat or as a tree, and which
 * reports changes to AttributableOnSetListeners.
 */
public interface AttributableOnSet {

    /**
     * Returns the attribute with this name, or null.
     */
    public Attribute getAttribute(String name);

    public AttributeType getAttributeType(String name);

    public Object getAttributeValue(String name);

    /**
     * Sets the property named by the attribute to the attribute's value.
     */
    public void setAttribute(Attribute attribute)
        throws IllegalValueException, ConstraintViolationException;

    public void setAttributeValue(String name, Object value)
        throws IllegalValueException, ConstraintViolationException;

    /**
     * Returns the top-level attributes.
     */
    public AttributeSet getAttributes();

    /**
     * Applies the attributes present in the set.
     */
    public void setAttributes(AttributeSet attributes);

    /**
     * Returns the top-level attributes together with their editable "SubSet" trees.
     */
    public AttributeSet getAttributesTree();

    /**
     * Applies a tree as returned by getAttributesTree.
     */
    public void setAttributesTree(AttributeSet attributesTree);

    public void addAttributableOnSetListener(AttributableOnSetListener listener);

    public void removeAttributableOnSetListener(AttributableOnSetListener listener);

    public void enableAttributableEvents();

    public void disableAttributableEvents();

    public boolean areAttributableEventsEnabled();
}
