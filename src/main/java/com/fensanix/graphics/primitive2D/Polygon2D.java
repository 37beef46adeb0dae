/*
 * Holds a closed polygon as parallel integer arrays of vertex coordinates, optionally with Bezier
 * handle coordinates and per-segment type codes, and lets it be drawn, edited, snapshotted and
 * manipulated interactively. Edits go through the coordinate, reference and segment-type mutators,
 * which replace or rewrite the arrays and clear the cached bounding box, and also the interaction
 * descriptor when array objects are replaced or segment types change. The inner illustrator reads
 * the same arrays at draw time, applies the object and context transforms and sends one integer
 * outline to the device, turning type 1 segments into curve points. Fill and border styling are
 * read and written through attribute methods keyed by "Fill" and "Border".
 */
package com.fensanix.graphics.primitive2D;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.ArrayListInt;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.AbstractPrimitive;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Illustrator;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.PrimitiveAttributes;
import com.fensanix.graphics.PrimitiveState;
import com.fensanix.graphics.PrimitiveStateNotApplicableException;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.UtilitiesLine;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.AreaInteractionItem;
import com.fensanix.graphics.interaction.DefaultInteractionDescriptor;
import com.fensanix.graphics.interaction.HandleInteractionItem;
import com.fensanix.graphics.interaction.Interactable;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.LinearLineInteractionItem;
import com.fensanix.graphics.render.RenderUtilities;
import com.fensanix.graphics.render.RenderingData;

import java.util.ArrayList;

/**
 *
 * General 2D polygon implementation.
 * 
 *
 */
public class Polygon2D extends AbstractPrimitive implements Interactable {
    
    /**
     * Vertex x values; coordsY at the same index gives the matching y. Readers such as
     * getCoordinates and the illustrator use the shorter of the two lengths.
     */
    protected int[] coordsX;
    protected int[] coordsY;
    /**
     * Bezier handle x values, two per segment: segment i uses entries i*2 and i*2+1. The value is
     * null when the polygon has no handles.
     */
    protected int[] coordsXRef;    
    protected int[] coordsYRef;    
    /**
     * One type code per segment, or null when every edge is drawn straight. Code 1 marks a cubic
     * segment. The illustrator draws codes 0 and 2 as plain corners and leaves out any other code.
     */
    protected int[] segmentTypes;
    
    /**
     * Lazily computed bounds. A value of null means the box must be recomputed; every mutator
     * resets it to null.
     */
    private BoundingBox boundingBox = null;
    
	/**
	 * One illustrator per polygon. getIllustrator returns this same object each time after
	 * updating its context transform.
	 */
	private final PolygonIllustrator illustrator = new PolygonIllustrator();
	
    /**
     * Only stored, reported by isResizable and carried over by the copy constructor; nothing here
     * uses it.
     */
    private boolean resizable; 

	/**
	 * Renders the enclosing polygon from its current arrays on each call. No geometry is cached
	 * between calls, so edits show up on the next draw.
	 */
	private final class PolygonIllustrator implements Illustrator {
		
        /**
         * Set by getIllustrator just before the illustrator is handed out. Because the illustrator
         * object is shared, each call replaces the context seen through every earlier reference.
         */
        protected Transform2D xform_context;
        
		private final Polygon2D polygon;
		
		protected PolygonIllustrator() {
			polygon = Polygon2D.this;
		}

		public Transform2D getContextTransformation() {
	        return xform_context;
		}

		public Transform2D getObjectTranformation() {
	        return polygon.getTransform();
		}

