package com.fensanix.graphics;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetEventMultiplexer;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.render.RenderingData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Default implementation for primitive provides implementations for the more 
 * or less obvious parts that are always equal anyway.
 */
public abstract class AbstractPrimitive implements Primitive {

    /** StrokeFormat that is used to draw the boundary of the primitive. */
    private StrokeFormat strokeFormat;
    /** PaintFormat that is used to paint the interior of the primitive. */
    private PaintFormat  paintFormat;
    /** FontFormat that is used to draw the label (if given) or text entries. */
    private FontFormat   fontFormat;
    
    /** Two dimensional transformation (transformation matrix). */
    private Transform2D transform;

    /**
     * True value indicates that the primitive may be selected by mouse events.
     * The default value is true.
     */
    private boolean selectable;

    /**
     * True value indicates that the primitive was selected by a mouse event.
     * The default value is false.
     */
    protected boolean selected;

    /**
     * True value indicates that the primitive can be moved by a mouse event.
     * The default value is false.
     */
    private boolean movable;
    
    /** InteractionDescriptor describes mouse events and how they can be handled. */
    protected InteractionDescriptor interactionDescriptor;
    
    /** 
     * AttributableOnSetListener which receives event notifications if attributes 
     * are changed. 
     */
    protected AttributableOnSetListener attributableOnSetListener;
    
    /**
     * Indicates whether fired attributable events shall be raised and distributed 
     * to listeners.
     * The default value is true.
     */
    protected boolean doAttributableEvents = true;
    
    /**
     * HashMap with info values (arbitrarily typed) related to a key.
     * The default value is null.
     */
    protected HashMap infovalueregistry;
    
    /**
     * Constructor.
     */
    public AbstractPrimitive() {
	// All three formats start at their defaults. Use the three-flag constructor to leave a format
	// null.
	this(true, true, true);
    }

    /**
     * Constructor with defaults for stroke, paint and font format.
     *
     * @param useStroke true value indicates that the stroke format is set to 
     * the default value and false that the stroke format is initially null
     * @param usePaint true value indicates that the paint format is set to 
     * the default value and false that the paint format is initially null
     * @param useFont true value indicates that the font format is set to the 
     * default value and false that the font format is initially null
     */
    public AbstractPrimitive(boolean useStroke, boolean usePaint, 
	    boolean useFont) {
	super();
        // New primitives are selectable and unselected. movable keeps the Java default of false.
        selectable = true;
        selected = false;
	// A false flag leaves the format null. getStroke, getPaint or getFont then returns null, and
	// the rendering data carries null for that key.
	if (useStroke)
	    strokeFormat = StrokeFormat.DEFAULT_STROKE_FORMAT;
	if (usePaint)
	    paintFormat = PaintFormat.DEFAULT_PAINT_FORMAT_WHITE;
	if (useFont)
	    fontFormat = FontFormat.DEFAULT_FONT_FORMAT;
    }

    /**
     * Returns the stroke format that is used to draw the boundary of the primitive.
     * The stroke format may be null if no boundary is desired.
     *
     * @return StrokeFormat stroke format to draw the boundary of the primitive, or
     * null if no boundary is desired
     */
    public StrokeFormat getStroke() {
        return strokeFormat;
    }
    
