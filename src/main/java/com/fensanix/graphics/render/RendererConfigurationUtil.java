package com.fensanix.graphics.render;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;

import java.util.Iterator;

/**
 * Provides basic functionalty to handle and manage 
 * renderer configurations
 */
public final class RendererConfigurationUtil {
    /**
     * not instantiable
     */
    private RendererConfigurationUtil() {
	
    }
    
    /**
     * applies all settings (mementos) to a given
     * renderer
     * @param aMemento
     * @param aRenderer
     */
    public static final void rendererApplyMemento2Renderer(
	    final AttributeSet aMemento, 
	    final RendererConfiguration aRenderer) {
	// Only names the renderer already knows are copied. Unknown names in the memento are dropped,
	// not added as setValue would add them.
	for (Iterator i = aMemento.iterator(); i.hasNext();) {
	    Attribute a = (Attribute)i.next();
	    Attribute na = aRenderer.getAttribute(a.getName());
	    if (na != null) {
		try {
		    // A value that fails the renderer's constraint is skipped silently, and the renderer
		    // keeps its previous value.
		    na.setValue(a.getValue());
		} catch (AttributeException e) {
		    // ignore - 	
		} catch (ConstraintViolationException e) {
		    // ignore	
		}
	    }
	}
    }
    
    /**
     * retrieves the memento from the renderer
     * @param aRenderer
     */
    public static AttributeSet rendererGetMemento(final RendererConfiguration aRenderer) {
	// Memento attributes are created without constraints, so the memento accepts any type.
	// Constraints apply again only when it is applied back to a renderer.
	AttributeFactory f = AttributeFactory.newInstance();
	AttributeSet res = f.newAttributeSet();
	Iterator i = aRenderer.getAttributesIterator();
	while (i.hasNext()) {
	    Attribute a = (Attribute)i.next(); 
	    try {
		res.add(f.newAttribute(a.getName(), a.getValue())); 
	    } catch (AttributeException e) {
		// ignore - 	
	    } catch (ConstraintViolationException e) {
		// ignore	
	    }
	}
	// Attributes whose copy threw are missing from the result, not reported.
	return res;
    }

    
    /**
     * sets a boolean attribute
     * @param aRenderer
     * @param aName
     * @param aValue
     */
    public static void setBoolean(final RendererConfiguration aRenderer, 
	    final String aName, final boolean aValue) {
	// Passes the shared Boolean.TRUE or Boolean.FALSE instances rather than allocating new ones.
	setValue(aRenderer, aName, aValue ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * sets a boolean attribute
     * @param aRenderer
     * @param aName
     * @param aValue
     */
    public static void setBoolean(final AttributeSet aRenderer, 
	    final String aName, final boolean aValue) {
	setValue(aRenderer, aName, aValue ? Boolean.TRUE : Boolean.FALSE);
    }

    
    /**
     * sets a {@link Double} attribute
     * @param aRenderer
     * @param aName
     * @param aValue
     */
    public static void setDouble(final RendererConfiguration aRenderer, 
	    final String aName, final double aValue) {
	// The value is boxed as Double. Attributes constrained to Integer, such as TEXT_CUTOFF, reject
	// it silently.
	setValue(aRenderer, aName, new Double(aValue));
    }

    /**
     * sets a {@link Double} attribute
     * @param aRenderer
     * @param aName
     * @param aValue
     */
    public static void setDouble(final AttributeSet aRenderer, 
	    final String aName, final double aValue) {
	setValue(aRenderer, aName, new Double(aValue));
    }

    
    
    /**
     * sets a generic value on the renderer 
     * attribute
     * @param aRenderer
     * @param aName
     * @param aValue
     */
    public static void setValue(final RendererConfiguration aRenderer, 
	    final String aName, final Object aValue) {
	// An existing attribute must satisfy its constraint, or the call does nothing. A missing name
	// is added as a new, unconstrained attribute, so a mistyped name creates a new entry.
	try {
	    Attribute a = aRenderer.getAttribute(aName);
	    if (a != null) {
		a.setValue(aValue);
	    } else {
		AttributeFactory factory = AttributeFactory.newInstance();
		// Writes the package-private field directly, because RendererConfiguration has no add
		// method.
		aRenderer.attributes.add(factory.newAttribute(
			aName, aValue));
	    }
	} catch (IllegalValueException e) {
	    // ignore
	} catch (ConstraintViolationException e) {
	    // ignore
	} catch (IllegalAttributeException e) {
	    // ignore
	} catch (IllegalNameException e) {
	    // ignore
	}
    }

    
    /**
     * sets a generic value on the renderer 
     * attribute
     * @param aRenderer
     * @param aName
     * @param aValue
     */
    public static void setValue(final AttributeSet aRenderer, 
	    final String aName, final Object aValue) {
	try {
	    Attribute a = aRenderer.get(aName);
	    if (a != null) {
		a.setValue(aValue);
	    } else {
		AttributeFactory factory = AttributeFactory.newInstance();
		// Same rule for a bare set: update in place if present, otherwise add unconstrained.
		aRenderer.add(factory.newAttribute(
			aName, aValue));
	    }
	} catch (IllegalValueException e) {
	    // ignore
	} catch (ConstraintViolationException e) {
	    // ignore
	} catch (IllegalAttributeException e) {
	    // ignore
	} catch (IllegalNameException e) {
	    // ignore
	}
    }

    /**
     * returns a boolean attribute value. 
     * If the attribute is not 
     * defined with respect to the renderer
     * false will be returned
     * @param aRenderer
     * @param aName
     */
    public static boolean getBoolean(final RendererConfiguration aRenderer, 
	    final String aName) {
	// An absent name gives false. A present value that is not a Boolean throws ClassCastException,
	// and a null value throws NullPointerException.
	Attribute a = aRenderer.getAttribute(aName);
	if (a != null) {
	    return ((Boolean)a.getValue()).booleanValue();
	}
	return false;
    }

    
    /**
     * returns a boolean attribute value. 
     * If the attribute is not 
     * defined with respect to the renderer
     * false will be returned
     * @param aRenderer
     * @param aName
     */
    public static boolean getBoolean(final AttributeSet aRenderer, 
	    final String aName) {
	Attribute a = aRenderer.get(aName);
	if (a != null) {
	    return ((Boolean)a.getValue()).booleanValue();
	}
	return false;
    }

    
    
    
    /**
     * returns an double attribute value. 
     * If the attribute is not 
     * defined with respect to the renderer
     * 0.0 will be returned
     * @param aRenderer
     * @param aName
     */
    public static double getDouble(RendererConfiguration aRenderer, 
	    final String aName) {
	// An absent name gives 0.0, not the 1.0 default of the view scales. A non-Double value, for
	// example the Integer TEXT_CUTOFF, throws ClassCastException.
	Attribute a = aRenderer.getAttribute(aName);
	if (a != null) {
	    return ((Double)a.getValue()).doubleValue();
	}
	return 0.0d;
    }

    
    /**
     * returns an double attribute value. 
     * If the attribute is not 
     * defined with respect to the renderer
     * 0.0 will be returned
     * @param aRenderer
     * @param aName
     */
    public static double getDouble(AttributeSet aRenderer, 
	    final String aName) {
	Attribute a = aRenderer.get(aName);
	if (a != null) {
	    return ((Double)a.getValue()).doubleValue();
	}
	return 0.0d;
    }
    
    
    /**
     * checks whether a specific attribute is
     * registered with regards to the given renderer
     * @param aRenderer
     * @param aName
     */
    public static boolean contains(final RendererConfiguration aRenderer, 
	    final String aName) {
	// True only if the name was registered or added. The stored value is not checked.
	Attribute a = aRenderer.getAttribute(aName);
	if (a != null) {
	    return true;
	}
	return false;
    }
    
    
    /**
     * checks whether a specific attribute is
     * registered with regards to the given renderer
     * @param aRenderer
     * @param aName
     */
    public static boolean contains(final AttributeSet aRenderer, 
	    final String aName) {
	Attribute a = aRenderer.get(aName);
	if (a != null) {
	    return true;
	}
	return false;
    }
    
}