		/**
		 * Builds device-space integer coordinates and issues a single drawPolygon call. The path
		 * has no curve flattening when segmentTypes is null and a two-pass Bezier merge otherwise.
		 */
		public void illustrate(RenderingData data, Device device) {
	        
	        // Element 0 of each data array is read as a Boolean on/off flag. A null array means
	        // the polygon has no stroke or no paint.
	        Object[] stroke_data = RenderUtilities.getStrokeData(data);        
	        Object[] paint_data = RenderUtilities.getPaintData(data);
	        
	        // if neither a fill nor a border has to be drawn then
	        // simply return
	        if (stroke_data == null || !((Boolean)stroke_data[0]).booleanValue()) {
		        // Drawing continues when either the stroke or the paint is present and switched
		        // on; it returns only when both are absent or off.
		        if (paint_data == null || !((Boolean)paint_data[0]).booleanValue()) {
		        	return;
		        }
	        }
	        
	        // Sizing by the shorter array keeps the copy loop in bounds if the x and y arrays ever
	        // differ in length.
	        double[] x = new double[Math.min(polygon.coordsX.length, polygon.coordsY.length)];
	        double[] y = new double[x.length];
	
	        // copy coords
	        for (int i=0; i<x.length; i++) {
	            x[i] = polygon.coordsX[i];
	            y[i] = polygon.coordsY[i];
	        }
	        
	        // apply context and object transformation
	        Transform2D xform = Transform2D.combine(polygon.getTransform(), xform_context);
	        // The combined transform may be null, in which case the coordinates are used
	        // untransformed. Transforming doubles before rounding avoids stacking rounding error
	        // from both transforms.
	        if (xform != null) xform.apply2(x, y);
	
	        
	        // Without segment types every vertex is a straight corner, so the transformed points
	        // only need rounding.
	        if (polygon.segmentTypes == null) {
		        
	            // map to integers
	            int[] xi = new int[x.length];
	            int[] yi = new int[y.length]; 
	            for (int i=0; i<x.length; i++) {
	                xi[i] = (int)Math.round(x[i]);
	                yi[i] = (int)Math.round(y[i]);
	            }
	    
	            // Bit 1 requests a stroke and bit 2 a fill. For example, with both data arrays
	            // present the mode is 3. A mode of 0 skips the device call.
	            int mode = 0;
	            
	            // set stroke mode
	            if (stroke_data != null) {
	                device.setStrokeFormatData(stroke_data);
	                mode |= 1;
	            }
	            
	            // set paint mode
	            if (paint_data != null) {
	                device.setPaintFormatData(paint_data);
	                mode |= 2;
	            }
	            
	            if (mode != 0) {
	                // The vertex count passed is the full rounded array length; the polygon is
	                // closed by the device call, not by repeating the first point.
	                device.drawPolygon(mode, xi, yi, xi.length);
	            }
	        }
	        else {
	        	// polygon with bezier segments
	            
	        	// collect bezier segment coordinates
	            ArrayListInt bezier_x = new ArrayListInt(120);
	            // Flattened curve points for all type 1 segments, appended one segment after
	            // another. The second pass reads them back in the same order.
	            ArrayListInt bezier_y = new ArrayListInt(120);
	            double[] bezier_xc = new double[4];
	            double[] bezier_yc = new double[4];
	            
	            // Per segment, the number of curve points appended to bezier_x and bezier_y. It
	            // stays 0 for every segment that is not type 1.
	            int[] offsets_cb = new int[polygon.segmentTypes.length];
	            
	            bezier_x.clear();
	            bezier_y.clear();
	            
	            // First pass: for each type 1 segment at index i, build the four control points
	            // and flatten them into the shared curve lists.
	            for (int i=0; i<polygon.segmentTypes.length; i++) {
	                switch (polygon.segmentTypes[i]) {
	                    case 1:
	                        
	                        // set bezier curve coordinates
	                        bezier_xc[0] = polygon.coordsX[i]; 
	                        // The start point is vertex i and the handles come from reference
	                        // entries i*2 and i*2+1, so a type 1 segment at index i needs at least
	                        // i*2+2 reference entries.
	                        bezier_yc[0] = polygon.coordsY[i];
	                        bezier_xc[1] = polygon.coordsXRef[i*2];
	                        bezier_yc[1] = polygon.coordsYRef[i*2];
	                        bezier_xc[2] = polygon.coordsXRef[i*2+1];
	                        bezier_yc[2] = polygon.coordsYRef[i*2+1];
	                        // The end point wraps with modulo, so the last segment closes back to
	                        // vertex 0. For example, with 4 vertices segment 3 runs from vertex 3
	                        // to vertex 0.
	                        bezier_xc[3] = polygon.coordsX[(i+1)%polygon.coordsX.length];
	                        bezier_yc[3] = polygon.coordsY[(i+1)%polygon.coordsY.length];
	                        
	                        // transfom bezier coordinates
	                        if (xform != null) xform.apply2(bezier_xc, bezier_yc);
	                        
	                        // enlarge list and fill new values
	                        offsets_cb[i] = UtilitiesLine.createCubicSegments(
	                                bezier_xc, bezier_yc, 
	                                bezier_x, bezier_y, 
	                                0, 
	                                0.33);
	                                
	                        break;
	                        
	                    default:
	                }
	            }
	
	            // copy all segments into global coordinates list
	            int[] xi2 = new int[x.length+bezier_x.size()];
	            // The merged arrays hold every vertex plus every curve point.
	            int[] yi2 = new int[y.length+bezier_y.size()];
	            // offset_co walks the transformed vertices, offset_cb walks the concatenated curve
	            // points, and global_pos is the next write slot in the merged arrays.
	            int offset_co = 0, offset_cb=0, global_pos = 0;
	            // Second pass: interleave each vertex with the curve points of the segment that
	            // starts there. For example, types [1,0,0] with 5 curve points for segment 0 give
	            // v0, c0..c4, v1, v2, which is 8 entries.
	            for (int i=0; i<polygon.segmentTypes.length; i++) {
	                
	                switch (polygon.segmentTypes[i]) {
	                    case 1:
	                    // A type 2 segment has a count of 0 in offsets_cb, so here it adds only
	                    // its start vertex, just like type 0.
	                    case 2:
	                        
	                        // add start point of the segement
	                        xi2[global_pos] = (int)Math.round(x[offset_co]);
	                        yi2[global_pos] = (int)Math.round(y[offset_co++]);
	                        global_pos++;
	                        
	                        // copy curve coordinates for bezier segments
	                        int j;
	                        for (j=0; j<offsets_cb[i]; j++) {
	                            xi2[global_pos] = bezier_x.get(offset_cb+j);
	                            yi2[global_pos++] = bezier_y.get(offset_cb+j);
	                        }
	                        // After the inner loop, j equals offsets_cb[i], so offset_cb moves to
	                        // the first curve point of the next type 1 segment.
	                        offset_cb+=j;
	                        
	                        break;
	                    case 0:
	                        
	                        // add the coordinate only
	                        xi2[global_pos] = (int)Math.round(x[offset_co]);
	                        yi2[global_pos++] = (int)Math.round(y[offset_co++]);
	                        
	                        break;
	                    default:
	                        
	                        // other segment types are skipped
	                        
	                        break;
	                }
	            }
	    
	            // Uses the same stroke and fill mode bits as the straight-line path.
	            int mode = 0;
	            
	            // set stroke mode
	            if (stroke_data != null) {
	                device.setStrokeFormatData(stroke_data);
	                mode |= 1;
	            }
	            
	            // set paint mode
	            if (paint_data != null) {
	                device.setPaintFormatData(paint_data);
	                mode |= 2;
	            }
	            
	            // draw only if any attribute has been set
	            if (mode != 0) {
	                // The count is the full merged length computed when the arrays were allocated.
	                device.drawPolygon(mode, xi2, yi2, x.length+bezier_x.size());
	            }
	        } 

		}
	}
    