    /**
     * Set the stroke format to draw the boundary of the primitive.
     *
     * @param stroke StrokeFormat stroke format to draw the boundary of the primitive,
     * must not be null
     * @param stroke_attributename name of the attribute under which the stroke changes are reported
     */
    protected final void internalSetStroke(StrokeFormat stroke, String stroke_attributename) {
        // Null is rejected. A null stroke is possible only through the constructor flags.
        if (stroke == null)
            throw new InvalidArgumentException("can't set stroke. reason: given stroke must not be null");

	// An equal stroke is a no-op: the field is not replaced and no event is fired.
	if (stroke.equals(strokeFormat))
		return;
        // The field is assigned before the event is built. If building the attributes throws, the
        // new stroke stays in place and no event goes out.
        strokeFormat = stroke;
        
        // Without a registered listener, or with events disabled, the attribute sets are not built
        // at all.
        if ( !raiseAttributableEvents() )
            return;
        try {
          AttributeFactory attributef = AttributeFactory.newInstance();
          AttributeSet nonsubattributes = attributef.newAttributeSet();
          AttributeSet subattributes = attributef.newAttributeSet();
          // The top-level set carries only the stroke itself. The full set also carries its
          // attribute tree under the same name plus "SubSet".
          nonsubattributes.add(attributef.immutableAttribute(attributef.newAttribute(stroke_attributename, strokeFormat)));
          subattributes.add(   attributef.immutableAttribute(attributef.newAttribute(stroke_attributename, strokeFormat)));
          subattributes.add(   attributef.immutableAttribute(attributef.newAttribute(stroke_attributename+"SubSet", PrimitiveAttributes.getStrokeAttributesTree(strokeFormat, true))));
          fireAttributableOnSetChangedEvent(attributef.immutableAttributeSet(nonsubattributes), attributef.immutableAttributeSet(subattributes));
        } catch (IllegalAttributeException iae) {
        } catch (IllegalNameException ine) {
        } catch (IllegalValueException ive) {
        } catch (ConstraintViolationException cve ) {
        } 
    }

    /**
     * Set the stroke format to draw the boundary of the primitive during cloning if the object
     * implements the Attributable interface.
     *
     * @param stroke StrokeFormat stroke format to draw the boundary of the primitive,
     * must not be null
     * @param stroke_attributename name of the attribute under which the stroke changes are added
     * @param nonsubattributes List of top level attributes to which the stroke changes will be added
     * @param subattributes List of all attributes to which the stroke changes will be added
     */
    protected final void internalSetStroke(StrokeFormat stroke, String stroke_attributename, AttributeSet nonsubattributes, AttributeSet subattributes) {
        // This variant collects the change into caller-owned sets instead of firing an event, so a
        // clone can report several changes together.
        if (stroke == null)
            throw new InvalidArgumentException("can't set stroke. reason: given stroke must not be null");

	if (stroke.equals(strokeFormat))
		return;
        strokeFormat = stroke;

        // Either set may be null. The stroke is still stored and only the reporting is skipped.
        if ( nonsubattributes == null || subattributes == null )
            return;
        try {
          AttributeFactory attributef = AttributeFactory.newInstance();
          nonsubattributes.add(attributef.immutableAttribute(attributef.newAttribute(stroke_attributename, strokeFormat)));
          subattributes.add(   attributef.immutableAttribute(attributef.newAttribute(stroke_attributename, strokeFormat)));
          subattributes.add(   attributef.immutableAttribute(attributef.newAttribute(stroke_attributename+"SubSet", PrimitiveAttributes.getStrokeAttributesTree(strokeFormat, true))));
        } catch (IllegalAttributeException iae) {
        } catch (IllegalNameException ine) {
        } catch (IllegalValueException ive) {
        } catch (ConstraintViolationException cve ) {
        } 
    }

    //---------------------------------------------------------------
    //------------------------Kind of Attributable : paint
    //---------------------------------------------------------------
    /**
     * Returns the paint format that is used to paint the interior of the primitive.
     * The paint format may be null if no interior is desired.
     *
     * @return PaintFormat paint format to paint the interior of the primitive, or
     * null if no interior is desired
     */
    public PaintFormat getPaint() {
        return paintFormat;
    }
    
    /**
     * Set the paint format to paint the interior of the primitive.
     *
     * @param paint PaintFormat paint format to paint the interior of the primitive,
     * must not be null
     */
    public void setPaint(PaintFormat paint) {
        if (paint == null)
            throw new InvalidArgumentException("can't set paint. reason: given paint must not be null");
	// Unlike the stroke and font setters, the field is assigned even when the new paint equals the
	// old one. Equality only decides whether an event fires.
	boolean modified = !paint.equals(paintFormat);
        paintFormat = paint;

        if (!modified || !raiseAttributableEvents() )
            return;
        try {
          AttributeFactory attributef = AttributeFactory.newInstance();
          AttributeSet nonsubattributes = attributef.newAttributeSet();
          AttributeSet subattributes = attributef.newAttributeSet();
          // The paint is always reported under the fixed names "Fill" and "FillSubSet", never
          // under a caller-supplied name.
          nonsubattributes.add(attributef.immutableAttribute(attributef.newAttribute("Fill", paintFormat)));
          subattributes.add(   attributef.immutableAttribute(attributef.newAttribute("Fill", paintFormat)));
          subattributes.add(   attributef.immutableAttribute(attributef.newAttribute("FillSubSet", PrimitiveAttributes.getPaintAttributesTree(paintFormat, true))));
          fireAttributableOnSetChangedEvent(attributef.immutableAttributeSet(nonsubattributes), attributef.immutableAttributeSet(subattributes));
        } catch (IllegalAttributeException iae) {
        } catch (IllegalNameException ine) {
        } catch (IllegalValueException ive) {
        } catch (ConstraintViolationException cve ) {
        } 
    }

