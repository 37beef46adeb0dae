/*
 * Carries one pointer interaction's inputs to the interaction code: current and starting
 * locations, a context transform, an optional transformed bounding box, mouse and key state, a
 * hotspot, two restriction slots and a mode bit set. Each constructor except the copy constructor
 * stores what it is given, sets the PROVIDES_ bits only for non-null matching arguments, and turns
 * on all three _ALLOWED bits. Callers then add or clear bits. The transform, location and bounding
 * box getters hand out fresh objects, while the mouse and restriction getters return the stored
 * ones.
 */
package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;

public class InteractionInfo
{
    /**
     * State bits of mode, set by constructors only when the context transform or transformed
     * bounding box argument is non-null.
     */
    public static final int PROVIDES_CONTEXT_TRANSFORM             = 0x0001;
    public static final int PROVIDES_TRANSFORMED_BOUNDING_BOX      = 0x0002;

    /**
     * Permission bits of mode; with a non-null transform a new info starts at
     * 0x0001|0x0008|0x0010|0x0020 = 0x0039, and at 0x0038 without one.
     */
    public static final int SELECTION_ALLOWED                      = 0x0008;
    public static final int MOVEMENT_ALLOWED                       = 0x0010;
    public static final int MANIPULATION_ALLOWED                   = 0x0020;

    /**
     * No constructor sets this bit; it reaches mode only through enableState, enableActions or the
     * copy constructor.
     */
    public static final int FIXED_INTERACTABLES                    = 0x8000;

    private MouseInfo mouseInfo;
    private Boundary transformedBoundingBox;
    private Coordinate location;
    private Coordinate locationStart;
    private Transform2D contextTransform;
    private InteractionRestriction restrictionGrid;
    private InteractionRestriction restriction;
    private int mode;
    private int keymask;
    private int hotspot;
    /**
     * Starts true and can only be turned off, through disallowAction; the copy constructor carries
     * the current value over.
     */
    private boolean actionAllowed=true;

    /**
     * Delegates with keymask 0 and the InteractionConstants.CURSOR_HOTSPOT hotspot, leaving
     * mouseInfo, the bounding box and both restrictions null.
     */
    public InteractionInfo(Transform2D contextTransform, 
                           Coordinate location,
                           Coordinate locationStart)
    {
        this(contextTransform, location, locationStart, 0, InteractionConstants.CURSOR_HOTSPOT);
    }

    

    public void disallowAction() {
        actionAllowed=false;
    }
    
    public boolean isActionAllowed() {
        return actionAllowed;
    }
    
    public InteractionInfo(Transform2D contextTransform,
                           Coordinate location,
                           Coordinate locationStart,
                           int keymask,
                           int hotspot)
    {
        this.contextTransform = contextTransform;
        this.location = location;
        this.locationStart = locationStart;
        this.keymask = keymask;
        this.hotspot = hotspot;
        if (contextTransform!=null) {
            this.mode |= PROVIDES_CONTEXT_TRANSFORM;
        }
        this.mode |= (SELECTION_ALLOWED | MOVEMENT_ALLOWED | MANIPULATION_ALLOWED);
    }


    /**
     * Leaves location, locationStart and the bounding box null and hotspot 0; keymask defaults to
     * 0 in this two-argument form.
     */
    public InteractionInfo(Transform2D contextTransform, MouseInfo mouseInfo)
    {
        this(contextTransform, mouseInfo, 0);
    }

    public InteractionInfo(Transform2D contextTransform, MouseInfo mouseInfo, int keymask)
    {
        this.contextTransform = contextTransform;
        this.mouseInfo = mouseInfo;
        this.keymask = keymask;
        if (contextTransform!=null) {
            this.mode |= PROVIDES_CONTEXT_TRANSFORM;
        }
        this.mode |= (SELECTION_ALLOWED | MOVEMENT_ALLOWED | MANIPULATION_ALLOWED);
    }

    public InteractionInfo(Transform2D contextTransform, 
                           Coordinate location,
			   Coordinate locationStart,
			   MouseInfo mouseInfo,
			   int keymask)
    {
	this.contextTransform = contextTransform;
	this.location = location;
	this.locationStart = locationStart;
	this.mouseInfo = mouseInfo;
	this.keymask = keymask;
	if (contextTransform!=null) {
	    this.mode |= PROVIDES_CONTEXT_TRANSFORM;
	}
        this.mode |= (SELECTION_ALLOWED | MOVEMENT_ALLOWED | MANIPULATION_ALLOWED);
    }

