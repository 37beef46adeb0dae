package com.fensanix.graphics.interaction;

import com.fensanix.graphics.Coordinate;

/**
 * Interactable object shaped like a line.
 */
public interface InteractableLine extends BaseInteractable{

	/**
     * If a line is not manipulable <code>false</code> else <code>true</code> is returned. 
     * 
     * @return <code>boolean</code>whether the line is manipulable. 
     */
    public abstract boolean isManipulable();

    /**
     * Sets whether the line is manipulable.
     * 
     * @param allowed <code>boolean</code>to allow or disallow a line to be manipulable. 
     */
    public abstract void setManipulable(boolean allowed);
    
    
    /**
     * Calculates the start and end coordinate of the line.
     * @param AInfo
     * @return Coordinate[] array of two coordinates (from-coordinates is the first)
     */
	public abstract Coordinate[] calculateCoordinates(InteractionInfo AInfo);
	
	
	
	/**
	 * Determines the action mode of the line for the given item.
	 * @return int one of the InteractionConstants.LINE_ACTIONMODE_* constants
	 */
	public abstract int getActionMode(InteractionItem item);

	/**
	 * Returns the starting coordinate of the line.
	 */
	public abstract Coordinate getStartingCoordinate();

	/**
	 * Sets the starting coordinate of the line.
	 */
	public abstract void setStartingCoordinate(Coordinate coordinate);

	/**
	 * Returns the ending coordinate of the line.
	 */
	public abstract Coordinate getEndingCoordinate();

	/**
	 * Sets the ending coordinate of the line.
	 */
	public abstract void setEndingCoordinate(Coordinate coordinate);

	/**
	 * Sets the starting and the ending coordinate of the line.
	 */
	public abstract void setStartEndCoordinate(Coordinate startcoordinate, Coordinate endcoordinate);

	/**
	 * Returns the coordinates of the line, endpoints first.
	 */
	public abstract Coordinate[] getCoordinates();

	/**
	 * Sets the coordinates of the line, endpoints first.
	 */
	public abstract void setCoordinates(Coordinate[] coordinates);

}
