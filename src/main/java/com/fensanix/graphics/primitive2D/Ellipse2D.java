/*
 * Stores an axis-aligned ellipse as two corner points in the parallel int arrays coordsX and
 * coordsY, and derives its width, height, center and radii from those corners on every call. To
 * draw it, getIllustrator puts the target transform on one inner illustrator per ellipse. That
 * illustrator maps the two corners through the object and context transforms into static scratch
 * arrays and draws an oval with outline and fill. The attribute methods expose the stroke as
 * "Border" and the paint as "Fill". Snapshots go through Ellipse2DState, and interaction handles
 * receive the live coordinate arrays.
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
 * Ellipse2D describes an object which is an ellipse.
 * 
 * @see com.fensanix.graphics.AbstractPrimitive
 * 
 */
public class Ellipse2D extends AbstractPrimitive implements Interactable {

  /**
   * Holds the x of the left/top corner at index COORD_LEFT_TOP and the right/bottom corner at
   * COORD_RIGHT_BOTTOM; nothing keeps left <= right, so derived widths and radii can be negative.
   */
  protected int[] coordsX;

  protected int[] coordsY;

  /**
   * Index constants shared by every accessor, the illustrator and the interaction items, so both
   * arrays must always have at least two slots.
   */
  public static final int COORD_LEFT_TOP = 0; // index in coordsX and
                                              // coordsY arrays for the left/top
                                              // coord pair

  public static final int COORD_RIGHT_BOTTOM = 1; // index in coordsX and
                                                  // coordsY arrays for the
                                                  // right/bottom coord pair

  private final EllipseIllustrator illustrator = new EllipseIllustrator();

  /**
   * Only stored, returned and carried over by the copy constructor; an ellipse built from
   * coordinates starts with false.
   */
  private boolean resizable;

  /**
   * Create a new Ellipse2D instance with given coordinates of the ellipse.
   * 
   * @param x1 x-argument from the top/left coordinate pair of the ellipse
   * @param y1 y-argument from the top/left coordinate pair of the ellipse
   * @param x2 x-argument from the right/bottom coordinate pair of the ellipse
   * @param y2 y-argument from the right/bottom coordinate pair of the ellipse
   */
  public Ellipse2D(int x1, int y1, int x2, int y2) {
    super(true, true, false);
    // Each instance gets its own two-slot arrays; the copy constructor allocates fresh ones too,
    // so a copy never shares corner storage with its source.
    this.coordsX = new int[2];
    this.coordsY = new int[2];
    coordsX[COORD_LEFT_TOP] = x1;
    coordsX[COORD_RIGHT_BOTTOM] = x2;
    coordsY[COORD_LEFT_TOP] = y1;
    coordsY[COORD_RIGHT_BOTTOM] = y2;
  }

  /**
   * Create a new Ellipse2D instance from the given object.
   * 
   * @param source the object which is copied into the new Ellipse2D instance
   */
  public Ellipse2D(Ellipse2D source) {
    super(false, false, false);
    // Stroke and paint are set through the same setters used elsewhere, and resizable and info
    // values are carried over along with the four corner values.
    this.setStroke(source.getStroke());
    this.setPaint(source.getPaint());
    this.resizable = source.resizable;
    coordsX = new int[2];
    coordsY = new int[2];
    coordsX[COORD_LEFT_TOP] = source.coordsX[COORD_LEFT_TOP];
    coordsX[COORD_RIGHT_BOTTOM] = source.coordsX[COORD_RIGHT_BOTTOM];
    coordsY[COORD_LEFT_TOP] = source.coordsY[COORD_LEFT_TOP];
    coordsY[COORD_RIGHT_BOTTOM] = source.coordsY[COORD_RIGHT_BOTTOM];
    internalDeepCopyInfoValues(source.infovalueregistry);
  }

