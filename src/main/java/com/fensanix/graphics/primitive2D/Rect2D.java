/*
 * Models an axis-aligned rectangle by two stored corners and draws it, optionally with rounded
 * corners, through a device. The corner values live in two-element coordsX and coordsY arrays
 * indexed by COORD_LEFT_TOP and COORD_RIGHT_BOTTOM. The accessors, the state and bounding box
 * methods, the interaction handles and the inner illustrator all read or write those same arrays.
 * Stroke, fill, rounding and arc sizes are also exposed as named attributes, and the batch setters
 * switch attributable events off, apply each change, then fire one combined event. Drawing goes
 * through the rectangle's single RectIllustrator, which getIllustrator hands out after storing the
 * context transform on it.
 */
package com.fensanix.graphics.primitive2D;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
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
import com.fensanix.graphics.Illustrator;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.PrimitiveAttributes;
import com.fensanix.graphics.PrimitiveState;
import com.fensanix.graphics.PrimitiveStateNotApplicableException;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.UtilitiesLine;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.DefaultInteractionDescriptor;
import com.fensanix.graphics.interaction.HandleInteractionItem;
import com.fensanix.graphics.interaction.Interactable;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.RectInteractionItem;
import com.fensanix.graphics.render.RenderUtilities;
import com.fensanix.graphics.render.RenderingData;

import java.util.ArrayList;

/**
 * this class represents a single rectangle. the rectangle may be filled,
 * stroked or both (see {@link com.fensanix.graphics.StrokeFormat}
 * and {@link com.fensanix.graphics.PaintFormat}).
 */
public class Rect2D extends AbstractPrimitive implements Interactable {
    /**
     * Index values into coordsX and coordsY: index 0 holds the left or top value, index 1 the
     * right or bottom value.
     */
    static final int COORD_LEFT_TOP = 0, COORD_RIGHT_BOTTOM = 1;
    /**
     * These arrays are handed by reference to the interaction items, so they must stay the same
     * objects for the life of the rectangle; only the copy constructor allocates fresh ones.
     * Corners are never normalised, so right may be smaller than left.
     */
    int[] coordsX = new int[2], coordsY = new int[2];
    /**
     * Percentages of half the width and half the height, used by the illustrator for rounded
     * corners; the default 50 makes each corner span a quarter of its side. Values are stored as
     * given, with no range check in this class.
     */
    int arcWidth, arcHeight;
    /**
     * Selects between the plain and the rounded drawing path in RectIllustrator.illustrate; the
     * arc sizes are kept either way.
     */
    boolean roundEdges;
    /**
     * One illustrator per rectangle, returned by every getIllustrator call.
     */
    private final RectIllustrator illustrator = new RectIllustrator();
    /**
     * Only stored, returned and copied in this class.
     */
    private boolean resizable;

    /**
     * Scratch buffers in static fields, shared by every Rect2D; the plain drawing path overwrites
     * them on each call, so their contents mean something only during one illustrate call.
     * tmpCoords holds four x,y pairs, tmpPtX and tmpPtY the rounded points.
     */
    protected static final double[] tmpCoords = new double[8];
    protected static final int[] tmpPtX = new int[4];
    protected static final int[] tmpPtY = new int[4];

    /**
     * Creates a zero-size rectangle; when untransformed, the plain drawing path skips it because
     * its extent is not positive.
     */
    public Rect2D() {
        this(0,0,0,0);
    }

    /**
     * Stores the values as given without swapping, so left greater than right or top greater than
     * bottom yields a negative width or height. Rounding starts off and both arc sizes start at
     * 50.
     */
    public Rect2D(int left, int top, int right, int bottom) {
        super(true, true, false);
        roundEdges = false;
        arcWidth = 50;
        arcHeight = 50;
        this.coordsX[COORD_LEFT_TOP] = left;
        this.coordsY[COORD_LEFT_TOP] = top;
        this.coordsX[COORD_RIGHT_BOTTOM] = right;
        this.coordsY[COORD_RIGHT_BOTTOM] = bottom;
    }

    /**
     * Copies stroke, paint, arc settings, the resizable flag, corners and info values. The corner arrays are new, so
     * later edits to either rectangle do not affect the other.
     */
    public Rect2D(Rect2D source) {
        super(false, false, false);
        setStroke(source.getStroke());
        setPaint(source.getPaint());
        this.arcWidth = source.arcWidth;
        this.arcHeight = source.arcHeight;
        this.roundEdges = source.roundEdges;
        this.resizable = source.resizable;
        // Arrays of the source's length are allocated rather than shared, because interaction
        // items created on the source keep references to the source arrays.
        this.coordsX = new int[source.coordsX.length];
        this.coordsY = new int[source.coordsY.length];
        System.arraycopy(source.coordsX, 0, this.coordsX, 0, this.coordsX.length);
        System.arraycopy(source.coordsY, 0, this.coordsY, 0, this.coordsY.length);
        internalDeepCopyInfoValues(source.infovalueregistry);
    }

    public final int getLeft() {
        return coordsX[COORD_LEFT_TOP];
    }

    public final void setLeft(int left) {
        coordsX[COORD_LEFT_TOP] = left;
    }

    public final int getTop() {
        return coordsY[COORD_LEFT_TOP];
    }

    public final void setTop(int top) {
        coordsY[COORD_LEFT_TOP] = top;
    }

