/*
 * Models a two-dimensional polyline primitive whose points live in parallel int arrays, optionally
 * refined by one type per segment and two reference (handle) coordinates per segment, and supports
 * editing, attributes, state snapshots, interaction handles and drawing for it. Editing methods
 * keep the three array families in step: reference 2i is the handle leaving point i and reference
 * 2i+1 the handle reaching point i+1, and segment i joins points i and i+1. Every coordinate or
 * segment-type edit clears the cached bounding box, and edits that change the number of points
 * also clear the interaction descriptor, whose items internalCreateInteractionDescriptor builds
 * from the array fields. Stroke and marker changes are reported as attribute-set change events,
 * either one per setter or one batched event from setAttributes and setAttributesTree. Drawing
 * goes through the single inner illustrator, and getIllustrator must set its context transform
 * before illustrate runs.
 */
package com.fensanix.graphics.primitive2D;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.ArrayListInt;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.AbstractPrimitive;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Illustrator;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.PrimitiveAttributes;
import com.fensanix.graphics.PrimitiveState;
import com.fensanix.graphics.PrimitiveStateNotApplicableException;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.UtilitiesLine;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.DefaultInteractionDescriptor;
import com.fensanix.graphics.interaction.HandleInteractionItem;
import com.fensanix.graphics.interaction.InteractableLine;
import com.fensanix.graphics.interaction.InteractionConstants;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.LinearLineInteractionItem;
import com.fensanix.graphics.interaction.MultipleCoordinatesHandleInteractionItem;
import com.fensanix.graphics.interaction.PolylineInteractionItem;
import com.fensanix.graphics.render.RenderUtilities;
import com.fensanix.graphics.render.RenderingData;

import java.util.ArrayList;

/**
 * Implements InteractableLine through getActionMode and calculateCoordinates, while the transform,
 * stroke helper, event flag and interaction descriptor field used throughout are inherited.
 */