    /**
     * 
     * Creates a new and empty instance of a <code>Polygon2D</code>.
     * 
     */
    public Polygon2D() {
        // Starts with zero vertices and null reference and segment-type arrays, so the polygon
        // draws straight edges until handles are set.
        this(new int[0], new int[0]);
    }

    /**
     * 
     * Creates a new Polygon with the specified coordinates. 
     * 
     * @param coordsX the x coordinates
     * @param coordsY the y coordinates
     * 
     */
    public Polygon2D(int[] coordsX, int[] coordsY) {
    	// Stores the caller's arrays themselves, not copies, so later writes by the caller change
    	// this polygon. No reference or segment-type arrays are set.
    	super(true, true, false);
        this.coordsX = coordsX;
        this.coordsY = coordsY;
    }

    /**
     * 
     * Creates a new polygon with the specified coordinates.
     * @param coordinates the coordinates for this polygon
     * 
     */
    public Polygon2D(Coordinate[] coordinates) {
    	super(true, true, false);
    	coordsX = new int[coordinates.length];
    	coordsY = new int[coordinates.length];
    	for (int i = 0; i < coordinates.length; i++) {
    		// Only components 0 and 1 are read, as x and y.
    		int[] components = coordinates[i].components;
    		coordsX[i] = components[0];
    		coordsY[i] = components[1];	
    	}
    }
    
    /**
     * 
     * Creates a new Polygon with the specified coordinates,
     * reference coordinates (for bezier handles) and the specified
     * segment types.
     * 
     * @param coordsX the x coordinates
     * @param coordsY the y coordinates
     * @param coordsXRef the x handle coordinates
     * @param coordsYRef the y handle coordinates
     * @param segmentTypes the segment types
     *
     */
    public Polygon2D(int[] coordsX, int[] coordsY, int[] coordsXRef,
    				 int[] coordsYRef, int[] segmentTypes) {
    	super(true, true, false);
        this.coordsX = coordsX;
        this.coordsY = coordsY;
        this.coordsXRef = coordsXRef;
        this.coordsYRef = coordsYRef;
        this.segmentTypes = segmentTypes;
    }
    
    /**
     * Copy constructor that gives the new polygon its own arrays, so edits to one polygon never
     * reach the other. The bounding box cache and interaction descriptor are not copied. Reference
     * and segment-type arrays stay null when the source has none.
     */
    public Polygon2D(Polygon2D instance) {
    	super(false, false, false);
        // Stroke and paint are set explicitly because this path calls the superclass constructor
        // with different flags from the other constructors.
        setStroke(instance.getStroke());
        setPaint(instance.getPaint());
        this.resizable = instance.resizable;
        this.coordsX = new int[instance.coordsX.length];
        this.coordsY = new int[instance.coordsY.length];
        System.arraycopy(instance.coordsX, 0, this.coordsX, 0, this.coordsX.length);
        System.arraycopy(instance.coordsY, 0, this.coordsY, 0, this.coordsY.length);
        if (instance.coordsXRef != null) {
	        this.coordsXRef = new int[instance.coordsXRef.length];
	        System.arraycopy(instance.coordsXRef, 0, this.coordsXRef, 0, this.coordsXRef.length);
        }
        else this.coordsXRef = null;
        if (instance.coordsYRef != null) {
	        this.coordsYRef = new int[instance.coordsYRef.length];
	        System.arraycopy(instance.coordsYRef, 0, this.coordsYRef, 0, this.coordsYRef.length);
        }
        else this.coordsYRef = null;
        if (instance.segmentTypes != null) {
	        this.segmentTypes = new int[instance.segmentTypes.length];
	        System.arraycopy(instance.segmentTypes, 0, this.segmentTypes, 0, this.segmentTypes.length);
        }
        else this.segmentTypes = null;
        
        //copy the info values stored in the source too...
        super.internalDeepCopyInfoValues(instance.infovalueregistry);
    }
        
