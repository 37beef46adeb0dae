/*
 * Anchor holds one selector per axis (x, y and optionally z) that picks the start, the end or the
 * middle of an extent. The static computeLocation methods turn an anchor, an origin coordinate and
 * a size into an absolute coordinate. The second form also shifts that point so that a symbol of a
 * given size lines up with it inside the area. Constructors, equals, getDescription and
 * computeLocation all treat the z entry (index 2) as present only when the array holds at least
 * three entries.
 */
package com.fensanix.graphics;

/**
 *
 * Anchors specify which point (left, right, center) of the
 * field an anchor-link of a symbol is connected to.
 */
public class Anchor {

    /**
     * Selector values are shared across axes: 0 selects the start, 1 the end and 2 the middle. An
     * x constant therefore works the same in the y or z slot.
     */
    public static final int ANCHOR_X1 = 0;
    public static final int ANCHOR_Y1 = 0;
    public static final int ANCHOR_Z1 = 0;
    
    public static final int ANCHOR_X2 = 1;
    public static final int ANCHOR_Y2 = 1;
    public static final int ANCHOR_Z2 = 1;
    
    public static final int ANCHOR_XCENTER = 2;
    public static final int ANCHOR_YCENTER = 2;
    public static final int ANCHOR_ZCENTER = 2;
    
    /**
     * These indices address Anchor.components and also Coordinate.components and Size.extensions
     * in computeLocation.
     */
    public static final int X_COMPONENT = 0;
    public static final int Y_COMPONENT = 1;
    public static final int Z_COMPONENT = 2;
    
    /**
     * The array reference is fixed, but any caller can change its entries; its length is the
     * anchor's dimension count.
     */
    public final int components[];
    
    /**
     * Constructs an empty anchor of a certain dimension.
     * 
     * @param dims the number of dimensions in which the anchor will
     * be embedded
     */
    public Anchor(int dims) {
        // dims must be at least 2, or writing the y entry throws ArrayIndexOutOfBoundsException.
        // Every entry starts at 0, which is the start selector, so entries past index 2 also
        // select the start.
        components = new int[dims];
        components[X_COMPONENT] = ANCHOR_X1;
        components[Y_COMPONENT] = ANCHOR_Y1;
        if (components.length >= 3)
            components[Z_COMPONENT] = ANCHOR_Z1;
    }
    
    /**
     * Constructs a two dimensional anchor.
     */
    public Anchor(int anchorX, int anchorY) {
        components = new int[2];
        components[X_COMPONENT] = anchorX;
        components[Y_COMPONENT] = anchorY;
    }
    
    /**
     * Constructs a copy of the given anchor.
     */
    public Anchor(Anchor anchor) {
        // The copy has the source's length, but only the first three entries are copied; any
        // further entries stay 0.
        components = new int[anchor.components.length];
        components[X_COMPONENT] = anchor.components[X_COMPONENT];
        components[Y_COMPONENT] = anchor.components[Y_COMPONENT];
        if (components.length >= 3)
            components[Z_COMPONENT] = anchor.components[Z_COMPONENT];
    }
    
    /**
     * Test the equality of two anchors.
     */
    public boolean equals(Object object) {
        if (!(object instanceof Anchor))
            return false;
        Anchor anchor = (Anchor) object;
        // Anchors of different dimension never compare equal, and entries past index 2 are not
        // compared.
        if (components.length != anchor.components.length)
            return false;
        
        if (components[X_COMPONENT] != anchor.components[X_COMPONENT])
            return false;
        if (components[Y_COMPONENT] != anchor.components[Y_COMPONENT])
            return false;
        if (components.length >= 3)
            if (components[Z_COMPONENT] != anchor.components[Z_COMPONENT])
                return false;
        return true;
    }
    
    /**
     * Override method toString().
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(32);
        buffer.append("Anchor [");
        buffer.append(getDescription());
        buffer.append("]");
        return buffer.toString();
    }
    
    /**
     * Describe the anchor.
     */
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(32);
        buffer.append("x=");
        // Selectors outside 0..2 print as "unknown". For example, anchor (1, 2) yields "x=x2,
        // y=yCenter", which toString wraps as "Anchor [x=x2, y=yCenter]".
        switch (components[X_COMPONENT]) {
        case ANCHOR_X1: 
            buffer.append("x1");
            break;
        case ANCHOR_X2:
            buffer.append("x2");
            break;
        case ANCHOR_XCENTER:
            buffer.append("xCenter");
            break;
        default:
            buffer.append("unknown");
        }
        
        buffer.append(", y=");
        switch (components[Y_COMPONENT]) {
        case ANCHOR_Y1: 
            buffer.append("y1");
            break;
        case ANCHOR_Y2:
            buffer.append("y2");
            break;
        case ANCHOR_YCENTER:
            buffer.append("yCenter");
            break;
        default:
            buffer.append("unknown");
        }
        
