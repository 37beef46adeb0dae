package com.fensanix.graphics.primitive2D;

import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.PrimitiveState;

/**
 * Contains the state of a line at a specific point in time.
 */
public class Line2DState implements PrimitiveState {

	/**
	 * The coordinates of the primitive
	 */
	private final Coordinate[] coordinates;
	
	/**
	 * Degree of a line 
	 */
	private final int degree;
	
	/**
	 * Type of a line
	 */
	private final int type;
	
	/**
	 * Frozen state of a line
	 */
	public Line2DState(Line2D line) {
		// The values are read once, at construction. The coordinate array is kept as the line
		// returned it, not copied.
		this.coordinates = line.getCoordinates();
		this.degree = line.getDegree();
		this.type = line.getType();
	}

	/**
	 * Returns the coordinates of the reference line
	 * @return the coordinates of the line beeing frozen
	 */
	public final Coordinate[] getCoordinates() {
		return this.coordinates;
	}
	
	/**
	 * Returns the line's degree
	 * @return the degreee of a line 
	 */
	public final int getDegree() {
		return this.degree;
	}
	
	/**
	 * Returns the line's type
	 * @return the type of a line
	 */
	public final int getType() {
		return this.type;
	}
}