    public final int getRight() {
        return coordsX[COORD_RIGHT_BOTTOM];
    }

    public final void setRight(int right) {
        coordsX[COORD_RIGHT_BOTTOM] = right;
    }

    public final int getBottom() {
        return coordsY[COORD_RIGHT_BOTTOM];
    }

    public final void setBottom(int bottom) {
        coordsY[COORD_RIGHT_BOTTOM] = bottom;
    }

    /**
     * Right minus left, so reversed corners give a negative result: left 10 and right 4 give -6.
     */
    public final int getWidth() {
        return coordsX[COORD_RIGHT_BOTTOM] - coordsX[COORD_LEFT_TOP];
    }

    /**
     * Moves only the right value and keeps left fixed: with left 10, setWidth(30) makes right 40.
     */
    public final void setWidth(int width) {
        coordsX[COORD_RIGHT_BOTTOM] = coordsX[COORD_LEFT_TOP] + width;
    }

    public final int getHeight() {
        return coordsY[COORD_RIGHT_BOTTOM] - coordsY[COORD_LEFT_TOP];
    }

    /**
     * Moves only the bottom value, keeping top fixed, just as setWidth does for the right value.
     */
    public final void setHeight(int height) {
        coordsY[COORD_RIGHT_BOTTOM] = coordsY[COORD_LEFT_TOP] + height;
    }

    public final int getArcWidth() {
        return arcWidth;
    }

    public final void setArcWidth(int arcWidth) {
        this.arcWidth = arcWidth;
    }

    public final int getArcHeight() {
        return arcHeight;
    }

    public final void setArcHeight(int arcHeight) {
        this.arcHeight = arcHeight;
    }

    public final void setEdgesRounded(boolean roundEdges) {
        this.roundEdges = roundEdges;
    }

    public final boolean getEdgesRounded() {
        return roundEdges;
    }

    /**
     * Sets all four values at once with no ordering check, so reversed corners are accepted.
     */
    public final void set(int left, int top, int right, int bottom){
        this.coordsX[COORD_LEFT_TOP] = left;
        this.coordsY[COORD_LEFT_TOP] = top;
        this.coordsX[COORD_RIGHT_BOTTOM] = right;
        this.coordsY[COORD_RIGHT_BOTTOM] = bottom;
    }

    /**
     * Registers the stroke under the attribute name Border, the same name the attribute methods
     * below look up.
     */
    public void setStroke(StrokeFormat format) {
        internalSetStroke(format, "Border");
    }

    /**
     * Builds a new Boundary from the raw corner values on every call; no transform is applied and
     * reversed corners pass through unchanged.
     */
    public Boundary getBoundingBox() {
        return new Boundary(coordsX[COORD_LEFT_TOP], coordsY[COORD_LEFT_TOP],
                            coordsX[COORD_RIGHT_BOTTOM], coordsY[COORD_RIGHT_BOTTOM]);
    }

    /**
     * Captures the current rectangle in a Rect2DState, which applyState later reads back through
     * its bounding box.
     */
    public PrimitiveState getState() {
        return new Rect2DState(this);
    }

    public void applyState(PrimitiveState state)
        throws PrimitiveStateNotApplicableException {
        try{
            // Any other PrimitiveState type fails this cast and is reported as
            // PrimitiveStateNotApplicableException. Only the corners are restored; stroke, paint
            // and arc settings stay as they are.
            final Rect2DState rectState = (Rect2DState)state;
            // Index 0 of the box arrays is taken as left and top and index 1 as right and bottom,
            // matching COORD_LEFT_TOP and COORD_RIGHT_BOTTOM.
            final BoundingBox boundingBox = rectState.getBoundingBox();
            set(boundingBox.coordsX[0], boundingBox.coordsY[0],
                boundingBox.coordsX[1], boundingBox.coordsY[1]);
        }catch(ClassCastException ex){
            throw new PrimitiveStateNotApplicableException("can't apply state. reason: given " +
                "instance is not of the correct type");
        }
    }

    /**
     * Overwrites the context transform on the shared illustrator and returns that same instance,
     * so a later call also changes the transform seen through any reference returned earlier. Draw
     * with the result before asking again.
     */
    public Illustrator getIllustrator(Transform2D contextTransform) {
        illustrator.contextTransform = contextTransform;
        return illustrator;
    }

    /**
     * Delegates to the copy constructor, so the copy gets its own corner arrays and its own
     * illustrator.
     */
    public Primitive deepCopy() {
        return new Rect2D(this);
    }