  /**
   * Creates a new initialized Ellipse2D instance, using all default values.
   */
  public Ellipse2D() {
    // Corners (0,0) and (1,1) give width and height 1, but getRadiusX and getRadiusY return 0
    // because 1 / 2 truncates.
    this(0, 0, 1, 1);
  }

  public final int getLeft() {
    return coordsX[COORD_LEFT_TOP];
  }

  public final void setLeft(int value) {
    coordsX[COORD_LEFT_TOP] = value;
  }

  public final int getTop() {
    return coordsY[COORD_LEFT_TOP];
  }

  public final void setTop(int value) {
    coordsY[COORD_LEFT_TOP] = value;
  }

  public final int getRight() {
    return coordsX[COORD_RIGHT_BOTTOM];
  }

  public final void setRight(int value) {
    coordsX[COORD_RIGHT_BOTTOM] = value;
  }

  public final int getBottom() {
    return coordsY[COORD_RIGHT_BOTTOM];
  }

  public final void setBottom(int value) {
    coordsY[COORD_RIGHT_BOTTOM] = value;
  }

  public final int getWidth() {
    // Right minus left, e.g. left 10 and right 30 give 20; swapped corners give a negative width.
    return coordsX[COORD_RIGHT_BOTTOM] - coordsX[COORD_LEFT_TOP];
  }

  public final void setWidth(int value) {
    // Keeps the left edge fixed and moves only the right edge; setHeight works the same way on top
    // and bottom.
    coordsX[COORD_RIGHT_BOTTOM] = coordsX[COORD_LEFT_TOP] + value;
  }

  public final int getHeight() {
    return coordsY[COORD_RIGHT_BOTTOM] - coordsY[COORD_LEFT_TOP];
  }

  public final void setHeight(int value) {
    coordsY[COORD_RIGHT_BOTTOM] = coordsY[COORD_LEFT_TOP] + value;
  }

  public final int getCenterX() {
    // Integer division truncates toward zero: corners 0 and 5 give 2, and corners -5 and 0 give
    // -2.
    return (coordsX[COORD_LEFT_TOP] + coordsX[COORD_RIGHT_BOTTOM]) / 2;
  }

  public final void setCenterX(int x) {
    // The half width is truncated first, so an odd width shrinks by one: corners 0 and 5 give half
    // 2, and setCenterX(10) yields 8 and 12, width 4.
    int width_half = (coordsX[COORD_RIGHT_BOTTOM] - coordsX[COORD_LEFT_TOP]) / 2;
    coordsX[COORD_LEFT_TOP] = x - width_half;
    coordsX[COORD_RIGHT_BOTTOM] = x + width_half;
  }

  public final int getCenterY() {
    return (coordsY[COORD_LEFT_TOP] + coordsY[COORD_RIGHT_BOTTOM]) / 2;
  }

  public final void setCenterY(int y) {
    int height_half = (coordsY[COORD_RIGHT_BOTTOM] - coordsY[COORD_LEFT_TOP]) / 2;
    coordsY[COORD_LEFT_TOP] = y - height_half;
    coordsY[COORD_RIGHT_BOTTOM] = y + height_half;
  }

  public final void setCenter(int x, int y) {
    // Applies the same truncated-half rule as setCenterX and setCenterY to both axes at once.
    int width_half = (coordsX[COORD_RIGHT_BOTTOM] - coordsX[COORD_LEFT_TOP]) / 2;
    int height_half = (coordsY[COORD_RIGHT_BOTTOM] - coordsY[COORD_LEFT_TOP]) / 2;
    coordsX[COORD_LEFT_TOP] = x - width_half;
    coordsX[COORD_RIGHT_BOTTOM] = x + width_half;
    coordsY[COORD_LEFT_TOP] = y - height_half;
    coordsY[COORD_RIGHT_BOTTOM] = y + height_half;
  }

  public final int getRadiusX() {
    // Half the width, truncated; a width of 5 gives radius 2, so 2 * radius can be one less than
    // the width.
    return (coordsX[COORD_RIGHT_BOTTOM] - coordsX[COORD_LEFT_TOP]) / 2;
  }