    /**
     * Counts by the x array only.
     */
    public int getCoordinateCount() {
    	return coordsX.length;
    }
    
    public Coordinate getCoordinateAt(int idx) {
    	return new Coordinate(coordsX[idx], coordsY[idx]);
    }
    
    /**
     * Overwrites values inside the existing arrays. The array objects stay the same, so only the
     * bounding box cache needs clearing.
     */
    public void setCoordinateAt(int idx, Coordinate coord) {
		int[] components = coord.components;
		coordsX[idx] = components[0];
		coordsY[idx] = components[1];
		boundingBox = null;
    }
    
    /**
     * 
     * Adds the specified coordinate to this polygon.
     * @param coords the coordinates to be added
     * 
     */
    public void addCoordinate(Coordinate coords) {
        // Grows both arrays by one and appends the new vertex. Reference coordinates and segment
        // types are left unchanged.
        int[] backup_x = coordsX;
        int[] backup_y = coordsY;
        coordsX = new int[coordsX.length+1];
        coordsY = new int[coordsY.length+1];
        System.arraycopy(backup_x, 0, coordsX, 0, backup_x.length);
        System.arraycopy(backup_y, 0, coordsY, 0, backup_y.length);
        int[] components = coords.components;
        coordsX[coordsX.length-1] = components[0];
        coordsY[coordsY.length-1] = components[1];
        boundingBox = null;

        // New array objects replace the old ones, so the interaction descriptor is dropped along
        // with the bounding box.
        interactionDescriptor = null;
    }
    
    /**
     * 
     * Inserts the specified coordinate at the specified position to this polygon.
     * 
     * @param idx the index position where to insert the coordinates
     * @param coords the coordinates to be inserted
     * 
     */
    public void insertCoordinate(int idx, Coordinate coords) {
        // The index is clamped to the range 0 to length, so out-of-range values insert at an end.
        // For example, with 3 vertices an index of 5 becomes 3 and the vertex is appended.
        if (idx < 0) idx = 0;
        if (idx > coordsX.length) idx = coordsX.length;
        int[] backup_x = coordsX;
        int[] backup_y = coordsY;
        coordsX = new int[coordsX.length+1];
        coordsY = new int[coordsY.length+1];
        
        System.arraycopy(backup_x, 0, coordsX, 0, idx);
        System.arraycopy(backup_y, 0, coordsY, 0, idx);
        // Shifts the tail from idx onward up by one slot, leaving slot idx free for the new
        // vertex.
        System.arraycopy(backup_x, idx, coordsX, idx+1, backup_x.length-idx);
        System.arraycopy(backup_y, idx, coordsY, idx+1, backup_y.length-idx);

        int[] components = coords.components;
        coordsX[idx] = components[0];
        coordsY[idx] = components[1];
        boundingBox = null;
        interactionDescriptor = null;
    }
    
    /**
     * 
     * Inserts the specified reference coordinate at the specified position to this polygon.
     * 
     * @param idx the index position where to insert the coordinates
     * @param coords the coordinates to be inserted
     * 
     */
    private void insertReferenceCoordinate(int idx, Coordinate coords) {
        if (idx < 0) idx = 0;
        if (idx > coordsXRef.length) idx = coordsXRef.length;
        int[] backup_x = coordsXRef;
        int[] backup_y = coordsYRef;
        coordsXRef = new int[coordsXRef.length+1];
        coordsYRef = new int[coordsYRef.length+1];
        
        System.arraycopy(backup_x, 0, coordsXRef, 0, idx);
        System.arraycopy(backup_y, 0, coordsYRef, 0, idx);
        System.arraycopy(backup_x, idx, coordsXRef, idx+1, backup_x.length-idx);
        System.arraycopy(backup_y, idx, coordsYRef, idx+1, backup_y.length-idx);
        int[] components = coords.components;
        coordsXRef[idx] = components[0];
        coordsYRef[idx] = components[1];
        interactionDescriptor = null;
    }

    public void insertReferenceCoordinates(int coordsIdx, Coordinate[] coords) {
	    // Maps a segment index to the handle slot 2*coordsIdx-1, with a floor of 0. For example,
	    // index 2 maps to slot 3 and index 0 maps to slot 0.
	    coordsIdx = Math.max(0, coordsIdx*2-1);
	    insertReferenceCoordinate(coordsIdx, coords[1]);
	    // coords[1] is inserted first and coords[0] is inserted at the same slot after it, so
	    // coords[0] ends up before coords[1]. With slot 3 the result is ref[3] = coords[0] and
	    // ref[4] = coords[1].
	    insertReferenceCoordinate(coordsIdx, coords[0]);
        boundingBox = null;
    }
    
