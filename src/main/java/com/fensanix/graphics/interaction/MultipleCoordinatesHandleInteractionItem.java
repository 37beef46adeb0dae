/*
 * Implements a drag handle drawn as a square marker at one coordinate that, when dragged, also
 * moves any number of coordinates held in other arrays. moveStart records, in object space, the
 * offset from the pointer to the handle and to each linked coordinate. move and moveStop then add
 * those offsets to the new pointer position and write the results straight back into the shared
 * arrays. An optional restriction can adjust the handle position, and the same correction is then
 * applied to every linked coordinate. moveStart must run before move or moveStop, because they
 * read the offsets it stores.
 */
package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.device.Device;

/**
 * Handle on one coordinate that moves a set of linked coordinates along with it.
 * 
 */
public class MultipleCoordinatesHandleInteractionItem extends AbstractInteractionItem 
{
	/**
	 * Indices into the inherited coordsX and coordsY arrays that locate the handle point.
	 */
	private final int handleXIndex, handleYIndex;
	/**
	 * Each linked coordinate i is the element linkedX[i][linkedXIndex[i]] (and the matching Y
	 * element); these external arrays are written in place while dragging.
	 */
	private final int[][] linkedX, linkedY;
	private final int[] linkedXIndex,linkedYIndex;
	/**
	 * Pointer-to-linked-coordinate offsets set by moveStart; the loops index both by
	 * linkedX.length, so linkedY and the index arrays must be at least that long.
	 */
	private final double[] offsetLinkedX, offsetLinkedY;
	private InteractionItemRestriction restriction;
	

	public MultipleCoordinatesHandleInteractionItem(int[] coordsX
			                   ,int[] coordsY
			                   ,int handleXIndex
			                   ,int handleYIndex
			                   ,int[][] linkedX
			                   ,int[][] linkedY
			                   ,int[] linkedXIndex
			                   ,int[] linkedYIndex
			                   ,int id
			                   ,Transform2D xform_object) {
		super(coordsX
			  ,coordsY
			  ,id
			  ,true
			  ,xform_object);
		this.handleXIndex = handleXIndex;
		this.handleYIndex = handleYIndex;
		// Only the handle's own offset is kept, so one slot is enough.
		this.offsetsX = new double[1];
		this.offsetsY = new double[1];
		this.linkedX = linkedX;
		this.linkedY = linkedY;
		this.linkedXIndex = linkedXIndex;
		this.linkedYIndex = linkedYIndex;
		this.offsetLinkedX = new double[linkedX.length];
		this.offsetLinkedY = new double[linkedY.length];
	}
	
	public int getSpecifier() {
		return HANDLE;
	}
	
	public void update(Object[] o) {
	}
	
	public void draw(Device device, Transform2D xform_scene) {
		if(draw) {
			Transform2D transformTotal = Transform2D.combine(xform_object, xform_scene);
			// fetch frame format data
			Object[] roiFormat = InteractionConfiguration.getSelectionMarkerStrokeFormatData();
			Object[] paintFormat = InteractionConfiguration.getSelectionMarkerPaintFormatData();
			double[] pt = new double[2];
			int markerSize = InteractionConfiguration.getSelectionMarkerSize();
			// The marker gets a border only when entry 3 of the stroke format differs from entry 2
			// of the paint format.
			boolean borderDefined = ((Integer)roiFormat[3]).intValue() != ((Integer)paintFormat[2]).intValue();
			pt[0] = coordsX[this.handleXIndex];
			pt[1] = coordsY[this.handleYIndex];
			if(transformTotal!=null)
				transformTotal.apply(pt);
			// Marker size is doubled, matching the square that hits tests.
			internalDrawMarker(device, roiFormat, paintFormat, (int)Math.round(pt[0]), (int)Math.round(pt[1]), markerSize * 2, markerSize * 2, borderDefined);
		}
	}
	