  public final void setRadiusX(int value) {
    // Keeps the truncated center and rebuilds both edges from it, so the width becomes exactly 2 *
    // value: corners 0 and 5 (center 2) with setRadiusX(3) become -1 and 5.
    int cx = (coordsX[COORD_LEFT_TOP] + coordsX[COORD_RIGHT_BOTTOM]) / 2;
    coordsX[COORD_LEFT_TOP] = cx - value;
    coordsX[COORD_RIGHT_BOTTOM] = cx + value;
  }

  public final int getRadiusY() {
    return (coordsY[COORD_RIGHT_BOTTOM] - coordsY[COORD_LEFT_TOP]) / 2;
  }

  public final void setRadiusY(int value) {
    int cy = (coordsY[COORD_LEFT_TOP] + coordsY[COORD_RIGHT_BOTTOM]) / 2;
    coordsY[COORD_LEFT_TOP] = cy - value;
    coordsY[COORD_RIGHT_BOTTOM] = cy + value;
  }

  public final void setRadii(int x, int y) {
    // Both centers are computed before any corner is overwritten, so changing x cannot shift the y
    // center.
    int cx = (coordsX[COORD_LEFT_TOP] + coordsX[COORD_RIGHT_BOTTOM]) / 2;
    int cy = (coordsY[COORD_LEFT_TOP] + coordsY[COORD_RIGHT_BOTTOM]) / 2;
    coordsX[COORD_LEFT_TOP] = cx - x;
    coordsX[COORD_RIGHT_BOTTOM] = cx + x;
    coordsY[COORD_LEFT_TOP] = cy - y;
    coordsY[COORD_RIGHT_BOTTOM] = cy + y;
  }

  public final void set(int x1, int y1, int x2, int y2) {
    // Overwrites all four values as given, with no reordering; a caller passing right < left gets
    // negative width.
    this.coordsX[COORD_LEFT_TOP] = x1;
    this.coordsY[COORD_LEFT_TOP] = y1;
    this.coordsX[COORD_RIGHT_BOTTOM] = x2;
    this.coordsY[COORD_RIGHT_BOTTOM] = y2;
  }

  /**
   * {@inheritDoc}
   */
  public void setStroke(StrokeFormat format) {
    // The name "Border" is the same attribute name that the attribute methods below read and write
    // for the stroke.
    this.internalSetStroke(format, "Border");
  }

  /**
   * @return Boundary The boundary box for this ellipse.
   */
  public Boundary getBoundingBox() {
    // Built from the raw corners only; the object transform is not applied here.
    return new Boundary(coordsX[COORD_LEFT_TOP], coordsY[COORD_LEFT_TOP],
        coordsX[COORD_RIGHT_BOTTOM], coordsY[COORD_RIGHT_BOTTOM]);
  }

  /**
   * {@inheritDoc}
   */
  public PrimitiveState getState() {
    // The snapshot holds only the four corner values; stroke, paint and resizable are not
    // captured, so applyState restores geometry only.
    return new Ellipse2DState(this);
  }

  /**
   * {@inheritDoc}
   * @throws PrimitiveStateNotApplicableException if the given state is not of
   *           the correct type
   */
  public void applyState(PrimitiveState state)
      throws PrimitiveStateNotApplicableException {
    try {
      // Any state of another type fails this cast, and the ClassCastException is turned into
      // PrimitiveStateNotApplicableException.
      Ellipse2DState myState = (Ellipse2DState) state;
      // The state returns a new BoundingBox each time, so reading it here leaves the stored
      // snapshot unchanged; index 0 is left/top and index 1 is right/bottom.
      BoundingBox box = myState.getBoundingBox();
      this.set(box.coordsX[0],
          box.coordsY[0],
          box.coordsX[1],
          box.coordsY[1]);
    } catch (ClassCastException ex) {
      throw new PrimitiveStateNotApplicableException(
          "can't apply state. reason: given instance is not of the correct type");
    }
  }

