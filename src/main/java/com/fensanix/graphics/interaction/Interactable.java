package com.fensanix.graphics.interaction;

import com.fensanix.graphics.BoundingBox;

/**
 * If graphic objects want to act interactively they can implement this interface.
 * These objects are used to generate InteractionItems. InteractionItems can then be
 * selected and manipulated in an interactive way.
 */
public interface Interactable extends BaseInteractable{

    /**
     * Interactables can be resizable.
     * @return whether the object is resizable
     */
    public abstract boolean isResizable();
    
    /**
     * controls the resizability
     * @param resizable
     */
    public abstract void setResizable(boolean resizable);
    
    /**
     * Interactables can calculate their bounding box.
     * @param AInfo
     * @return the bounding box
     */
	public abstract BoundingBox calculateBoundingBox(InteractionInfo AInfo);

}
