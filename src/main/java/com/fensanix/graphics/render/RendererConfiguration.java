package com.fensanix.graphics.render;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;

import java.util.Iterator;

/**
 * Holds information
 * about rendering hints, styling etc.
 */
public class RendererConfiguration  {
    
    /**
     * These keys and the other registered flags are created in the constructor as Boolean
     * attributes that default to false.
     */
    public static final String SUPPRESS_MARKERS = "suppress_markers"; 
    public static final String SUPPRESS_FILLING = "suppress_filling";  
    /**
     * if true all text-
     * primitives won't get 
     * rendered
     */
    public static final String SUPPRESS_TEXT = "suppress_text";
    /**
     * if true no border 
     * for text-primitives
     * will be drawed
     */
    public static final String SUPPRESS_TEXT_BORDER = "suppress_text_border";
    /**
     * if true no background
     * for text primitives 
     * will be drawed
     */
    public static final String SUPPRESS_TEXT_BACKGROUND = 
        "suppress_text_background";    
    /**
     * attribute to suppress the groupbutton
     * of group hint primitives
     */
    public static final String SUPPRESS_GROUP_BUTTON = "suppress_group_marker";
    /**
     * attribute to suppress drawing of 
     * selection markers
     */
    public static final String SUPPRESS_SELECTION_MARKER = "suppress_selection_marker";
    /**
     * if true no stroke will be scaled, e.g. no hairline will be 
     * rendered
     */
    public static final String HINT_STROKE_FORCE_HAIRLINE = "stroke_force_hairline";
    
    /**
     * affects the computation of the embedded stroke weight
     * in <primitive style>
     */
    public static final String HINT_STROKE_ZOOM = "stroke_zoom";
    
    /**
     * Suppress the drawing of dragged objects
     */
    public static final String SUPPRESS_DRAGGED_OBJECTS = "suppress_dragged_objects";
    
    /**
     * Suppress the drawing of indicators
     */
    public static final String SUPPRESS_INDICATORS = "suppress_indicators";
    
    /**
     * Use this hint to globally suppress details
     */
    public static final String HINT_SUPPRESS_DETAILS_GLOBAL = "suppress_details_globally";
    /**
     * Use this hint to selectively suppress details
     * of selected shape items
     */
    public static final String HINT_SUPPRESS_DETAILS_SELECTION = "suppress_details_selection";
    
    /**
     * Use this hint to suppress details
     * of all shape items
     */
    public static final String HINT_SUPPRESS_DETAILS_ALL = "suppress_details_all_items";

    /**
     * Specifies the length to which rendered strings are cut off.
     */

    public static final String TEXT_CUTOFF = "text_cutoff";
    /**
     * Hint to render text  with retouching.
     */
    public static final String TEXT_RETOUCHING = "text_retouching";

    /**
     * Current X scale factor of the viewtransform (defaults to 1.0)
     */
    public static final String VIEW_SCALE_X = "view_scale_x";
    /**
     * Current Y scale factor of the viewtransform (defaults to 1.0)
     */
    public static final String VIEW_SCALE_Y = "view_scale_y";
    /**
     * Override scale for strokes, sizes, fonts etc.
     */
    public static final String VIEW_SCALE_OVERRIDE = "view_scale_override";
    
    /**
     * The key string is spelled as shown, so callers must use this constant. It is not registered
     * in the constructor: getAttribute returns null and contains is false until
     * RendererConfigurationUtil.setValue adds it.
     */
    public static final String SUPPRESS_STROKE_CAPS = "supress_stroke_caps";
    
    /**
     * If true anti aliased rendering is enabled.
     */
    public static final String ANTI_ALIASING = "anti_aliasing";
    

    /**
     * Package-private so that RendererConfigurationUtil.setValue can add attributes that the
     * constructor does not register.
     */
    AttributeSet attributes;
    