        if (components.length >= 3) {
            buffer.append(", z=");
            switch (components[Z_COMPONENT]) {
            case ANCHOR_Z1: 
                buffer.append("z1");
                break;
            case ANCHOR_Z2:
                buffer.append("z2");
                break;
            case ANCHOR_ZCENTER:
                buffer.append("zCenter");
                break;
            default:
                buffer.append("unknown");
            }
        }
        return buffer.toString();
    }

    /**
     * Compute the location coordinate for an anchor given a
     * certain surface area. The origin of that area is
     * determined by the coordinate.
     */
    public static final Coordinate computeLocation(Anchor anchor, Coordinate coord, Size size) {
        // The result takes the dimension count of coord, not of the anchor; with a
        // three-dimensional coord and a two-dimensional anchor, reading the z selector throws. A
        // selector outside 0..2 leaves that component 0. Example: coord (10, 20), size (7, 5),
        // anchor (XCENTER, Y2) gives x = 10 + 7/2 = 13 by integer division and y = 20 + 5 = 25.
        Coordinate result = new Coordinate(coord.getDimensions());
        int[] comp = result.components;
        int[] coordComp = coord.components;
        
        switch (anchor.components[X_COMPONENT]) {
        case ANCHOR_X1:
            comp[X_COMPONENT] = coordComp[X_COMPONENT];
            break;
        case ANCHOR_X2:
            comp[X_COMPONENT] = coordComp[X_COMPONENT] + size.extensions[X_COMPONENT];
            break;
        case ANCHOR_XCENTER:
            comp[X_COMPONENT] = coordComp[X_COMPONENT] + size.extensions[X_COMPONENT] / 2;
            break;
        }
        
        switch (anchor.components[Y_COMPONENT]) {
        case ANCHOR_Y1:
            comp[Y_COMPONENT] = coordComp[Y_COMPONENT];
            break;
        case ANCHOR_Y2:
            comp[Y_COMPONENT] = coordComp[Y_COMPONENT] + size.extensions[Y_COMPONENT];
            break;
        case ANCHOR_YCENTER:
            comp[Y_COMPONENT] = coordComp[Y_COMPONENT] + size.extensions[Y_COMPONENT] / 2;
            break;
        }
        
        // The z axis is handled only when coord has three or more dimensions, so size needs a z
        // extension only in that case.
        if (result.getDimensions() >= 3) {
            switch (anchor.components[Z_COMPONENT]) {
            case ANCHOR_Z1:
                comp[Z_COMPONENT] = coordComp[Z_COMPONENT];
                break;
            case ANCHOR_Z2:
                comp[Z_COMPONENT] = coordComp[Z_COMPONENT] + size.extensions[Z_COMPONENT];
                break;
            case ANCHOR_ZCENTER:
                comp[Z_COMPONENT] = coordComp[Z_COMPONENT] + size.extensions[Z_COMPONENT] / 2;
                break;
            }
        }
        return result;
    }
    
    /**
     * Compute the location coordinate for an anchor given a
     * certain surface area. The origin of that area is
     * determined by the coordinate. The symbol size is taken into
     * account so that a symbol of that size is aligned to the anchor
     * within the area.
     */
    public static final Coordinate computeLocation(Anchor anchor, Coordinate coord, Size size, Size symbolSize) {
        // Here the result is the symbol's origin, not the anchor point. Example: x = 10, area
        // width 100, symbol width 30. X1 gives 10, so the symbol is flush with the start. X2 gives
        // 10 + 100 - 30 = 80, so the symbol ends at 110, the area's end. XCENTER gives 10 + 50 -
        // 15 = 45.
        Coordinate result = new Coordinate(coord.getDimensions());
        int[] comp = result.components;
        int[] coordComp = coord.components;
        
        switch (anchor.components[X_COMPONENT]) {
        case ANCHOR_X1:
            comp[X_COMPONENT] = coordComp[X_COMPONENT];
            break;
        case ANCHOR_X2:
            comp[X_COMPONENT] = coordComp[X_COMPONENT] + size.extensions[X_COMPONENT] - symbolSize.extensions[X_COMPONENT];
            break;
        case ANCHOR_XCENTER:
            // Each half is truncated on its own, so odd widths can shift the result by one. Width
            // 7 and symbol 4 from x = 10 give 10 + 3 - 2 = 11, not 11.5.
            comp[X_COMPONENT] = coordComp[X_COMPONENT] + size.extensions[X_COMPONENT] / 2 - symbolSize.extensions[X_COMPONENT] / 2;
            break;
        }
        
        switch (anchor.components[Y_COMPONENT]) {
        case ANCHOR_Y1:
            comp[Y_COMPONENT] = coordComp[Y_COMPONENT];
            break;
        case ANCHOR_Y2:
            // A symbol larger than the area gives an origin before the area's start, since nothing
            // clamps the value.
            comp[Y_COMPONENT] = coordComp[Y_COMPONENT] + size.extensions[Y_COMPONENT] - symbolSize.extensions[Y_COMPONENT];
            break;
        case ANCHOR_YCENTER:
            comp[Y_COMPONENT] = coordComp[Y_COMPONENT] + size.extensions[Y_COMPONENT] / 2 - symbolSize.extensions[Y_COMPONENT] / 2;
            break;
        }
        
        if (result.getDimensions() >= 3) {
            switch (anchor.components[Z_COMPONENT]) {
            case ANCHOR_Z1:
                comp[Z_COMPONENT] = coordComp[Z_COMPONENT];
                break;
            case ANCHOR_Z2:
                comp[Z_COMPONENT] = coordComp[Z_COMPONENT] + size.extensions[Z_COMPONENT] - symbolSize.extensions[Z_COMPONENT];
                break;
            case ANCHOR_ZCENTER:
                comp[Z_COMPONENT] = coordComp[Z_COMPONENT] + size.extensions[Z_COMPONENT] / 2 - symbolSize.extensions[Z_COMPONENT] / 2;
                break;
            }
        }
        return result;
    }
}