    /**
     * 
     * Removes the coordinate from this polygon with the specified index.
     * @param idx the index of the coordinate to be removed
     * 
     */
    public void removeCoordinate(int idx) {
        // The index is not clamped: it must be a valid vertex index, and an empty polygon cannot
        // shrink.
        int[] backup_x = coordsX;
        int[] backup_y = coordsY;
        coordsX = new int[coordsX.length-1];
        coordsY = new int[coordsY.length-1];
        System.arraycopy(backup_x, 0, coordsX, 0, idx);
        System.arraycopy(backup_y, 0, coordsY, 0, idx);
        // Copies everything after idx down by one slot, closing the gap.
        System.arraycopy(backup_x, idx+1, coordsX, idx, backup_x.length-idx-1);
        System.arraycopy(backup_y, idx+1, coordsY, idx, backup_y.length-idx-1);
        boundingBox = null;
        interactionDescriptor = null;
    }
    
    /**
     * 
     * Removes all coordinates from this polygon between the indices startIdx and endIdx (inclusive).
     * @param startIdx the first index of the range of coordinates to be removed
     * @param endIdx the last index of the range of coordinates to be removed
     * 
     */
    public void removeCoordinates(int startIdx, int endIdx) {
        // Both ends are clamped and the range is inclusive, so endIdx-startIdx+1 vertices are
        // removed. For example, with 6 vertices, start 1 and end 3 leave [0], [4], [5].
        if (startIdx < 0) startIdx = 0;
        if (endIdx > coordsX.length-1) endIdx = coordsX.length-1;
        int[] backup_x = coordsX;
        int[] backup_y = coordsY;
        coordsX = new int[coordsX.length-(endIdx-startIdx)-1];
        coordsY = new int[coordsY.length-(endIdx-startIdx)-1];
        System.arraycopy(backup_x, 0, coordsX, 0, startIdx);
        System.arraycopy(backup_y, 0, coordsY, 0, startIdx);
        // The tail length expression reduces to length-endIdx-1, which is the count of vertices
        // after the removed range.
        System.arraycopy(backup_x, endIdx+1, coordsX, startIdx, backup_x.length-startIdx-(endIdx-startIdx)-1);
        System.arraycopy(backup_y, endIdx+1, coordsY, startIdx, backup_y.length-startIdx-(endIdx-startIdx)-1);  
        boundingBox = null;
        interactionDescriptor = null;
    }

    /**
     * 
     * Returns all coordinates of this polygon.
     * @return the coordinates of this polygon
     * 
     */
    public Coordinate[] getCoordinates() {
        // Returns fresh Coordinate objects, so changing them does not affect the polygon.
        Coordinate[] coordinates = new Coordinate[Math.min(coordsX.length, coordsY.length)];
        for (int i=0; i<coordinates.length; i++) {
            coordinates[i] = new Coordinate(coordsX[i], coordsY[i]);
        }
        return coordinates;
    }

    /**
     * 
     * Sets the coordinates of this polygon.
     * @param coords the new coordinates
     * 
     */
    public void setCoordinates(Coordinate[] coords) {
    	assignCoordinates(coords);
    }
    
    /**
     * Shared by setCoordinates and applyState.
     */
    private final void assignCoordinates(Coordinate[] coords) {
        // New arrays are allocated only when the count changes; otherwise the values are written
        // into the same array objects, and the interaction descriptor is kept.
        if (coords.length != coordsX.length || coords.length != coordsY.length) {
            coordsX = new int[coords.length];
        	coordsY = new int[coords.length];
            interactionDescriptor = null;
        }
        for (int i=0; i<coords.length; i++) {
            int[] components = coords[i].components;
            coordsX[i] = components[0];
            coordsY[i] = components[1];
        }
        boundingBox = null;
    }

    /**
     * 
     * Returns all reference coordinates for this polygon.
     * @return the reference coordinates or <code>null</code> if there are none
     * 
     */
    public Coordinate[] getReferenceCoordinates() {
        // Returns null unless both handle arrays exist.
        if (coordsXRef == null || coordsYRef == null) return null;
        Coordinate[] extended_coordinates = new Coordinate[Math.min(coordsXRef.length, coordsYRef.length)];
        for (int i=0; i<extended_coordinates.length; i++) {
            extended_coordinates[i] = new Coordinate(coordsXRef[i], coordsYRef[i]);
        }
        return extended_coordinates;
    }
    
    /**
     * 
     * Sets the reference coordinates of this polygon.
     * @param coords the new reference coordinates
     * 
     */
    public void setReferenceCoordinates(Coordinate[] coords) {
    	assignReferenceCoordinates(coords);
    }
    
    /**
     * Shared by setReferenceCoordinates and applyState.
     */
    private final void assignReferenceCoordinates(Coordinate[] coords) {
        // A null or empty argument removes all handles, which leaves the reference arrays null.
        if (coords == null || coords.length == 0) {
            coordsXRef = null;
            coordsYRef = null;
            interactionDescriptor = null;
        }
        else {
            // As with vertices, existing arrays are reused when the length matches, and the
            // descriptor is cleared only on reallocation.
            if (coordsXRef == null || coordsYRef == null || coords.length != coordsXRef.length
                || coords.length != coordsYRef.length) {
                coordsXRef = new int[coords.length];
                coordsYRef = new int[coords.length];
                interactionDescriptor = null;
            }
            for (int i=0; i<coords.length; i++) {
                int[] components = coords[i].components;
                coordsXRef[i] = components[0];
                coordsYRef[i] = components[1];
            }
        }
        boundingBox = null;
    }
    