    /**
     * Internally used to set the paint format.
     */
    protected final void internalSetPaint(PaintFormat paint, AttributeSet nonsubattributes, AttributeSet subattributes) {
        if (paint == null)
            throw new InvalidArgumentException("can't set paint. reason: given paint must not be null");
	// An equal paint leaves both the field and the caller's sets untouched.
	if (paint.equals(paintFormat))
		return;
        paintFormat = paint;

        if ( nonsubattributes == null || subattributes == null )
            return;
        try {
          AttributeFactory attributef = AttributeFactory.newInstance();
          // The same immutable attribute instance is added to both sets.
          Attribute nonsubattr = attributef.immutableAttribute(attributef.newAttribute("Fill", paintFormat));
          Attribute subset_attr = attributef.immutableAttribute(attributef.newAttribute("FillSubSet", PrimitiveAttributes.getPaintAttributesTree(paintFormat, true)));
          nonsubattributes.add(nonsubattr);
          subattributes.add(nonsubattr);
          subattributes.add(subset_attr);
        } catch (IllegalAttributeException iae) {
        } catch (IllegalNameException ine) {
        } catch (IllegalValueException ive) {
        } catch (ConstraintViolationException cve ) {
        } 
    }
    
    //---------------------------------------------------------------
    //------------------------Kind of Attributable : font
    //---------------------------------------------------------------
    /**
     * Returns the font format that is used to draw a text entry.
     *
     * @return FontFormat font format to draw the text entries
     */
    public FontFormat getFont() {
        return fontFormat;
    }
    
    /**
     * Set the font format to draw a text entry.
     */
    public void setFontFormat(FontFormat font) {
        if (font == null)
            throw new InvalidArgumentException("can't set font. reason: given font must not be null");
        // An equal font is a no-op and fires no event.
        if (font.equals(fontFormat))
            return;
        fontFormat = font;

        if ( !raiseAttributableEvents() )
            return;
        try {
          AttributeFactory attributef = AttributeFactory.newInstance();
          AttributeSet nonsubattributes = attributef.newAttributeSet();
          AttributeSet subattributes = attributef.newAttributeSet();
          nonsubattributes.add(attributef.immutableAttribute(attributef.newAttribute("Font", fontFormat)));
          subattributes.add(   attributef.immutableAttribute(attributef.newAttribute("Font", fontFormat)));
          subattributes.add(   attributef.immutableAttribute(attributef.newAttribute("FontSubSet", PrimitiveAttributes.getFontAttributesTree(fontFormat, true))));
          fireAttributableOnSetChangedEvent(attributef.immutableAttributeSet(nonsubattributes), attributef.immutableAttributeSet(subattributes));
        } catch (IllegalAttributeException iae) {
        } catch (IllegalNameException ine) {
        } catch (IllegalValueException ive) {
        } catch (ConstraintViolationException cve ) {
        } 
    }

    /**
     * Internally used to set the font.
     */
    protected final boolean internalSetFont(FontFormat font, AttributeSet nonsubattributes, AttributeSet subattributes) {
        // The return value is true whenever the font changed, even when null sets mean nothing was
        // added to them.
        if (font == null)
            throw new InvalidArgumentException("can't set font. reason: given font must not be null");
	boolean fontset = false;
        if (!font.equals(fontFormat)) {
            fontFormat = font;
	    fontset = true;

            if ( nonsubattributes == null || subattributes == null )
                return fontset;
            try {
              AttributeFactory attributef = AttributeFactory.newInstance();
              Attribute nonsubattr = attributef.immutableAttribute(attributef.newAttribute("Font", fontFormat));
              Attribute subset_attr = attributef.immutableAttribute(attributef.newAttribute("FontSubSet", PrimitiveAttributes.getFontAttributesTree(fontFormat, true)));
              nonsubattributes.add(nonsubattr);
              subattributes.add(nonsubattr);
              subattributes.add(subset_attr);
            } catch (IllegalAttributeException iae) {
            } catch (IllegalNameException ine) {
            } catch (IllegalValueException ive) {
            } catch (ConstraintViolationException cve ) {
            } 
        }
	return fontset;
    }
    