    /**
     * Registers every known hint with a type constraint and a default. If parsing a constraint
     * throws, attributes stays null. If an add throws, that default and all later ones are
     * missing. Either way the exception is swallowed.
     */
    public RendererConfiguration() {
    	AttributeFactory f = AttributeFactory.newInstance();
    	ConstraintParser p = new ConstraintParser();
    	try {
    		// Each constraint checks only the value's class. Setting a value of another type
    		// raises ConstraintViolationException, and RendererConfigurationUtil ignores it, so
    		// the old value stays.
    		Constraint bc = p.parse("value instanceof java.lang.Boolean");
    		Constraint ic = p.parse("value instanceof java.lang.Integer");
    		Constraint dc = p.parse("value instanceof java.lang.Double");

    		attributes = f.newAttributeSet();
    		attributes.add(f.newAttribute(SUPPRESS_MARKERS, Boolean.FALSE, bc));
    		attributes.add(f.newAttribute(SUPPRESS_FILLING, Boolean.FALSE, bc));
    		attributes.add(f.newAttribute(SUPPRESS_TEXT, Boolean.FALSE, bc));    
    		attributes.add(f.newAttribute(SUPPRESS_TEXT_BORDER, Boolean.FALSE, bc));
    		attributes.add(f.newAttribute(SUPPRESS_TEXT_BACKGROUND, Boolean.FALSE, bc));  
    		attributes.add(f.newAttribute(SUPPRESS_GROUP_BUTTON, Boolean.FALSE, bc));

    		attributes.add(f.newAttribute(SUPPRESS_SELECTION_MARKER, Boolean.FALSE, bc));  

    		attributes.add(f.newAttribute(SUPPRESS_DRAGGED_OBJECTS, Boolean.FALSE, bc));  
    		attributes.add(f.newAttribute(SUPPRESS_INDICATORS, Boolean.FALSE, bc));  
    		attributes.add(f.newAttribute(HINT_SUPPRESS_DETAILS_GLOBAL,Boolean.FALSE,bc));
    		attributes.add(f.newAttribute(HINT_SUPPRESS_DETAILS_SELECTION,Boolean.FALSE,bc));
    		attributes.add(f.newAttribute(HINT_SUPPRESS_DETAILS_ALL,Boolean.FALSE,bc));
    		attributes.add(f.newAttribute(HINT_STROKE_FORCE_HAIRLINE, Boolean.FALSE, bc));
    		// This flag is registered as a Boolean like the suppress flags, so it must be set with
    		// setBoolean, not setDouble.
    		attributes.add(f.newAttribute(HINT_STROKE_ZOOM, Boolean.FALSE, bc));
    		
    		// The cut-off defaults to -1 and must stay an Integer, because ic rejects Double.
    		// RendererConfigurationUtil has no Integer helper, so use setValue with an Integer.
    		// Reading it with getDouble or getBoolean throws ClassCastException.
    		attributes.add(f.newAttribute(TEXT_CUTOFF, new Integer(-1), ic));
    		attributes.add(f.newAttribute(TEXT_RETOUCHING,Boolean.FALSE,bc));
    		// Both view scales default to 1.0 as Double. RendererConfigurationUtil.getDouble
    		// returns 0.0 only when the attribute is absent, and these two are always registered.
    		attributes.add(f.newAttribute(VIEW_SCALE_X,new Double(1.0),dc));
            attributes.add(f.newAttribute(VIEW_SCALE_Y,new Double(1.0),dc));
            
            // VIEW_SCALE_OVERRIDE is not registered here, so it exists only after someone sets it.
            attributes.add(f.newAttribute(ANTI_ALIASING, Boolean.FALSE, bc));  
    		
    	} catch (IllegalAttributeException e) {
    		// ignore - as long we do our job well
    		// it can only happen, if someone changes
    		// the code :-)
    	} catch (IllegalNameException e) {
    		// ignore - as long we do our job well
    		// it can only happen, if someone changes
    		// the code :-)
    	} catch (IllegalValueException e) {
    		// ignore - as long we do our job well
    		// it can only happen, if someone changes
    		// the code :-)
    	} catch (ConstraintViolationException e) {
    		// ignore - as long we do our job well
    		// it can only happen, if someone changes
    		// the code :-)
    	} catch (ConstraintParserException e) {
    		// ignore - as long we do our job well
    		// it can only happen, if someone changes
    		// the code :-)
    	}
    }


    /**
     * Returns null for a name that was never registered or added.
     */
    public Attribute getAttribute(String name) {
	return attributes.get(name);
    }


    /**
     * The iterator yields Attribute objects and is not typed, so callers must cast.
     */
    public Iterator getAttributesIterator() {
	return attributes.iterator();
    }

}