    /**
     * 
     * Returns the segment types for this polygon.
     * @return a copy of the segment types or <code>null</code> if there are none
     * 
     */
    public int[] getSegmentTypes() {
        if (segmentTypes == null) return null;
        // Returns a copy, so callers cannot change the internal codes without going through
        // setSegmentTypes.
        int[] tmpsegmtypes = new int[segmentTypes.length];
        for (int i = 0, count = tmpsegmtypes.length; i < count; i++) {
        	tmpsegmtypes[i] = segmentTypes[i];
        }
        return tmpsegmtypes;
    }
    
    /**
     * 
     * Sets the segment types for this polygon.
     * @param segment_types the new segment types
     * 
     */
    public void setSegmentTypes(int[] segment_types) {
        assignSegmentTypes(segment_types);
    }
    
    private final void assignSegmentTypes(int[] segment_types) {
        // Null or empty input switches the polygon back to all-straight drawing.
        if (segment_types == null || segment_types.length == 0) {
            segmentTypes = null;
            interactionDescriptor = null;
        }
        else {
            if (segmentTypes == null || segmentTypes.length != segment_types.length) {
                segmentTypes = new int[segment_types.length];
            }
            // The descriptor is always cleared here because its line items depend on which
            // segments are type 1, not just on the array size.
            interactionDescriptor = null;
            System.arraycopy(segment_types, 0, this.segmentTypes, 0, this.segmentTypes.length);
        }
        boundingBox = null;
    }

    public void setStroke(StrokeFormat stroke) {
    	// "Border" is the same name the attribute methods use for the stroke.
    	internalSetStroke(stroke, "Border");
    }

    /**
     * 
     * Returns the bounding box of this polygon.
     * @return the polygon's bounding box
     * 
     */
    public Boundary getBoundingBox() {
        // The bounds are computed once per change from the vertices, handles and segment types,
        // then cached until a mutator resets them.
        if (boundingBox == null) {
            Boundary b = UtilitiesLine.computeBoundingBox(coordsX, coordsY, coordsXRef, coordsYRef, segmentTypes);
            boundingBox = new BoundingBox(b.left, b.top, b.right, b.bottom);
        }
        // A new Boundary is built on every call, so callers never receive the cached object.
        return new Boundary(boundingBox.coordsX[0], boundingBox.coordsY[0], boundingBox.coordsX[1], boundingBox.coordsY[1]);
    }

    /**
     * The interaction items write the coordinate arrays directly, so the cached box is cleared
     * after each move step and when the action stops.
     */
    public void postActing(InteractionInfo info, int mode) {
        boundingBox = null;
    }

    /**
     * Clears the cache once more at the end of an interactive action.
     */
    public void stopAction(InteractionInfo info, int mode) {
        boundingBox = null;
    }

    public PrimitiveState getState() {
        // The snapshot is built by Polygon2DState from this polygon and can later be restored with
        // applyState.
        return new Polygon2DState(this);
    }        

    /**
     * Restores vertices, then handles, then segment types through the private assign methods. Each
     * step clears the bounding box cache.
     */
    public void applyState(PrimitiveState state) throws PrimitiveStateNotApplicableException {
        try {
            Polygon2DState polygon_state = (Polygon2DState)state;
            Coordinate[] coords = polygon_state.getCoordinates();
            Coordinate[] refCoords = polygon_state.getReferenceCoordinates();
            int[] seg_types = polygon_state.getSegmentTypes();
            assignCoordinates(coords);
            assignReferenceCoordinates(refCoords);
            assignSegmentTypes(seg_types);
        }
        catch (ClassCastException e) {
            // Any state that is not a Polygon2DState is reported as not applicable instead of
            // letting the cast exception escape.
            throw new PrimitiveStateNotApplicableException("can't apply state. reason: given instance is not of the correct type");
        }
    }
    
    /**
     * Stores the context transform on the shared illustrator, so it must be called again before
     * each draw that needs a different context.
     */
    public Illustrator getIllustrator(Transform2D xform_context) {
    	illustrator.xform_context = xform_context;
    	return illustrator;
    }
    
    public Primitive deepCopy() {
        // Delegates to the copy constructor, giving the copy its own arrays.
        return new Polygon2D(this);
    }
    
    public boolean isResizable() {
    	return resizable;
    }
    
    public void setResizable(boolean b) {
    	resizable = b;
    }

	public BoundingBox calculateBoundingBox(InteractionInfo info) {
		throw new DynamicException("not yet implemented");
	}

