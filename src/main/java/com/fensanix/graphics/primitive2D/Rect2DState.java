package com.fensanix.graphics.primitive2D;

import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.PrimitiveState;

/**
 * Contains the state of a rectangle in its parent coordinates.
 */
public class Rect2DState implements PrimitiveState 
{
    /**
     * The non-transformed bounding box of the rectangle.
     */
    private final BoundingBox boundingBox;
    
    /**
     * Creates a new state immutable Rect2DState from the reference shape.
     * @param rect tye reference Rect2D object
     */
    public Rect2DState(Rect2D rect){
    	// The four edges are read once, so this state does not follow later changes to the
    	// rectangle.
    	this.boundingBox = new BoundingBox(
        	rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom()
    	);
    }
    
    /**
     * Creates a new deep-copied bounding box setup from the state data.
     * @return the bounding box of the state
     */
    public final BoundingBox getBoundingBox(){
        // Every call builds a new BoundingBox from the stored one; the stored instance is never
        // handed out.
        return new BoundingBox(this.boundingBox);
    }
}
