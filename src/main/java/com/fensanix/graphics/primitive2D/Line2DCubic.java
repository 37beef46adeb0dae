/*
 * Interprets a Line2D's four control points as a cubic curve whose ends depend on curveType:
 * points 0 and 3 for type 0, points 1 and 2 for type 1. It works in place on the registered line's
 * coordsX and coordsY arrays, so registerLine must be called before any other method. For bounds
 * and drawing, it copies the points into static scratch arrays and samples the curve with
 * UtilitiesLine.createCubicSegments. getBoundingBox takes the extremes of the samples, and the
 * illustrator draws them as a polyline. A single inner illustrator is reused, and it holds the
 * context transform from the latest getIllustrator call.
 */
package com.fensanix.graphics.primitive2D;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.ArrayListInt;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Illustrator;
import com.fensanix.graphics.UtilitiesLine;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.CubicLineInteractionItem;
import com.fensanix.graphics.interaction.DefaultInteractionDescriptor;
import com.fensanix.graphics.interaction.HandleInteractionItem;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.LinearLineInteractionItem;
import com.fensanix.graphics.render.RenderUtilities;
import com.fensanix.graphics.render.RenderingData;

import java.util.ArrayList;

/**
 * The class <code>com.fensanix.graphics.primitive2D.Line2DCubic</code> is
 * used to represent a line using a cubic Form: p(t)=m3*t^3+m2*t^2+m1*t+m0
 */

class Line2DCubic implements Line2DModel {
    // Temporary copies of the line's four control points.
    static final double[] tmpCoordsX = new double[4];

    /**
     * Like tmpCoordsX, this array is static, so all instances share both arrays. getBoundingBox
     * and illustrate overwrite all four slots just before each use, so values from one fill hold
     * only until the next.
     */
    static final double[] tmpCoordsY = new double[4];

    /**
     * The line whose arrays this model reads and writes; null until registerLine is called, and
     * every accessor dereferences it.
     */
    Line2D line;

    // type of the cubic polynomial (0 or 1)
    protected int curveType;

    /**
     * Built on first request and then kept; its items receive the line's arrays and transform at
     * that moment.
     */
    private InteractionDescriptor descriptor;

    /**
     * One illustrator per model, returned by every getIllustrator call.
     */
    private final CubicIllustrator illustrator = new CubicIllustrator();

    /**
     * Creates a representation of a cubic line segment of type 1.
     */
    Line2DCubic() {
        this(1);
    }

    /**
     * Creates a representation of a cubic line segment of the given type.
     */
    Line2DCubic(int curveType) {
        // The value is not checked. Types other than 0 and 1 make the endpoint accessors throw and
        // get no straight line items in the descriptor.
        this.curveType = curveType;
    }

    public Coordinate getStartingCoordinate() {
        switch (curveType) {
        case 0:
            return new Coordinate(line.coordsX[0], line.coordsY[0]);

        case 1:
            return new Coordinate(line.coordsX[1], line.coordsY[1]);
        }
        throw new DynamicException("unknown cubic polynomial line type!!!");
    }

    public void setStartingCoordinate(final Coordinate coordinate) {
        // Only components[0] and components[1] are used, as x and y.
        int[] x = coordinate.components;
        switch (curveType) {
        case 0:
            line.coordsX[0] = x[0];
            line.coordsY[0] = x[1];
            break;
        case 1:
            line.coordsX[1] = x[0];
            line.coordsY[1] = x[1];
            break;
        default:
            throw new DynamicException(
                    "unknown cubic polynomial line type!!!");
        }
    }

    public Coordinate getEndingCoordinate() {
        switch (curveType) {
        case 0:
            return new Coordinate(line.coordsX[3], line.coordsY[3]);

        case 1:
            return new Coordinate(line.coordsX[2], line.coordsY[2]);

        }
        throw new DynamicException("unknown cubic polynomial line type!!!");
    }

    public void setEndingCoordinate( final Coordinate coordinate) {
        int[] x = coordinate.components;
        switch (curveType) {
        case 0:
            line.coordsX[3] = x[0];
            line.coordsY[3] = x[1];
            break;

        case 1:
            line.coordsX[2] = x[0];
            line.coordsY[2] = x[1];
            break;

        default:
            throw new DynamicException(
                    "unknown cubic polynomial line type!!!");
        }
    }