	/**
	 * Only the part of the key after the first separator is compared. For example, "Polygon.Fill"
	 * becomes "Polygon:Fill" and then "Fill". Unknown keys are ignored silently.
	 */
	public void setAttributeValue(String key, Object value)
		throws IllegalValueException, ConstraintViolationException {
		
		if (key == null) {
			throw new InvalidArgumentException("can't return attribute. " +
				"reason: given attribute name must not be null");
		}
		// A raw ':' is rejected because ':' is used internally as the separator after '.' is
		// replaced.
		if (key.indexOf(":") != -1) {
			throw new InvalidArgumentException("the name must not contain " +
				"the AttributeSet.SEPARATOR, use '.' instead!");
		}
		key = key.replace('.', ':');
		if (key.indexOf(':') != -1) {
			key = key.substring(key.indexOf(':')+1);
		}
		
		if (key.equals("Fill")) {
		    // The value is cast without a check, so a value of the wrong type throws
		    // ClassCastException.
		    setPaint((PaintFormat) value);
		}
		else if (key.equals("Border")) {
		    setStroke((StrokeFormat) value);
		}
	}

	public Attribute getAttribute(String key) {

		if (key == null) {
			throw new InvalidArgumentException("can't return attribute. " +
				"reason: given attribute name must not be null");
		}
		if (key.indexOf(":") != -1) {
			throw new InvalidArgumentException("the name must not contain " +
				"the AttributeSet.SEPARATOR, use '.' instead!");
		}
		// The original dotted name is kept for the returned attribute, while the stripped key is
		// used only for matching.
		String attrName = key;
		boolean mutable = true;
		key = key.replace('.', ':');
		Object value = null;
		Constraint constraint = null;
		if (key.indexOf(':') != -1) {
			key = key.substring(key.indexOf(':')+1);
		}
		
		if (key.equals("Fill")) {
		    value = getPaint();
		}
		else if (key.equals("Border")) {
		    value = getStroke();
		}

		// Returns null for unknown keys, for a missing stroke or paint, and when the factory
		// throws any exception.
		if (value != null) {	
			try {
				Attribute a = AttributeFactory.newInstance().newAttribute(
					attrName,
					value, 
					constraint
				);
				a.setMutable(mutable);
				return a;
			}
			catch (Exception e) {
				return null;
			}
		}
		else return null;
	}

	public AttributeSet getAttributes() {
		AttributeFactory factory = AttributeFactory.newInstance();
		AttributeSet set =  factory.newAttributeSet();
		// Factory failures are swallowed, so the returned set may hold only Border, or neither
		// entry.
		try {
			set.add(factory.newAttribute("Border", getStroke()));
		    set.add(factory.newAttribute("Fill", getPaint()));
		}
		catch (AttributeException e) {/* ignored */}
		catch (ConstraintViolationException e) {/* ignored */}
	    return set;
	}

