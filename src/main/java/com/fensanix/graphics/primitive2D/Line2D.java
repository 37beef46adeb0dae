/*
 * Represents a 2D line primitive whose control points live in two int arrays, coordsX and coordsY,
 * while a model object interprets them: a linear model for two points, or Line2DCubic for four.
 * Each constructor creates the model and then calls registerLine, so the model reads and writes
 * this line's arrays directly. Endpoint access, bounds, illustration and the interaction
 * descriptor are delegated to the model. getCoordinates, assignCoordinates and applyState reorder
 * the raw arrays by the model's degree and type, ends first. The attribute methods handle a single
 * attribute, "Stroke", plus a stroke sub-tree, and report stroke changes in one set-changed event.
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
import com.fensanix.generic.util.Assert;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.AbstractPrimitive;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Illustrator;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.PrimitiveAttributes;
import com.fensanix.graphics.PrimitiveState;
import com.fensanix.graphics.PrimitiveStateNotApplicableException;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.interaction.InteractableLine;
import com.fensanix.graphics.interaction.InteractionConstants;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.render.RenderingData;

public class Line2D extends AbstractPrimitive implements
        InteractableLine {

    /**
     * Degree value for a two-point straight line; getCoordinates and assignCoordinates switch on
     * the literal 1 for this case.
     */
    public static final int LINE_LINEAR = 1;

    /**
     * Degree that Line2DCubic.getDegree returns; the four-point branches of getCoordinates and
     * assignCoordinates switch on the literal 3.
     */
    public static final int LINE_CUBIC = 3;

    // x-coordinates of the control points
    int[] coordsX;

    // y-coordinates of the control points
    int[] coordsY;

    /**
     * Only stored and returned here; the copy constructor carries it over, and nothing else in
     * this class reads it.
     */
    private int weight;

    /**
     * Starts as true in every constructor except the copy constructor, which takes the source's
     * value.
     */
    private boolean manipulable;

    /**
     * Interprets coordsX/coordsY through a back reference set by registerLine, so it must be
     * registered before any delegated call.
     */
    private Line2DModel model;

    /**
     * Both markers start as the invisible default. getRenderingData calls getFormatData on each of
     * them, so a marker must not be null when rendering data is built.
     */
    private MarkerFormat markerBegin;

    private MarkerFormat markerEnd;

    public Line2D() {
        // Default line from (0,0) to (1,1) with a linear model.
        this(0, 0, 1, 1);
    }

    public Line2D(int x0, int y0, int x1, int y1) {
        // The assertion right after this call requires the superclass constructor, given these
        // flags, to have installed a stroke.
        super(true, false, false);
        // the line needs a stroke to be visible!
        Assert.check(getStroke() != null,
                "line with no stroke makes no sense !!!");
        // Two-slot arrays: index 0 is the start and index 1 the end.
        coordsX = new int[2];
        coordsY = new int[2];
        coordsX[0] = x0;
        coordsX[1] = x1;
        coordsY[0] = y0;
        coordsY[1] = y1;
        weight = 1;
        manipulable = true;
        // The model is created after the arrays exist and is then registered, because its
        // accessors dereference this line's arrays.
        model = new Line2DLinear();
        model.registerLine(this);
        markerBegin = MarkerFormat.DEFAULT_INVISIBLE_MARKER;
        markerEnd = MarkerFormat.DEFAULT_INVISIBLE_MARKER;
    }

    /**
     * The curveType picks the endpoint indices. For type 0 the ends are 0 and 3 and the
     * controls are 1 and 2. For type 1 the ends are 1 and 2 and the controls are 0 and 3. Other
     * values make the cubic endpoint accessors throw.
     */
    public Line2D(int x0, int y0, int x1, int y1, int x2, int y2, int x3,
            int y3, int curveType) {
        super(true, false, false);
        // the line needs a stroke to be visible!
        Assert.check(getStroke() != null,
                "line with no stroke makes no sense !!!");
        // Points are stored in argument order; which of them are ends depends on curveType.
        coordsX = new int[4];
        coordsY = new int[4];
        coordsX[0] = x0;
        coordsX[1] = x1;
        coordsX[2] = x2;
        coordsX[3] = x3;
        coordsY[0] = y0;
        coordsY[1] = y1;
        coordsY[2] = y2;
        coordsY[3] = y3;
        weight = 1;
        manipulable = true;
        // curveType is passed through unchecked. For an unsupported value getCoordinates also
        // throws, while assignCoordinates silently does nothing.
        model = new Line2DCubic(curveType);
        model.registerLine(this);
        markerBegin = MarkerFormat.DEFAULT_INVISIBLE_MARKER;
        markerEnd = MarkerFormat.DEFAULT_INVISIBLE_MARKER;
    }

    public Line2D(Line2D other) {
        // Unlike the other constructors this passes false first, and then copies the source's
        // stroke explicitly.
        super(false, false, false);
        setStroke(other.getStroke());
        // Fresh arrays of the same length are filled by arraycopy, so moving a point on the copy
        // leaves the source untouched.
        coordsX = new int[other.coordsX.length];
        coordsY = new int[other.coordsY.length];
        System.arraycopy(other.coordsX, 0, coordsX, 0, coordsX.length);
        System.arraycopy(other.coordsY, 0, coordsY, 0, coordsY.length);
        weight = other.weight;
        manipulable = other.manipulable;
        // The model copy has no line until it is registered to this one, so it works on the copied
        // arrays. A Line2DCubic copy keeps only curveType, so its interaction descriptor is
        // rebuilt against the new arrays.
        model = other.model.deepCopyWithoutRegisteredLine();
        model.registerLine(this);
        // Marker formats are shared by reference, not copied.
        markerBegin = other.markerBegin;
        markerEnd = other.markerEnd;
        internalDeepCopyInfoValues(other.infovalueregistry);
    }

    @Override
    public Coordinate getStartingCoordinate() {
        return model.getStartingCoordinate();
    }

    @Override
    public void setStartingCoordinate(final Coordinate coordinate) {
        model.setStartingCoordinate(coordinate);
    }

    @Override
    public Coordinate getEndingCoordinate() {
        return model.getEndingCoordinate();
    }

    @Override
    public void setEndingCoordinate( final Coordinate coordinate) {
        model.setEndingCoordinate(coordinate);
    }

    @Override
    public void setStartEndCoordinate(Coordinate startcoordinate,
            Coordinate endcoordinate) {
        model.setStartEndCoordinate(startcoordinate, endcoordinate);
    }

    @Override
    public Coordinate[] getCoordinates() {
        // Ends come first and controls after. Example: a type 0 cubic stored as p0..p3 returns
        // [p0, p3, p1, p2], and a type 1 cubic returns [p1, p2, p0, p3]. Each call builds new
        // Coordinate objects, so changing them does not move the line.
        switch (model.getDegree()) {
            case 1:
                return new Coordinate[] {
                        new Coordinate(coordsX[0], coordsY[0]),
                        new Coordinate(coordsX[1], coordsY[1]) };
            case 3:
                switch (model.getType()) {
                    case 0:
                        return new Coordinate[] {
                                new Coordinate(coordsX[0], coordsY[0]),
                                new Coordinate(coordsX[3], coordsY[3]),
                                new Coordinate(coordsX[1], coordsY[1]),
                                new Coordinate(coordsX[2], coordsY[2]) };
                    case 1:
                        return new Coordinate[] {
                                new Coordinate(coordsX[1], coordsY[1]),
                                new Coordinate(coordsX[2], coordsY[2]),
                                new Coordinate(coordsX[0], coordsY[0]),
                                new Coordinate(coordsX[3], coordsY[3]) };
                }
        }
        // Reached for any degree other than 1 or 3, and for a cubic type other than 0 or 1.
        throw new DynamicException("can't return coordinates");
    }

    @Override
    public void setCoordinates(Coordinate[] coordinates) {
        // No length check: the array must hold at least two entries for a linear line and four for
        // a cubic one, in the order getCoordinates returns.
        assignCoordinates(coordinates);
    }

    /**
     * Inverse of getCoordinates: entries 0 and 1 become the ends, and entries 2 and 3 the
     * controls. Example: for type 1, coordinates[2] goes to index 0 and coordinates[0] to index 1.
     * An unknown degree or type changes nothing and throws nothing. Only components[0] and
     * components[1] of each Coordinate are read.
     */
    private final void assignCoordinates(Coordinate[] coordinates) {
        switch (model.getDegree()) {
            case 1:
                coordsX[0] = coordinates[0].components[0];
                coordsY[0] = coordinates[0].components[1];
                coordsX[1] = coordinates[1].components[0];
                coordsY[1] = coordinates[1].components[1];
                break;
            case 3:
                switch (model.getType()) {
                    case 0:
                        coordsX[0] = coordinates[0].components[0];
                        coordsY[0] = coordinates[0].components[1];
                        coordsX[3] = coordinates[1].components[0];
                        coordsY[3] = coordinates[1].components[1];
                        coordsX[1] = coordinates[2].components[0];
                        coordsY[1] = coordinates[2].components[1];
                        coordsX[2] = coordinates[3].components[0];
                        coordsY[2] = coordinates[3].components[1];
                        break;
                    case 1:
                        coordsX[1] = coordinates[0].components[0];
                        coordsY[1] = coordinates[0].components[1];
                        coordsX[2] = coordinates[1].components[0];
                        coordsY[2] = coordinates[1].components[1];
                        coordsX[0] = coordinates[2].components[0];
                        coordsY[0] = coordinates[2].components[1];
                        coordsX[3] = coordinates[3].components[0];
                        coordsY[3] = coordinates[3].components[1];
                        break;
                }
        }
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getDegree() {
        return model.getDegree();
    }

    public int getType() {
        return model.getType();
    }

    public MarkerFormat getMarkerBegin() {
        return markerBegin;
    }

    public void setMarkerBegin(MarkerFormat markerBegin) {
        this.markerBegin = markerBegin;
    }

    public MarkerFormat getMarkerEnd() {
        return markerEnd;
    }

    public void setMarkerEnd(MarkerFormat markerEnd) {
        this.markerEnd = markerEnd;
    }

    public void setStroke(StrokeFormat stroke) {
        // "Stroke" is the same attribute key that the attribute methods below read and write.
        internalSetStroke(stroke, "Stroke");
    }

    public Boundary getBoundingBox() {
        return model.getBoundingBox();
    }

    public PrimitiveState getState() {
        // Builds a new snapshot object on each call; applyState later compares its degree and type
        // with this line's.
        return new Line2DState(this);
    }

    public void applyState(PrimitiveState state)
            throws PrimitiveStateNotApplicableException {
        try {
            // A state from another primitive class fails this cast and is reported as not
            // applicable below.
            Line2DState lstate = (Line2DState) state;
            // Coordinates are written back only when degree and type still match, because the
            // ordering assignCoordinates uses depends on both.
            if (getDegree() != lstate.getDegree()
                    || getType() != lstate.getType())
                throw new PrimitiveStateNotApplicableException(
                        "can't apply state."
                                + " reason: the model of the line has been changed");
            assignCoordinates(lstate.getCoordinates());
        } catch (ClassCastException e) {
            throw new PrimitiveStateNotApplicableException(
                    "can't apply state."
                            + " reason: given instance is not of the correct"
                            + " type");
        }
    }

    public Illustrator getIllustrator(Transform2D xform_context) {
        return model.getIllustrator(xform_context);
    }

    public RenderingData getRenderingData(Transform2D xform_context) {
        // Adds both marker formats to the superclass's rendering data; the cubic illustrator reads
        // them back by these same keys.
        RenderingData rdata = super.getRenderingData(xform_context);
        rdata.put(RenderingData.KEY_MARKER_BEGIN, markerBegin
                .getFormatData());
        rdata.put(RenderingData.KEY_MARKER_END, markerEnd.getFormatData());
        return rdata;
    }

    public Primitive deepCopy() {
        // The result has its own coordinate arrays and its own model.
        return new Line2D(this);
    }

    public boolean isManipulable() {
        return manipulable;
    }

    public void setManipulable(boolean value) {
        manipulable = value;
    }

    public Coordinate[] calculateCoordinates(InteractionInfo info) {
        throw new DynamicException("not yet implemented");
    }

    /**
     * Handle i of the descriptor moves coordinate i. The line runs from coordinate 0 to the last
     * one, and a cubic line of type 1 from coordinate 1 to 2.
     */
    public int getActionMode(InteractionItem item) {
        // Example: a linear line has two handles, so index 0 gives BEGIN and index 1 gives END; a
        // type 0 cubic gives BEGIN at 0 and END at 3. Items after the handles, such as the line
        // items of a cubic descriptor, fall through to UNKNOWN.
        int index = getInteractionDescriptor().indexOf(item);
        boolean type1 = model.getDegree() == 3 && model.getType() == 1;
        if (index == (type1 ? 1 : 0)) {
            return InteractionConstants.LINE_ACTIONMODE_BEGIN;
        }
        if (index == (type1 ? 2 : coordsX.length - 1)) {
            return InteractionConstants.LINE_ACTIONMODE_END;
        }
        return InteractionConstants.LINE_ACTIONMODE_UNKNOWN;
    }

    public void setAttributeValue(String path, Object value)
            throws IllegalValueException, ConstraintViolationException {
        if (path == null)
            throw new InvalidArgumentException("can't return"
                    + " attribute. reason: given attribute name must not"
                    + " be null");
        // Callers must use '.' as the separator; a ':' is rejected because the code converts '.'
        // into ':' itself.
        if (path.indexOf(":") != -1)
            throw new InvalidArgumentException(
                    "the name must not contain the AttributeSet.SEPARATOR,"
                            + " use '.' instead!");
        // Everything up to the first separator is dropped. "Line.Stroke" and "Stroke" both reach
        // the stroke, while "a.b.Stroke" becomes "b:Stroke" and is ignored. Any other name is
        // ignored without error.
        path = path.replace('.', ':');
        if (path.indexOf(':') != -1)
            path = path.substring(path.indexOf(':') + 1);
        // value must be a StrokeFormat; any other type fails the cast.
        if (path.equals("Stroke"))
            setStroke((StrokeFormat) value);
    }

    public Attribute getAttribute(String path) {
        if (path == null)
            throw new InvalidArgumentException(
                    "can't return attribute." + " reason: given attribute"
                            + " name must not be null");
        if (path.indexOf(":") != -1)
            throw new InvalidArgumentException(
                    "the name must not contain the AttributeSet.SEPARATOR,"
                            + " use '.' instead!");
        // The normalised name decides which value is used, but the attribute is created under the
        // caller's original path.
        String normpath = path.replace('.', ':');
        boolean preserveAttributes = true;
        Attribute attribute = null;
        StrokeFormat value = null;
        Constraint constraint = null;
        if (normpath.indexOf(':') != -1)
            normpath = normpath.substring(normpath
                    .indexOf(':') + 1);
        if (normpath.equals("Stroke"))
            value = getStroke();
        // Returns null when the name is not the stroke, when no stroke is set, or when the factory
        // throws.
        if (value != null) {
            try {
                AttributeFactory factory = AttributeFactory.newInstance();
                attribute = factory.newAttribute(path, value, constraint);
                // preserveAttributes is always true here, so the returned attribute is marked
                // mutable.
                attribute.setMutable(preserveAttributes);
            } catch (Exception e) {
                attribute = null;
            }
        }
        return attribute;
    }

    public AttributeSet getAttributes() {
        AttributeFactory factory = AttributeFactory.newInstance();
        AttributeSet attrs = factory.newAttributeSet();
        // Exceptions from creating or adding the attribute are swallowed, and the set then comes
        // back without a stroke entry.
        try {
            attrs.add(factory.newAttribute("Stroke",
                    getStroke()));
        } catch (AttributeException e) {
            // ignore
        } catch (ConstraintViolationException e) {
            // ignore
        }
        return attrs;
    }

    public void setAttributes(AttributeSet attributes) {
        if (attributes == null)
            throw new InvalidArgumentException(
                    "can't set attributes. reason: given attributes set"
                            + " must not be null");
        AttributeFactory factory = null;
        AttributeSet original_difference = null;
        AttributeSet applied_difference = null;
        // The event flag is saved, turned off while the stroke is applied, and restored before the
        // single set-changed event fired below.
        boolean eventsWereEnabled = doAttributableEvents;
        // Difference sets are created only when events are to be raised. Otherwise they and the
        // factory stay null, and the final event receives null for both sets.
        if (raiseAttributableEvents()) {
            factory = AttributeFactory.newInstance();
            original_difference = factory.newAttributeSet();
            applied_difference = factory.newAttributeSet();
        }
        doAttributableEvents = false;
        Attribute attribute = null;
        // A set without "Stroke" changes nothing, but the event call still follows.
        if ((attribute = attributes
                .get("Stroke")) != null) {
            internalSetStroke((StrokeFormat) attribute.getValue(),
                    "Stroke", original_difference,
                    applied_difference);
        }
        doAttributableEvents = eventsWereEnabled;
        // Both difference sets are wrapped as immutable before being passed on with the event.
        fireAttributableOnSetChangedEvent((original_difference != null) ? factory
                .immutableAttributeSet(original_difference)
                : null,
                (applied_difference != null) ? factory
                        .immutableAttributeSet(applied_difference)
                        : null);
    }

    public AttributeSet getAttributesTree() {
        AttributeFactory factory = AttributeFactory.newInstance();
        // Holds the whole stroke under "Stroke" and its parts as a nested set under
        // "StrokeSubSet", the two names setAttributesTree reads back.
        AttributeSet tree = factory.newAttributeSet();
        try {
            tree.add(factory.newAttribute("Stroke",
                    getStroke()));
            // If any step throws, the tree comes back holding only what was added before the
            // failure.
            tree.add(factory.newAttribute(
                    "StrokeSubSet",
                    PrimitiveAttributes.getStrokeAttributesTree(getStroke(),
                            false)));
        } catch (AttributeException e) {
            // ignore
        } catch (ConstraintViolationException e) {
            // ignore
        }
        return tree;
    }

    @SuppressWarnings("null")
    public void setAttributesTree(AttributeSet tree) {
        if (tree == null)
            throw new InvalidArgumentException(
                    "can't set attributes tree. reason: given attributes"
                            + " tree must not be null");
        AttributeFactory factory = null;
        AttributeSet original_difference = null;
        AttributeSet applied_difference = null;
        boolean sub = false;
        boolean eventsWereEnabled = this.doAttributableEvents;
        if (raiseAttributableEvents()) {
            factory = AttributeFactory.newInstance();
            original_difference = factory.newAttributeSet();
            applied_difference = factory.newAttributeSet();
        }
        doAttributableEvents = false;
        Attribute attribute;
        StrokeFormat stroke;
        // now look for 'Stroke'
        if ((attribute = tree.get("Stroke")) != null) {
            // The stroke is replaced only when its canonical description differs from the current
            // one. An equal stroke leaves sub false, so a "StrokeSubSet" entry can still apply.
            // The comparison calls getStroke(), so a current stroke is required.
            if (!(stroke = (StrokeFormat) attribute.getValue())
                    .getCanonicalDescription().equals(
                            getStroke().getCanonicalDescription())) {
                internalSetStroke(stroke, "Stroke",
                        original_difference, applied_difference);
                sub = true;
            }
        }
        // 'StrokeSubSet' is only taken into account if 'Stroke' did not
        // change the stroke
        if (!sub && (attribute = tree
                .get("StrokeSubSet")) != null) {
            // A new stroke is built from the current stroke and the sub-tree; if the helper
            // returns null, the stroke is left as it is.
            if ((stroke = PrimitiveAttributes
                    .createStrokeFromAttributesTree(getStroke(),
                            (AttributeSet) attribute.getValue())) != null) {
                internalSetStroke(stroke, "Stroke",
                        original_difference, applied_difference);
            }
        }
        // Restores the caller's event setting before the one combined event is fired.
        doAttributableEvents = eventsWereEnabled;
        fireAttributableOnSetChangedEvent((original_difference != null) ? factory
                .immutableAttributeSet(original_difference)
                : null,
                (applied_difference != null) ? factory
                        .immutableAttributeSet(applied_difference)
                        : null);
    }

    protected InteractionDescriptor internalCreateInteractionDescriptor() {
        // Line2DCubic builds this descriptor once and caches it; its items are given this line's
        // coordinate arrays.
        return model.getInteractionDescriptor();
    }

    @Override
    public String toString() {
        StringBuffer res = new StringBuffer();
        // Example: the default line prints as "Line2D [x0=0 y0=0 ; x1=1 y1=1]", with " ; " only
        // between points.
        final int l = Math.min(coordsX.length, coordsY.length);
        res.append("Line2D [");
        for (int i = 0; i < l; i++) {
            res.append("x").append(i).append("=").append(coordsX[i]).append(
                    " y").append(i).append("=").append(coordsY[i]);
            if (i < l-1) res.append(" ; ");
        }
        res.append("]");
        return res.toString();
    }
}