  /**
   * {@inheritDoc}
   */
  public Illustrator getIllustrator(Transform2D targetCoordinateSpace) {
    // The same illustrator object is returned on every call, and each call overwrites its context
    // transform, so it always draws with the transform from the latest call.
    illustrator.xform_context = targetCoordinateSpace;
    return illustrator;
  }

  /**
   * Create a deep copy of this instance.
   */

  public Primitive deepCopy() {
    // Delegates to the copy constructor, which allocates new coordinate arrays for the copy.
    return new Ellipse2D(this);
  }

  private final class EllipseIllustrator implements Illustrator {

    protected Transform2D xform_context;
    private final Ellipse2D ellipse;

    protected EllipseIllustrator() {
      // Keeps the enclosing ellipse, so illustrate reads its corners and transform at draw time
      // rather than when the illustrator was created.
      this.ellipse = Ellipse2D.this;
    }


    public Transform2D getContextTransformation() {
      return xform_context;
    }

    public Transform2D getObjectTranformation() {
      return ellipse.getTransform();
    }

    /**
     * {@inheritDoc}
     */
    public void illustrate(RenderingData renderdata, Device device) {
      // Stroke and paint data come from the render data, not from the ellipse's own formats, and
      // are passed to the device unchanged.
      Object[] strokedata = RenderUtilities.getStrokeData(renderdata);
      Object[] paintData = RenderUtilities.getPaintData(renderdata);

      // save upper-left and lower-right corners
      tmpPtX1[0] = ellipse.coordsX[COORD_LEFT_TOP];
      tmpPtY1[0] = ellipse.coordsY[COORD_LEFT_TOP];
      tmpPtX2[0] = ellipse.coordsX[COORD_RIGHT_BOTTOM];
      tmpPtY2[0] = ellipse.coordsY[COORD_RIGHT_BOTTOM];

      // The object transform and the context transform are combined into one; when the result is
      // null, the corners are used untransformed.
      Transform2D trafo = Transform2D.combine(ellipse.getTransform(),
          xform_context);

      if (trafo != null) {
        // apply2 is given the x and y arrays of one corner; only element 0 of each scratch array
        // carries a value here.
        trafo.apply2(tmpPtX1, tmpPtY1);
        trafo.apply2(tmpPtX2, tmpPtY2);
      }

      int coord[] = new int[4];
      // Taking the minimum keeps the drawing origin at the visual top-left even when a transform
      // flips the axes or the corners are swapped; e.g. mapped corners (30,40) and (10,20) give
      // origin (10,20).
      coord[0] = (int) Math.round(Math.min(tmpPtX1[0], tmpPtX2[0]));
      coord[1] = (int) Math.round(Math.min(tmpPtY1[0], tmpPtY2[0]));
      // The inner round yields a long, which Java widens to float for the outer Math.round(float)
      // that returns the int; abs makes the size positive, so the example above gives 20 by 20.
      coord[2] = Math.round(Math.abs(Math.round(tmpPtX2[0] - tmpPtX1[0])));
      coord[3] = Math.round(Math.abs(Math.round(tmpPtY2[0] - tmpPtY1[0])));

      // Paint and stroke are loaded onto the device before drawOval, which both outlines and fills
      // using whatever formats are set at that moment.
      device.setPaintFormatData(paintData);
      device.setStrokeFormatData(strokedata);
      // draw the item to the device
      device.drawOval(Device.DRAW_OUTLINE | Device.DRAW_FILL, coord[0], coord[1], coord[2], coord[3]);
    }
  }

  /**
   * Plain accessor pair for the resizable flag; nothing else in this class reads it.
   */
  public boolean isResizable() {
    return resizable;
  }

  public void setResizable(boolean resizable) {
    this.resizable = resizable;
  }

  public BoundingBox calculateBoundingBox(InteractionInfo interactionInfo) {
    throw new DynamicException("not yet implemented");
  }