    //---------------------------------------------------------------
    
    
    /**
     * Returns the transformation matrix for this primitive.
     *
     * @return Transform2D transformation matrix for this primitive
     */
    public final Transform2D getTransform() {
        return transform;
    }

    /**
     * Updates the transformation matrix for this primitive and all of
     * its interaction items.
     *
     * @param transform Transform2D new transformation matrix for this primitive
     */
    public void setTransform(Transform2D transform) {
        // A copy is kept, so later changes to the caller's transform have no effect, as Primitive
        // states. A null transform is stored and passed to the items as well. Items are updated
        // only if the descriptor already exists; it is not created here.
        this.transform = (transform != null) ? new Transform2D(transform) : null;
        if (interactionDescriptor != null) {
            Iterator it = interactionDescriptor.iteratorItems();
            while (it.hasNext()) {
        	InteractionItem item = (InteractionItem)it.next();
        	item.setTransform(this.transform);
            }
        }
    }

    //---------------------------------------------------------------
    //------------------------Kind of Attributable : key-value-pairs
    //---------------------------------------------------------------
    /**
     * Query the existence of an info value by key.
     *
     * @param key Object info value key
     * @return boolean true if there's an info value to the given key
     */
    public boolean hasInfoValue(Object key) {
	// A key mapped to null counts as absent.
	if (infovalueregistry != null && infovalueregistry.get(key) != null)
	    return true;
	return false;
    }

    /**
     * Add an object value to the primitive. The stored object can be used to associate
     * further detailed information to the primitive. Each added info value key
     * has to be unique for this primitive.
     *
     * @param key Object info value key
     * @param infovalue Object info value
     */
    public void addInfoValue(Object key, Object infovalue) {
	// A null key or value adds nothing, as Primitive states.
	if (key == null || infovalue == null)
            return;
	// The registry is created lazily, on the first add.
	if (infovalueregistry == null)
	    infovalueregistry = new HashMap();
	// Uniqueness is tested with get.
	if (infovalueregistry.get(key) != null)
            return;
        infovalueregistry.put(key, infovalue);
    }

    /**
     * Removes the info value with the given key.
     *
     * @param key Object key of info value 
     */
    public void removeInfoValue(Object key) {
	// Removing an absent key, or removing from an empty registry, does nothing.
	if (infovalueregistry != null) {
	    infovalueregistry.remove(key);
	    // An empty registry goes back to null, matching the state of a primitive that never had
	    // info values.
	    if (infovalueregistry.size() == 0)
		infovalueregistry = null;
	}
    }

    /**
     * Returns the info value (object) with the given key.
     *
     * @param key Object key of info value 
     */
    public Object getInfoValue(Object key) {
	if (infovalueregistry != null)
	    return infovalueregistry.get(key);
	return null;
    }

    /**
     * Set the value for an existing info value.
     *
     * @param key Object value key
     * @param value Object new value for the info value with the given key
     */
    public void setInfoValue(Object key, Object value) {
	// Only keys with a non-null value can be set. Use addInfoValue or addOrSetInfoValue for new
	// keys. A null key or value sets nothing, as Primitive states.
	if (key == null || value == null)
	    return;
	if (infovalueregistry == null || infovalueregistry.get(key) == null)
            throw new InvalidArgumentException("can't set infovalue. reason: infovalue key is not in use");
        infovalueregistry.put(key, value);
    }