    /**
     * Sets both ends in one call. For type 1 these are indices 1 and 2, and the controls at 0 and
     * 3 stay unchanged.
     */
    public void setStartEndCoordinate(final Coordinate startcoordinate,
            final Coordinate endcoordinate) {
        int[] startx = startcoordinate.components;
        int[] endx = endcoordinate.components;
        switch (curveType) {
        case 0:
            line.coordsX[0] = startx[0];
            line.coordsY[0] = startx[1];
            line.coordsX[3] = endx[0];
            line.coordsY[3] = endx[1];
            break;
        case 1:
            line.coordsX[1] = startx[0];
            line.coordsY[1] = startx[1];
            line.coordsX[2] = endx[0];
            line.coordsY[2] = endx[1];
            break;
        default:
            throw new DynamicException(
                    "unknown cubic polynomial line type!!!");
        }
    }

    public int getDegree() {
        return Line2D.LINE_CUBIC;
    }

    public int getType() {
        return curveType;
    }

    public void registerLine(Line2D line) {
        this.line = line;
    }

    public Line2D getRegisteredLine() {
        return line;
    }

    public InteractionDescriptor getInteractionDescriptor() {
        if (descriptor == null) {
            // Items in order: four handles, one per control point at positions 0 to 3
            // (Line2D.getActionMode relies on these positions). Types 0 and 1 then get two
            // straight items joining points 0-1 and 2-3, which in both types pairs each end with
            // its neighbouring control. A cubic item over all four points comes last. That gives
            // seven items for types 0 and 1, and five otherwise.
            ArrayList items = new ArrayList();
            items.add(new HandleInteractionItem(line.coordsX, line.coordsY,
                    0, 0, 1, line.getTransform()));
            items.add(new HandleInteractionItem(line.coordsX, line.coordsY,
                    1, 1, 1, line.getTransform()));
            items.add(new HandleInteractionItem(line.coordsX, line.coordsY,
                    2, 2, 1, line.getTransform()));
            items.add(new HandleInteractionItem(line.coordsX, line.coordsY,
                    3, 3, 1, line.getTransform()));
            switch (curveType) {
            case 0:
            case 1:
                items.add(new LinearLineInteractionItem(line.coordsX,
                        line.coordsY, 0, 1, line.getTransform()));
                items.add(new LinearLineInteractionItem(line.coordsX,
                        line.coordsY, 2, 3, line.getTransform()));
                break;
            }
            items.add(new CubicLineInteractionItem(line.coordsX,
                    line.coordsY, 0, 1, 2, 3, line.getTransform(),
                    false));
            descriptor = new DefaultInteractionDescriptor(items, 6);
        }
        return descriptor;
    }

    public Illustrator getIllustrator(Transform2D xform_context) {
        // Overwrites the shared illustrator's context, so an illustrator obtained earlier now uses
        // this transform too.
        illustrator.xform_context = xform_context;
        return illustrator;
    }

    public Line2DModel deepCopyWithoutRegisteredLine() {
        // Keeps only curveType; the line is left unset and the descriptor is rebuilt lazily, so
        // the copy must be registered before use.
        return new Line2DCubic(curveType);
    }

    public Boundary getBoundingBox() {
        // Extremes start inverted so that the first sample replaces them. If sampling produced no
        // points, the box keeps MAX_VALUE as its minimum and MIN_VALUE as its maximum.
        int minx = Integer.MAX_VALUE;
        int miny = Integer.MAX_VALUE;
        int maxx = Integer.MIN_VALUE;
        int maxy = Integer.MIN_VALUE;
        ArrayListInt xbuf;
        ArrayListInt ybuf;
        xbuf = new ArrayListInt();
        ybuf = new ArrayListInt();
        // No transform is applied here, unlike in illustrate, so the box is in the line's own
        // coordinates; sampling is passed 10.0 here and 0.33 when drawing.
        Line2DCubic.tmpCoordsX[0] = line.coordsX[0];
        Line2DCubic.tmpCoordsX[1] = line.coordsX[1];
        Line2DCubic.tmpCoordsX[2] = line.coordsX[2];
        Line2DCubic.tmpCoordsX[3] = line.coordsX[3];
        Line2DCubic.tmpCoordsY[0] = line.coordsY[0];
        Line2DCubic.tmpCoordsY[1] = line.coordsY[1];
        Line2DCubic.tmpCoordsY[2] = line.coordsY[2];
        Line2DCubic.tmpCoordsY[3] = line.coordsY[3];
        UtilitiesLine.createCubicSegments(Line2DCubic.tmpCoordsX,
                Line2DCubic.tmpCoordsY, xbuf, ybuf, curveType,
                10.0);

        // step through and find min and max
        final int l = xbuf.size();
        // xbuf's size bounds all four loops, so ybuf is expected to hold the same number of
        // samples.
        for (int i = 0; i < l; i++)
            if (xbuf.get(i) < minx)
                minx = xbuf.get(i);
        for (int i = 0; i < l; i++)
            if (xbuf.get(i) > maxx)
                maxx = xbuf.get(i);
        for (int i = 0; i < l; i++)
            if (ybuf.get(i) < miny)
                miny = ybuf.get(i);
        for (int i = 0; i < l; i++)
            if (ybuf.get(i) > maxy)
                maxy = ybuf.get(i);
        return new Boundary(minx, miny, maxx, maxy);
    }

