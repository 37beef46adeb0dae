package com.fensanix.generic.attribute.event;

import com.fensanix.generic.attribute.AttributeSet;

import java.util.EventObject;
import java.util.Map;

/**
 * Reports changed attributes of an AttributableOnSet. The first set holds the changed top-level
 * attributes, the second the same attributes together with their "SubSet" trees; both carry the
 * new values. The sets and the info maps may be null.
 */
public class AttributableOnSetEvent extends EventObject {

    /** Id of an event reporting changed attributes. */
    public static final int ATTRIBUTES_CHANGED = 2;

    private final int id;
    private final transient AttributeSet attributes;
    private final transient AttributeSet attributesTree;
    private final transient Map attributesInfo;
    private final transient Map attributesTreeInfo;

    public AttributableOnSetEvent(int id, Object source, AttributeSet attributes,
                                  AttributeSet attributesTree, Map attributesInfo,
                                  Map attributesTreeInfo) {
        super(source);
        this.id = id;
        this.attributes = attributes;
        this.attributesTree = attributesTree;
        this.attributesInfo = attributesInfo;
        this.attributesTreeInfo = attributesTreeInfo;
    }

    public int getID() {
        return id;
    }

    /**
     * Returns the changed top-level attributes.
     */
    public AttributeSet getAttributes() {
        return attributes;
    }

    /**
     * Returns the changed attributes together with their "SubSet" trees.
     */
    public AttributeSet getAttributesTree() {
        return attributesTree;
    }

    public Map getAttributesInfo() {
        return attributesInfo;
    }

    public Map getAttributesTreeInfo() {
        return attributesTreeInfo;
    }
}
