package com.fensanix.graphics.primitive2D;

import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.PrimitiveState;

/**
 * Contains the displayed content of a polyline at a specific point in time.
 */
public class Polyline2DState implements PrimitiveState {

	/**
	 * Contains the coordinates array of a polyline
	 */
	private Coordinate[] coordinates;
	
	/**
	 * Contains the reference coordinates - endpoints of the segments
	 */
	private Coordinate[] referenceCoordinates;

	/**
	 * Contains segment types for Béz details
	 */
	private int[] segmentTypes;
	/**
	 * Frozen state of a polyline
	 * 
	 * @param polyline
	 *            reference line
	 */
	public Polyline2DState(Polyline2D polyline) {
		// Null arrays are replaced with empty ones, so the getters never return null. Non-null
		// arrays are kept exactly as the polyline returned them, not copied.
		this.coordinates = polyline.getCoordinates();
		if (this.coordinates == null) {
			this.coordinates = new Coordinate[0];
		}
		this.referenceCoordinates = polyline.getReferenceCoordinates();
		if (this.referenceCoordinates == null) {
			this.referenceCoordinates = new Coordinate[0];
		}
		this.segmentTypes = polyline.getSegmentTypes();
		if (this.segmentTypes == null) {
			this.segmentTypes = new int[0];
		}
	}

	/**
	 * Returns the coordinates of the reference line
	 * 
	 * @return the coordinates of the line beeing frozen
	 */
	public final Coordinate[] getCoordinates() {
		// Returns the stored array itself, so changes made by the caller show up in this state.
		return this.coordinates;
	}

	/**
	 * Returns the endpoints of the segments
	 * 
	 * @return the references coordinates of the line beeing frozen
	 */
	public final Coordinate[] getReferenceCoordinates() {
		return this.referenceCoordinates;
	}

	/**
	 * Returns the types of the segments
	 * 
	 * @return the types of segments of the line beeing frozen
	 */
	public final int[] getSegmentTypes() {
		return this.segmentTypes;
	}
}