    /**
     * Draws the stroke and markers for the owning model, reading the line's points at draw time
     * rather than caching them.
     */
    private final class CubicIllustrator implements Illustrator {
        protected Transform2D xform_context;

        private final Line2DCubic owner;

        protected CubicIllustrator() {
            owner = Line2DCubic.this;
        }

        public Transform2D getContextTransformation() {
            return xform_context;
        }

        public Transform2D getObjectTranformation() {
            return owner.line.getTransform();
        }

        public void illustrate(RenderingData rdata, final Device device) {
            Object[] sdata;
            // The object transform, then the context transform, for the curve and the markers.
            Transform2D htrans = Transform2D
                    .combine(owner.line.getTransform(), xform_context);
            // Without stroke data the curve is skipped, but the markers are still considered.
            if ((sdata = RenderUtilities.getStrokeData(rdata)) != null) {
                ArrayListInt xbuf;
                ArrayListInt ybuf;
                int res;
                xbuf = new ArrayListInt();
                ybuf = new ArrayListInt();
                Line2DCubic.tmpCoordsX[0] = owner.line.coordsX[0];
                Line2DCubic.tmpCoordsX[1] = owner.line.coordsX[1];
                Line2DCubic.tmpCoordsX[2] = owner.line.coordsX[2];
                Line2DCubic.tmpCoordsX[3] = owner.line.coordsX[3];
                Line2DCubic.tmpCoordsY[0] = owner.line.coordsY[0];
                Line2DCubic.tmpCoordsY[1] = owner.line.coordsY[1];
                Line2DCubic.tmpCoordsY[2] = owner.line.coordsY[2];
                Line2DCubic.tmpCoordsY[3] = owner.line.coordsY[3];
                // A null combined transform leaves the points in line coordinates.
                if (htrans != null)
                    htrans.apply2(Line2DCubic.tmpCoordsX,
                            Line2DCubic.tmpCoordsY);
                // res is the number of sampled points that drawPolyline uses from the buffers.
                res = UtilitiesLine.createCubicSegments(
                        Line2DCubic.tmpCoordsX, Line2DCubic.tmpCoordsY,
                        xbuf, ybuf, owner.curveType, 0.33);
                device.setStrokeFormatData(sdata);
                device.drawPolyline(xbuf.toArray(), ybuf.toArray(), res);
            }
            Object[][] markerData;
            // Each marker sits on its end of the curve (points 0 and 3 for type 0, 1 and 2 for
            // type 1; other types as type 0) and opens into the line along the tangent there, as
            // for a linear line. End and tangent are taken in line coordinates and mapped by the
            // object, then the context transform. markerData[0][0] carries the visibility flag.
            final int t = (owner.curveType == 1) ? 1 : 0;
            // Example for type 1 (t = 1): the begin marker sits at point 1 with its direction
            // taken from points 0 and 2, and the end marker sits at point 2 with its direction
            // from points 3 and 1. For type 0, they sit at points 0 and 3, with directions from
            // points 0 and 1 and from points 3 and 2.
            if ((markerData = RenderUtilities.getMarkerData(rdata,
                    RenderingData.KEY_MARKER_BEGIN)) != null
                    && ((Boolean) (markerData[0][0])).booleanValue())
                Marker2D.paint(device,
                        htrans, markerData,
                        UtilitiesLine
                                .getLineDirection(
                                        Math.round(owner.line.coordsX[0]),
                                        Math.round(owner.line.coordsY[0]),
                                        Math.round(owner.line.coordsX[1 + t]),
                                        Math.round(owner.line.coordsY[1 + t])),
                        owner.line.coordsX[t], owner.line.coordsY[t]);
            // The end marker is handled on its own: it needs its own marker data and a true
            // visibility flag, whatever happened with the begin marker.
            if ((markerData = RenderUtilities.getMarkerData(rdata,
                    RenderingData.KEY_MARKER_END)) != null
                    && ((Boolean) (markerData[0][0])).booleanValue())
                Marker2D.paint(device,
                        htrans, markerData,
                        UtilitiesLine
                                .getLineDirection(
                                        Math.round(owner.line.coordsX[3]),
                                        Math.round(owner.line.coordsY[3]),
                                        Math.round(owner.line.coordsX[2 - t]),
                                        Math.round(owner.line.coordsY[2 - t])),
                        owner.line.coordsX[3 - t], owner.line.coordsY[3 - t]);
        }
    }
}
