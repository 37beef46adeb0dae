package com.fensanix.graphics.primitive2D;

import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.PrimitiveState;

/**
 * Contains the displayed content of an polygon at a specific point in time.
 */
public class Polygon2DState implements PrimitiveState {

	/**
	 * Contains the coordinates array of an polygon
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
	
	/** Frozen state of an polygon
	 * @param polygon reference line
	 */
	public Polygon2DState(Polygon2D polygon) {
		
		// Null arrays are replaced with empty ones, so the getters never return null. Non-null
		// arrays are kept exactly as the polygon returned them, not copied.
		this.coordinates = polygon.getCoordinates();
		if (this.coordinates == null) {
			this.coordinates = new Coordinate[0]; 
		}		

		this.referenceCoordinates = polygon.getReferenceCoordinates();
		if (this.referenceCoordinates == null) {
			this.referenceCoordinates = new Coordinate[0]; 
		}		

		this.segmentTypes = polygon.getSegmentTypes();
		if (this.segmentTypes == null) {
			this.segmentTypes = new int[0]; 
		}		
	}

	/**Returns the coordinates of the reference line
	 * @return the coordinates of the line beeing frozen 
	 */
	public final Coordinate[] getCoordinates() {
		// Returns the stored array itself, so changes made by the caller show up in this state.
		return this.coordinates;
	}

	/**Returns the endpoints of the segments
	 * @return the references coordinates of the line beeing frozen 
	 */
	public final Coordinate[] getReferenceCoordinates() {
		return this.referenceCoordinates;
	}

	/**Returns the types of the segments
	 * @return the types of segments of the line beeing frozen 
	 */
	public final int[] getSegmentTypes() {
		return this.segmentTypes;
	}

}