    public boolean isResizable() {
        return resizable;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    public BoundingBox calculateBoundingBox(InteractionInfo info) {
        throw new DynamicException("not yet implemented");
    }

    /**
     * setAttributeValue; set value of attribute.
     *
     * @param name Object; <ul>
     * <li> "Border" for Stroke,</li>
     * <li> "Fill" for Paint.</li>
     * <li> "Round Edges" for Boolean.</li>
     * <li> "Arc Height" for Integer.</li>
     * <li> "Arc Width" for Integer.</li>
     * </ul>
     * @param value new value of attribute. must be compatible to name.
     * @throws IllegalValueException
     * @throws ConstraintViolationException
     */
    public void setAttributeValue(String name, Object value) throws IllegalValueException, ConstraintViolationException {
      if (name == null) throw new InvalidArgumentException("can't return attribute. reason: given attribute name must not be null");
      if (name.indexOf(":") != -1) throw new InvalidArgumentException("the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
      // name in Attributename
      String attrName = name.replace('.', ':');
      if (attrName.indexOf(':') != -1) {
        attrName = attrName.substring(attrName.indexOf(':') + 1);
      }
      // Unknown names fall through every branch and are ignored without error. A value of the
      // wrong type fails its cast, and that ClassCastException is reported as
      // IllegalValueException quoting the caller's full name.
      try {
        if (attrName.equals("Fill")) {
          setPaint((PaintFormat) value);
        }
        else if(attrName.equals("Border")){
          setStroke((StrokeFormat)value);
        }else if(attrName.equals("Round Edges")){
          setEdgesRounded(((Boolean)value).booleanValue());
        }else if(attrName.equals("Arc Width")){
          // The arc value is stored directly; the constraint that getAttribute attaches is not
          // consulted here.
          setArcWidth(((Integer)value).intValue());
        }else if(attrName.equals("Arc Height")){
          setArcHeight(((Integer)value).intValue());
        }
      } catch (ClassCastException ex) {
        throw new IllegalValueException("Value \"" + value +
          "\" is illegal for the attribute \"" + name + "\"");
      }
    }

    /**
     * Return the attribute with the given name of the primitive.
     * Currently the possible names are:
     * <ul>
     *  <li>'Fill'</li>
     *  <li>'Border'</li>
     *  <li>'Round Edges'</li>
     *  <li>'Arc Width'</li>
     *  <li>'Arc Height'</li>
     * </ul>
     * @param name String
     * @return Attribute
     */
    public Attribute getAttribute(String name) {
      if (name == null) throw new InvalidArgumentException("can't return attribute. reason: given attribute name must not be null");
      if (name.indexOf(":") != -1) throw new InvalidArgumentException("the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");

      // Same name mapping as setAttributeValue, but the Attribute built below keeps the caller's
      // full name, not the stripped one.
      String attrName = name.replace('.', ':');
      Object value = null;
      boolean mutable = true;
      // Only the arc attributes get a constraint; the others are created with null.
      Constraint constraint = null;
      if (attrName.indexOf(':') != -1) {
          attrName = attrName.substring(attrName.indexOf(':') + 1);
      }
      if(attrName.equals("Fill"))
      {
        value = getPaint();
      }
      else if(attrName.equals("Border")){
        value = getStroke();
      }else if(attrName.equals("Round Edges")){
        value = getEdgesRounded()? Boolean.TRUE : Boolean.FALSE ;
      }else if(attrName.equals("Arc Width")){
        value=new Integer(getArcWidth());
        constraint = PrimitiveAttributes.getRectangleArcConstraint();
      }else if(attrName.equals("Arc Height")){
        value=new Integer(getArcHeight());
        constraint = PrimitiveAttributes.getRectangleArcConstraint();
      }
      // value stays null for an unknown name, and also if getPaint or getStroke returned null;
      // both cases return null.
      if (value != null){
        // Any exception from the factory, including a constraint failure, turns into a null result
        // rather than being thrown.
        try{
          Attribute attr = AttributeFactory.newInstance().newAttribute(name, value, constraint);
          // mutable is never changed above, so every returned attribute is marked mutable.
          attr.setMutable(mutable);
          return attr;
        }catch(Exception ex){
          return null;
        }
      }
      return null;
    }

    /**
     * Return the set of all attributes of the Object.
     * @return AttributeSet
     */
    public AttributeSet getAttributes() {
      AttributeFactory factory = AttributeFactory.newInstance();
      AttributeSet set = factory.newAttributeSet();
      // Factory failures are swallowed, so a Border or Fill that cannot be built is missing from
      // the set without any report.
      try {
        set.add(factory.newAttribute("Border", getStroke()));
        set.add(factory.newAttribute("Fill", getPaint()));
      } catch (AttributeException ex) {
      } catch (ConstraintViolationException ex) {
      }
      // Adds Round Edges, Arc Width and Arc Height after Border and Fill.
      addSpecificAttributes(factory, set);
      return set;
    }


    /**
     * setAttributes, set stroke, paint and the rectangle specific attributes.
     * set only those attributes beeing member of the given set.
     *
     * @param set AttributeSet
     */
    public void setAttributes(AttributeSet set) {
      if (set == null) throw new InvalidArgumentException("can't set attributes. reason: given attributes set must not be null");
      AttributeFactory factory = null;
      AttributeSet nonsubattributes = null;
      AttributeSet subattributes = null;
      // Events are switched off while the single setters run, so that one combined change event is
      // fired at the end. The earlier flag is restored rather than set to true, so a caller that
      // had events off keeps them off. The flat and tree sets exist only when
      // raiseAttributableEvents() holds; otherwise null is passed on and nothing is collected.
      final boolean wasAttributableEvents = doAttributableEvents;
      if (raiseAttributableEvents()) {
        factory = AttributeFactory.newInstance();
        nonsubattributes = factory.newAttributeSet();
        subattributes = factory.newAttributeSet();
      }
      doAttributableEvents = false;
      Attribute attr;
      // Border and Fill are applied whenever present, even when equal to the current values;
      // setAttributesTree instead skips values whose canonical description is unchanged.
      if ((attr = set.get("Border")) != null) {
        internalSetStroke((StrokeFormat) attr.getValue(),
          "Border", nonsubattributes, subattributes);
      }
      if ((attr = set.get("Fill")) != null) {
        internalSetPaint((PaintFormat) attr.getValue(), nonsubattributes, subattributes);
      }
      // Rounding and arc values are applied last and recorded only when they change.
      setSpecificAttributes(factory, set, nonsubattributes, subattributes);
      doAttributableEvents = wasAttributableEvents;
      // When events were off on entry, both sets are null and the event call receives two nulls.
      fireAttributableOnSetChangedEvent(
              nonsubattributes != null ? factory.immutableAttributeSet(nonsubattributes) : null,
              subattributes != null ? factory.immutableAttributeSet(subattributes) : null);
    }



    /**
     * Return a description of all properties of the primitve.
     * The description is a set of attributes. Attributes can
     * be primitive objects (Integers, String) or be equipped
     * with further information. E.g. majorTick of an axis.
     * The attribute is a container of several infos:
     * <ul>
     *  <li>key (e.g. 'majorTick'</li>
     *  <li>value (e.g. 12</li>
     *  <li>name (e.g. 'Number of major ticks'</li>
     * </ul>
     * @return AttributeSet
     */
    public AttributeSet getAttributesTree() {
      AttributeFactory factory = AttributeFactory.newInstance();
      AttributeSet set = factory.newAttributeSet();
      // Each format is added twice: as the whole value under its plain name and as a subtree of
      // its parts under the SubSet name, which setAttributesTree reads back.
      try {
        set.add(factory.newAttribute("Border", getStroke()));
        set.add(factory.newAttribute("BorderSubSet",
                PrimitiveAttributes.getStrokeAttributesTree(getStroke(), false)));
        set.add(factory.newAttribute("Fill", getPaint()));
        set.add(factory.newAttribute("FillSubSet",
                PrimitiveAttributes.getPaintAttributesTree(getPaint(), false)));
      } catch (AttributeException ex) {
      } catch (ConstraintViolationException ex) {
      }
      addSpecificAttributes(factory, set);
      return set;
    }

    /**
     * setAttributesTree; set all properties (the values) of the primitive
     * given through the Attributetree (the keys).
     * Succeeds if the names of the properties (keys) are the same
     * and the values are of 'compatible' type.
     * 'Fill' and border (stroke) as well as their subsets are handled.
     * @param set AttributeSet
     */
    public void setAttributesTree(AttributeSet set) {
      if (set == null) throw new InvalidArgumentException("can't set attributes tree. reason: given attributes tree must not be null");
      AttributeFactory factory = null;
      AttributeSet nonsubattributes = null;
      AttributeSet subattributes = null;
      Attribute attr;
      boolean isApplied = false;
      final boolean wasAttributableEvents = doAttributableEvents;
      if (raiseAttributableEvents()) {
        factory = AttributeFactory.newInstance();
        nonsubattributes = factory.newAttributeSet();
        subattributes = factory.newAttributeSet();
      }
      doAttributableEvents = false;
      // border, stroke
      if ((attr = set.get("Border")) != null) {
        StrokeFormat border = (StrokeFormat) attr.getValue();
        // A whole Border is applied only if its canonical description differs from the current
        // stroke, and isApplied then makes the BorderSubSet entry be ignored. For example, a tree
        // read from this rectangle and edited only in its subset still carries the unchanged
        // Border, so this comparison fails and the subset is used.
        if (!border.getCanonicalDescription().equals(getStroke().getCanonicalDescription())) {
          internalSetStroke(border,
            "Border", nonsubattributes, subattributes);
          isApplied = true;
        }
      }
      if (!isApplied) {
        // stroke subset
        attr = set.get("BorderSubSet");
        if (attr != null) {
          AttributeSet subset = (AttributeSet) attr.getValue();
          StrokeFormat border =
            PrimitiveAttributes.createStrokeFromAttributesTree(getStroke(), subset);
          if (border != null) {
            internalSetStroke(
              border, "Border", nonsubattributes, subattributes);
          }
        }
      }
      // Reset so that the fill decision does not depend on whether the border was applied.
      isApplied = false;
      // fill
      if ((attr = set.get("Fill")) != null) {
        PaintFormat fill = (PaintFormat) attr.getValue();
        // Same rule as for the border: an equal Fill defers to FillSubSet, while a differing Fill
        // wins and the subset is skipped.
        if (!fill.getCanonicalDescription().equals(getPaint().getCanonicalDescription())) {
          internalSetPaint(fill, nonsubattributes, subattributes);
          isApplied = true;
        }
      }
      if (!isApplied) {
        // paint subset
        attr = set.get("FillSubSet");
        if (attr != null) {
          AttributeSet subset = (AttributeSet) attr.getValue();
          PaintFormat fill =
            PrimitiveAttributes.createPaintFromAttributesTree(getPaint(), subset);
          if (fill != null) {
            internalSetPaint(fill, nonsubattributes, subattributes);
          }
        }
      }
      // The specific attributes come last, so the event sets list border and fill changes before
      // rounding and arc changes.
      setSpecificAttributes(factory, set, nonsubattributes, subattributes);
      this.doAttributableEvents = wasAttributableEvents;
      fireAttributableOnSetChangedEvent(
              nonsubattributes != null ? factory.immutableAttributeSet(nonsubattributes) : null,
              subattributes != null ? factory.immutableAttributeSet(subattributes) : null);
    }

    /**
     * Adds the three rectangle-specific attributes inside one try block, so a failure on Round
     * Edges also drops both arc attributes, and a failure on Arc Width drops Arc Height.
     */
    protected void addSpecificAttributes(AttributeFactory factory, AttributeSet set) {
        try{
            set.add(factory.newAttribute("Round Edges",
                    roundEdges?Boolean.TRUE:Boolean.FALSE));
            set.add(factory.newAttribute("Arc Width", new Integer(arcWidth),
                                         PrimitiveAttributes.getRectangleArcConstraint()));
            set.add(factory.newAttribute("Arc Height", new Integer(arcHeight),
                                         PrimitiveAttributes.getRectangleArcConstraint()));
        }catch(AttributeException ex){
        }catch(ConstraintViolationException ex){
        }
    }

    /**
     * In both callers here, factory is non-null exactly when nonsubattributes and subattributes are, which is
     * why only those two are checked before the factory is used. Only attributes whose value
     * differs from the current one are assigned and recorded. A value of the wrong type throws
     * ClassCastException, while factory errors are ignored.
     */
    protected void setSpecificAttributes(
      AttributeFactory factory, AttributeSet set,
      AttributeSet nonsubattributes, AttributeSet subattributes) {
        Attribute attribute;
        if((attribute = set.get("Round Edges")) != null){
            final boolean newRoundEdges = ((Boolean)attribute.getValue()).booleanValue();
            if(roundEdges != newRoundEdges){
                roundEdges = newRoundEdges;
                if(nonsubattributes != null && subattributes != null){
                    try{
                        // A separate immutable attribute is built for each of the two sets.
                        nonsubattributes.add(factory.immutableAttribute(
                                                      factory.newAttribute("Round Edges",
                                                        roundEdges?Boolean.TRUE:Boolean.FALSE)));
                        subattributes.add(factory.immutableAttribute(
                                                      factory.newAttribute("Round Edges",
                                                        roundEdges?Boolean.TRUE:Boolean.FALSE)));
                    }catch(IllegalAttributeException ex){
                    }catch(IllegalNameException ex){
                    }catch(IllegalValueException ex){
                    }catch(ConstraintViolationException ex){
                    }
                }
            }
        }
        // Arc values are assigned as given; no constraint is attached or checked on this path.
        if((attribute = set.get("Arc Width")) != null){
            final int newArcWidth = ((Integer)attribute.getValue()).intValue();
            if(arcWidth != newArcWidth){
                arcWidth = newArcWidth;
                if(nonsubattributes != null && subattributes != null){
                    try{
                        nonsubattributes.add(factory.immutableAttribute(
                                                      factory.newAttribute("Arc Width",
                                                        new Integer(arcWidth))));
                        subattributes.add(factory.immutableAttribute(
                                                      factory.newAttribute("Arc Width",
                                                        new Integer(arcWidth))));
                    }catch(IllegalAttributeException ex){
                    }catch(IllegalNameException ex){
                    }catch(IllegalValueException ex){
                    }catch(ConstraintViolationException ex){
                    }
                }
            }
        }
        if((attribute = set.get("Arc Height")) != null){
            final int newArcHeight = ((Integer)attribute.getValue()).intValue();
            if(arcHeight != newArcHeight){
                arcHeight = newArcHeight;
                if(nonsubattributes != null && subattributes != null){
                    try{
                        nonsubattributes.add(factory.immutableAttribute(
                                                      factory.newAttribute("Arc Height",
                                                        new Integer(arcHeight))));
                        subattributes.add(factory.immutableAttribute(
                                                      factory.newAttribute("Arc Height",
                                                        new Integer(arcHeight))));
                    }catch(IllegalAttributeException ex){
                    }catch(IllegalNameException ex){
                    }catch(IllegalValueException ex){
                    }catch(ConstraintViolationException ex){
                    }
                }
            }
        }
    }

    /**
     * Builds four handles and one rectangle item, all working on this rectangle's own coordsX and
     * coordsY arrays rather than copies. The handle index pairs are (LEFT_TOP, 0), (RIGHT_BOTTOM,
     * 0), (RIGHT_BOTTOM, RIGHT_BOTTOM) and (LEFT_TOP, RIGHT_BOTTOM); since 0 equals
     * COORD_LEFT_TOP, these cover all four combinations of the stored x and y values.
     */
    protected InteractionDescriptor internalCreateInteractionDescriptor() {
        final ArrayList items = new ArrayList();
        // Each item receives the transform that getTransform returns at the moment the descriptor
        // is created.
        items.add(new HandleInteractionItem(this.coordsX, this.coordsY, Rect2D.COORD_LEFT_TOP, 0, 1, getTransform()));
        items.add(new HandleInteractionItem(this.coordsX, this.coordsY, Rect2D.COORD_RIGHT_BOTTOM, 0, 1, getTransform()));
        items.add(new HandleInteractionItem(this.coordsX, this.coordsY, Rect2D.COORD_RIGHT_BOTTOM, Rect2D.COORD_RIGHT_BOTTOM, 1, getTransform()));
        items.add(new HandleInteractionItem(this.coordsX, this.coordsY, Rect2D.COORD_LEFT_TOP, Rect2D.COORD_RIGHT_BOTTOM, 1, getTransform()));
        // The rectangle item gets both corner indices and the same arrays as the handles.
        items.add(new RectInteractionItem(coordsX, coordsY, Rect2D.COORD_LEFT_TOP, Rect2D.COORD_RIGHT_BOTTOM, getTransform()));
        return new DefaultInteractionDescriptor(items, 4);
    }

    /**
     * Reports the raw stored corners; each of the four getBoundingBox calls builds a new Boundary.
     */
    public String toString(){
        final int minX = getBoundingBox().left;
        final int maxX = getBoundingBox().right;
        final int minY = getBoundingBox().top;
        final int maxY = getBoundingBox().bottom;
        return "Rect2D ["
               + "left=" + minX + ", "
               + "top=" + minY + ", "
               + "right=" + maxX + ", "
               + "bottom=" + maxY + "]";
    }

    /**
     * Draws the enclosing rectangle, taking the object transform from the rectangle and the
     * context transform from the last getIllustrator call.
     */
    private final class RectIllustrator implements Illustrator{
        /**
         * Written by getIllustrator before each use; it is read only while illustrate runs.
         */
        Transform2D contextTransform;
        private final Rect2D outerRect;

        RectIllustrator(){
            outerRect = Rect2D.this;
        }

        public Transform2D getContextTransformation() {
            return contextTransform;
        }

        public Transform2D getObjectTranformation() {
            return outerRect.getTransform();
        }

        /**
         * Null stroke or paint data means that part is not drawn; with both null, neither path
         * reaches the device.
         */
        public void illustrate(RenderingData primitiveDrawable, Device device) {
            final Object[] strokeData = RenderUtilities.getStrokeData(primitiveDrawable);
            final Object[] paintData = RenderUtilities.getPaintData(primitiveDrawable);
            if(!outerRect.roundEdges){
                // The corners go in the order left-top, right-top, right-bottom, left-bottom, so
                // after rounding index 0 is the left-top point and index 2 the right-bottom point.
                tmpCoords[0] = outerRect.coordsX[Rect2D.COORD_LEFT_TOP];
                tmpCoords[1] = outerRect.coordsY[Rect2D.COORD_LEFT_TOP];
                tmpCoords[2] = outerRect.coordsX[Rect2D.COORD_RIGHT_BOTTOM];
                tmpCoords[3] = outerRect.coordsY[Rect2D.COORD_LEFT_TOP];
                tmpCoords[4] = outerRect.coordsX[Rect2D.COORD_RIGHT_BOTTOM];
                tmpCoords[5] = outerRect.coordsY[Rect2D.COORD_RIGHT_BOTTOM];
                tmpCoords[6] = outerRect.coordsX[Rect2D.COORD_LEFT_TOP];
                tmpCoords[7] = outerRect.coordsY[Rect2D.COORD_RIGHT_BOTTOM];
                // The object transform is combined with the context transform; when the result is
                // null the corners stay untransformed, and the transform is otherwise applied in
                // place to tmpCoords.
                final Transform2D trafo = Transform2D.combine(outerRect.getTransform(), contextTransform);
                if(trafo != null) trafo.apply(tmpCoords, tmpCoords);
                tmpPtX[0] = (int)Math.round(tmpCoords[0]); tmpPtY[0] = (int)Math.round(tmpCoords[1]);
                tmpPtX[1] = (int)Math.round(tmpCoords[2]); tmpPtY[1] = (int)Math.round(tmpCoords[3]);
                tmpPtX[2] = (int)Math.round(tmpCoords[4]); tmpPtY[2] = (int)Math.round(tmpCoords[5]);
                tmpPtX[3] = (int)Math.round(tmpCoords[6]); tmpPtY[3] = (int)Math.round(tmpCoords[7]);
                // With an object transform the corners are drawn as a four-point polygon. The
                // first drawPolygon argument is 3 with both stroke and paint, 1 with stroke only
                // and 2 with paint only.
                if(outerRect.getTransform() != null){
                    if(strokeData != null && paintData != null){
                        device.setStrokeFormatData(strokeData);
                        device.setPaintFormatData(paintData);
                        device.drawPolygon(3, tmpPtX, tmpPtY, 4);
                    }else if(strokeData != null){
                        device.setStrokeFormatData(strokeData);
                        device.drawPolygon(1, tmpPtX, tmpPtY, 4);
                    }else if(paintData != null){
                        device.setPaintFormatData(paintData);
                        device.drawPolygon(2, tmpPtX, tmpPtY, 4);
                    }
                }else if(tmpPtX[2] - tmpPtX[0] > 0 && tmpPtY[2] - tmpPtY[0] > 0){
                    // This branch runs only without an object transform, and only when the rounded
                    // right-bottom point lies strictly right of and below the left-top point.
                    // Reversed or zero-size rectangles therefore draw nothing here; left 10 and
                    // right 10, for example, give width 0 and are skipped.
                    if(strokeData != null && paintData != null){
                        // Mode worked out: a 1 by 1 rectangle gives 1|0 = 1, stroke only, while a
                        // 5 by 1 rectangle gives 1|2 = 3.
                        device.setStrokeFormatData(strokeData);
                        device.setPaintFormatData(paintData);
                        // a rectangle of at most one pixel is only stroked
                        device.drawRect(1 |
                                        ((tmpPtX[2] - tmpPtX[0] > 1 || tmpPtY[2] - tmpPtY[0] > 1)?
                                        2 : 0),
                                        tmpPtX[0], tmpPtY[0], tmpPtX[2] - tmpPtX[0], tmpPtY[2] - tmpPtY[0]);
                    }else if(strokeData != null){
                        device.setStrokeFormatData(strokeData);
                        device.drawRect(1,
                                        tmpPtX[0], tmpPtY[0], tmpPtX[2] - tmpPtX[0], tmpPtY[2] - tmpPtY[0]);
                    }else if(paintData != null){
                        device.setPaintFormatData(paintData);
                        device.drawRect(2,
                                        tmpPtX[0], tmpPtY[0], tmpPtX[2] - tmpPtX[0], tmpPtY[2] - tmpPtY[0]);
                    }
                }
            }else{
                // round rectangle
                final Transform2D ctm = Transform2D.combine(outerRect.getTransform(), this.contextTransform);

                // Corner curve points accumulate in x and y in the order left-top, top-right,
                // right-bottom, bottom-left. Each createCubicSegments call returns how many points
                // it added, and those counts later serve as offsets into x and y.
                ArrayListInt x = new ArrayListInt();
                ArrayListInt y = new ArrayListInt();
                double[] outlineX = new double[4];
                double[] outlineY = new double[4];
                // arcW is arcWidth percent of half the width, using integer division: width 200
                // and arcWidth 50 give 100*50/100 = 50. The sizes come from untransformed corners,
                // so they are measured in object coordinates; arcWidth and arcHeight here are the
                // enclosing rectangle's fields.
                final int wi2 = (outerRect.coordsX[COORD_RIGHT_BOTTOM] - outerRect.coordsX[COORD_LEFT_TOP])/2;
                final int he2 = (outerRect.coordsY[COORD_RIGHT_BOTTOM] - outerRect.coordsY[COORD_LEFT_TOP])/2;
                final int arcW = wi2 * arcWidth / 100;
                final int arcH = he2 * arcHeight / 100;
                // from left to top
                outlineX[0] = outerRect.coordsX[COORD_LEFT_TOP];
                outlineY[0] = outerRect.coordsY[COORD_LEFT_TOP] + arcH;
                outlineX[1] = outerRect.coordsX[COORD_LEFT_TOP];
                outlineY[1] = outerRect.coordsY[COORD_LEFT_TOP];
                outlineX[2] = outerRect.coordsX[COORD_LEFT_TOP];
                outlineY[2] = outerRect.coordsY[COORD_LEFT_TOP];
                outlineX[3] = outerRect.coordsX[COORD_LEFT_TOP] + arcW;
                outlineY[3] = outerRect.coordsY[COORD_LEFT_TOP];
                // apply2 transforms the separate x and y arrays before the curve is flattened, so
                // the produced points are already transformed.
                if(ctm != null) ctm.apply2(outlineX, outlineY);
                final int countLeftTop = UtilitiesLine.createCubicSegments(
                    outlineX, outlineY, x, y, 0, 0.33);
                // from top to right
                outlineX[0] = outerRect.coordsX[COORD_RIGHT_BOTTOM] - arcW;
                outlineY[0] = outerRect.coordsY[COORD_LEFT_TOP];
                outlineX[1] = outerRect.coordsX[COORD_RIGHT_BOTTOM];
                outlineY[1] = outerRect.coordsY[COORD_LEFT_TOP];
                outlineX[2] = outerRect.coordsX[COORD_RIGHT_BOTTOM];
                outlineY[2] = outerRect.coordsY[COORD_LEFT_TOP];
                outlineX[3] = outerRect.coordsX[COORD_RIGHT_BOTTOM];
                outlineY[3] = outerRect.coordsY[COORD_LEFT_TOP] + arcH;
                if(ctm != null) ctm.apply2(outlineX, outlineY);
                final int countTopRight = UtilitiesLine.createCubicSegments(
                    outlineX, outlineY, x, y, 0, 0.33);
                // from right to bottom
                outlineX[0] = outerRect.coordsX[COORD_RIGHT_BOTTOM];
                outlineY[0] = outerRect.coordsY[COORD_RIGHT_BOTTOM] - arcH;
                outlineX[1] = outerRect.coordsX[COORD_RIGHT_BOTTOM];
                outlineY[1] = outerRect.coordsY[COORD_RIGHT_BOTTOM];
                outlineX[2] = outerRect.coordsX[COORD_RIGHT_BOTTOM];
                outlineY[2] = outerRect.coordsY[COORD_RIGHT_BOTTOM];
                outlineX[3] = outerRect.coordsX[COORD_RIGHT_BOTTOM] - arcW;
                outlineY[3] = outerRect.coordsY[COORD_RIGHT_BOTTOM];
                if(ctm != null) ctm.apply2(outlineX, outlineY);
                final int countRightBottom = UtilitiesLine.createCubicSegments(
                    outlineX, outlineY, x, y, 0, 0.33);
                // from bottom to left
                outlineX[0] = outerRect.coordsX[COORD_LEFT_TOP] + arcW;
                outlineY[0] = outerRect.coordsY[COORD_RIGHT_BOTTOM];
                outlineX[1] = outerRect.coordsX[COORD_LEFT_TOP];
                outlineY[1] = outerRect.coordsY[COORD_RIGHT_BOTTOM];
                outlineX[2] = outerRect.coordsX[COORD_LEFT_TOP];
                outlineY[2] = outerRect.coordsY[COORD_RIGHT_BOTTOM];
                outlineX[3] = outerRect.coordsX[COORD_LEFT_TOP];
                outlineY[3] = outerRect.coordsY[COORD_RIGHT_BOTTOM] - arcH;
                if(ctm != null) ctm.apply2(outlineX, outlineY);
                final int countBottomLeft = UtilitiesLine.createCubicSegments(
                    outlineX, outlineY, x, y, 0, 0.33);
                // the straight edges between the corners
                final double[] coords = new double[16];
                // Eight points, two per straight side, in the order top, right, bottom, left. The
                // array is interleaved x,y, which is why apply is used here instead of apply2.
                coords[0] = outerRect.coordsX[COORD_LEFT_TOP] + arcW;
                coords[1] = outerRect.coordsY[COORD_LEFT_TOP];
                coords[2] = outerRect.coordsX[COORD_RIGHT_BOTTOM] - arcW;
                coords[3] = outerRect.coordsY[COORD_LEFT_TOP];
                coords[4] = outerRect.coordsX[COORD_RIGHT_BOTTOM];
                coords[5] = outerRect.coordsY[COORD_LEFT_TOP] + arcH;
                coords[6] = outerRect.coordsX[COORD_RIGHT_BOTTOM];
                coords[7] = outerRect.coordsY[COORD_RIGHT_BOTTOM] - arcH;
                coords[8] = outerRect.coordsX[COORD_RIGHT_BOTTOM] - arcW;
                coords[9] = outerRect.coordsY[COORD_RIGHT_BOTTOM];
                coords[10] = outerRect.coordsX[COORD_LEFT_TOP] + arcW;
                coords[11] = outerRect.coordsY[COORD_RIGHT_BOTTOM];
                coords[12] = outerRect.coordsX[COORD_LEFT_TOP];
                coords[13] = outerRect.coordsY[COORD_RIGHT_BOTTOM] - arcH;
                coords[14] = outerRect.coordsX[COORD_LEFT_TOP];
                coords[15] = outerRect.coordsY[COORD_LEFT_TOP] + arcH;
                if(ctm != null) ctm.apply(coords);
                // Room for every curve point plus the eight straight-edge points.
                final int x1[] = new int[countLeftTop + countTopRight + countRightBottom + countBottomLeft + 8],
                          y1[] = new int[countLeftTop + countTopRight + countRightBottom + countBottomLeft + 8];
                // left-top part
                int i = 0;
                // The polygon alternates each corner's curve points with the two endpoints of the
                // following straight side and ends with the left side, which leads back to the
                // first curve's start.
                for(i = 0; i < countLeftTop; i++){
                    x1[i] = x.get(i); y1[i] = y.get(i);
                }
                x1[i] = (int)Math.round(coords[0]); y1[i++] = (int)Math.round(coords[1]);
                x1[i] = (int)Math.round(coords[2]); y1[i++] = (int)Math.round(coords[3]);
                for(int j = 0; j < countTopRight; j++, i++){
                    x1[i] = x.get(j + countLeftTop);
                    y1[i] = y.get(j + countLeftTop);
                }
                x1[i] = (int)Math.round(coords[4]); y1[i++] = (int)Math.round(coords[5]);
                x1[i] = (int)Math.round(coords[6]); y1[i++] = (int)Math.round(coords[7]);
                for(int j = 0; j < countRightBottom; j++, i++){
                    x1[i] = x.get(j + countLeftTop + countTopRight);
                    y1[i] = y.get(j + countLeftTop + countTopRight);
                }
                x1[i] = (int)Math.round(coords[8]); y1[i++] = (int)Math.round(coords[9]);
                x1[i] = (int)Math.round(coords[10]); y1[i++] = (int)Math.round(coords[11]);
                for(int j = 0; j < countBottomLeft; j++, i++){
                    x1[i] = x.get(j + countLeftTop + countTopRight + countRightBottom);
                    y1[i] = y.get(j + countLeftTop + countTopRight + countRightBottom);
                }
                x1[i] = (int)Math.round(coords[12]); y1[i++] = (int)Math.round(coords[13]);
                x1[i] = (int)Math.round(coords[14]); y1[i++] = (int)Math.round(coords[15]);
                // draw ---
                if(strokeData != null && paintData != null){
                    device.setStrokeFormatData(strokeData);
                    device.setPaintFormatData(paintData);
                    device.drawPolygon(3,
                                       x1, y1, countLeftTop + countTopRight + countRightBottom + countBottomLeft + 8);
                }else if(strokeData != null){
                    device.setStrokeFormatData(strokeData);
                    device.drawPolygon(1,
                                       x1, y1, countLeftTop + countTopRight + countRightBottom + countBottomLeft + 8);
                }else if(paintData != null){
                    device.setPaintFormatData(paintData);
                    device.drawPolygon(2,
                                       x1, y1, countLeftTop + countTopRight + countRightBottom + countBottomLeft + 8);
                }
            }
        }
    }
}
