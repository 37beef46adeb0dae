package com.fensanix.graphics.primitive2D;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Illustrator;
import com.fensanix.graphics.UtilitiesLine;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.DefaultInteractionDescriptor;
import com.fensanix.graphics.interaction.HandleInteractionItem;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.LinearLineInteractionItem;
import com.fensanix.graphics.render.RenderUtilities;
import com.fensanix.graphics.render.RenderingData;

import java.util.ArrayList;

/**
 * Implements the functionality of a linear line
 */
class Line2DLinear implements Line2DModel {

	/**
	 * The line
	 */
	Line2D line;
	
	/**
	 * The descriptor of a linear line
	 */
    private InteractionDescriptor interactionDescriptor;
	
	/**
	 * The illustrator of a linear line
	 */
	private final LinearIllustrator illustrator = 
	    this.new LinearIllustrator();
	
	/**
	 * Temporary stor for coordinates
	 */
	final static double[] tmpCoords = new double[4];
	
	/**
	 * Returns the start coordinates of the line
	 */
	public strictfp Coordinate getStartingCoordinate() {
		// Index 0 of the line's coordinate arrays is the start point and index 1 is the end point;
		// every accessor here follows that layout.
		return new Coordinate(line.coordsX[0], line.coordsY[0]);
	}
	
	/**
	 * Sets the start coordinates of the line
	 * @param coordinates the start coordinate
	 */
	public strictfp void setStartingCoordinate(Coordinate coordinates) {
		// The int components are widened to double as they are stored, so a coordinate set here
		// always lands on whole numbers.
		int[] components = coordinates.components;
		this.line.coordsX[0] = components[0];
		this.line.coordsY[0] = components[1];
	}
	
	/**
	 * Returns the end coordinates of the line
	 */
	public strictfp Coordinate getEndingCoordinate() {
		return new Coordinate(line.coordsX[1], line.coordsY[1]);
	}	
	
	/**
	 * Sets the end coordinates of the line
	 * @param coordinates the end coordinate
	 */
	public strictfp void setEndingCoordinate(Coordinate coordinates) {
		int[] components = coordinates.components;
		this.line.coordsX[1] = components[0];
		this.line.coordsY[1] = components[1];
	}
	
	/**
	 * Sets the start and end coordinates of the line
	 * @param start the start coordinate
	 * @param end the end coordinate
	 */
	public strictfp void setStartEndCoordinate(Coordinate start, Coordinate end) {
		int[] cmpntStart = start.components;
		int[] cmpntEnd = end.components;
		this.line.coordsX[0] = cmpntStart[0];
		this.line.coordsY[0] = cmpntStart[1];
		this.line.coordsX[1] = cmpntEnd[0];
		this.line.coordsY[1] = cmpntEnd[1];
	}	
	
	/**
	 * Returns the degee of a linear line
	 * @return the degree of a linear line
	 */
	public strictfp int getDegree() {
		return 1;
	}
	
	/**
	 * Returns the type of a linear line
	 * @return the type of a linear line (ie. -1)
	 */
	public strictfp int getType() {
		return -1;
	}
	
	/**
	 * Registers the underlying line
	 */
	public strictfp void registerLine(Line2D line) {
		this.line = line;
	}
	
	/**
	 * Returns the registered Line2D object 
	 * @return the associated line
	 */
	public strictfp Line2D getRegisteredLine() {
		return this.line;
	}
	
	/**
	 * Returns the interaction data of the associated line
	 */
	public strictfp InteractionDescriptor getInteractionDescriptor() {
	    // Built on the first call and cached afterwards. A line must be registered before that
	    // first call. Later calls return the same descriptor, even after registerLine installs
	    // another line.
	    if (this.interactionDescriptor == null) {
	        final ArrayList items = new ArrayList<>();
	        //start handle
	        items.add(
	            new HandleInteractionItem(
	                this.line.coordsX, this.line.coordsY, 0, 0, 1, 
	                this.line.getTransform()
	            )
	        );
	        //end handle
	        items.add(
	            new HandleInteractionItem(
	                this.line.coordsX, this.line.coordsY, 1, 1, 1,
	                this.line.getTransform()
	            )
	        );
	        //line itself
	        items.add(
	            new LinearLineInteractionItem(
	                this.line.coordsX, this.line.coordsY, 0, 1, 
	                this.line.getTransform(), false
                )
	        );
	        // Items are added in a fixed order: start handle, end handle, then the segment itself.
	        this.interactionDescriptor = new DefaultInteractionDescriptor(items, 2);
	    }
		return this.interactionDescriptor;
	}
	
	/**
	 * Returns the illustrator of a linear line
	 * @return the illustrator
	 */
	public strictfp Illustrator getIllustrator(Transform2D xform_context) {
		// There is a single illustrator per model, and each call overwrites its context transform.
		// An illustrator obtained earlier therefore uses the latest context as well.
		this.illustrator.xform_context = xform_context;
		return this.illustrator;
	}
	