public class Polyline2D
extends AbstractPrimitive
implements InteractableLine {

	/**
	 * Index i of coordsX and coordsY together forms point i. Most methods take coordsX.length as
	 * the point count, so both arrays must keep the same length.
	 */
	protected int[] coordsX;
	protected int[] coordsY;

	// reference points, like bezier handles
	protected int[] coordsXRef;
	/**
	 * A line of n points with references carries 2(n-1) entries in each array, two per segment;
	 * both arrays are null when the line has no references.
	 */
	protected int[] coordsYRef;
	// types of segments (0: linear, 1: bezier, 2: curve through neighbouring points)
	protected int[] segmentTypes;

	/**
	 * Holds the last computed box. Mutators set it to null, and getBoundingBox rebuilds it on
	 * every call before reading it.
	 */
	private BoundingBox cachedBoundingBox = null;

	/**
	 * Read only by isManipulable and the copy constructor.
	 */
	private boolean manipulable;
	/**
	 * When false, fewer handles are built: only the end points without segment types, or only the
	 * first and last segment with them. A direct write from the package does not clear the
	 * interaction descriptor the way setEachPointInteractionAllowed does.
	 */
	boolean allowEachPointInteraction;

	/**
	 * describes the format of the begin marker of this polyline
	 */
	protected MarkerFormat markerBegin;

	/**
	 * describes the format of the end marker of this polyline
	 */
	protected MarkerFormat markerEnd;

	/**
	 * One illustrator per polyline, reused for every draw; each getIllustrator call overwrites its
	 * context transform.
	 */
	private final PolylineIllustrator illustrator = new PolylineIllustrator();

	/**
	 * Starts as a two-point line with both points at the origin and with no references and no
	 * segment types, so it draws on the plain path and both markers have the two points their
	 * direction needs.
	 */
	public Polyline2D() {
		super(true, false, false);
		coordsX = new int[2];
		coordsX[0] = 0;
		coordsX[1] = 0;
		coordsY = new int[2];
		coordsY[0] = 0;
		coordsY[1] = 0;

		manipulable = true;
		allowEachPointInteraction = true;

		markerBegin = MarkerFormat.DEFAULT_INVISIBLE_MARKER;
		markerEnd = MarkerFormat.DEFAULT_INVISIBLE_MARKER;
	}

	/**
	 * Keeps the given arrays themselves, so later writes by the caller show up in this line.
	 * Lengths are not checked: the drawing and handle code expects segmentTypes to be one shorter
	 * than coordsX and the reference arrays to be twice that long.
	 */
	public Polyline2D(int[] coordsX, int[] coordsY, int[] coordsXRef, 
			int[] coordsYRef, int[] segmentTypes) {
		super(true, false, false);
		this.coordsX = coordsX;
		this.coordsY = coordsY;
		this.coordsXRef = coordsXRef;
		this.coordsYRef = coordsYRef;
		this.segmentTypes = segmentTypes;

		// initialize manipulable flag
		manipulable = true;
		allowEachPointInteraction = true;

		//initialize markers
		markerBegin = MarkerFormat.DEFAULT_INVISIBLE_MARKER;
		markerEnd = MarkerFormat.DEFAULT_INVISIBLE_MARKER;
	}

	/**
	 * A plain polyline with no references and no segment types, so drawing takes the simple path.
	 */
	public Polyline2D(int[] coordsX, int[] coordsY) {
		this(coordsX, coordsY, null, null, null);
	}

	/**
	 * Copies every coordinate, reference and segment-type array, so the copy can be edited on its
	 * own, while the two marker objects are shared by reference.
	 */
	public Polyline2D(Polyline2D toCopy) {
		super(false, false, false);
		coordsX = new int[toCopy.coordsX.length];
		coordsY = new int[toCopy.coordsY.length];
		System.arraycopy(toCopy.coordsX, 0, coordsX, 0, coordsX.length);
		System.arraycopy(toCopy.coordsY, 0, coordsY, 0, coordsY.length);
		// The reference arrays are copied as a pair, with only the X array checked for null.
		if (toCopy.coordsXRef != null) {
			coordsXRef = new int[toCopy.coordsXRef.length];
			coordsYRef = new int[toCopy.coordsYRef.length];
			System.arraycopy(toCopy.coordsXRef, 0, coordsXRef, 0, coordsXRef.length);
			System.arraycopy(toCopy.coordsYRef, 0, coordsYRef, 0, coordsYRef.length);
		}
		if (toCopy.segmentTypes != null) {
			segmentTypes = new int[toCopy.segmentTypes.length];
			System.arraycopy(toCopy.segmentTypes, 0, segmentTypes, 0, segmentTypes.length);
		}

		this.manipulable = toCopy.manipulable;
		this.allowEachPointInteraction = toCopy.allowEachPointInteraction;

		setStroke(toCopy.getStroke());

		//markers
		this.markerBegin = toCopy.markerBegin;
		this.markerEnd = toCopy.markerEnd;

		this.internalDeepCopyInfoValues(toCopy.infovalueregistry);
	}

	public boolean isEachPointInteractionAllowed() {
		return allowEachPointInteraction;
	}

	/**
	 * Clears the descriptor only when the flag really changes, because the set of handles it
	 * builds depends on this flag.
	 */
	public void setEachPointInteractionAllowed(boolean allow) {
		if (this.allowEachPointInteraction != allow) {
			interactionDescriptor = null;
		}
		this.allowEachPointInteraction = allow;
	}

	/**
	 * Returns a new Coordinate, so changing it leaves the line alone; setStartingCoordinate moves
	 * point 0.
	 */
	public Coordinate getStartingCoordinate() {
		return new Coordinate(coordsX[0], coordsY[0]);
	}

	/**
	 * Writes in place, so the arrays and the interaction descriptor are kept and only the box
	 * cache is cleared. Point 0's reference handles stay where they are, unlike with
	 * translatePoints.
	 */
	public void setStartingCoordinate(Coordinate startingCoordinate) {
		int[] comps = startingCoordinate.components;

		coordsX[0] = comps[0];
		coordsY[0] = comps[1];
		cachedBoundingBox = null;
	}

	public Coordinate getEndingCoordinate() {
		return new Coordinate(coordsX[coordsX.length-1], coordsY[coordsY.length-1]);
	}

	/**
	 * Writes the last point in place; on a one-point line this is the same slot as the start.
	 */
	public void setEndingCoordinate(Coordinate endingCoordinate) {
		int[] comps = endingCoordinate.components;

		coordsX[coordsX.length-1] = comps[0];
		coordsY[coordsY.length-1] = comps[1];
		cachedBoundingBox = null;
	}

	/**
	 * Sets both ends with a single cache reset. On a one-point line the end values win, since they
	 * are written last.
	 */
	public void setStartEndCoordinate(Coordinate startCoordinate, Coordinate endCoordinate) {
		int[] startComps = startCoordinate.components;
		int[] endComps = endCoordinate.components;

		coordsX[0] = startComps[0];
		coordsY[0] = startComps[1];
		coordsX[coordsX.length-1] = endComps[0];
		coordsY[coordsY.length-1] = endComps[1];
		cachedBoundingBox = null;
	}

	/**
	 * Uses the shorter of the two lengths, so mismatched arrays yield only the common points.
	 */
	public Coordinate[] getCoordinates() {
		int length = Math.min(coordsX.length, coordsY.length);
		Coordinate[] coords = new Coordinate[length];

		for (int i=0; i<length; i++) {
			coords[i] = new Coordinate(coordsX[i], coordsY[i]);
		}

		return coords;
	}

	/**
	 * Replaces the points, then resizes segment types and references to fit the new count.
	 * Example: going from 4 to 6 points turns types [1,0,2] into [1,0,2,0,0] and grows 6
	 * references to 10, the new ones at (0,0); going down to 3 points keeps [1,0] and the first 4
	 * references. Needs at least one point when segment types are set, because the count would
	 * otherwise be -1.
	 */
	public void setCoordinates(Coordinate[] newCoords) {
		assignCoordinates(newCoords);
		int count;
		// segment types defined?
		if (segmentTypes != null) {
			count = coordsX.length-1;
			// number of segment types do not match number of coords
			if (count != segmentTypes.length) {
				// store old segment types
				int[] oldSegmentTypes = segmentTypes;
				// check if there has to be smaller or bigger
				if (count <= oldSegmentTypes.length) {
					// just make it smaller
					segmentTypes = new int[count];
					System.arraycopy(oldSegmentTypes, 0, segmentTypes, 0, 
							Math.min(count, oldSegmentTypes.length));			
				} else {
					// make it bigger, copy old types and fill new types with zeros
					segmentTypes = new int[count];
					System.arraycopy(oldSegmentTypes, 0, segmentTypes, 0, 
							Math.min(count, oldSegmentTypes.length));
					for (int i=oldSegmentTypes.length; i<segmentTypes.length; i++) {
						segmentTypes[i] = 0;
					}
				}
			}
		}
		// reference coords defined?
		if (segmentTypes != null && coordsXRef != null && coordsYRef != null) {
			// References are resized only when segment types also exist. With references but no
			// types, the reference arrays keep their old length.
			count = 2*(coordsX.length-1);
			// number of reference coords do not match number of coords
			if (count != coordsXRef.length) {
				// store old reference coordinates
				int[] oldCoordsXRef = coordsXRef;
				int[] oldCoordsYRef = coordsYRef;
				// check if there has to be smaller or bigger
				if (count <= oldCoordsXRef.length) {
					// just make it smaller
					coordsXRef = new int[count];
					coordsYRef = new int[count];
					// Both copies take their length from the X array, so the Y array must be at
					// least as long.
					System.arraycopy(oldCoordsXRef, 0, coordsXRef, 0, 
							Math.min(count, oldCoordsXRef.length));
					System.arraycopy(oldCoordsYRef, 0, coordsYRef, 0, 
							Math.min(count, oldCoordsXRef.length));					
				} else {
					// make it bigger, copy old coordinates and fill new coordinates with zeros
					coordsXRef = new int[count];
					coordsYRef = new int[count];
					System.arraycopy(oldCoordsXRef, 0, coordsXRef, 0, 
							Math.min(count, oldCoordsXRef.length));
					System.arraycopy(oldCoordsYRef, 0, coordsYRef, 0, 
							Math.min(count, oldCoordsXRef.length));
					for (int i=oldCoordsXRef.length; i<coordsXRef.length; i++) {						
						coordsXRef[i] = 0;
						coordsYRef[i] = 0;
					}
				}
			}
		}
	}

	/**
	 * When the length matches, the arrays are reused and overwritten in place and the descriptor
	 * is kept. A different length allocates new arrays and clears the descriptor, because its
	 * items were built from the old arrays. components[0] and components[1] of each Coordinate
	 * give x and y.
	 */
	private final void assignCoordinates(Coordinate[] newCoords) {
		if (coordsX.length != newCoords.length || 
				coordsY.length != newCoords.length) {
			coordsX = new int[newCoords.length];
			coordsY = new int[newCoords.length];
			interactionDescriptor = null;
		}

		for (int i=0; i<newCoords.length; i++) {
			int[] comps = newCoords[i].components;
			coordsX[i] = comps[0];
			coordsY[i] = comps[1];
		}

		cachedBoundingBox = null;
	}

	/**
	 * The smaller of the two lengths, as in getCoordinates.
	 */
	public int getCoordinateCount() {
		return Math.min(coordsX.length, coordsY.length);
	}

	/**
	 * No bounds check is made: an index outside 0..count-1 throws ArrayIndexOutOfBoundsException.
	 */
	public Coordinate getCoordinateAt(int index) {
		return new Coordinate(coordsX[index], coordsY[index]);
	}

	/**
	 * Moves one point in place and leaves its reference handles where they are; translatePoints
	 * moves both.
	 */
	public void setCoordinateAt(int index, Coordinate coord) {
		int[] comps = coord.components;
		coordsX[index] = comps[0];
		coordsY[index] = comps[1];
		cachedBoundingBox = null;
	}

	/**
	 * Appends after the last point, since the index passed equals the point count.
	 */
	public void addCoordinate(Coordinate newCoord) {
		insertCoordinate(coordsX.length, newCoord);
	}

	/**
	 * Both new handles sit on the new point itself, which matters only when the line has
	 * references.
	 */
	public void insertCoordinate(int index, Coordinate newCoord) {
		insertCoordinate(index, newCoord, new Coordinate[] { newCoord, newCoord });
	}
	
	/**
	 * The index is clamped to 0..count, so an out-of-range value inserts at the nearest end. The
	 * point's two references go in at 2*index-1 and 2*index, the same ownership removeCoordinates
	 * and translatePoints use, and a linear segment type is added. Example: inserting at index 2
	 * puts the new references in slots 3 and 4, and the old slot 3 moves up by two.
	 */
	public void insertCoordinate(int index, Coordinate newCoord,
			Coordinate[] newReferenceCoords) {
		index = Math.max(0, index);
		index = Math.min(coordsX.length, index);
		
		int[] oldCoordsX = coordsX;
		int[] oldCoordsY = coordsY;

		coordsX = new int[coordsX.length + 1];
		coordsY = new int[coordsY.length + 1];
		// Copies the points before the index, then shifts the rest up by one to free slot index.
		System.arraycopy(oldCoordsX, 0, coordsX, 0, index);
		System.arraycopy(oldCoordsY, 0, coordsY, 0, index);
		System.arraycopy(oldCoordsX, index, coordsX, (index + 1), (oldCoordsX.length - index));
		System.arraycopy(oldCoordsY, index, coordsY, (index + 1), (oldCoordsY.length - index));

		int[] comps = newCoord.components;
		coordsX[index] = comps[0];
		coordsY[index] = comps[1];

		// reference coordinates present?
		if (this.coordsXRef != null) {
			// At index 0 there is no incoming slot -1, so both references go to slots 0 and 1 at
			// the front. When appending to 3 points, slots 5 and 6 are clamped to 4 and then 5,
			// which puts both references at the end.
			int refIndex = 2*index-1;
			int refIndex2 = 2*index;
			// make refIndex valid
			if (refIndex < 0) {
				refIndex++;
				refIndex2++;
			}
			
			insertReferenceCoordinate(refIndex, newReferenceCoords[0]);
			insertReferenceCoordinate(refIndex2, newReferenceCoords[1]);
		}

		// segment types present?
		if (this.segmentTypes != null) {
			// insert new linear segment
			index = Math.min(this.segmentTypes.length, index);
			// The type index is clamped to the type count. Example: appending to 3 points with
			// types [1,2] gives index 3, clamped to 2, so the result is [1,2,0].
			int[] oldSegmentTypes = this.segmentTypes;
			this.segmentTypes = new int[this.segmentTypes.length + 1];
			System.arraycopy(oldSegmentTypes, 0, this.segmentTypes, 0, index);
			System.arraycopy(oldSegmentTypes, index, this.segmentTypes, (index + 1), (oldSegmentTypes.length - index));
			this.segmentTypes[index] = 0;			
		}

		cachedBoundingBox = null;
		// invalidate interactions
		interactionDescriptor = null;
	}

	public void removeCoordinate(int index) {
		this.removeCoordinates(index, index);
	}

	/**
	 * Removes points indexFrom..indexTo inclusive, after clamping the start to 0 and the end to
	 * the last point, and drops the matching references and segment types. Example: a 5-point line
	 * with 8 references, removing 1..2, gives delta 1, keeps 3 points, drops references 1 to 4 and
	 * leaves segment types 0 and 3.
	 */
	public void removeCoordinates(int indexFrom, int indexTo) {
		indexFrom = Math.max(0, indexFrom);
		indexTo = Math.min(coordsX.length - 1, indexTo);

		int[] oldCoordsX = coordsX;
		int[] oldCoordsY = coordsY;
		// delta is one less than the number of points removed.
		int delta = indexTo - indexFrom;

		coordsX = new int[coordsX.length - delta - 1];
		coordsY = new int[coordsY.length - delta - 1];

		System.arraycopy(oldCoordsX, 0, coordsX, 0, indexFrom);
		System.arraycopy(oldCoordsY, 0, coordsY, 0, indexFrom);

		// Copies the tail after indexTo down to start at indexFrom.
		System.arraycopy(oldCoordsX, (indexTo + 1), coordsX, indexFrom, (oldCoordsX.length - indexFrom - delta - 1));
		System.arraycopy(oldCoordsY, (indexTo + 1), coordsY, indexFrom, (oldCoordsY.length - indexFrom - delta - 1));

		// reference coordinates present??
		if (coordsXRef != null) {
			// point i owns refs 2i-1 and 2i, so two references go per removed point
			coordsXRef = removeEntries(coordsXRef, 2*indexFrom-1, 2*(delta+1));
			// Removing point 0 gives a start of -1, which removeEntries lifts to 0, so references
			// 0 and 1 of the vanished first segment go.
			coordsYRef = removeEntries(coordsYRef, 2*indexFrom-1, 2*(delta+1));
		}

		// segment types present?
		if (segmentTypes != null) {
			// The last point has no segment after it, so removeEntries pulls the start back onto
			// the final types. Example: 3 points with types [a,b], removing point 2, gives start
			// 2, clamped to 1, which leaves [a].
			segmentTypes = removeEntries(segmentTypes, indexFrom, delta+1);
		}

		cachedBoundingBox = null;
		// invalidate interactions
		interactionDescriptor = null;

	}

	/**
	 * Returns a shorter copy without count entries beginning at from. count is capped at the array
	 * length and from is moved into 0..length-count, so a start of -1 or past the end still
	 * removes count entries at the nearest edge.
	 */
	private static int[] removeEntries(int[] array, int from, int count) {
		count = Math.min(count, array.length);
		from = Math.max(0, Math.min(from, array.length - count));
		int[] result = new int[array.length - count];
		System.arraycopy(array, 0, result, 0, from);
		System.arraycopy(array, from + count, result, from, array.length - from - count);
		return result;
	}

	/**
	 * Null when the line has no references; otherwise new Coordinates over the common length.
	 */
	public Coordinate[] getReferenceCoordinates() {
		if (coordsXRef == null || coordsYRef == null) {
			return null;
		} else {
			int length = Math.min(coordsXRef.length, coordsYRef.length);
			Coordinate[] coords = new Coordinate[length];

			for (int i=0; i<length; i++) {
				coords[i] = new Coordinate(coordsXRef[i], coordsYRef[i]);
			}

			return coords;
		}
	}

	public void setReferenceCoordinates(Coordinate[] newReferenceCoords) {
		assignReferenceCoordinates(newReferenceCoords);
	}

	/**
	 * Null or empty input removes the references entirely. Otherwise the arrays are reused when
	 * the length matches, and reallocated with a descriptor reset when it does not. The count is
	 * not checked against the point count, which needs 2(n-1) entries for n points.
	 */
	private final void assignReferenceCoordinates(Coordinate[] newReferenceCoords) {
		if (newReferenceCoords != null && newReferenceCoords.length != 0) {
			if ((this.coordsXRef == null || this.coordsYRef == null) ||
					(newReferenceCoords.length != this.coordsXRef.length || 
							newReferenceCoords.length != this.coordsYRef.length)) {

				coordsXRef = new int[newReferenceCoords.length];
				coordsYRef = new int[newReferenceCoords.length];
				interactionDescriptor = null;
			}

			for (int i=0; i<newReferenceCoords.length; i++) {
				int[] comps = newReferenceCoords[i].components;
				coordsXRef[i] = comps[0];
				coordsYRef[i] = comps[1];
			}
		} else {
			coordsXRef = null;
			coordsYRef = null;
			interactionDescriptor = null;
		}

		cachedBoundingBox = null;
	}

	/**
	 * Inserts one reference at an index clamped to 0..length. Reference arrays must already exist,
	 * which insertCoordinate checks before calling. The bounding box is left to insertCoordinate,
	 * which clears it afterwards.
	 */
	private final void insertReferenceCoordinate(int index, Coordinate newCoord) {
		index = Math.max(0, index);
		index = Math.min(coordsXRef.length, index);

		int[] oldCoordsX = coordsXRef;
		int[] oldCoordsY = coordsYRef;

		coordsXRef = new int[coordsXRef.length + 1];
		coordsYRef = new int[coordsYRef.length + 1];

		System.arraycopy(oldCoordsX, 0, coordsXRef, 0, index);
		System.arraycopy(oldCoordsY, 0, coordsYRef, 0, index);

		System.arraycopy(oldCoordsX, index, coordsXRef, (index + 1), (oldCoordsX.length-index));
		System.arraycopy(oldCoordsY, index, coordsYRef, (index + 1), (oldCoordsY.length-index));

		int[] comps = newCoord.components;
		coordsXRef[index] = comps[0];
		coordsYRef[index] = comps[1];

		// invalidate interactions
		this.interactionDescriptor = null;
	}

	/**
	 * Shifts points from..to inclusive, and with each point its incoming reference 2i-1 and
	 * outgoing reference 2i where they exist, so handle arms keep their shape. Example: moving
	 * point 0 shifts only reference 0, since slot -1 does not exist. The indices are not clamped,
	 * and the arrays keep their identity, so the descriptor is not cleared.
	 */
	public void translatePoints(int from, int to, int deltaX, int deltaY) {
		// ignore if there are no deltas
		if (deltaX != 0 || deltaY != 0) {

			int refIndex;
			int refIndex2;

			for (int i=from; i<=to; i++) {
				coordsX[i] += deltaX;
				coordsY[i] += deltaY;

				// translate reference coordinates
				if (coordsXRef != null) {
					refIndex = i*2-1;
					refIndex2 = i*2;

					// translate previous reference
					if (refIndex >= 0 && refIndex < coordsXRef.length) {
						coordsXRef[refIndex] += deltaX;
						coordsYRef[refIndex] += deltaY;						
					}

					// translate next reference
					if (refIndex2 >= 0 && refIndex2 < coordsXRef.length) {
						coordsXRef[refIndex2] += deltaX;
						coordsYRef[refIndex2] += deltaY;						
					}
				}
			}
			cachedBoundingBox = null;
		}
	}

	/**
	 * Returns a copy, or null when the line has no types, in which case it draws as a plain
	 * polyline.
	 */
	public int[] getSegmentTypes() {
		if (segmentTypes == null) {
			return null;
		} else {
			int length = segmentTypes.length;
			int[] segTypes = new int[length];

			for (int i=0; i<length; i++) {
				segTypes[i] = segmentTypes[i];
			}						

			return segTypes;
		}
	}

	public void setSegmentTypes(int[] newSegmentTypes) {
		assignSegmentTypes(newSegmentTypes);
	}

	/**
	 * Null or empty input removes the types, which switches drawing and handles to the plain path.
	 * Otherwise the values are copied into an array of the same length; the drawing code expects
	 * one type per segment, which is not checked here.
	 */
	private final void assignSegmentTypes(int[] newSegmentTypes) {
		if (newSegmentTypes == null || newSegmentTypes.length == 0) {
			segmentTypes = null;
			this.interactionDescriptor = null;
		} else {
			if (segmentTypes == null || (segmentTypes.length != newSegmentTypes.length)) {
				segmentTypes = new int[newSegmentTypes.length];				
			}
			// Cleared even when the length is unchanged, because each type decides which handles
			// are built.
			this.interactionDescriptor = null;
			System.arraycopy(newSegmentTypes, 0, segmentTypes, 0, segmentTypes.length);
		}
		cachedBoundingBox = null;
	}

	public MarkerFormat getMarkerBegin() {
		return markerBegin;
	}

	/**
	 * Rejects null and ignores a marker equal to the current one. Otherwise it stores the marker
	 * and, if events are raised, fires one event with the flat attribute MarkerBegin and the tree
	 * attributes MarkerBegin and MarkerBeginSubSet. If building the attributes fails, the
	 * exception is caught, the marker stays changed and no event is fired.
	 */
	public void setMarkerBegin(MarkerFormat markerFormat) {
		if (markerFormat == null) {
			throw new InvalidArgumentException("can't set begin marker. "
					+ "reason: given marker must not be null");
		}

		// equals, not identity, decides here, so an equal but distinct MarkerFormat is neither
		// stored nor reported.
		if (!this.markerBegin.equals(markerFormat)) {
			this.markerBegin = markerFormat;
			if (raiseAttributableEvents()) {
				try {
					AttributeFactory afactory = AttributeFactory.newInstance();
					AttributeSet changedAttributes = afactory.newAttributeSet();
					AttributeSet changedAttributesTree = afactory.newAttributeSet();
					changedAttributes.add(afactory.immutableAttribute(afactory.newAttribute("MarkerBegin", this.markerBegin)));
					changedAttributesTree.add(afactory.immutableAttribute(afactory.newAttribute("MarkerBegin", this.markerBegin)));
					changedAttributesTree.add(afactory.immutableAttribute(afactory.newAttribute("MarkerBeginSubSet", PrimitiveAttributes.getMarkerAttributesTree(markerBegin, true))));
					fireAttributableOnSetChangedEvent(
							afactory.immutableAttributeSet(changedAttributes),
							afactory.immutableAttributeSet(changedAttributesTree));
				} catch (IllegalAttributeException ex) {
				} catch (IllegalNameException ex) {
				} catch (IllegalValueException ex) {
				} catch (ConstraintViolationException ex) {
				}
			}
		}
	}

	/**
	 * Makes the same change as setMarkerBegin but adds the attributes to the caller's sets instead
	 * of firing, so setAttributes and setAttributesTree can report several changes in one event.
	 * If either set is null, only the field is updated. The same MarkerBegin attribute object goes
	 * into both sets.
	 */
	protected final void internalSetMarkerBegin(MarkerFormat markerFormat,
			AttributeSet changedAttributes, AttributeSet changedAttributesTree) {
		if (markerFormat == null) {
			throw new InvalidArgumentException("can't set begin marker. "
					+ "reason: given marker must not be null");
		}

		if (!this.markerBegin.equals(markerFormat)) {
			this.markerBegin = markerFormat;
			if (changedAttributes != null && changedAttributesTree != null) {
				try {
					AttributeFactory afactory = AttributeFactory.newInstance();
					Attribute attribute = afactory.immutableAttribute(afactory.newAttribute("MarkerBegin", this.markerBegin));
					Attribute attribute_tree = afactory.immutableAttribute(afactory.newAttribute("MarkerBeginSubSet", PrimitiveAttributes.getMarkerAttributesTree(markerBegin, true)));
					changedAttributes.add(attribute);
					changedAttributesTree.add(attribute);
					changedAttributesTree.add(attribute_tree);
				} catch (IllegalAttributeException ex) {
				} catch (IllegalNameException ex) {
				} catch (IllegalValueException ex) {
				} catch (ConstraintViolationException ex) {
				}
			}
		}
	}

	public MarkerFormat getMarkerEnd() {
		return markerEnd;
	}

	/**
	 * Works like setMarkerBegin for the end marker, with the names MarkerEnd and MarkerEndSubSet.
	 */
	public void setMarkerEnd(MarkerFormat markerFormat) {
		if (markerFormat == null) {
			throw new InvalidArgumentException("can't set end marker. "
					+ "reason: given marker must not be null");
		}

		if (!this.markerEnd.equals(markerFormat)) {
			this.markerEnd = markerFormat;
			if (raiseAttributableEvents()) {
				try {
					AttributeFactory afactory = AttributeFactory.newInstance();
					AttributeSet changedAttributes = afactory.newAttributeSet();
					AttributeSet changedAttributesTree = afactory.newAttributeSet();
					changedAttributes.add(afactory.immutableAttribute(afactory.newAttribute("MarkerEnd", this.markerEnd)));
					changedAttributesTree.add(afactory.immutableAttribute(afactory.newAttribute("MarkerEnd", this.markerEnd)));
					changedAttributesTree.add(afactory.immutableAttribute(afactory.newAttribute("MarkerEndSubSet", PrimitiveAttributes.getMarkerAttributesTree(markerEnd, true))));
					fireAttributableOnSetChangedEvent(
							afactory.immutableAttributeSet(changedAttributes),
							afactory.immutableAttributeSet(changedAttributesTree));
				} catch (IllegalAttributeException ex) {
				} catch (IllegalNameException ex) {
				} catch (IllegalValueException ex) {
				} catch (ConstraintViolationException ex) {
				}
			}
		}
	}

	/**
	 * Works like internalSetMarkerBegin for the end marker.
	 */
	protected final void internalSetMarkerEnd(MarkerFormat markerFormat,
			AttributeSet changedAttributes, AttributeSet changedAttributesTree) {
		if (markerFormat == null) {
			throw new InvalidArgumentException("can't set end marker. "
					+ "reason: given marker must not be null");
		}

		if (!this.markerEnd.equals(markerFormat)) {
			this.markerEnd = markerFormat;
			if (changedAttributes != null && changedAttributesTree != null) {
				try {
					AttributeFactory afactory = AttributeFactory.newInstance();
					Attribute attribute = afactory.immutableAttribute(afactory.newAttribute("MarkerEnd", this.markerEnd));
					Attribute attribute_tree = afactory.immutableAttribute(afactory.newAttribute("MarkerEndSubSet",
					PrimitiveAttributes.getMarkerAttributesTree(markerEnd, true)));
					changedAttributes.add(attribute);
					changedAttributesTree.add(attribute);
					changedAttributesTree.add(attribute_tree);					
				} catch (IllegalAttributeException ex) {
				} catch (IllegalNameException ex) {
				} catch (IllegalValueException ex) {
				} catch (ConstraintViolationException ex) {
				}
			}
		}
	}

	/**
	 * Passes the name Stroke to the inherited helper, the same name that setAttributes and
	 * setAttributesTree use.
	 */
	public void setStroke(StrokeFormat format) {		
		internalSetStroke(format, "Stroke");
	}

	/**
	 * Recomputes the box on every call, then copies its two corners into a new Boundary, so
	 * changes to the result do not reach the cache.
	 */
	public Boundary getBoundingBox() {
		computeBoundingBox();

		Boundary bb = new Boundary(
				cachedBoundingBox.coordsX[0], 
				cachedBoundingBox.coordsY[0], 
				cachedBoundingBox.coordsX[1], 
				cachedBoundingBox.coordsY[1]);

		return bb;
	}

	/**
	 * UtilitiesLine is given the reference and type arrays as well as the points, and its left,
	 * top, right and bottom become the cached BoundingBox.
	 */
	private void computeBoundingBox() {
		Boundary b = UtilitiesLine.computeBoundingBox(
				coordsX, 
				coordsY, 
				coordsXRef, 
				coordsYRef, 
				segmentTypes);

		cachedBoundingBox = new BoundingBox(b.left, b.top, b.right, b.bottom);
	}

	/**
	 * Takes a snapshot of the geometry as a Polyline2DState for later use with applyState.
	 */
	public PrimitiveState getState() {
		return new Polyline2DState(this);
	}

	/**
	 * Restores points, references and segment types in that order through the assign helpers,
	 * which take the arrays as given and skip the resizing that setCoordinates does. A state of
	 * any other class ends as PrimitiveStateNotApplicableException; markers and stroke are not
	 * touched.
	 */
	public void applyState(PrimitiveState state) throws PrimitiveStateNotApplicableException {
		try {
			Polyline2DState poly2Dstate = (Polyline2DState)state;

			Coordinate[] coords = poly2Dstate.getCoordinates();
			Coordinate[] refCoords = poly2Dstate.getReferenceCoordinates();
			int[] segTypes = poly2Dstate.getSegmentTypes();

			// assignCoordinates reuses the current arrays when the length matches, so restoring a
			// state of the same size keeps the interaction descriptor.
			assignCoordinates(coords);
			assignReferenceCoordinates(refCoords);
			assignSegmentTypes(segTypes);
		} catch (ClassCastException ex) {
			throw new PrimitiveStateNotApplicableException("can't apply "
					+ "state. reason: given instance is not of the correct "
					+ "type");
		}
	}

	/**
	 * Stores the context transform in the shared illustrator before returning it. A later call for
	 * another context replaces it, so each draw fetches the illustrator again.
	 */
	public Illustrator getIllustrator(Transform2D contextTransform) {
		this.illustrator.xform_context = contextTransform;
		return this.illustrator;
	}

	/**
	 * Returns a RenderingData object that represents the rendering
	 * data of this primitive.
	 */
	public RenderingData getRenderingData(Transform2D contextTransform) {
		// Adds the marker format data under the begin and end keys, which the illustrator reads
		// back through RenderUtilities.getMarkerData.
		RenderingData rd = super.getRenderingData(contextTransform);
		rd.put(RenderingData.KEY_MARKER_BEGIN, this.markerBegin.getFormatData());
		rd.put(RenderingData.KEY_MARKER_END, this.markerEnd.getFormatData());
		return rd;
	}

	public Primitive deepCopy() {
		return new Polyline2D(this);
	}

	public boolean isManipulable() {
		return manipulable;
	}

	public void setManipulable(boolean b) {
		this.manipulable = b;
	}

	public Coordinate[] calculateCoordinates(InteractionInfo interactioninfo) {
		throw new DynamicException("not yet implemented");
	}

	/**
	 * Without segment types the first handle is on the first point and the last handle, just
	 * before the PolylineInteractionItem, on the last point. Lines with segment types give -1.
	 */
	public int getActionMode(InteractionItem interactionitem) {
		// Example: 3 points with each-point interaction give handles 0, 1 and 2 and the polyline
		// item at 3, so item 2 is the end. With it disabled there are handles 0 and 1 and the
		// polyline item at 2, so item 1 is the end.
		InteractionDescriptor descriptor = getInteractionDescriptor();
		int index = descriptor.indexOf(interactionitem);
		if (segmentTypes == null && index == 0) {
			return InteractionConstants.LINE_ACTIONMODE_BEGIN;
		}
		if (segmentTypes == null && index == descriptor.itemCount() - 2) {
			return InteractionConstants.LINE_ACTIONMODE_END;
		}
		return InteractionConstants.LINE_ACTIONMODE_UNKNOWN;
	}

	/**
	 * Uses the last part of a dotted name: dots become colons and everything up to the first colon
	 * is dropped, so Line.MarkerEnd becomes MarkerEnd, while a.b.Stroke leaves b:Stroke and
	 * matches nothing. Unknown names are ignored without error, and a value of the wrong class
	 * ends as IllegalValueException.
	 */
	public void setAttributeValue(String attributeName, Object attributeValue) throws IllegalValueException, ConstraintViolationException {
		if (attributeName == null) {
			throw new InvalidArgumentException("can't return attribute. "
					+ "reason: given attribute name must not be null");
		}
		// Colons are refused, so the dot-to-colon step below is the only source of separators.
		if (attributeName.indexOf(":") != -1) {
			throw new InvalidArgumentException("the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
		}

		String name = attributeName.replace('.', ':');
		if (name.indexOf(':') != -1) {
			name = name.substring(name.indexOf(':') + 1);
		}
		try
		{
			if (name.equals("Stroke")) {
				setStroke((StrokeFormat)attributeValue);
			} else if (name.equals("MarkerBegin")) {
				setMarkerBegin((MarkerFormat) attributeValue);
			} else if (name.equals("MarkerEnd")) {
				setMarkerEnd((MarkerFormat) attributeValue);
			}
		} catch (ClassCastException ex)
		{
			throw new IllegalValueException("Value \"" + attributeValue + "\" is illegal for the attribute \"" + attributeName + "\"");
		}
	}

	/**
	 * Parses the name the same way as setAttributeValue, but builds the Attribute with the full
	 * given name and marks it mutable. Returns null for an unknown name, for a null value, or when
	 * creating the attribute throws.
	 */
	public Attribute getAttribute(String attributeName) {
		if (attributeName == null) {
			throw new InvalidArgumentException("can't return attribute. "
					+ "reason: given attribute name must not be null");
		}
		if (attributeName.indexOf(":") != -1) {
			throw new InvalidArgumentException("the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
		}

		String name = attributeName.replace('.', ':');
		if (name.indexOf(':') != -1) {
			name = name.substring(name.indexOf(':') + 1);
		}

		Object value = null;

		if (name.equals("Stroke")) {
			value = getStroke();
		} else if (name.equals("MarkerBegin")) {
			value = getMarkerBegin();
		} else if (name.equals("MarkerEnd")) {
			value = getMarkerEnd();
		}
		if (value != null) {
			try {
				// create attribute										
				Attribute attribute = AttributeFactory.newInstance().newAttribute(attributeName, value, null);
				attribute.setMutable(true);
				return attribute;
			} catch (Exception ex) {
			}				
		}

		return null;

	}

	/**
	 * A flat set of the three values. The adds share one try, so a failure leaves only the entries
	 * added before it.
	 */
	public AttributeSet getAttributes() {
		AttributeFactory attrFactory = AttributeFactory.newInstance();
		AttributeSet attrs = attrFactory.newAttributeSet();

		try {
			attrs.add(attrFactory.newAttribute("Stroke", this.getStroke()));			
			attrs.add(attrFactory.newAttribute("MarkerBegin", this.getMarkerBegin()));			
			attrs.add(attrFactory.newAttribute("MarkerEnd", this.getMarkerEnd()));

		} catch (AttributeException ex) {
		} catch (ConstraintViolationException ex) {
		}

		return attrs;
	}

	/**
	 * Applies Stroke, MarkerBegin and MarkerEnd from the set, each only when present, and reports
	 * every change in one event. Per-setter events are switched off meanwhile and the old flag is
	 * restored afterwards. A value of the wrong class throws ClassCastException from the casts.
	 */
	public void setAttributes(AttributeSet attrs) {
		if (attrs == null) {
			throw new InvalidArgumentException("can't set attributes. "
					+ "reason: given attributes set must not be null");
		}

		Attribute attribute = null;
		AttributeFactory attrFac = null;
		AttributeSet changedAttributes = null;
		AttributeSet changedAttributesTree = null;
		boolean oldDoAtt = this.doAttributableEvents;

		// Whether to collect changes is decided while doAttributableEvents still holds its old
		// value. When events are off, the sets stay null, the internal setters only assign fields,
		// and the final fire receives nulls.
		if (this.raiseAttributableEvents()) {
			attrFac = AttributeFactory.newInstance();
			changedAttributes = attrFac.newAttributeSet();
			changedAttributesTree = attrFac.newAttributeSet();
		}

		// regard primitive will modify attributes
		this.doAttributableEvents = false;

		// check stroke
		// --------------------------------------------------------------------
		attribute = attrs.get("Stroke");

		// create and set new stroke, if attribute "Stroke" is set
		if (attribute != null) {
			// extract stroke
			StrokeFormat newStroke = (StrokeFormat)(attribute.getValue());										
			// apply stroke
			this.internalSetStroke(newStroke, "Stroke", changedAttributes, changedAttributesTree);					
		}

		// begin marker
		attribute = attrs.get("MarkerBegin");
		if (attribute != null) {
			MarkerFormat newMarker = (MarkerFormat)(attribute.getValue());									
			this.internalSetMarkerBegin(newMarker, changedAttributes, changedAttributesTree);					
		}

		// end marker
		attribute = attrs.get("MarkerEnd");
		if (attribute != null) {
			MarkerFormat newMarker = (MarkerFormat)(attribute.getValue());									
			this.internalSetMarkerEnd(newMarker, changedAttributes, changedAttributesTree);					
		}

		// restore old state
		this.doAttributableEvents = oldDoAtt;

		// fire event if attributes have been changed
		fireAttributableOnSetChangedEvent(
				changedAttributes != null ? attrFac.immutableAttributeSet(changedAttributes) : null,
						changedAttributesTree != null ? attrFac.immutableAttributeSet(changedAttributesTree) : null
		);
	}

	/**
	 * Like getAttributes, but each value is followed by a SubSet entry that breaks the stroke or
	 * marker into its own attribute tree.
	 */
	public AttributeSet getAttributesTree() {
		AttributeFactory attrFactory = AttributeFactory.newInstance();
		AttributeSet attrs = attrFactory.newAttributeSet();

		try {
			attrs.add(attrFactory.newAttribute("Stroke",
					this.getStroke()));
			attrs.add(attrFactory.newAttribute("StrokeSubSet",
					PrimitiveAttributes.getStrokeAttributesTree(this.getStroke(), false)));
			attrs.add(attrFactory.newAttribute("MarkerBegin", markerBegin));
			attrs.add(attrFactory.newAttribute("MarkerBeginSubSet", PrimitiveAttributes.getMarkerAttributesTree(markerBegin, false)));
			attrs.add(attrFactory.newAttribute("MarkerEnd", markerEnd));
			attrs.add(attrFactory.newAttribute("MarkerEndSubSet", PrimitiveAttributes.getMarkerAttributesTree(markerEnd, false)));

		} catch (AttributeException ex) {
		} catch (ConstraintViolationException ex) {
		}

		return attrs;
	}

	/**
	 * For each of stroke, begin marker and end marker, a whole value replaces the current one when
	 * its canonical description differs. Only if that did not happen is the matching SubSet
	 * applied, which builds a new value from the current one plus the listed changes. All changes
	 * go out in one event, as in setAttributes.
	 */
	public void setAttributesTree(AttributeSet attributesTree) {
		if (attributesTree == null) {
			throw new InvalidArgumentException("can't set attributes tree. "
					+ "reason: given attributes tree must not be null");
		}

		Attribute attribute = null;
		AttributeFactory attrFac = null;
		AttributeSet changedAttributes = null;
		AttributeSet changedAttributesTree = null;
		boolean oldDoAtt = this.doAttributableEvents;

		if (this.raiseAttributableEvents()) {
			attrFac = AttributeFactory.newInstance();
			changedAttributes = attrFac.newAttributeSet();
			changedAttributesTree = attrFac.newAttributeSet();
		}

		// regard primitive will modify attributes
		this.doAttributableEvents = false;

		// applied records whether the whole value was taken, so a SubSet cannot override it; it is
		// reset before each of the three groups.
		boolean applied = false;
		// check stroke
		// --------------------------------------------------------------------
		// try to reset stroke
		attribute = attributesTree.get("Stroke");
		// A whole stroke equal to the current one by canonical description falls through to
		// StrokeSubSet.
		if (attribute != null) {
			// extract stroke
			StrokeFormat newStroke = (StrokeFormat)(attribute.getValue());
			// check if the stroke is really new
			if (!newStroke.getCanonicalDescription().equals(getStroke().getCanonicalDescription())) {
				// apply stroke
				this.internalSetStroke(newStroke, "Stroke", changedAttributes, changedAttributesTree);					
				applied = true;
			}
		}
		// check only, if reset command failed
		if (!applied) {
			attribute = attributesTree.get("StrokeSubSet");
			if (attribute != null) {
				// try to create new stroke, try to apply changes to current stroke
				StrokeFormat newStroke = PrimitiveAttributes.createStrokeFromAttributesTree(this.getStroke(), (AttributeSet)(attribute.getValue()));
				// A null result leaves the stroke unchanged.
				if (newStroke != null) {
					// apply stroke
					this.internalSetStroke(newStroke, "Stroke", changedAttributes, changedAttributesTree);					
				}
			}
		}

		applied = false;
		attribute = attributesTree.get("MarkerBegin");
		if (attribute != null) {
			// extract marker
			MarkerFormat newMarker = (MarkerFormat)(attribute.getValue());
			// check if the marker is really new
			if (!newMarker.getCanonicalDescription().equals(markerBegin.getCanonicalDescription())) {
				// apply marker
				this.internalSetMarkerBegin(newMarker, changedAttributes, changedAttributesTree);					
				applied = true;
			}
		}
		// check only, if reset command failed
		if (!applied) {
			attribute = attributesTree.get("MarkerBeginSubSet");
			if (attribute != null) {
				// try to create new marker, try to apply changes to current marker
				MarkerFormat newMarker = PrimitiveAttributes.createMarkerFromAttributesTree(markerBegin, (AttributeSet)(attribute.getValue()));
				if (newMarker != null) {
					// apply marker
					this.internalSetMarkerBegin(newMarker, changedAttributes, changedAttributesTree);					
				}
			}
		}

		applied = false;
		attribute = attributesTree.get("MarkerEnd");
		if (attribute != null) {
			// extract marker
			MarkerFormat newMarker = (MarkerFormat)(attribute.getValue());
			// check if the marker is really new
			if (!newMarker.getCanonicalDescription().equals(markerEnd.getCanonicalDescription())) {
				// apply marker
				this.internalSetMarkerEnd(newMarker, changedAttributes, changedAttributesTree);					
				applied = true;
			}
		}
		// check only, if reset command failed
		if (!applied) {
			attribute = attributesTree.get("MarkerEndSubSet");
			if (attribute != null) {
				// try to create new marker, try to apply changes to current marker
				MarkerFormat newMarker = PrimitiveAttributes.createMarkerFromAttributesTree(markerEnd, (AttributeSet)(attribute.getValue()));
				if (newMarker != null) {
					// apply marker
					this.internalSetMarkerEnd(newMarker, changedAttributes, changedAttributesTree);					
				}
			}
		}

		// restore old state
		this.doAttributableEvents = oldDoAtt;

		// fire event if attributes have been changed
		fireAttributableOnSetChangedEvent(
				changedAttributes != null ? attrFac.immutableAttributeSet(changedAttributes) : null,
						changedAttributesTree != null ? attrFac.immutableAttributeSet(changedAttributesTree) : null
		);
	}

	/**
	 * Builds the handle items for the current arrays and adds one PolylineInteractionItem for the
	 * whole line as the last item in both branches; its index goes to
	 * DefaultInteractionDescriptor. The items receive the field arrays as they are at this moment,
	 * which is why edits that replace arrays clear the descriptor.
	 */
	protected InteractionDescriptor internalCreateInteractionDescriptor()
	{			
		ArrayList ads = new ArrayList();

		if (segmentTypes == null) {

			// Without each-point interaction, only the two end points get handles, which matches
			// getActionMode's use of the first handle and of the item before the polyline item.
			if (!allowEachPointInteraction) {
				// add first and last point
				// add Start Coordinate
				ads.add(new HandleInteractionItem(coordsX, coordsY, 0, 0, 1, this.getTransform()));
				// On a one-point line both end handles address index 0.
				ads.add(new HandleInteractionItem(coordsX, coordsY, coordsX.length-1, coordsY.length-1, 1, this.getTransform()));
			} else {
				for (int i=0; i<coordsX.length; i++) {
					ads.add(new HandleInteractionItem(coordsX, coordsY, i, i, 1, this.getTransform()));
				}
			}

			// Add PolylineInteractionItem
			ads.add(new PolylineInteractionItem(
					coordsX, 
					coordsY, 
					coordsXRef,
					coordsYRef,
					segmentTypes,
					1, false, getTransform())
			);

		} else if (segmentTypes != null) {

			// With each-point interaction every segment is visited. Without it, the step is the
			// point count minus 2, which is the segment count minus 1 when there is one type per
			// segment, so only the first and last segments are visited. Example: 5 points and 4
			// segments give step 3, visiting segments 0 and 3; 3 points give step 1, visiting both
			// segments.
			int increase = allowEachPointInteraction ? 1 : Math.max(1, coordsX.length-2);

			for (int i=0; i<segmentTypes.length; i+=increase) {
				// Add handles
				switch (segmentTypes[i]) {
				// A linear segment gets a handle on its start point, and the last segment also
				// gets one on its end point, so along a run of linear segments each point gets one
				// handle. Without each-point interaction the last segment skips its start: for 3
				// points, segment 0 gives point 0 and segment 1 gives point 2, and point 1 has no
				// handle.
				case 0:
					// create interaction item for regarding linear segments
					// no control points for linear segments
					if (i < segmentTypes.length-1) {
						// add only one point
						ads.add(new HandleInteractionItem(
								coordsX, 
								coordsY, 
								i, 
								i, 
								1,
								this.getTransform())
						);
					} else {
						// add first point (if enabled) and second point for last segment
						if (allowEachPointInteraction) {
							ads.add(new HandleInteractionItem(
									coordsX, 
									coordsY, 
									i, 
									i, 
									1,
									this.getTransform())
							);
						}
						// add second point
						ads.add(new HandleInteractionItem(
								coordsX, 
								coordsY, 
								i+1, 
								i+1, 
								1,
								this.getTransform())
						);
					}
					break;
				// A bezier segment adds items for both end points that also drag their attached
				// references, then handle items for references 2i and 2i+1, then two arm lines.
				// The last segment gives its end point only reference 2i+1 and includes its start
				// point only with each-point interaction. A middle segment gives point i
				// references 2i-1 and 2i, and point i+1 references 2i+2 and 2i+1.
				case 1:
					// create interaction item for regarding bezier segments					
					if (i == 0) {
						// add first point with handle and next point
						
						ads.add(new MultipleCoordinatesHandleInteractionItem(
								coordsX, 
								coordsY, 
								i, 
								i, 
								new int[][] { 
										this.coordsXRef, 
								},
								new int[][] { 
										this.coordsYRef 
								},
								new int[] {
										i*2+0
								},
								new int[] {
										i*2+0
								},
								1, 
								this.getTransform())
						);
						// Dragging point i+1 also moves its incoming handle 2i+1 and, when a next
						// segment exists, its outgoing handle 2i+2. Example: for segment 0 of a
						// longer line, point 1 carries refs 1 and 2.
						boolean hasNext = i < segmentTypes.length-1;
						ads.add(new MultipleCoordinatesHandleInteractionItem(
								coordsX, 
								coordsY, 
								i+1, 
								i+1, 
								hasNext ? new int[][] { this.coordsXRef, this.coordsXRef } : new int[][] { this.coordsXRef },
								hasNext ? new int[][] { this.coordsYRef, this.coordsYRef } : new int[][] { this.coordsYRef },
								hasNext ? new int[] { (i+1)*2, (i+1)*2-1 } : new int[] { (i+1)*2-1 },
								hasNext ? new int[] { (i+1)*2, (i+1)*2-1 } : new int[] { (i+1)*2-1 },
								1, 
								this.getTransform())
						);
					} else if (i == segmentTypes.length-1) {
						// add first point (if enabled) and second point for last segment
						if (allowEachPointInteraction) {
							ads.add(new MultipleCoordinatesHandleInteractionItem(
									coordsX, 
									coordsY, 
									i, 
									i, 
									new int[][] { 
											this.coordsXRef, 
											this.coordsXRef, 
									},
									new int[][] { 
											this.coordsYRef, 
											this.coordsYRef 
									},
									new int[] {
											i*2-1,
											i*2
									},
									new int[] {
											i*2-1,
											i*2
									},
									1,
									this.getTransform())
							);
						}
						// add second point
						ads.add(new MultipleCoordinatesHandleInteractionItem(
								coordsX, 
								coordsY, 
								i+1, 
								i+1, 
								new int[][] { 
										this.coordsXRef, 
								},
								new int[][] { 
										this.coordsYRef 
								},	
								new int[] {
										(i+1)*2-1
								},
								new int[] {
										(i+1)*2-1
								},
								1,
								this.getTransform())
						);
					} else {
						// add next point
						ads.add(new MultipleCoordinatesHandleInteractionItem(
								coordsX, 
								coordsY, 
								i, 
								i, 
								new int[][] { 
										this.coordsXRef, 
										this.coordsXRef, 
								},
								new int[][] { 
										this.coordsYRef, 
										this.coordsYRef 
								},
								new int[] {
										i*2-1,
										i*2
								},
								new int[] {
										i*2-1,
										i*2
								},
								1,
								this.getTransform())
						);
												
						// add next point
						ads.add(new MultipleCoordinatesHandleInteractionItem(
								coordsX, 
								coordsY, 
								i+1, 
								i+1, 
								new int[][] { 
										this.coordsXRef, 
										this.coordsXRef, 
								},
								new int[][] { 
										this.coordsYRef, 
										this.coordsYRef 
								},
								new int[] {
										(i+1)*2,
										(i+1)*2-1
								},
								new int[] {
										(i+1)*2,
										(i+1)*2-1
								},
								1,
								this.getTransform())
						);
					}

					// reference point
					ads.add(new HandleInteractionItem(
							coordsXRef, 
							coordsYRef, 
							i*2, 
							i*2,
							1,
							this.getTransform())
					);
					// reference point
					ads.add(new HandleInteractionItem(
							coordsXRef, 
							coordsYRef, 
							i*2+1, 
							i*2+1,
							1,
							this.getTransform())
					);

					// reference line					
					ads.add(new LinearLineInteractionItem(
							coordsX, 
							coordsY, 
							coordsXRef, 
							coordsYRef, 
							i, 
							i, 
							i*2, 
							i*2, 
							this.getTransform(), 
							true)
					);
					// This second arm joins the segment's end point to reference 2i+1; the first
					// joins point i to reference 2i.
					ads.add(new LinearLineInteractionItem(
							coordsX, 
							coordsY, 
							coordsXRef, 
							coordsYRef, 
							(i+1)%coordsX.length, 
							(i+1)%coordsY.length, 
							i*2+1, 
							i*2+1, 
							this.getTransform(), 
							true)
					);										
					break;
				case 2:
					// same handles as for linear segments
					if (i < segmentTypes.length-1) {
						// add only one point
						ads.add(new HandleInteractionItem(
								coordsX, 
								coordsY, 
								i, 
								i, 
								1,
								this.getTransform())
						);
					} else {
						// add first point (if enabled) and second point for last segment
						if (allowEachPointInteraction) {
							ads.add(new HandleInteractionItem(
									coordsX, 
									coordsY, 
									i, 
									i, 
									1,
									this.getTransform())
							);
						}
						// add second point
						ads.add(new HandleInteractionItem(
								coordsX, 
								coordsY, 
								i+1, 
								i+1, 
								1,
								this.getTransform())
						);
					}
					break;
				// Any other type value adds no handles.
				default:
					break;
				}
			}

			// Add PolylineInteractionItem
			ads.add(new PolylineInteractionItem(
					coordsX, 
					coordsY, 
					coordsXRef,
					coordsYRef,
					segmentTypes,
					1, false, getTransform())
			);

		}

		return new DefaultInteractionDescriptor(ads, ads.size()-1);
	}

	/**
	 * The format is Polyline2D [hash] (x0,y0); (x1,y1) and so on, using the raw untransformed
	 * points.
	 */
	public String toString() {
		StringBuffer buffy = new StringBuffer(128);

		buffy.append("Polyline2D [");
		buffy.append(Debug.hashcode(this));
		buffy.append("] ");

		for (int i=0; i<coordsX.length; i++) {
			buffy.append("(");
			buffy.append(coordsX[i]);
			buffy.append(",");
			buffy.append(coordsY[i]);
			buffy.append(")");

			if (i < coordsX.length-1) {
				buffy.append("; ");
			}
		}

		return buffy.toString();
	}

	/**
	 * Clears the cached box for callers that change the coordinates other than through this
	 * class's setters.
	 */
	public void internalInvalidateBoundingBox()
	{
		cachedBoundingBox = null;
	}


	/**
	 * Draws the owning polyline. illustrate maps its points with the combined object and context
	 * transforms, then hands off to the plain path or the segmented path depending on whether
	 * segment types exist.
	 */
	private final class PolylineIllustrator implements Illustrator {
		/**
		 * The context transform from the latest getIllustrator call.
		 */
		Transform2D xform_context;
		private final Polyline2D owner;

		protected PolylineIllustrator() {
			this.owner = Polyline2D.this;
		}

		public Transform2D getContextTransformation() {
			return xform_context;
		}

		public Transform2D getObjectTranformation() {
			return this.owner.getTransform();
		}

		/**
		 * Copies the points to doubles, maps them when combine returns a transform, and passes
		 * both the mapped values and that transform on.
		 */
		public void illustrate(RenderingData rd, Device device) {
			Object[] stroke = RenderUtilities.getStrokeData(rd);

			// transform raw primitive coordinates
			int length = Math.min(this.owner.coordsX.length, this.owner.coordsY.length);
			double[] tx = new double[length];
			double[] ty = new double[length];					
			for (int i=0; i<length; i++) {
				tx[i] = this.owner.coordsX[i];
				ty[i] = this.owner.coordsY[i];					
			}

			Transform2D final_transform;
			// apply object transformation (if not null)
			final_transform = Transform2D.combine(this.owner.getTransform(), this.xform_context);
			// A null combined transform leaves the points unmapped.
			if (final_transform != null) {
				final_transform.apply2(tx, ty);
			}

			// Linear segments read the already transformed tx/ty. Bezier and curve segments
			// rebuild their control points from raw coordinates, so the combined transform is
			// passed along for them and for the markers.
			if (this.owner.segmentTypes == null) {
				this.illustrateSimple(rd, device, stroke, tx, ty, length, final_transform);
			} else {
				this.illustrateSegmented(rd, device, stroke, tx, ty, final_transform);
			}
		}

		/**
		 * Rounds the mapped points to ints, draws them as one polyline when stroke data exists,
		 * then paints the markers. The int arrays are sized from tx but filled for length entries,
		 * which equals tx.length as illustrate builds them.
		 */
		private final void illustrateSimple(RenderingData rd, Device device, Object[] stroke,
				double tx[], double ty[], int length, Transform2D transform) {
			// convert to int array
			int itx[] = new int[tx.length];
			int ity[] = new int[ty.length];				
			for (int i=0; i<length; i++) {
				itx[i] = (int) Math.round(tx[i]);
				ity[i] = (int) Math.round(ty[i]);
			}

			// just draw stroke, if defined
			if (stroke != null) {
				// Without stroke data the line itself is not drawn, but the markers below can
				// still be painted.
				device.setStrokeFormatData(stroke);
				device.drawPolyline(itx, ity, length);
			}

			// paint marker?
			Object[][] begin_marker = RenderUtilities.getMarkerData(rd, RenderingData.KEY_MARKER_BEGIN);
			// Markers are placed and directed by the raw first or last points, and Marker2D maps
			// them through the object, then the context transform. The first entry of the marker
			// data must be a Boolean, and the marker is painted only when it is true. At least two
			// points are needed for the direction.
			if (begin_marker != null) {
				if ((Boolean) begin_marker[0][0]) {
					Marker2D.paint(
							device,
							transform,
							begin_marker,
							UtilitiesLine.getLineDirection(
									this.owner.coordsX[0], this.owner.coordsY[0],
									this.owner.coordsX[1], this.owner.coordsY[1]),
							this.owner.coordsX[0],
							this.owner.coordsY[0]);
				}
			}

			// paint marker?
			Object[][] end_marker = RenderUtilities.getMarkerData(rd, RenderingData.KEY_MARKER_END);
			if (end_marker != null) {
				if ((Boolean) end_marker[0][0]) {
					// The end direction runs from the last point back toward the one before it,
					// the reverse of the begin marker's direction.
					Marker2D.paint(
							device,
							transform,
							end_marker,
							UtilitiesLine.getLineDirection(
									this.owner.coordsX[this.owner.coordsX.length-1], this.owner.coordsY[this.owner.coordsY.length-1],
									this.owner.coordsX[this.owner.coordsX.length-2], this.owner.coordsY[this.owner.coordsY.length-2]									),
							this.owner.coordsX[this.owner.coordsX.length-1],
							this.owner.coordsY[this.owner.coordsY.length-1]);
				}
			}
		}

		/**
		 * Builds the drawn outline segment by segment in growable int lists, draws it once, then
		 * paints markers whose direction follows the type of each end segment. Linear segments
		 * take the already mapped points; bezier and curve segments build a four-point control
		 * vector from raw points, transform it, and let UtilitiesLine.createCubicSegments add
		 * points to the lists.
		 */
		private final void illustrateSegmented(RenderingData rd, Device device, Object[] stroke,
				double tx[], double ty[], Transform2D transform) {

			ArrayListInt xcoords = new ArrayListInt(120);
			ArrayListInt ycoords = new ArrayListInt(120);

			double[] cx = new double[4];
			double[] cy = new double[4];

			xcoords.clear();
			ycoords.clear();

			for (int i=0; i<this.owner.segmentTypes.length; i++) {
				// create points dependent of segment type
				switch (this.owner.segmentTypes[i]) {
				// A linear segment adds only its start point, and only the last segment also adds
				// its end point. Example: types [0,0] over 3 points add points 0, 1 and 2.
				case 0:
					// linear segment
					xcoords.add((int) Math.round(tx[i]));
					ycoords.add((int) Math.round(ty[i]));
					if (i == this.owner.segmentTypes.length-1) {
						xcoords.add((int) Math.round(tx[i+1]));
						ycoords.add((int) Math.round(ty[i+1]));
					}
					break;
				// The control vector is the start point, outgoing reference 2i, incoming reference
				// 2i+1 and end point, all raw, then transformed together.
				case 1:
					// bezier segment: create geometry vector

					cx[0] = this.owner.coordsX[i];
					cy[0] = this.owner.coordsY[i];
					cx[1] = this.owner.coordsXRef[i*2];
					cy[1] = this.owner.coordsYRef[i*2];
					cx[2] = this.owner.coordsXRef[i*2+1];
					cy[2] = this.owner.coordsYRef[i*2+1];

					cx[3] = this.owner.coordsX[(i+1)%this.owner.coordsX.length];
					cy[3] = this.owner.coordsY[(i+1)%this.owner.coordsY.length];															
					if (transform != null) {
						transform.apply2(cx, cy);
					}

					// create cubic segments
					UtilitiesLine.createCubicSegments(cx, cy, xcoords, ycoords, 0, 0.33d);
					break;
				// The four-point window is the previous point, the segment's two points and the
				// next point. At the ends of the line the missing neighbour is mirrored through
				// the end point. Example: a first segment from (10,0) to (20,0) gets a leading
				// point (0,0), and a last segment from (20,0) to (30,5) gets a trailing point
				// (40,10).
				case 2:
					// curve through neighbouring points
					if (i==0) {
						// create geometry vector

						cx[0] = this.owner.coordsX[i]-(this.owner.coordsX[i+1]-this.owner.coordsX[i]);
						cy[0] = this.owner.coordsY[i]-(this.owner.coordsY[i+1]-this.owner.coordsY[i]);
						cx[1] = this.owner.coordsX[i];
						cy[1] = this.owner.coordsY[i];
						cx[2] = this.owner.coordsX[i+1];
						cy[2] = this.owner.coordsY[i+1];
						// A single curved segment is both first and last, so its trailing point is
						// mirrored as well.
						if (i < this.owner.segmentTypes.length-1) {
							cx[3] = this.owner.coordsX[i+2];
							cy[3] = this.owner.coordsY[i+2];
						} else {
							cx[3] = this.owner.coordsX[i+1]+(this.owner.coordsX[i+1]-this.owner.coordsX[i]);
							cy[3] = this.owner.coordsY[i+1]+(this.owner.coordsY[i+1]-this.owner.coordsY[i]);
						}
					} else if (i == this.owner.segmentTypes.length-1) {
						// create geometry vector

						cx[0] = this.owner.coordsX[i-1];
						cy[0] = this.owner.coordsY[i-1];
						cx[1] = this.owner.coordsX[i];
						cy[1] = this.owner.coordsY[i];
						cx[2] = this.owner.coordsX[i+1];
						cy[2] = this.owner.coordsY[i+1];
						cx[3] =this.owner.coordsX[i+1]+(this.owner.coordsX[i+1]-this.owner.coordsX[i]);
						cy[3] =this.owner.coordsY[i+1]+(this.owner.coordsY[i+1]-this.owner.coordsY[i]);
					} else {
						// create geometry vector

						cx[0] = this.owner.coordsX[i-1];
						cy[0] = this.owner.coordsY[i-1];
						cx[1] = this.owner.coordsX[i];
						cy[1] = this.owner.coordsY[i];
						cx[2] = this.owner.coordsX[i+1];
						cy[2] = this.owner.coordsY[i+1];
						cx[3] = this.owner.coordsX[i+2];
						cy[3] = this.owner.coordsY[i+2];
					}
					if (transform != null) {
						transform.apply2(cx, cy);
					}

					// create cubic segments
					UtilitiesLine.createCubicSegments(cx, cy, xcoords, ycoords, 1, 0.33d);
					break;
				// Any other type value adds no points.
				default:
					break;
				}
			}

			// convert to int arrays
			int[] itx = new int[xcoords.size()];
			int[] ity = new int[ycoords.size()];
			xcoords.toArray(itx);
			ycoords.toArray(ity);

			int length = xcoords.size();

			// just draw stroke, if defined
			if (stroke != null) {
				device.setStrokeFormatData(stroke);
				device.drawPolyline(itx, ity, length);
			}

			// paint marker at start?
			Object[][] begin_marker = RenderUtilities.getMarkerData(rd, RenderingData.KEY_MARKER_BEGIN);
			if (begin_marker != null) {
				if ((Boolean) begin_marker[0][0]) {
					// The default direction runs from the first raw point toward the second, as
					// every direction here is taken in raw coordinates for Marker2D to transform.
					int cx1 = this.owner.coordsX[0];
					int cy1 = this.owner.coordsY[0];
					int cx2 = this.owner.coordsX[1];
					int cy2 = this.owner.coordsY[1];

					if (this.owner.segmentTypes != null) {
						// determine direction points
						int[] px = new int[4];
						int[] py = new int[4];

						double[] out_x = new double[4];
						double[] out_y = new double[4];

						// A bezier first segment points the marker at its first handle, reference
						// 0. A curved first segment builds the same mirrored window as the
						// drawing, rounds it, passes it through
						// UtilitiesLine.transformGeometryVector, and takes outputs 0 to 1 as the
						// direction. Any other type keeps the default.
						int type = this.owner.segmentTypes[0];
						switch (type) {
						case 1:
							cx1 = this.owner.coordsX[0];
							cy1 = this.owner.coordsY[0];
							cx2 = this.owner.coordsXRef[0];
							cy2 = this.owner.coordsYRef[0];
							break;
						case 2:
							// create geometry vector
							cx[0] = this.owner.coordsX[0]-(this.owner.coordsX[0+1]-this.owner.coordsX[0]);
							cy[0] = this.owner.coordsY[0]-(this.owner.coordsY[0+1]-this.owner.coordsY[0]);
							cx[1] = this.owner.coordsX[0];
							cy[1] = this.owner.coordsY[0];
							cx[2] = this.owner.coordsX[0+1];
							cy[2] = this.owner.coordsY[0+1];
							if (0 < this.owner.segmentTypes.length-1) {
								cx[3] = this.owner.coordsX[0+2];
								cy[3] = this.owner.coordsY[0+2];
							} else {
								cx[3] = this.owner.coordsX[0+1]+(this.owner.coordsX[0+1]-this.owner.coordsX[0]);
								cy[3] = this.owner.coordsY[0+1]+(this.owner.coordsY[0+1]-this.owner.coordsY[0]);
							}

							px[0] = (int) Math.round(cx[0]);
							py[0] = (int) Math.round(cy[0]);
							px[1] = (int) Math.round(cx[1]);
							py[1] = (int) Math.round(cy[1]);
							px[2] = (int) Math.round(cx[2]);
							py[2] = (int) Math.round(cy[2]);
							px[3] = (int) Math.round(cx[3]);
							py[3] = (int) Math.round(cy[3]);										

							// transform geometry vector
							UtilitiesLine.transformGeometryVector(out_x, out_y, px, py, 1, 0);
							cx1 = (int) Math.round(out_x[0]);
							cy1 = (int) Math.round(out_y[0]);
							cx2 = (int) Math.round(out_x[1]);
							cy2 = (int) Math.round(out_y[1]);
							break;
						default:
							break;
						}
					}

					Marker2D.paint(
							device,
							transform,
							begin_marker,							
							UtilitiesLine.getLineDirection(cx1, cy1, cx2, cy2),
							this.owner.coordsX[0],
							this.owner.coordsY[0]);
				}
			}

			// paint marker at end?
			Object[][] end_marker = RenderUtilities.getMarkerData(rd, RenderingData.KEY_MARKER_END);
			if (end_marker != null) {
				if ((Boolean) end_marker[0][0]) {
					// The default direction runs from the last raw point back to the one before it.
					int cx1 = this.owner.coordsX[this.owner.coordsX.length-1];
					int cy1 = this.owner.coordsY[this.owner.coordsY.length-1];
					int cx2 = this.owner.coordsX[this.owner.coordsX.length-2];
					int cy2 = this.owner.coordsY[this.owner.coordsY.length-2];

					if (this.owner.segmentTypes != null) {
						// determine direction points
						int[] px = new int[4];
						int[] py = new int[4];

						double[] out_x = new double[4];
						double[] out_y = new double[4];

						// count is the index of the last segment. A bezier end segment points back
						// along its last handle, reference 2*count+1. Example: 3 points give count
						// 1, so a bezier end uses point 2 and reference 3.
						int count = this.owner.segmentTypes.length-1;
						int type = this.owner.segmentTypes[count];
						switch (type) {
						case 1:
							cx1 = this.owner.coordsX[count+1];
							cy1 = this.owner.coordsY[count+1];
							cx2 = this.owner.coordsXRef[count*2+1];
							cy2 = this.owner.coordsYRef[count*2+1];
							break;
						// A curved end segment uses the preceding point only from count 2 upward;
						// for count 0 or 1 the leading point is mirrored as for a first segment.
						// The direction runs from output 3 to output 2 of the transformed window.
						case 2:
							// create geometry vector
							if (count > 1) {
								cx[0] = this.owner.coordsX[count-1];
								cy[0] = this.owner.coordsY[count-1];
							} else {
								cx[0] = this.owner.coordsX[count]-(this.owner.coordsX[count+1]-this.owner.coordsX[count]);
								cy[0] = this.owner.coordsY[count]-(this.owner.coordsY[count+1]-this.owner.coordsY[count]);
							}
							cx[1] = this.owner.coordsX[count];
							cy[1] = this.owner.coordsY[count];
							cx[2] = this.owner.coordsX[count+1];
							cy[2] = this.owner.coordsY[count+1];
							// The trailing point is mirrored here, since the last segment has no
							// successor.
							cx[3] = this.owner.coordsX[count+1]+(this.owner.coordsX[count+1]-this.owner.coordsX[count]);
							cy[3] = this.owner.coordsY[count+1]+(this.owner.coordsY[count+1]-this.owner.coordsY[count]);

							px[0] = (int) Math.round(cx[0]);
							py[0] = (int) Math.round(cy[0]);
							px[1] = (int) Math.round(cx[1]);
							py[1] = (int) Math.round(cy[1]);
							px[2] = (int) Math.round(cx[2]);
							py[2] = (int) Math.round(cy[2]);
							px[3] = (int) Math.round(cx[3]);
							py[3] = (int) Math.round(cy[3]);										

							// transform geometry vector
							UtilitiesLine.transformGeometryVector(out_x, out_y, px, py, 1, 0);
							cx1 = (int) Math.round(out_x[3]);
							cy1 = (int) Math.round(out_y[3]);
							cx2 = (int) Math.round(out_x[2]);
							cy2 = (int) Math.round(out_y[2]);
							break;
						default:
							break;
						}
					}

					// The marker sits on the raw last point, and Marker2D maps it with the
					// combined transform, as in the simple path.
					Marker2D.paint(
							device,
							transform,
							end_marker,								
							UtilitiesLine.getLineDirection(cx1, cy1, cx2, cy2),
							this.owner.coordsX[this.owner.coordsX.length-1],
							this.owner.coordsY[this.owner.coordsY.length-1]);
				}
			}
		}

	}
}
