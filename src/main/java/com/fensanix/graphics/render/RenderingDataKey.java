/*
 * Names one RenderingData row by a numeric id and records the class a value for that row should
 * have, resolving it once from its name when the key is built.
 */
package com.fensanix.graphics.render;

public class  RenderingDataKey {
    private int id;
    private String className;
    private Class objectClass;
    
    /**
     * Package-private, so only this package creates keys. If Class.forName fails, the class stays
     * null and isCompatibleValue then rejects every value.
     */
    RenderingDataKey(int anID, String compatibleValueClass) {
        this.id = anID;
        this.className = compatibleValueClass;
        try {
            objectClass = Class.forName(className);
        } catch (ClassNotFoundException ex) {
            objectClass = null;
        }
    }
    
    int getID() {
        return this.id;
    }

    public boolean isCompatibleValue(Object val) {
        if (this.objectClass == null) return false;
        return objectClass.isInstance(val);
    }

    /**
     * Keys are equal only by identity, so two keys with the same id still differ; this matches the
     * Object hashCode.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        return false;
    }

    public int hashCode() {
        return super.hashCode();
    }

    /**
     * For KEY_STROKE_CAPS this yields RenderingDataKey [id=6; objectClassName=java.lang.Integer].
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("RenderingDataKey");
        sb.append(" [");
        sb.append("id");
        sb.append("=");
        sb.append(this.id);
        sb.append("; ");
        sb.append("objectClassName");
        sb.append("=");
        sb.append(this.className);
        sb.append("]");
        return sb.toString();
    }

}