    /**
     * Add an info value with the given key if it doesn't exist or set the info value for
     * the given key.
     *
     * @param key Object value key
     * @param value Object new value for the info value with the given key
     */
    public void addOrSetInfoValue(Object key, Object value) {
	// A null key or value sets nothing either way.
	if (!hasInfoValue(key)) {
	    addInfoValue(key, value);
	}
	else
	    setInfoValue(key, value);
    }
    //---------------------------------------------------------------
    
    
    /**
     * Returns the information about this primitive object which is required
     * for the rendering process.
     *
     * @param transform Transform2D current transformation matrix 
     * @return RenderingData stroke, paint and illustrator data of this primitive
     */
    public RenderingData getRenderingData(Transform2D transform) {
        RenderingData renddata;
	renddata = new RenderingData();
	populateRenderingData(renddata, transform);
	return renddata;
    }
    
    /**
     * Add the stroke, paint and illustrator data to the given rendering data.
     */
    private void populateRenderingData(RenderingData renddata, Transform2D transform) {
	// The stroke and paint keys are always written, holding null when no format is set.
	StrokeFormat sformat = getStroke();
	if (sformat != null)
	    renddata.put(RenderingData.KEY_STROKE, sformat.getFormatData());
	else
	    renddata.put(RenderingData.KEY_STROKE, null);
	
	PaintFormat pformat = getPaint();
	if (pformat != null)
	    renddata.put(RenderingData.KEY_PAINT, pformat.getFormatData());
	else
	    renddata.put(RenderingData.KEY_PAINT, null);
	
	// getIllustrator receives the transform passed to getRenderingData, not the stored field.
	Object illustrator = getIllustrator(transform);
	renddata.put(RenderingData.KEY_ILLUSTRATOR, illustrator);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Does nothing here. Subclasses may override it.
     */
    public void internalEnableSelection(boolean enable) {
    }

    /**
     * Queries the selection state of the primitive. Override this operation if you want to 
     * implement your own selection representation in the device context.
     * The default implementation returns the value of the boolean property <code>selected</code>.
     *
     * @return boolean true if the primitive is selected, otherwise false
     */
    public boolean isSelected() {
        return selected;
    }
	
    /**
     * Method to set the selection state of the primitive.
     */
    public void setSelected(boolean select) {
	this.selected = select;
    }

    /**
     * Sets the same flag as setSelected. Overriding one does not change the other.
     */
    public void internalSetSelected(boolean select) {
        this.selected = select;
    }

    
    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    /**
     * These accessors create the descriptor on first use through
     * internalCreateInteractionDescriptor.
     */
    public InteractionItem getMoveItem() {
        if (interactionDescriptor == null) {
            interactionDescriptor = internalCreateInteractionDescriptor();
        }
        return interactionDescriptor.getMoveItem();
    }
    
    public InteractionDescriptor getInteractionDescriptor() {
        if (interactionDescriptor == null) {
            interactionDescriptor = internalCreateInteractionDescriptor();
        }
        return interactionDescriptor;
    }

    public void mouseEnter(InteractionInfo info) {
        
    }
    
    public void mouseExit(InteractionInfo info) {
        
    }

    public void mouseDown(InteractionInfo info) {
        
    }

    public void mouseUp(InteractionInfo info) {
        
    }

    public void mouseClick(InteractionInfo info) {
        
    }
    
    /**
     * Returns the first item that hits, in the descriptor's iteration order, or null. The
     * selection state is not changed.
     */
    public InteractionItem hits(InteractionInfo info) {
        
        if (interactionDescriptor == null) {
            interactionDescriptor = internalCreateInteractionDescriptor();
        }
        
        Iterator it = interactionDescriptor.iteratorItems();
        Coordinate coord = info.getLocation();
        // components[0] and components[1] are passed as the x and y of the hit test, so the
        // location must have at least two components.
        int[] components = coord.components;
        while (it.hasNext()) {
            InteractionItem item = (InteractionItem) it.next();
            if (item.hits(info.getContextTransform(), components[0], components[1])) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * Like hits, but also updates the selected flag: true on a hit, false on a miss.
     */
    public InteractionItem select(InteractionInfo info) {
        
        if (interactionDescriptor == null) {
            interactionDescriptor = internalCreateInteractionDescriptor();
        }
        
        Iterator it = interactionDescriptor.iteratorItems();
        Coordinate coord = info.getLocation();
        int[] components = coord.components;
        while (it.hasNext()) {
            InteractionItem item = (InteractionItem) it.next();
            if (item.hits(info.getContextTransform(), components[0], components[1])) {
                selected = true;
                return item;
            }
        }
        selected = false;
        return null;
    }
    
    /**
     * Same result as hits, and it leaves the selected flag unchanged, unlike select.
     */
    public InteractionItem internalSelect(InteractionInfo info) {
        
        if (interactionDescriptor == null) {
            interactionDescriptor = internalCreateInteractionDescriptor();
        }
        
        Iterator it = interactionDescriptor.iteratorItems();
        Coordinate coord = info.getLocation();
        int[] components = coord.components;
        while (it.hasNext()) {
            InteractionItem item = (InteractionItem) it.next();
            if (item.hits(info.getContextTransform(), components[0], components[1])) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returning true by default lets the interaction proceed. Subclasses may veto it.
     */
    public boolean preActing(InteractionInfo info, int actionid) {
        
        return true;
    }
    
    public void postActing(InteractionInfo info, int actionid) {
        
    }
    
    
    public boolean startAction(InteractionInfo info, int actionid) {
        
        return true;
    }
    
    public void stopAction(InteractionInfo info, int actionid) {
        
    }
    
  //---------------------------------------------------------------
  //------------------------Attributable interface
  //---------------------------------------------------------------
    public Attribute getAttribute(String attrname){
        // getAttribute, getAttributeType and setAttributeValue throw here. Subclasses that support
        // attributes must override them.
        throw new UnsupportedMethodException();
    }
    
    public AttributeType getAttributeType(String attrname){
        throw new UnsupportedMethodException();
    }

    public Object getAttributeValue(String attrname){
      // If getAttribute is not overridden, this throws UnsupportedMethodException instead of
      // returning null.
      Attribute attr = getAttribute(attrname);
      if ( attr != null )
        return attr.getValue();
      return null;
    }

    public void setAttribute(Attribute attr) throws
            IllegalValueException,ConstraintViolationException{
      if (attr == null)
        throw new InvalidArgumentException("can't set attribute. reason: given attribute must not be null");
      // Delegates by name and value, so it throws unless setAttributeValue is overridden.
      setAttributeValue(attr.getName(), attr.getValue());
    }
    
    public void setAttributeValue(String attrname, Object value) throws
            IllegalValueException,ConstraintViolationException{
        throw new UnsupportedMethodException();
    }
  //---------------------------------------------------------------
  
  //---------------------------------------------------------------
  //------------------------AttributableOnSetEvents interface
  //---------------------------------------------------------------
    /**
     * Adds the specified listener to receive events about changing attributes.
     *
     * @param l AttributableOnSetListener the listener to be added
     */
    public void addAttributableOnSetListener(AttributableOnSetListener l) {
        // All listeners are chained by the multiplexer into this single field. It stays null until
        // the first listener is added.
        attributableOnSetListener = AttributableOnSetEventMultiplexer.multiplex(attributableOnSetListener, l);
    }

    /**
     * Removes the specified listener to receive events about changing attributes,
     * so that they are no longer propagated to it.
     * The method actually works only if the listener specified by the argument
     * was previously added to the element via addAttributableOnSetListener.
     *
     * @param l AttributableOnSetListener the listener to be removed
     */
    public void removeAttributableOnSetListener(AttributableOnSetListener l) {
        // Removing a listener that was never added leaves the chain as the multiplexer returns it.
        attributableOnSetListener = AttributableOnSetEventMultiplexer.unmultiplex(attributableOnSetListener, l);
    }

    // convenience functions for controlling AttributableOnSetEvents
    public void enableAttributableEvents() {doAttributableEvents = true;}
    /**
     * Disabling events also stops the setters from building attribute sets.
     */
    public void disableAttributableEvents() {doAttributableEvents = false;}
    public boolean areAttributableEventsEnabled() {return doAttributableEvents;}
    
    /**
     * Create an InteractionDescriptor and initialize it if it has a non-trivial
     * state. This method is called lazily when the field interactionDescriptor is null
     * and its result is assigned to the interactionDescriptor.
     *
     * @return InteractionDescriptor the interaction descriptor of this primitive
     */
    protected abstract InteractionDescriptor internalCreateInteractionDescriptor();

    /**
     * Fire an attributable onset changed event:
     */
    protected void fireAttributableOnSetChangedEvent(AttributeSet nonsubattributes, AttributeSet subattributes) {
      fireAttributableOnSetChangedEvent(nonsubattributes, subattributes, null, null);
    }
    protected void fireAttributableOnSetChangedEvent(AttributeSet nonsubattributes, AttributeSet subattributes, Map nonsubattrinfo, Map subattrinfo) {
      // This check also guarantees the listener is non-null before attributesChanged is called
      // below.
      if ( !raiseAttributableEvents() )
          return;

      // don't fire an event if the attribute set is empty
      if ( nonsubattributes != null && nonsubattributes.size() == 0 )
        return;
      if ( subattributes != null && subattributes.size() == 0 )
        return;
    
      // Fire event to the registered attributable listener if raising of events is desired:
      AttributableOnSetEvent tevent;
      // The listener runs synchronously on the calling thread, before the setter returns.
      tevent = new AttributableOnSetEvent(AttributableOnSetEvent.ATTRIBUTES_CHANGED, this, nonsubattributes, subattributes, nonsubattrinfo, subattrinfo);
      attributableOnSetListener.attributesChanged(tevent);
    }

    /**
     * Test if events should be raised and a AttributableOnSetListener has been registered.
     *
     * @return boolean values that signalize that AttributableEvents should be raised
     */
    protected final boolean raiseAttributableEvents() {

        // Test if events should be raised and a AttributableOnSetListener has been registered:
        if ( !doAttributableEvents || attributableOnSetListener == null )
            return false;
        return true;
    }
  //---------------------------------------------------------------

  
    /**
     * Set the internal info value registry to a deep copy of the given info values.
     * See also addInfoValue for more information about info values.
     *
     * @param info HashMap of info values
     */
    protected final void internalDeepCopyInfoValues(HashMap info) {
	// A null map leaves the current registry unchanged. Otherwise the registry is replaced, not
	// merged.
	if (info != null) {
	    Object key, value, copykey, copyvalue;
	    infovalueregistry = new HashMap();
	    for (Iterator i = info.keySet().iterator(); i.hasNext(); ) {
		key = i.next();
		value = info.get(key);
		copykey = copyInfoValue(key);
		copyvalue = copyInfoValue(value);
		// An entry is dropped when its key or its value cannot be copied, so the copy may hold
		// fewer entries than the source.
		if (copykey != null && copyvalue != null)
		    infovalueregistry.put(copykey, copyvalue);
	    }
	}
    }

    /**
     * Copy an info value object for the cloning process of the primitive.
     * Returns null if the object can't be copied.
     */
    private final Object copyInfoValue(Object key) {
	// Strings, numbers and Booleans are shared rather than copied.
	if (key instanceof String)
	    return key;
	if (key instanceof Number)
	    return key;
	// If cloning an attribute collection fails, it falls through to the reflective clone below.
	if (key instanceof AttributeCollection) {
	    AttributeCollection attrcoll = (AttributeCollection)key;
	    try {
		return attrcoll.clone();
	    }
	    catch(CloneNotSupportedException e) {
	    }
        }
	if (key instanceof Boolean)
	    return key;
	
	if (key instanceof Integer)
	    return key;
	
	if (key instanceof Long)
	    return key;
	
	if (key instanceof Float)
	    return key;
	
	if (key instanceof Double)
	    return key;

	if (key instanceof String)
	    return new String((String)key);
		
	// getMethod finds only public methods. Object's protected clone is therefore not found, and
	// only classes with a public clone are copied.
	Method meth = null;
	try {
	    Class cls = key.getClass();
	    meth = cls.getMethod("clone", null);
	}
	catch(NoSuchMethodException | SecurityException e) {
	}
	// When no public clone exists, meth is null. The resulting NullPointerException is caught, and
	// the value is dropped.
	try {
	    Object[] margs = {};
	    return meth.invoke(key, margs);
	}
	catch(IllegalAccessException | IllegalArgumentException | InvocationTargetException | NullPointerException | ExceptionInInitializerError e) {
	    return null;
	}
    }
}