	public boolean hits(Transform2D xform_scene,int x,int y) {
		Transform2D transformTotal = Transform2D.combine(xform_object, xform_scene);
		double[] pt = new double[2];
		int markerSize = InteractionConfiguration.getSelectionMarkerSize();
		pt[0] = coordsX[this.handleXIndex];
		pt[1] = coordsY[this.handleYIndex];
		if(transformTotal!=null)
			transformTotal.apply(pt);
		int absX = (int)Math.round(pt[0] - x);
		int absY = (int)Math.round(pt[1] - y);
		// Only a strict hit counts: absX lies between -2*markerSize and 0, both excluded, so the
		// pointer must be right of and below the handle point; with markerSize 3 and the handle at
		// x=10, pointer x 11 to 15 hits.
		if(absX > -1 * markerSize * 2 && absX < 0 &&
		   absY > -1 * markerSize * 2 && absY < 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Works in untransformed pointer coordinates, unlike the overload below, so it only suits
	 * callers whose pointer already shares the item's coordinate space.
	 */
	public void moveStart(int x,int y) {
		double[] mouseLocation = new double[2]; 
		mouseLocation[0] = x;
		mouseLocation[1] = y;
		this.offsetsX[0] = coordsX[this.handleXIndex] - mouseLocation[0];
		this.offsetsY[0] = coordsY[this.handleYIndex] - mouseLocation[1];
		// set diff for linked coordinates
		for(int i = 0; i < this.linkedX.length; i++) {
			offsetLinkedX[i] = linkedX[i][linkedXIndex[i]] - mouseLocation[0];
			offsetLinkedY[i] = linkedY[i][linkedYIndex[i]] - mouseLocation[1];
		}
	}
	
	public void moveStart(Transform2D xform_scene,int x,int y) {
		Transform2D transformInverse;
		try {
			// The pointer is mapped back through the inverse of the combined scene and object
			// transforms so offsets are in object coordinates; if inversion throws, a
			// default-constructed transform is used instead.
			transformInverse = Transform2D.combineInverse(xform_scene, xform_object);
		} catch (MathException e) {
			transformInverse = new Transform2D();
		}
		double[] mouseLocation = new double[2]; 
		mouseLocation[0] = x;
		mouseLocation[1] = y;
		if(transformInverse!=null)
			transformInverse.apply(mouseLocation);
		this.offsetsX[0] = coordsX[this.handleXIndex] - mouseLocation[0];
		this.offsetsY[0] = coordsY[this.handleYIndex] - mouseLocation[1];
		// set diff for linked coordinates
		for(int i = 0; i < this.linkedX.length; i++) {
			offsetLinkedX[i] = linkedX[i][linkedXIndex[i]] - mouseLocation[0];
			offsetLinkedY[i] = linkedY[i][linkedYIndex[i]] - mouseLocation[1];
		}
	}
	
	public void moveStop(Transform2D xform_scene,int x,int y) {
		// Ends the drag by applying the final pointer position exactly as move does.
		this.applyMove(xform_scene, x, y);
	}
	
	public void move(Transform2D xform_scene,int x,int y) {
		this.applyMove(xform_scene, x, y);
	}
	
	public Object calculateMove(Transform2D xform_scene,int x,int y) {
		throw new DynamicException("not yet implemented");
	}
	
	private final void applyMove(Transform2D xform_scene,int x,int y) {
		Transform2D transformInverse;
		try {
			transformInverse = Transform2D.combineInverse(xform_scene, xform_object);
		} catch (MathException e) {
			transformInverse = new Transform2D();
		}
		double[] mouseLocation = new double[2]; 
		mouseLocation[0] = x;
		mouseLocation[1] = y;
		if(transformInverse!=null)
			transformInverse.apply(mouseLocation);
		// Handle goes to pointer plus stored offset, e.g. pointer 50 with offset 5 gives 55;
		// linked coordinates use their own offsets.
		if(restriction!=null) {
				// check if restriction is valid
			int xValue = (int)Math.round(mouseLocation[0] + this.offsetsX[0]);
			int yValue = (int)Math.round(mouseLocation[1] + this.offsetsY[0]);
			Coordinate coord = new Coordinate(xValue, yValue);
			// validate may change coord; its components are read back afterwards as the accepted
			// position.
			restriction.validate(coord);
			int[] validCoord = coord.components;
			this.coordsX[handleXIndex] = validCoord[0];
			this.coordsY[handleYIndex] = validCoord[1];
			// get diff to valid coordinates
			int diffX = validCoord[0] - xValue;
			int diffY = validCoord[1] - yValue;
			for(int i = 0; i < linkedX.length; i++) {
				linkedX[i][linkedXIndex[i]] = (int)Math.round(mouseLocation[0] + this.offsetLinkedX[i] + diffX);
				linkedY[i][linkedYIndex[i]] = (int)Math.round(mouseLocation[1] + this.offsetLinkedY[i] + diffY);
			}
		} else {
			this.coordsX[handleXIndex] = (int)Math.round(mouseLocation[0] + this.offsetsX[0]);
			this.coordsY[handleYIndex] = (int)Math.round(mouseLocation[1] + this.offsetsY[0]);
			// apply pointer coordinates to all linked items
			for(int i = 0; i < linkedX.length; i++) {
				linkedX[i][linkedXIndex[i]] = (int)Math.round(mouseLocation[0] + this.offsetLinkedX[i]);
				linkedY[i][linkedYIndex[i]] = (int)Math.round(mouseLocation[1] + this.offsetLinkedY[i]);
			}
		}
	}
	
}
