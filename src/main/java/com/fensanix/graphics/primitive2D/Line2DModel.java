package com.fensanix.graphics.primitive2D;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Illustrator;
import com.fensanix.graphics.interaction.InteractionDescriptor;

/**
 * A line model.
 */
public interface Line2DModel {

	/**
	 * Returns the start coordinates of the line
	 * @return the start coordinate
	 */
	public Coordinate getStartingCoordinate();
	
	/**
	 * Sets the start coordinates of the line
	 * @param coordinates the start coordinate
	 */
	public void setStartingCoordinate(Coordinate coordinates);	
	
	/**
	 * Returns the end coordinates of the line
     * @return the end coordinate
	 */
	public Coordinate getEndingCoordinate();
	
	/**
	 * Sets the end coordinates of the line
	 * @param coordinates the end coordinate
	 */
	public void setEndingCoordinate(Coordinate coordinates);	

	/**
	 * Sets the start and end coordinates of the line
	 * @param start the start coordinate
	 * @param end the end coordinate
	 */
	public void setStartEndCoordinate(Coordinate start, Coordinate end);	
    
	/**
	 * Returns the degee of a linear line
	 * @return the degree of a linear line
	 */
	public int getDegree();
	
	/**
	 * Returns the connection type of two items
	 * @return the connection type of two items
	 */
	public int getType();
	
	/**
	 * Registers the underlying line
	 */
	public void registerLine(Line2D line);
	
	/**
	 * Returns the registered object
	 * @return the associated line
	 */
	public Line2D getRegisteredLine();
	
	/**
	 * Returns an interaction descriptor for the registered object
	 * @return the interaction data of the associated line
	 */
	public InteractionDescriptor getInteractionDescriptor();
	
	/**
	 * Returns the illustrator of a linear line
	 * @param xform_context transformation of a context
	 * @return the illustrator
	 */
	public Illustrator getIllustrator(Transform2D xform_context);
	
	/**
	 * Returns a deep copy of the model without a registered object
	 * @return the copy of the associated line
	 */
	public Line2DModel deepCopyWithoutRegisteredLine();
	
	/**
	 * Returns the bounding of the primitive
	 * @return bounding box of the primitive
	 */
	public Boundary getBoundingBox();
}