    public InteractionInfo(Transform2D contextTransform, 
                           Coordinate location,
			   Coordinate locationStart,
			   MouseInfo mouseInfo,
			   int keymask,
                           int hotspot)
    {
	this.contextTransform = contextTransform;
	this.location = location;
	this.locationStart = locationStart;
	this.mouseInfo = mouseInfo;
	this.keymask = keymask;
        this.hotspot = hotspot;
	if (contextTransform!=null) {
	    this.mode |= PROVIDES_CONTEXT_TRANSFORM;
	}
        this.mode |= (SELECTION_ALLOWED | MOVEMENT_ALLOWED | MANIPULATION_ALLOWED);
    }
 
    /**
     * Only constructor that accepts a transformed bounding box; with both transform and box
     * non-null, mode starts at 0x003B. hotspot stays 0.
     */
    public InteractionInfo(Transform2D contextTransform, 
			   Boundary transformedBoundingBox,
			   Coordinate g_location,
			   Coordinate g_locationStart,
			   MouseInfo mouseInfo,
			   int keymask)
    {
        this.contextTransform = contextTransform;
        this.transformedBoundingBox = transformedBoundingBox;
        this.location = g_location;
        this.locationStart = g_locationStart;
        this.mouseInfo = mouseInfo;
        this.keymask = keymask;
        if (contextTransform!=null) {
            this.mode |= PROVIDES_CONTEXT_TRANSFORM;
        }
        if (transformedBoundingBox!=null) {
            this.mode |= PROVIDES_TRANSFORMED_BOUNDING_BOX;
        }
        this.mode |= (SELECTION_ALLOWED | MOVEMENT_ALLOWED | MANIPULATION_ALLOWED);
    }

    /**
     * info must be non-null. New MouseInfo, Transform2D, Boundary and Coordinate objects are built
     * from the source's, and nulls stay null.
     */
    public InteractionInfo(InteractionInfo info)
    {
        mouseInfo = (null==info.mouseInfo ? null : new MouseInfo(info.mouseInfo));
        contextTransform = (null==info.contextTransform ? null : new Transform2D(info.contextTransform));
        location = (null==info.location ? null : new Coordinate(info.location));
        locationStart = (null==info.locationStart ? null : new Coordinate(info.locationStart));
        transformedBoundingBox = (null==info.transformedBoundingBox ? null : new Boundary(info.transformedBoundingBox));
        // Restrictions are assigned by reference, so both infos share the same restriction
        // objects.
        restriction = info.restriction;
        restrictionGrid = info.restrictionGrid;
        actionAllowed = info.actionAllowed;
        keymask = info.keymask;
        mode = info.mode;
        hotspot = info.hotspot;
    }

    public int getMode()
    {
	return mode;
    }

    /**
     * enableActions and enableState both OR the argument into the same mode int, so either can set
     * any bit; enableActions(MOVEMENT_ALLOWED) on 0x0028 gives 0x0038.
     */
    public void enableActions(int action)
    {
        mode |= action;
    }

    public void disableActions(int action)
    {
        // Clears only the named bits: 0x0039 with MOVEMENT_ALLOWED becomes 0x0039 & ~0x0010 =
        // 0x0029.
        mode &= ~action;
    }

    public void enableState(int state)
    {
        mode |= state;
    }

    public void disableState(int state)
    {
        mode &= ~state;
    }

    public int getHotspot()
    {
        return hotspot;
    }

    public int getKeymask()
    {
	return keymask;
    }

    public InteractionRestriction getRestriction()
    {
        return restriction;
    }

    public void setRestriction(InteractionRestriction restriction)
    {
	this.restriction = restriction;
    }

    public InteractionRestriction getRestrictionGrid()
    {
	return restrictionGrid;
    }

    public void setRestrictionGrid(InteractionRestriction restriction)
    {
	this.restrictionGrid = restriction;
    }

    /**
     * Returns the stored MouseInfo itself, so changes through it are seen by this info.
     */
    public MouseInfo getMouseInfo()
    {
	return mouseInfo;
    }

    public Transform2D getContextTransform()
    {
	// Returns a copy, so callers may change it freely; null when no transform was given.
	return (contextTransform!=null ? new Transform2D(contextTransform) : null);
    }

    public Boundary getTransformedBoundingBox()
    {
        return new Boundary(transformedBoundingBox);
    }

    public Coordinate getLocation()
    {
	// Builds a new Coordinate on each call, so edits to the result never reach this info.
	return new Coordinate(location);
    }

    public Coordinate getLocationStart()
    {
	return new Coordinate(locationStart);
    }

    public String toString()
    {
	// Prints only location, transform, mouse info and keymask.
	StringBuffer sb = new StringBuffer();
	sb.append("InteractionInfo { ")
          .append("location=").append(location).append(",")
	  .append(" xform=").append(contextTransform).append(",")
	  .append(" mouseinfo=").append(mouseInfo).append(",")
	  .append(" keymask=").append(keymask)
	  .append(" }");
	return sb.toString();
    }
}