	/**
	 * Applies only the "Border" and "Fill" entries, and any other keys are ignored. Per-attribute
	 * events are turned off while both setters run, then one combined change event is fired.
	 */
	public void setAttributes(AttributeSet set) {
		
		if (set == null) {
			throw new InvalidArgumentException("can't set attributes. " +
				"reason: given attributes set must not be null");
		}
		AttributeFactory factory = null;
		AttributeSet old_attributes = null;
		AttributeSet new_attributes = null;
		boolean eventsWereEnabled = this.doAttributableEvents;
		// The old and new change sets exist only when events are to be raised; otherwise they stay
		// null and the final event receives nulls.
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			old_attributes = factory.newAttributeSet();
			new_attributes = factory.newAttributeSet();
		}
		doAttributableEvents = false;
		Attribute a;
		if ((a=set.get("Border"))!=null) {
		    internalSetStroke(
	    		(StrokeFormat) a.getValue(), 
	    		"Border", 
	    		old_attributes, 
	    		new_attributes
    		);
		}
		if ((a=set.get("Fill"))!=null) {
		    internalSetPaint(
		    	(PaintFormat) a.getValue(), 
		    	old_attributes, 
		    	new_attributes
	    	);
		}
		// The caller's event setting is restored before the combined event fires.
		doAttributableEvents = eventsWereEnabled;
		fireAttributableOnSetChangedEvent(
			old_attributes != null ? factory.immutableAttributeSet(old_attributes) : null,
			new_attributes != null ? factory.immutableAttributeSet(new_attributes) : null
		);
	}

	/**
	 * Extends getAttributes with "BorderSubSet" and "FillSubSet" entries that break each format
	 * down into its own attribute tree.
	 */
	public AttributeSet getAttributesTree() {
		AttributeFactory factory = AttributeFactory.newInstance();
		AttributeSet set =  factory.newAttributeSet();
		try {
			set.add(factory.newAttribute(
				"Border",
				getStroke()
			));
			set.add(factory.newAttribute(
				"BorderSubSet",
				PrimitiveAttributes.getStrokeAttributesTree(getStroke(), false)
			));
		    set.add(factory.newAttribute("Fill",
		    		getPaint()));
		    set.add(factory.newAttribute("FillSubSet",
		    		PrimitiveAttributes.getPaintAttributesTree(getPaint(), false)));
		}
		catch (AttributeException e) {/* ignored */}
		catch (ConstraintViolationException e) {/* ignored */}
	    return set;
	}

	public void setAttributesTree(AttributeSet set) {
		
		if (set == null) {
			throw new InvalidArgumentException("can't set attributes tree. " +
				"reason: given attributes tree must not be null");
		}
		AttributeFactory factory = null;
		AttributeSet old_attributes = null;
		AttributeSet new_attributes = null;
		boolean eventsWereEnabled = this.doAttributableEvents;
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			old_attributes = factory.newAttributeSet();
			new_attributes = factory.newAttributeSet();
		}
		doAttributableEvents = false;
		Attribute a;
		StrokeFormat newStroke = null;
		boolean strokeChanged = false;
		// A whole Border value is applied only when its canonical description differs from the
		// current stroke. When the value matches, or no Border entry exists, the subset is tried
		// next.
		if ((a=set.get("Border"))!=null && 
			(!(newStroke=(StrokeFormat)a.getValue()).getCanonicalDescription().equals(getStroke().getCanonicalDescription()))) {
		    internalSetStroke(
	    		(StrokeFormat) a.getValue(), 
	    		"Border", 
	    		old_attributes, 
	    		new_attributes
    		);
		    strokeChanged = true;
		}
		// Builds a new stroke from the current one plus the subset's attributes. A null result
		// from the builder leaves the stroke unchanged.
		if (!strokeChanged && (a=set.get("BorderSubSet"))!=null && 
			((newStroke=PrimitiveAttributes.createStrokeFromAttributesTree(getStroke(),(AttributeSet)
				a.getValue()))!=null)) {
		    internalSetStroke(
    			newStroke,
	    		"Border", 
	    		old_attributes, 
	    		new_attributes
    		);		    
		}
		PaintFormat newPaint = null;
		boolean paintChanged = false;
		// Fill follows the same rule as Border: a differing whole value wins, and otherwise
		// FillSubSet may adjust the current paint.
		if ((a=set.get("Fill"))!=null &&
			(!(newPaint=(PaintFormat)a.getValue()).getCanonicalDescription().equals(getPaint().getCanonicalDescription()))) {
		    internalSetPaint(
		    	(PaintFormat) a.getValue(), 
		    	old_attributes, 
		    	new_attributes
	    	);
		    paintChanged = true;
		}
		if (!paintChanged && (a=set.get("FillSubSet"))!=null && 
			((newPaint=PrimitiveAttributes.createPaintFromAttributesTree(getPaint(),(AttributeSet)
					a.getValue()))!=null)) {
		    internalSetPaint(
			   	newPaint,
	    		old_attributes, 
	    		new_attributes
    		);		    
		}
		// Restores the caller's event setting and then reports all collected changes in one event.
		doAttributableEvents = eventsWereEnabled;
		fireAttributableOnSetChangedEvent(
			old_attributes != null ? factory.immutableAttributeSet(old_attributes) : null,
			new_attributes != null ? factory.immutableAttributeSet(new_attributes) : null
		);
	}

	/**
	 * Builds the items over the live arrays: one handle per vertex, plus one handle per handle
	 * point and two line items per type 1 segment when segment types exist. An area item is always
	 * added last.
	 */
	protected InteractionDescriptor internalCreateInteractionDescriptor() {
		ArrayList items = new ArrayList();
		if (segmentTypes == null) {
			for (int i = 0; i < coordsX.length; i++) {
		        // Vertex handles are created the same way in both branches.
		        items.add(new HandleInteractionItem(coordsX, coordsY, i, i, 
		        		1, getTransform()));			
			}
			items.add(new AreaInteractionItem(coordsX, coordsY, getTransform()));
		}
		else {
			for (int i = 0; i < coordsX.length; i++) {
		        items.add(new HandleInteractionItem(coordsX, coordsY, i, i, 
		        		1, getTransform()));			
			}
			// When segment types exist, the reference arrays are expected to be non-null.
			for (int i = 0; i < coordsXRef.length; i++) {
		        items.add(new HandleInteractionItem(coordsXRef, coordsYRef, i, i, 
		        		1, getTransform()));
			}
			for (int i = 0; i < segmentTypes.length; i++) {
		        switch (segmentTypes[i]) {
	                case 1:
	                	items.add(new LinearLineInteractionItem(coordsX, coordsY, 
	                			coordsXRef, coordsYRef,   
	                			i, i, i*2, i*2, getTransform(), true));
	                	items.add(new LinearLineInteractionItem(coordsX, coordsY, 
	                			coordsXRef, coordsYRef,  
	                			(i+1)%coordsX.length, (i+1)%coordsY.length, 
	                			i*2+1, i*2+1, getTransform(), true));
	                	break;
	                default:break;
		        }			
			}
			items.add(new AreaInteractionItem(coordsX,coordsY, getTransform()));
		}
		// items.size()-1 is the index of the area item, because it is always added last.
		return new DefaultInteractionDescriptor(items, items.size() - 1);
	}

	public String toString() {
	    // Each getBoundingBox call returns a new Boundary, but the bounds are computed at most
	    // once because of the cache.
	    int left   = getBoundingBox().left;		
	    int right  = getBoundingBox().right;
	    int top    = getBoundingBox().top;
	    int bottom = getBoundingBox().bottom;	    
	    return  "Polygon2D [left="   +left+ ", "
		   						+ "top="   +top+ ", "
		   						+ "right=" +right+ ", "
		   						+ "bottom=" +bottom+ "]";
	}
}