  /**
   * Names are taken with '.' as separator; the prefix before the first separator is dropped, so
   * "Ellipse.Fill" sets the paint, but "a.b.Fill" becomes "b:Fill", matches nothing and is
   * silently ignored.
   */
  public void setAttributeValue(String attributename, Object value) 
      throws IllegalValueException, ConstraintViolationException {
    if (attributename == null) {
      throw new InvalidArgumentException(
        "can't return attribute. reason: given attribute name must not be null");
    }
    // Only '.' may appear in the name, because ':' is the separator that the name is converted
    // into just below.
    if (attributename.indexOf(":") != -1) {
      throw new InvalidArgumentException(
        "the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
    }
    String name =
      attributename.replace('.', ':');
    if (name.indexOf(':') != -1) {
      name = name.substring(name.indexOf(':') + 1);
    }
    try {
      // Only "Fill" and "Border" are handled; any other name leaves the ellipse unchanged without
      // an error.
      if (name.equals("Fill")) { //$NON-NLS-1$
        setPaint((PaintFormat) value);
      } else {
        if (name.equals("Border")) { //$NON-NLS-1$
          setStroke((StrokeFormat) value);
        }
      }
    } catch (ClassCastException ce) {
      // A value of the wrong type fails the cast above and is reported as IllegalValueException
      // naming the original attribute name.
      throw new IllegalValueException("Value \"" + value + 
        "\" is illegal for the attribute \"" +
        attributename + "\"");
    }
  }

  /**
   * {@inheritDoc}
   */
  public Attribute getAttribute(String attributename) {
    if (attributename == null) {
      throw new InvalidArgumentException(
        "can't return attribute. reason: given attribute name must not be null");
    }
    if (attributename.indexOf(":") != -1) {
      throw new InvalidArgumentException(
        "the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
    }
    // Attributes returned here are always mutable and carry no constraint.
    boolean mutable = true;
    Constraint constraint = null;
    String name =
      attributename.replace('.', ':');
    Object value = null;
    if (name.indexOf(':') != -1) {
      name = name.substring(name.indexOf(':') + 1);
    }
    // Uses the same name stripping as setAttributeValue, so unknown names, or a null stroke or
    // paint, end in a null return.
    if (name.equals("Fill")) { //$NON-NLS-1$
      value = getPaint();
    } else if (name.equals("Border")) { //$NON-NLS-1$
      value = getStroke();
    }
    if (value != null) {
      Attribute localAttribute = null;
      try {
        // The attribute keeps the caller's original name, dots and prefix included, not the
        // stripped name that was matched.
        localAttribute =
          AttributeFactory.newInstance().newAttribute(attributename, value, constraint);
        localAttribute.setMutable(mutable);
      } catch (Exception e) {
        // Any failure in the factory also yields null, so a caller cannot tell a factory error
        // from an unknown name.
        localAttribute = null;
      }
      return localAttribute;
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public AttributeSet getAttributes() {
    // Builds a fresh set of "Border" and "Fill"; both adds share one try, so if adding Border
    // fails, Fill is skipped and a partial set is returned.
    AttributeFactory factory = AttributeFactory.newInstance();
    AttributeSet localAttributeSet = factory.newAttributeSet();
    try {
      localAttributeSet.add(factory.newAttribute("Border", 
        this.getStroke()));
      localAttributeSet.add(factory.newAttribute("Fill", 
        this.getPaint()));
    } catch (AttributeException ex) {
      
    } catch (ConstraintViolationException vex) {
      
    }
    return localAttributeSet;
  }


  /**
   * {@inheritDoc}
   */
  public void setAttributes(AttributeSet attributes) {
    if (attributes == null) {
      throw new InvalidArgumentException(
      "can't set attributes. reason: given attributes set must not be null");
    }
    // Events are suppressed while each value is set and the previous flag is restored afterwards.
    // The combined changes are then fired as one event.
    boolean eventsWereEnabled = doAttributableEvents;
    Attribute localAttribute = null;
    AttributeFactory factory = null;
    AttributeSet changedAttributes = null;
    AttributeSet changedAttributesTree = null;
    // Changed attributes are only collected when events will be raised. Otherwise null is passed
    // to the event.
    if (raiseAttributableEvents()) {
      factory = AttributeFactory.newInstance();
      changedAttributes = factory.newAttributeSet();
      changedAttributesTree = factory.newAttributeSet();
    }
    doAttributableEvents = false;
    // Only "Border" and "Fill" are read, stroke before paint; the cast is unchecked here, so a
    // value of another type throws ClassCastException out of this method.
    if ((localAttribute = attributes.get("Border")) != null) {
      internalSetStroke((StrokeFormat) localAttribute.getValue(),
        "Border", changedAttributes, changedAttributesTree);
    }
    if ((localAttribute = attributes.get("Fill")) != null) {
      internalSetPaint((PaintFormat) localAttribute.getValue(),
        changedAttributes, changedAttributesTree);
    }
    // The flag is restored before firing so the single combined event is sent only when events
    // were enabled on entry.
    doAttributableEvents = eventsWereEnabled;
    fireAttributableOnSetChangedEvent(
      changedAttributes != null ? factory.immutableAttributeSet(changedAttributes) : null,
      changedAttributesTree != null ? factory.immutableAttributeSet(changedAttributesTree) : null);
  }

  /**
   * Adds each format and also its expanded subtree under "BorderSubSet" and "FillSubSet", both
   * built by PrimitiveAttributes; the shared try means a failure drops every later entry.
   */
  public AttributeSet getAttributesTree() {
    AttributeFactory factory = AttributeFactory.newInstance();
    AttributeSet localAttributeSet = factory.newAttributeSet();
    try {
      localAttributeSet.add(factory.newAttribute("Border", 
        this.getStroke()));
      localAttributeSet.add(factory.newAttribute("BorderSubSet", 
        PrimitiveAttributes.getStrokeAttributesTree(this.getStroke(), false)));
      localAttributeSet.add(factory.newAttribute("Fill", 
        this.getPaint()));
      localAttributeSet.add(factory.newAttribute("FillSubSet", 
        PrimitiveAttributes.getPaintAttributesTree(this.getPaint(), false)));
    } catch (AttributeException ex) {
      
    }catch (ConstraintViolationException vex) {
      
    }
    return localAttributeSet;
  }
  
  public void setAttributesTree(AttributeSet attributes_tree) {
    if (attributes_tree == null) {
      throw new InvalidArgumentException(
        "can't set attributes tree. reason: given attributes tree must not be null");
    }
    // Uses the same event suppression and single combined event as setAttributes.
    boolean eventsWereEnabled = doAttributableEvents;
    Attribute localAttribute = null;
    AttributeFactory factory = null;
    AttributeSet changedAttributes = null;
    AttributeSet changedAttributesTree = null;
    if (raiseAttributableEvents()) {
      factory = AttributeFactory.newInstance();
      changedAttributes = factory.newAttributeSet();
      changedAttributesTree = factory.newAttributeSet();
    }
    doAttributableEvents = false;
    // A whole "Border" value wins over "BorderSubSet": the subset is applied only when Border is
    // absent or equals the current stroke.
    boolean borderHasChanged = false; 
    if ((localAttribute = attributes_tree.get("Border")) != null) {
      StrokeFormat stroke = (StrokeFormat) localAttribute.getValue();
      // Comparing canonical descriptions skips a set that would change nothing; both the given and
      // current stroke must be non-null here.
      if (!stroke.getCanonicalDescription().equals(
        this.getStroke().getCanonicalDescription())) {
        internalSetStroke(stroke, "Border", changedAttributes, changedAttributesTree);
        borderHasChanged = true;
      }
    }
    if (!borderHasChanged && (localAttribute = 
        attributes_tree.get("BorderSubSet")) != null) {
      // The new stroke is derived from the current one plus the subset entries; a null result
      // leaves the stroke unchanged. For example, a tree whose Border equals the current stroke
      // but whose subset changes one stroke setting applies only that subset.
      StrokeFormat stroke = PrimitiveAttributes.createStrokeFromAttributesTree(
        this.getStroke(), (AttributeSet) localAttribute.getValue());
      if (stroke != null) {
        internalSetStroke(stroke, "Border", changedAttributes, changedAttributesTree);
      }
    }
    
    // Fill and "FillSubSet" follow the same precedence as the border: the subset counts only if no
    // differing whole Fill was applied.
    boolean fillHasChanged = false; 
    if ((localAttribute = attributes_tree.get("Fill")) != null) {
      PaintFormat fill = (PaintFormat) localAttribute.getValue();
      if (!fill.getCanonicalDescription().equals(
        this.getPaint().getCanonicalDescription())) {
        internalSetPaint(fill, changedAttributes, changedAttributesTree);
        fillHasChanged = true;
      }
    }
    if (!fillHasChanged && (localAttribute = 
        attributes_tree.get("FillSubSet")) != null) {
      PaintFormat fill = PrimitiveAttributes.createPaintFromAttributesTree(
        this.getPaint(), (AttributeSet) localAttribute.getValue());
      if (fill != null) {
        internalSetPaint(fill, changedAttributes, changedAttributesTree);
      }
    }
    
    doAttributableEvents = eventsWereEnabled;
    fireAttributableOnSetChangedEvent(
      changedAttributes != null ? factory.immutableAttributeSet(changedAttributes) : null,
      changedAttributesTree != null ? factory.immutableAttributeSet(changedAttributesTree) : null);
  }


  protected InteractionDescriptor internalCreateInteractionDescriptor() {
    // Handles are ordered top-left, top-right, bottom-right, bottom-left by pairing the x and y
    // indices, then one rect item spanning both corners is added.
    ArrayList items = new ArrayList();
    // The live coordsX and coordsY arrays are passed, not copies, so the items refer to the
    // ellipse's current corner storage.
    items.add(new HandleInteractionItem(coordsX, coordsY, COORD_LEFT_TOP,
        COORD_LEFT_TOP, 1, getTransform()));
    items.add(new HandleInteractionItem(coordsX, coordsY, COORD_RIGHT_BOTTOM,
        COORD_LEFT_TOP, 1, getTransform()));
    items.add(new HandleInteractionItem(coordsX, coordsY, COORD_RIGHT_BOTTOM,
        COORD_RIGHT_BOTTOM, 1, getTransform()));
    items.add(new HandleInteractionItem(coordsX, coordsY, COORD_LEFT_TOP,
        COORD_RIGHT_BOTTOM, 1, getTransform()));
    items.add(new RectInteractionItem(coordsX, coordsY, COORD_LEFT_TOP,
        COORD_RIGHT_BOTTOM, getTransform()));
    DefaultInteractionDescriptor descriptor = new DefaultInteractionDescriptor(
        items, 4);
    return descriptor;
  }

  public String toString() {
    // For the default ellipse this yields "Ellipse2D [left=0, top=0, right=1, bottom=1]".
    StringBuffer buf = new StringBuffer();
    buf.append("Ellipse2D").append(" [");
    buf.append("left=").append(getLeft()).append(", ");
    buf.append("top=").append(getTop()).append(", ");
    buf.append("right=").append(getRight()).append(", ");
    buf.append("bottom=").append(getBottom()).append("]");
    return buf.toString();
  }

  /**
   * These scratch arrays are static, so every Ellipse2D instance and every illustrate call writes
   * into the same storage; only element 0 is used.
   */
  static final double[] tmpPtX1 = new double[4];

  static final double[] tmpPtY1 = new double[4];

  static final double[] tmpPtX2 = new double[4];

  static final double[] tmpPtY2 = new double[4];

}