	/**
	 * Returns a deep copy of the requested model withoot registering an associated line
	 * @return the copy of the associated line
	 */
	public strictfp Line2DModel deepCopyWithoutRegisteredLine() {
		// The copy has no line and no cached descriptor, so registerLine must be called on it
		// before any other method.
		return new Line2DLinear();
	}
	
	/**
	 * Only the raw coordinates are passed, so the line's own transform is not part of this box.
	 */
	public strictfp Boundary getBoundingBox() {
		return UtilitiesLine.computeBoundingBox(
            line.coordsX, line.coordsY, null, null, null
        );
	}
	
	/**
	 * Implements the illustrator of a linear line
	 */
	private final strictfp class LinearIllustrator implements Illustrator {
		
		/**
		 * The transformation of the context (viewport, canvas)
		 */		
		Transform2D xform_context;
		
		/**
		 * Creates a new linear line illustrator
		 */
		protected LinearIllustrator() {
			// Nothing to do
		}
		
		/**
		 * Returns a transformation of the context
		 * @return the transformation applied to the viewport / canvas
		 */
		public Transform2D getContextTransformation() {
			return this.xform_context; 
		}

		/**
		 * Returns the object's transformation
		 * 
		 * @return the transformation applied to the object
		 */
		public Transform2D getObjectTranformation() {
			return line.getTransform();
		}		
		
		/**
		 * Draws the line to a device or clears off this line from a device
		 * @param data strum data of the line object
		 * @param device device to draw the liene to or to clear off
		 */
		public void illustrate(RenderingData data, Device device) {
			//--- stroke ---
			final Object[] strokeData;
			// The object transform, then the context transform, for the stroke and the markers.
			Transform2D object_xfrom = Transform2D.combine(
                line.getTransform(), this.xform_context
            );
			// Stroke only when stroke data is present; the markers below are handled either way.
			// The endpoints are packed into the static tmpCoords, shared by every linear line, as
			// x0, y0, x1, y1. One apply call then maps both points in place.
			if ((strokeData = RenderUtilities.getStrokeData(data)) != null) {
				//get coordinates
				tmpCoords[0] = line.coordsX[0];
				tmpCoords[1] = line.coordsY[0];
				tmpCoords[2] = line.coordsX[1];
				tmpCoords[3] = line.coordsY[1];				
				
				//apply transformation to coordinates
				// When the combined transform is null, the coordinates are drawn untransformed.
				if (object_xfrom != null) {
					object_xfrom.apply(tmpCoords, tmpCoords);
				}
				
				//stroke
				device.setStrokeFormatData(strokeData);
				// Math.round rounds half up, so 10.5 becomes 11 and -10.5 becomes -10.
				device.drawLine(
				    (int)Math.round(tmpCoords[0]), 
					(int)Math.round(tmpCoords[1]), 
                    (int)Math.round(tmpCoords[2]), 
                    (int)Math.round(tmpCoords[3])
				);
			}
			
			//--- markers ---
			//begin mark
			Object[][] markData;
			// The marker is placed and directed in line coordinates, and Marker2D maps it through
			// the object transform, then the context transform, as the line itself. The direction
			// is taken from the begin point toward the end point, using rounded coordinates.
			if ((markData = RenderUtilities.getMarkerData(
                     data, RenderingData.KEY_MARKER_BEGIN
                 )
                ) 
                != null) 
            {
			    // The flag at [0][0] must be a Boolean; a null or any other type throws here.
			    if (((Boolean)markData[0][0]).booleanValue() == true) {
    			    //paint begin mark
    				Marker2D.paint(
                        device, object_xfrom, markData, 
				        UtilitiesLine.getLineDirection(
                            Math.round(line.coordsX[0]), Math.round(line.coordsY[0]),
                            Math.round(line.coordsX[1]),Math.round(line.coordsY[1])
                        ), 
                        line.coordsX[0], line.coordsY[0]
				    );
			    }
			}	
			//end mark
			if ((markData = RenderUtilities.getMarkerData(
                     data, RenderingData.KEY_MARKER_END
                 )
                )
				!= null) 
			{
			    // Same test as for the begin mark, but the points are passed in reverse order, so
			    // the direction runs from end toward begin.
			    if (((Boolean)markData[0][0]).booleanValue() == true) {
			        //paint end mark
                    Marker2D.paint(
                        device, 
                        object_xfrom, 
                        markData, 
                        UtilitiesLine.getLineDirection(
                            Math.round(line.coordsX[1]), Math.round(line.coordsY[1]), 
                            Math.round(line.coordsX[0]),Math.round(line.coordsY[0])
                        ), 
                        line.coordsX[1], line.coordsY[1]
                    );
			    }
			}
		}
	}
}
