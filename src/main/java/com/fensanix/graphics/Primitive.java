package com.fensanix.graphics;

import com.fensanix.generic.attribute.AttributableOnSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.render.RenderingData;

/**
 * basic visual primitive interface
 *
 */
public interface Primitive extends AttributableOnSet, BaseInteractable {

    /**
     * gets stroke style attribute.
     *
     * @return the stroke style of this primitive
     */
    public StrokeFormat getStroke();

    /**
     * Sets the stroke style attribute of this primitive.
     *
     * @param stroke the stroke style to set for this primitive
     */
    public void setStroke(StrokeFormat stroke);

    /**
     * gets paint and texture style attribute.
     *
     * @return paint and texture style of this primitive
     */
    public PaintFormat getPaint();

    /**
     * Sets the paint and texture style attribute of this primitive.
     *
     * @param paint the paint and texture style to set for this primitive
     */
    public void setPaint(PaintFormat paint);

    /**
     * gets font format attribute of this primitive
     *
     * @return the font to use for this primitive
     */
    public FontFormat getFont();

    /**
     * Sets the font format attribute of this primitive
     *
     * @param font the font to set for this primitive
     */
    public void setFontFormat(FontFormat font);

    /**
     * Gets the transform object associated with this primitive.<br>
     * NEVER  modify or set an transform object retrieved from the primitive by
     * this method.<br>
     * Always use either the explicit transformation methods of the primitive or
     * <code>setTransform</code>. This method should be used for read-only
     *
     * @return transformation object associated with this primitive.
     */
    public Transform2D getTransform();

    /**
     * Sets the transform object associated with this primitive.<br>
     * If <code>transform</code> is null, a default identity transform will be set.<br>
     * After setting a transform for a primitive, this transform will not be
     * tracked on subsequent modifications.<br>
     * This means, that subsequent modifications to this transform will have
     * no effect on the primitive.<br>
     * If this is requested by client, it has to set the transform after modifying
     * it again.
     *
     * @param transform the transform to associate with this primitive
     *                  (if null then default identity transform is used)
     */
    public void setTransform(Transform2D transform);

    /**
     * Tests if the primitive holds an info value that has
     * been associated with specified key.
     *
     * @param key the key to find an info value for
     * @return <code>true</code> if there is an info value that has been
     *         associated with <code>key</code>, <code>false</code> otherwise
     */
    public boolean hasInfoValue(Object key);

    /**
     * Adds an info value using specified key.<p>
     * If an value is already associated with <code>key</code> does
     * nothing and the info will <b>not</b> be added.<p>
     * Also does nothing if specified <code>key</code>
     * or <code>value</code> is <code>null</code>.
     *
     * @param key the info key to use for adding the info value
     * @param value the value of the info to add
     */
    public void addInfoValue(Object key, Object value);

    /**
     * Removes an info value associated with given key.<p>
     * Does nothing if there is no info value available using
     * <code>key</code> or if <code>key</code> is <code>null</code>.
     *
     * @param key the info key to use for removing the info value
     */
    public void removeInfoValue(Object key);

    /**
     * Gets the info value associated wit given key.<p> If there was an
     * value assigned and if the time information was set to be maintained
     * this method additionally updates the last-accessed time to the
     * time of the call of this method.
     *
     * @param key the key to retrieve an info value for
     * @return the value associated with <code>key</code> or
     *         <code>null</code> if there is no info value associated
     *         with given <code>key</code>
     */
    public Object getInfoValue(Object key);

    /**
     * Sets the info value associated <code>key</code> to <code>value</code>.<p>
     * If a info already has been set for <code>key</code>,
     * this old info will be replaced.<p>
     * If either <code>key</code> or <code>value</code> is <code>null</code>
     * this method does nothing and the info will <b>not</b> be set
     *
     * @param key key associated with info to set
     * @param value value of info to set for specified <code>key</code>
     */
    public void setInfoValue(Object key, Object value);

    /**
     * Adds an info value using specified key or replaces an existing one.<p>
     * If no value is associated with <code>key</code> this method behaves like
     * <code>addInfo(Object, Object)</code> otherwise the old value is replaced
     * with new <code>value</code>
     *
     * @param key the info key to use for adding or replacing the info value
     * @param value the value the info with given key will have
     */
    public void addOrSetInfoValue(Object key, Object value);

    /**
     * Returns a <code>Boundary</code> that minimally bounds this primitive.<p>
     *
     * The <code>Primitive</code> might consider the
     * <code>BoundingBoxSensitive</code> interface.
     * If the <code>BoundingBoxSensitive</code> is available, then the values
     * are returned directly. Additionally, if the <code>paintChanged()</code>
     * flag of the <code>BoundingBoxSensitive</code> is true, the recovered
     * <code>Boundary</code> is transformed using the <code>Transform2D</code>
     * of this Primitive.<p>
     *
     * If the instance of the Primitive is not BoundingBoxSensitive, this method
     * behaves like <code>getBoundingBox(Strategy.AWT)</code>.
     *
     * @return a <code>Boundary</code> describing bounds of this primitive
     */
    public Boundary getBoundingBox();

    /**
     * gets state of primitive
     * @return the current state of the primitive
     */
    public PrimitiveState getState();

    /**
     * sets state of primitive
     * @param state the state to set for this primitive
     * @throws PrimitiveStateNotApplicableException if state is not applicable to primitive
     */
    public void applyState(PrimitiveState state) throws PrimitiveStateNotApplicableException;


    /**
     *  Provides an Illustrator object specific for this Primitive and the target specified
     */
    public Illustrator getIllustrator(Transform2D transform);


    /**
     * Returns a Rendering data object specific for this primitive and
     * the target specified.
     *
     * @param transform transformation matrix of this primitive
     *
     * @return <code>RenderingData</code> object serving as a data
     * transfer object for this primitive
     */
    public RenderingData getRenderingData(Transform2D transform);


    /**
     * deep copies this primitive
     *
     * @return  a copy of this Primitive that provides no equality to
     *          original Primitive
     */
    public Primitive deepCopy();
}
