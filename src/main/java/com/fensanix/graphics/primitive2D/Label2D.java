/*
 * Label2D is a rectangular 2D primitive that shows text inside a bounding box, with a
 * TextFormatter laying the text out into lines. The box edges set the formatter's line length, and
 * the size-adjustment mode can resize the box back to the formatter's preferred size. Each
 * attribute setter follows one pattern: the public method builds event sets only when
 * raiseAttributableEvents() is true, a private apply method changes the field and records the
 * change, and then one change event is fired. Attributes can also be read and written by name,
 * singly or as whole sets and trees. For drawing, getRenderingData packs the text settings into an
 * array, and the inner illustrator draws the box polygon and the text, adjusting the text for font
 * unit 1 through localTransform.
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
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.AbstractPrimitive;
import com.fensanix.graphics.BBoxOperations;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.Illustrator;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.PrimitiveAttributes;
import com.fensanix.graphics.PrimitiveState;
import com.fensanix.graphics.PrimitiveStateNotApplicableException;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.TextFormatter;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.DefaultInteractionDescriptor;
import com.fensanix.graphics.interaction.HandleInteractionItem;
import com.fensanix.graphics.interaction.Interactable;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.RectInteractionItem;
import com.fensanix.graphics.render.RenderUtilities;
import com.fensanix.graphics.render.RenderingData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Primitive that can be selected and resized through corner handles. The box is held as left/top
 * in index 0 and right/bottom in index 1 of bbox.coordsX and bbox.coordsY.
 */
public class Label2D extends AbstractPrimitive implements Interactable {

	/**
	 * A static switch shared by every label. When it is true and the font unit is 1,
	 * internalSetLocalTransform, updateTextTransform and the illustrator all apply the
	 * localTransform scale compensation. When it is false, the formatter only ever receives a copy
	 * of baseTransform.
	 */
	public static boolean USE_COMPENSATION_FOR_SIZE_ADJUSTMENT = true;

	/**
	 * Untransformed box in object coordinates. These same coordinate arrays are handed to the
	 * interaction items in internalCreateInteractionDescriptor, and getRenderingData passes out a
	 * copy of the box, not the box itself.
	 */
	protected final BoundingBox bbox;
	/**
	 * Holds the text, margins, mode flags, font, font unit, line length and text transform.
	 * getTextFormatter returns this same instance, not a copy.
	 */
	private TextFormatter formatter;
	/**
	 * Setters reject null, and getRenderingData calls getFormatData() on this value without a null
	 * check.
	 */
	private PaintFormat textBackgroundPaint;
	
	private boolean clipping;
	/**
	 * Accepted values are 3, 4 and 0, checked in applyVerticalAlignment. The default is 3.
	 */
	private int verticalAlignment;
	/**
	 * Accepted values are 1, 2 and 0, checked in applyHorizontalAlignment. The default is 1.
	 */
	private int horizontalAlignment;
	/**
	 * Read by applySizeAdjustment: 0 leaves the box alone, 1 fits the height, 2 fits the width,
	 * and 3 fits both. Value 1 also restricts the corner handles that
	 * internalCreateInteractionDescriptor builds.
	 */
	private int sizeAdjustmentMode;
	private boolean editable;

	/**
	 * Extra scale placed in front of the formatter transform when compensation applies.
	 * internalSetLocalTransform replaces it with a new instance rather than changing it in place,
	 * and the illustrator relies on that to know when to refresh its cached inverse.
	 */
	private Transform2D localTransform = new Transform2D();
	/**
	 * Copy of the last transform given to internalSetLocalTransform, and null until that first
	 * call. setLineLength scales the box width by its first matrix entry, and the non-compensated
	 * path hands a copy of it to the formatter.
	 */
	private Transform2D baseTransform;

	/**
	 * Public gate checked by applySizeAdjustment. When it is false, text or mode changes never
	 * resize the box.
	 */
	public boolean doSizeAdjustments = true;
	/**
	 * One illustrator per label. getIllustrator overwrites its context transform on each call, so
	 * the most recent caller's context is the one used.
	 */
	private final LabelIllustrator illustrator = new LabelIllustrator();
	/**
	 * True only while setText or setFontFormat is running, reset in their finally blocks.
	 * internalSetLocalTransform reads it to decide whether to recompute localTransform.
	 */
	private boolean settingAttributes;
	/**
	 * Only stored, returned and copied within this class. Nothing here checks it before resizing.
	 */
	private boolean resizable;
	
	/**
	 * When false, updateLineLength does nothing, so changes to the box width no longer reach the
	 * formatter.
	 */
	public boolean updateTextFormatter = true;

	/**
	 * Static scratch buffers shared by all labels and overwritten on each illustrate call.
	 * tmpCoords holds the four corners as x,y pairs; tmpPtX and tmpPtY hold the rounded device
	 * coordinates.
	 */
	protected static final double tmpCoords[] = new double[8];
	protected static final int tmpPtX[] = new int[4];
	protected static final int tmpPtY[] = new int[4];

	/**
	 * Zero-sized label at the origin with every default from the four-argument constructor.
	 */
	public Label2D() {
		this(0, 0, 0, 0);
	}

	/**
	 * Writes the edges straight into bbox instead of using the apply methods, because the
	 * formatter does not exist yet. The formatter is created before updateLineLength because
	 * setLineLength writes into it.
	 */
	public Label2D(int left, int top, int right, int bottom) {
		super(true, true, true);
		bbox = new BoundingBox();
		bbox.coordsX[0] = left;
		bbox.coordsX[1] = right;
		bbox.coordsY[0] = top;
		bbox.coordsY[1] = bottom;
		this.editable = true;
		this.clipping = false;
		this.horizontalAlignment = 1;
		this.verticalAlignment = 3;
		this.sizeAdjustmentMode = 0;
		// Starts with empty text. A later setText("") therefore changes nothing and fires no text
		// change.
		formatter = new TextFormatter("");
		formatter.setFontFormat(getFont());
		textBackgroundPaint = PaintFormat.DEFAULT_PAINT_FORMAT_NULL;
		// Sends the box width to the formatter, or -1 when neither shortening (mode 1) nor word
		// wrap (mode 2) is on. baseTransform is still null here, so no scaling is applied.
		updateLineLength();
		setSelectable(true);
	}

	/**
	 * Copy constructor. The formatter and both transforms get their own copies, but the background
	 * paint object is shared by reference. Stroke, paint and font go through the normal setters,
	 * so they may fire attribute events like any other change.
	 */
	public Label2D(Label2D source) {
		super(false, false, false);
		bbox = new BoundingBox();
		bbox.set(source.bbox);
		formatter = new TextFormatter(source.formatter);
		textBackgroundPaint = source.textBackgroundPaint;
		this.editable = source.editable;
		this.resizable = source.resizable;
		this.clipping = source.clipping;
		this.horizontalAlignment = source.horizontalAlignment;
		this.verticalAlignment = source.verticalAlignment;
		this.sizeAdjustmentMode = source.sizeAdjustmentMode;
		updateTextFormatter = source.updateTextFormatter;
		doSizeAdjustments = source.doSizeAdjustments;
		// The field initializer already made a fresh localTransform, so it is replaced only when
		// the source has one.
		if (source.localTransform != null) {
			localTransform = new Transform2D(source.localTransform);
		}
		if (source.baseTransform != null) {
			baseTransform = new Transform2D(source.baseTransform);
		}

		setStroke(source.getStroke());
		setPaint(source.getPaint());
		setFontFormat(source.getFont());
		// Recomputes the line length and pushes the copied transforms into the new formatter,
		// because copying the formatter alone does not apply this label's baseTransform to it.
		updateLineLength();
		updateTextTransform(baseTransform);
		internalDeepCopyInfoValues(source.infovalueregistry);
	}

	public final int getLeft() {
		return bbox.coordsX[0];
	}

	public final void setLeft(int left) {
		applyLeft(left);
	}

	/**
	 * Only a real change touches the box and resends the line length. No attribute event is fired
	 * and no size adjustment runs.
	 */
	private final void applyLeft(int left) {
		if (bbox.coordsX[0] != left) {
			bbox.coordsX[0] = left;
			updateLineLength();
		}
	}

	public final int getTop() {
		return bbox.coordsY[0];
	}

	public final void setTop(int top) {
		applyTop(top);
	}

	/**
	 * Same guarded update as applyLeft, for the top edge.
	 */
	private final void applyTop(int top) {
		if (bbox.coordsY[0] != top) {
			bbox.coordsY[0] = top;
			updateLineLength();
		}
	}

	public final int getRight() {
		return bbox.coordsX[1];
	}

	public final void setRight(int right) {
		applyRight(right);
	}

	/**
	 * Guarded update of the right edge, which changes the width and therefore the line length sent
	 * to the formatter.
	 */
	private final void applyRight(int right) {
		if (bbox.coordsX[1] != right) {
			bbox.coordsX[1] = right;
			updateLineLength();
		}
	}

	public final int getBottom() {
		return bbox.coordsY[1];
	}

	public final void setBottom(int bottom) {
		applyBottom(bottom);
	}

	/**
	 * Same guarded update as applyLeft, for the bottom edge.
	 */
	private final void applyBottom(int bottom) {
		if (bbox.coordsY[1] != bottom) {
			bbox.coordsY[1] = bottom;
			updateLineLength();
		}
	}

	public final int getWidth() {
		return bbox.coordsX[1] - bbox.coordsX[0];
	}

	public final void setWidth(int width) {
		applyWidth(width);
	}

	/**
	 * Keeps the left edge and moves the right one. For example, left 10 with width 50 gives right
	 * 60, and nothing happens if right is already 60. The width is not checked for sign.
	 */
	private final void applyWidth(int width) {
		int right = bbox.coordsX[0] + width;
		if (bbox.coordsX[1] != right) {
			bbox.coordsX[1] = right;
			updateLineLength();
		}
	}

	public final int getHeight() {
		return bbox.coordsY[1] - bbox.coordsY[0];
	}

	public final void setHeight(int height) {
		applyHeight(height);
	}

	/**
	 * Keeps the top edge and moves the bottom one, so top 20 with height 30 gives bottom 50.
	 */
	private final void applyHeight(int height) {
		int bottom = bbox.coordsY[0] + height;
		if (bbox.coordsY[1] != bottom) {
			bbox.coordsY[1] = bottom;
			updateLineLength();
		}
	}

	/**
	 * Sets all four edges and resends the line length even if nothing changed. No size adjustment
	 * or event follows.
	 */
	public final void set(int left, int top, int right, int bottom) {
		bbox.coordsX[0] = left;
		bbox.coordsX[1] = right;
		bbox.coordsY[0] = top;
		bbox.coordsY[1] = bottom;
		updateLineLength();
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * Event sets are created only when events are raised; otherwise nulls are passed on. The fire
	 * call runs whether or not the value changed, with empty sets when it did not.
	 */
	public void setEditable(boolean editable) {
		AttributeFactory factory = null;
		AttributeSet added = null;
		AttributeSet removed = null;
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			added = factory.newAttributeSet();
			removed = factory.newAttributeSet();
		}
		applyEditable(factory, editable, added, removed);
		fireAttributableOnSetChangedEvent((added != null) ? factory.immutableAttributeSet(added) : null, (removed != null) ? factory.immutableAttributeSet(removed) : null);
	}

	/**
	 * Only a change is stored and recorded. Errors while building the attribute are swallowed, so
	 * the new value stays in place even if recording fails.
	 */
	private final void applyEditable(AttributeFactory factory, boolean editable, AttributeSet added, AttributeSet removed) {
		if (this.editable != editable) {
			this.editable = editable;
			if ((added != null) && (removed != null)) {
				try {
					added.add(factory.immutableAttribute(factory.newAttribute("Editable", (this.editable) ? Boolean.TRUE : Boolean.FALSE)));
					removed.add(factory.immutableAttribute(factory.newAttribute("Editable", (this.editable) ? Boolean.TRUE : Boolean.FALSE)));
				} catch (IllegalAttributeException e) {
				} catch (IllegalNameException e) {
				} catch (IllegalValueException e) {
				} catch (ConstraintViolationException e) {
				}
			}
		}
	}

	/**
	 * @see #setHorizontalAlignment(int)
	 */
	public final int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	/**
	 * Set the horizontal justification of the Label2D.
	 * 
	 * @param alignment
	 *            the horizontal alignment of the Label2D's text
	 */
	public final void setHorizontalAlignment(int alignment) {
		AttributeFactory factory = null;
		AttributeSet added = null;
		AttributeSet removed = null;
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			added = factory.newAttributeSet();
			removed = factory.newAttributeSet();
		}
		applyHorizontalAlignment(factory, alignment, added, removed);
		fireAttributableOnSetChangedEvent((added != null) ? factory.immutableAttributeSet(added) : null, (removed != null) ? factory.immutableAttributeSet(removed) : null);
	}

	/**
	 * The value is checked before it is compared, so an unsupported value such as 5 throws
	 * IllegalArgumentException even if the label is unchanged, and the caller's fire step is never
	 * reached.
	 */
	private final void applyHorizontalAlignment(AttributeFactory factory, int alignment, AttributeSet added, AttributeSet removed) {
		if ((alignment != 1) && ((alignment != 2) && (alignment != 0))) {
			throw new IllegalArgumentException("the given constant is not supported as horizontal alignment");
		}
		if (this.horizontalAlignment != alignment) {
			this.horizontalAlignment = alignment;
			if ((added != null) && (removed != null)) {
				try {
					added.add(factory.immutableAttribute(factory.newAttribute("HorizontalAlignment", PrimitiveAttributes.alignmentToString(horizontalAlignment), PrimitiveAttributes.getHAlignmentConstraint())));
					removed.add(factory.immutableAttribute(factory.newAttribute("HorizontalAlignment", PrimitiveAttributes.alignmentToString(horizontalAlignment), PrimitiveAttributes.getHAlignmentConstraint())));
				} catch (IllegalAttributeException e) {
				} catch (IllegalNameException e) {
				} catch (IllegalValueException e) {
				} catch (ConstraintViolationException e) {
				}
			}
		}
	}

	public final int getVerticalAlignment() {
		return verticalAlignment;
	}

	/**
	 * Set the vertical alignment of the text in the Label2D.
	 * 
	 * @param alignment
	 *            the vertical alignment
	 */
	public final void setVerticalAlignment(int alignment) {
		AttributeFactory factory = null;
		AttributeSet added = null;
		AttributeSet removed = null;
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			added = factory.newAttributeSet();
			removed = factory.newAttributeSet();
		}
		applyVerticalAlignment(factory, alignment, added, removed);
		fireAttributableOnSetChangedEvent((added != null) ? factory.immutableAttributeSet(added) : null, (removed != null) ? factory.immutableAttributeSet(removed) : null);
	}

	/**
	 * Same pattern as the horizontal check, but the allowed set here is 3, 4 and 0.
	 */
	private final void applyVerticalAlignment(AttributeFactory factory, int alignment, AttributeSet added, AttributeSet removed) {
		if ((alignment != 3) && ((alignment != 4) && (alignment != 0))) {
			throw new IllegalArgumentException("the given constant is not supported as vertical alignment");
		}
		if (this.verticalAlignment != alignment) {
			this.verticalAlignment = alignment;
			if ((added != null) && (removed != null)) {
				try {
					added.add(factory.immutableAttribute(factory.newAttribute("VerticalAlignment", PrimitiveAttributes.alignmentToString(verticalAlignment), PrimitiveAttributes.getVAlignmentConstraint())));
					removed.add(factory.immutableAttribute(factory.newAttribute("VerticalAlignment", PrimitiveAttributes.alignmentToString(verticalAlignment), PrimitiveAttributes.getVAlignmentConstraint())));
				} catch (IllegalAttributeException e) {
				} catch (IllegalNameException e) {
				} catch (IllegalValueException e) {
				} catch (ConstraintViolationException e) {
				}
			}
		}
	}

	/**
	 * Get the space on the left side of the Label2D between the border and the start of text.
	 */
	public final int getMarginLeft() {
		return formatter.getMarginLeft();
	}

	/**
	 * Leave some space on the left side of the Label2D between the border and the start of text.
	 */
	public final void setMarginLeft(int marginLeft) {
		formatter.setMarginLeft(marginLeft);
	}

	/**
	 * Get the space on the right side of the Label2D between the border and the end of text.
	 */
	public final int getMarginRight() {
		return formatter.getMarginRight();
	}

	/**
	 * Leave some space on the right side of the Label2D between the border and the end of text.
	 */
	public final void setMarginRight(int marginRight) {
		formatter.setMarginRight(marginRight);
	}

	/**
	 * Get the space on the top side of the Label2D between the border and the highest character of the text.
	 */
	public final int getMarginTop() {
		return formatter.getMarginTop();
	}

	/**
	 * Leave some space on the top side of the Label2D between the border and the highest character of the text.
	 */
	public final void setMarginTop(int marginTop) {
		formatter.setMarginTop(marginTop);
	}

	/**
	 * Get the space between border and lowest character of the Label2D's text.
	 */
	public final int getMarginBottom() {
		return formatter.getMarginBottom();
	}

	/**
	 * Set the space between border and lowest character of the Label2D's text.
	 */
	public final void setMarginBottom(int marginBottom) {
		formatter.setMarginBottom(marginBottom);
	}

	/**
	 * Sets all four margins in one formatter call, with the same lack of events and resizing as
	 * the single-margin setters.
	 */
	public final void setMargins(int left, int right, int top, int bottom) {
		formatter.setMargins(left, top, right, bottom);
	}

	/**
	 * Returns the text of the Label2D as a String. This is equal to getTextFormatter().getText().
	 * 
	 * @return the text
	 */
	public final String getText() {
		return formatter.getText();
	}

	/**
	 * Uses the four-argument fire so listeners also get the info maps holding the old text. The
	 * finally block clears settingAttributes even when applyText throws on null.
	 */
	public final void setText(String text) {
		try {
			settingAttributes = true;
			AttributeFactory factory = null;
			AttributeSet nonsubattributes = null;
			AttributeSet subattributes = null;
			Map attributesInfo = null;
			Map attributesTreeInfo = null;
			if (raiseAttributableEvents()) {
				factory = AttributeFactory.newInstance();
				nonsubattributes = factory.newAttributeSet();
				subattributes = factory.newAttributeSet();
				attributesInfo = new HashMap(1);
				attributesTreeInfo = new HashMap(1);
			}
			applyText(factory, text, nonsubattributes, subattributes, attributesInfo, attributesTreeInfo);
			fireAttributableOnSetChangedEvent((nonsubattributes != null) ? factory.immutableAttributeSet(nonsubattributes) : null, (subattributes != null) ? factory.immutableAttributeSet(subattributes) : null, attributesInfo, attributesTreeInfo);
		} finally {
			settingAttributes = false;
		}
	}

	/**
	 * Null text throws InvalidArgumentException, and equal text changes nothing. Otherwise the
	 * text goes to the formatter and the box is refitted with no context and default scales; in
	 * mode 1, for instance, the height becomes the formatter's preferred height.
	 */
	private final void applyText(AttributeFactory factory, String text, AttributeSet nonsubattributes, AttributeSet subattributes, Map attributesInfo, Map attributesTreeInfo) {
		if (text == null) {
			throw new InvalidArgumentException("Argument may not be null.");
		}
		if (!text.equals(formatter.getText())) {
			String oldText = formatter.getText();
			formatter.setText(text);
			applySizeAdjustment(null, ScaleValues.DEFAULT_SCALEVALUES);
			if ((nonsubattributes != null) && (subattributes != null)) {
				try {
					nonsubattributes.add(factory.immutableAttribute(factory.newAttribute("Text", text)));
					subattributes.add(factory.immutableAttribute(factory.newAttribute("Text", text)));
					if (attributesInfo != null) {
						// The old text is stored under "Text" so a listener can see what was
						// replaced.
						attributesInfo.put("Text", oldText);
					}
					if (attributesTreeInfo != null) {
						attributesTreeInfo.put("Text", oldText);
					}
				} catch (IllegalAttributeException e) {
				} catch (IllegalNameException e) {
				} catch (IllegalValueException e) {
				} catch (ConstraintViolationException e) {
				}
			}
		}
	}

	/**
	 * Return the {@link TextFormatter} of this Label2D. This is used to translate the text given to setText(String) into
	 * lines and split words.
	 * 
	 * @return the {@link TextFormatter} used by the Label2D
	 * @see #setText(String) setText(String)
	 */
	public final TextFormatter getTextFormatter() {
		return formatter;
	}

	/**
	 * @return the font unit
	 */
	public final int getFontUnit() {
		// Reads the formatter's public field directly. The value 1 switches on the compensated
		// transform path.
		return formatter.fontunit;
	}

	/**
	 * @param fontUnit
	 */
	public final void setFontUnit(int fontUnit) {
		AttributeFactory factory = null;
		AttributeSet added = null;
		AttributeSet removed = null;
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			added = factory.newAttributeSet();
			removed = factory.newAttributeSet();
		}
		applyFontUnit(factory, fontUnit, added, removed);
		fireAttributableOnSetChangedEvent((added != null) ? factory.immutableAttributeSet(added) : null, (removed != null) ? factory.immutableAttributeSet(removed) : null);
	}

	/**
	 * After changing the unit, the formatter transform is rebuilt, because switching to or from
	 * unit 1 chooses between localTransform combined with baseTransform and a plain copy of
	 * baseTransform.
	 */
	private final void applyFontUnit(AttributeFactory factory, int fontUnit, AttributeSet added, AttributeSet removed) {
		if (formatter.fontunit != fontUnit) {
			formatter.fontunit = fontUnit;
			updateTextTransform(baseTransform);
			if ((added != null) && (removed != null)) {
				try {
					added.add(factory.immutableAttribute(factory.newAttribute("FontUnit", PrimitiveAttributes.fontUnitToString(fontUnit), PrimitiveAttributes.getFontUnitConstraint())));
					removed.add(factory.immutableAttribute(factory.newAttribute("FontUnit", PrimitiveAttributes.fontUnitToString(fontUnit), PrimitiveAttributes.getFontUnitConstraint())));
				} catch (IllegalAttributeException e) {
				} catch (IllegalNameException e) {
				} catch (IllegalValueException e) {
				} catch (ConstraintViolationException e) {
				}
			}
		}
	}

	public final boolean isClippingEnabled() {
		return clipping;
	}

	/**
	 * Set the clipping to active or deactivated.
	 * 
	 * @param enabled
	 */
	public final void enableClipping(boolean enabled) {
		AttributeFactory factory = null;
		AttributeSet added = null;
		AttributeSet removed = null;
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			added = factory.newAttributeSet();
			removed = factory.newAttributeSet();
		}
		applyClipping(factory, enabled, added, removed);
		fireAttributableOnSetChangedEvent((added != null) ? factory.immutableAttributeSet(added) : null, (removed != null) ? factory.immutableAttributeSet(removed) : null);
	}

	private final void applyClipping(AttributeFactory factory, boolean enabled, AttributeSet added, AttributeSet removed) {
		if (this.clipping != enabled) {
			this.clipping = enabled;
			if ((added != null) && (removed != null)) {
				try {
					added.add(factory.immutableAttribute(factory.newAttribute("Clipping", (this.clipping) ? Boolean.TRUE : Boolean.FALSE)));
					removed.add(factory.immutableAttribute(factory.newAttribute("Clipping", (this.clipping) ? Boolean.TRUE : Boolean.FALSE)));
				} catch (IllegalAttributeException e) {
				} catch (IllegalNameException e) {
				} catch (IllegalValueException e) {
				} catch (ConstraintViolationException e) {
				}
			}
		}
	}

	public final boolean isAutomaticShorteningEnabled() {
		// Formatter mode flag 1. setLineLength also checks it when choosing between a real line
		// length and -1.
		return formatter.isModeEnabled(1);
	}

	/**
	 * Activates / deactivates the automatic shortening of long lines.
	 * 
	 * @param enabled
	 */
	public final void enableAutomaticShortening(boolean enabled) {
		AttributeFactory factory = null;
		AttributeSet added = null;
		AttributeSet removed = null;
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			added = factory.newAttributeSet();
			removed = factory.newAttributeSet();
		}
		applyAutomaticShortening(factory, enabled, added, removed);
		fireAttributableOnSetChangedEvent((added != null) ? factory.immutableAttributeSet(added) : null, (removed != null) ? factory.immutableAttributeSet(removed) : null);
	}

	private final void applyAutomaticShortening(AttributeFactory factory, boolean enabled, AttributeSet added, AttributeSet removed) {
		// True only when the requested state differs from the formatter's current flag.
		if (((enabled) && (!formatter.isModeEnabled(1))) || ((!enabled) && (formatter.isModeEnabled(1)))) {
			if (enabled) {
				formatter.enableMode(1);
			} else {
				formatter.disableMode(1);
			}
			// The line length is resent because turning flag 1 on or off changes whether
			// setLineLength passes the box width or -1.
			updateLineLength();
			if ((added != null) && (removed != null)) {
				try {
					added.add(factory.immutableAttribute(factory.newAttribute("LineShortening", (enabled) ? Boolean.TRUE : Boolean.FALSE)));
					removed.add(factory.immutableAttribute(factory.newAttribute("LineShortening", (enabled) ? Boolean.TRUE : Boolean.FALSE)));
				} catch (IllegalAttributeException e) {
				} catch (IllegalNameException e) {
				} catch (IllegalValueException e) {
				} catch (ConstraintViolationException e) {
				}
			}
		}
	}

	/**
	 * Get the current status of the "keep first character of word" mode.
	 * 
	 * @return true if the mode is enabled
	 */
	public final boolean isKeepingFirstCharacter() {
		// Formatter mode flag 8.
		return formatter.isModeEnabled(8);
	}

	/**
	 * Enable / disable the "keep first character of word" mode.
	 * 
	 * @param enabled
	 */
	public final void enableKeepingFirstCharacter(boolean enabled) {
		AttributeFactory factory = null;
		AttributeSet added = null;
		AttributeSet removed = null;
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			added = factory.newAttributeSet();
			removed = factory.newAttributeSet();
		}
		applyKeepFirstCharacter(factory, enabled, added, removed);
		fireAttributableOnSetChangedEvent((added != null) ? factory.immutableAttributeSet(added) : null, (removed != null) ? factory.immutableAttributeSet(removed) : null);
	}

	private final void applyKeepFirstCharacter(AttributeFactory factory, boolean enabled, AttributeSet added, AttributeSet removed) {
		if (((enabled) && (!formatter.isModeEnabled(8))) || ((!enabled) && (formatter.isModeEnabled(8)))) {
			if (enabled) {
				formatter.enableMode(8);
			} else {
				formatter.disableMode(8);
			}
			// The line length is resent after the flag changes, using the current box width.
			updateLineLength();
			if ((added != null) && (removed != null)) {
				try {
					added.add(factory.immutableAttribute(factory.newAttribute("KeepFirstCharacter", (enabled) ? Boolean.TRUE : Boolean.FALSE)));
					removed.add(factory.immutableAttribute(factory.newAttribute("KeepFirstCharacter", (enabled) ? Boolean.TRUE : Boolean.FALSE)));
				} catch (IllegalAttributeException e) {
				} catch (IllegalNameException e) {
				} catch (IllegalValueException e) {
				} catch (ConstraintViolationException e) {
				}
			}
		}
	}

	public final boolean isAutomaticWordWrapEnabled() {
		// Formatter mode flag 2. Like flag 1, it makes setLineLength send the scaled width instead
		// of -1.
		return formatter.isModeEnabled(2);
	}

	/**
	 * Enables / disables the automatic word wrap.
	 * 
	 * @param enabled
	 */
	public final void enableAutomaticWordWrap(boolean enabled) {
		AttributeFactory factory = null;
		AttributeSet added = null;
		AttributeSet removed = null;
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			added = factory.newAttributeSet();
			removed = factory.newAttributeSet();
		}
		applyAutomaticWordWrap(factory, enabled, added, removed);
		fireAttributableOnSetChangedEvent((added != null) ? factory.immutableAttributeSet(added) : null, (removed != null) ? factory.immutableAttributeSet(removed) : null);
	}

	private final void applyAutomaticWordWrap(AttributeFactory factory, boolean enabled, AttributeSet added, AttributeSet removed) {
		if (((enabled) && (!formatter.isModeEnabled(2))) || ((!enabled) && (formatter.isModeEnabled(2)))) {
			if (enabled) {
				formatter.enableMode(2);
			} else {
				formatter.disableMode(2);
			}
			// Needed because flag 2 is one of the two flags that decide the line length value.
			updateLineLength();
			if ((added != null) && (removed != null)) {
				try {
					added.add(factory.immutableAttribute(factory.newAttribute("WordWrap", (enabled) ? Boolean.TRUE : Boolean.FALSE)));
					removed.add(factory.immutableAttribute(factory.newAttribute("WordWrap", (enabled) ? Boolean.TRUE : Boolean.FALSE)));
				} catch (IllegalAttributeException e) {
				} catch (IllegalNameException e) {
				} catch (IllegalValueException e) {
				} catch (ConstraintViolationException e) {
				}
			}
		}
	}

	public final boolean isFirstWordCharacterWrapEnabled() {
		// Formatter mode flag 4.
		return formatter.isModeEnabled(4);
	}

	/**
	 * Enables / disables the first word character wrap.
	 * 
	 * @param enabled
	 */
	public final void enableFirstWordCharacterWrap(boolean enabled) {
		AttributeFactory factory = null;
		AttributeSet added = null;
		AttributeSet removed = null;
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			added = factory.newAttributeSet();
			removed = factory.newAttributeSet();
		}
		applyFirstWordCharacterWrap(factory, enabled, added, removed);
		fireAttributableOnSetChangedEvent((added != null) ? factory.immutableAttributeSet(added) : null, (removed != null) ? factory.immutableAttributeSet(removed) : null);
	}

	private final void applyFirstWordCharacterWrap(AttributeFactory factory, boolean enabled, AttributeSet added, AttributeSet removed) {
		if (((enabled) && (!formatter.isModeEnabled(4))) || ((!enabled) && (formatter.isModeEnabled(4)))) {
			if (enabled) {
				formatter.enableMode(4);
			} else {
				formatter.disableMode(4);
			}
			// The line length is resent after the flag changes, using the current box width.
			updateLineLength();
			if ((added != null) && (removed != null)) {
				try {
					added.add(factory.immutableAttribute(factory.newAttribute("FirstWordCharacterWrap", (enabled) ? Boolean.TRUE : Boolean.FALSE)));
					removed.add(factory.immutableAttribute(factory.newAttribute("FirstWordCharacterWrap", (enabled) ? Boolean.TRUE : Boolean.FALSE)));
				} catch (IllegalAttributeException e) {
				} catch (IllegalNameException e) {
				} catch (IllegalValueException e) {
				} catch (ConstraintViolationException e) {
				}
			}
		}
	}

	public final int getSizeAdjustmentMode() {
		return sizeAdjustmentMode;
	}

	/**
	 * Refits the box with no context transform and default scales. Use the three-argument overload
	 * when measuring must match a particular view.
	 */
	public final void setSizeAdjustmentMode(int mode) {
		AttributeFactory factory = null;
		AttributeSet added = null;
		AttributeSet removed = null;
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			added = factory.newAttributeSet();
			removed = factory.newAttributeSet();
		}
		applySizeAdjustmentMode(factory, mode, null, ScaleValues.DEFAULT_SCALEVALUES, added, removed);
		fireAttributableOnSetChangedEvent((added != null) ? factory.immutableAttributeSet(added) : null, (removed != null) ? factory.immutableAttributeSet(removed) : null);
	}

	/**
	 * The context and scales are passed through to the formatter's preferred-size measurement used
	 * to refit the box.
	 */
	public final void setSizeAdjustmentMode(Transform2D context, ScaleValues scales, int mode) {
		AttributeFactory factory = null;
		AttributeSet added = null;
		AttributeSet removed = null;
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			added = factory.newAttributeSet();
			removed = factory.newAttributeSet();
		}
		applySizeAdjustmentMode(factory, mode, context, scales, added, removed);
		fireAttributableOnSetChangedEvent((added != null) ? factory.immutableAttributeSet(added) : null, (removed != null) ? factory.immutableAttributeSet(removed) : null);
	}

	/**
	 * No range check is done here; a value outside 0 to 3 is stored and simply makes
	 * applySizeAdjustment do nothing. The text transform is updated before refitting so the
	 * measurement uses it. For example, mode 3 with a preferred size of 120 by 40 gives right =
	 * left + 120 and bottom = top + 40.
	 */
	private final void applySizeAdjustmentMode(AttributeFactory factory, int mode, Transform2D context, ScaleValues scales, AttributeSet added, AttributeSet removed) {
		if (this.sizeAdjustmentMode != mode) {
			this.sizeAdjustmentMode = mode;
			updateTextTransform(baseTransform);
			applySizeAdjustment(context, scales);
			if ((added != null) && (removed != null)) {
				try {
					added.add(factory.immutableAttribute(factory.newAttribute("SizeAdjustment", PrimitiveAttributes.sizeAdjustmentToString(sizeAdjustmentMode), PrimitiveAttributes.getSizeAdjustmentConstraint())));
					removed.add(factory.immutableAttribute(factory.newAttribute("SizeAdjustment", PrimitiveAttributes.sizeAdjustmentToString(sizeAdjustmentMode), PrimitiveAttributes.getSizeAdjustmentConstraint())));
				} catch (IllegalAttributeException e) {
				} catch (IllegalNameException e) {
				} catch (IllegalValueException e) {
				} catch (ConstraintViolationException e) {
				}
			}
		}
	}

	public final int getLineLength() {
		return formatter.getLineLength();
	}

	/**
	 * The argument is used only when shortening or word wrap is on; otherwise the formatter
	 * receives -1. With a base transform, the length is scaled by its first matrix entry and
	 * rounded, so a width of 200 with entry 1.5 becomes 300.
	 */
	public final void setLineLength(int lineLength) {
		if ((formatter.isModeEnabled(1)) || (formatter.isModeEnabled(2))) {
			Transform2D xform;
			if ((xform = this.baseTransform) != null) {
				lineLength = (int) Math.round(lineLength * xform.getMatrix33D().matrix[0]);
			}
			formatter.setLineLength(lineLength);
		} else {
			formatter.setLineLength(-1);
		}
	}

	/**
	 * Measured by the formatter under the given context and scales. The box is not changed.
	 */
	public final int getPreferredHeight(Transform2D context, ScaleValues scales) {
		return formatter.getPreferredHeight(context, scales);
	}

	public final Size getPreferredSize(Transform2D context, ScaleValues scales) {
		return formatter.getPreferredSize(context, scales);
	}

	public final PaintFormat getTextBackgroundPaint() {
		return textBackgroundPaint;
	}

	/**
	 * Unlike most setters, this one fires only when the paint really changes. The removed set also
	 * gets a "TextBackgroundFillSubSet" tree built from the new paint.
	 */
	public final void setTextBackgroundPaint(PaintFormat paint) {
		if (paint == null) {
			throw new InvalidArgumentException("can't set text background paint. reason: given paint must not be null");
		}
		if (!paint.equals(textBackgroundPaint)) {
			textBackgroundPaint = paint;
			if (raiseAttributableEvents()) {
				try {
					AttributeFactory factory = AttributeFactory.newInstance();
					AttributeSet added = factory.newAttributeSet();
					AttributeSet removed = factory.newAttributeSet();
					added.add(factory.immutableAttribute(factory.newAttribute("TextBackgroundFill", textBackgroundPaint)));
					removed.add(factory.immutableAttribute(factory.newAttribute("TextBackgroundFill", textBackgroundPaint)));
					removed.add(factory.immutableAttribute(factory.newAttribute("TextBackgroundFillSubSet", PrimitiveAttributes.getPaintAttributesTree(textBackgroundPaint, true))));
					fireAttributableOnSetChangedEvent(factory.immutableAttributeSet(added), factory.immutableAttributeSet(removed));
				} catch (IllegalAttributeException e) {
				} catch (IllegalNameException e) {
				} catch (IllegalValueException e) {
				} catch (ConstraintViolationException e) {
				}
			}
		}
	}

	/**
	 * Records the change into the caller's sets without firing. setAttributes and
	 * setAttributesTree use it inside their single combined event.
	 */
	protected final void internalSetTextBackgroundPaint(PaintFormat paint, AttributeSet added, AttributeSet removed) {
		if (paint == null) {
			throw new InvalidArgumentException("can't set text background paint. reason: given paint must not be null");
		}
		if (!paint.equals(textBackgroundPaint)) {
			textBackgroundPaint = paint;
			if ((added != null) && (removed != null)) {
				try {
					AttributeFactory factory = AttributeFactory.newInstance();
					added.add(factory.immutableAttribute(factory.newAttribute("TextBackgroundFill", textBackgroundPaint)));
					removed.add(factory.immutableAttribute(factory.newAttribute("TextBackgroundFill", textBackgroundPaint)));
					removed.add(factory.immutableAttribute(factory.newAttribute("TextBackgroundFillSubSet", PrimitiveAttributes.getPaintAttributesTree(textBackgroundPaint, true))));
				} catch (IllegalAttributeException e) {
				} catch (IllegalNameException e) {
				} catch (IllegalValueException e) {
				} catch (ConstraintViolationException e) {
				}
			}
		}
	}

	/**
	 * Uses the attribute name "Border" so events and named access use the same key.
	 */
	public void setStroke(StrokeFormat format) {
		internalSetStroke(format, "Border");
	}

	/**
	 * The font reaches the formatter only when internalSetFont reports a change. The formatter
	 * null check covers a call made before the constructor assigns the field.
	 */
	public void setFontFormat(FontFormat format) {
		AttributeFactory factory = null;
		AttributeSet added = null;
		AttributeSet removed = null;
		try {
			settingAttributes = true;
			if (raiseAttributableEvents()) {
				factory = AttributeFactory.newInstance();
				added = factory.newAttributeSet();
				removed = factory.newAttributeSet();
			}
			boolean changed = internalSetFont(format, added, removed);
			if ((changed) && (formatter != null)) {
				formatter.setFontFormat(getFont());
			}
			fireAttributableOnSetChangedEvent((added != null) ? factory.immutableAttributeSet(added) : null, (removed != null) ? factory.immutableAttributeSet(removed) : null);
		} finally {
			settingAttributes = false;
		}
	}

	/**
	 * The formatter transform is updated first, and then the superclass stores the transform. On
	 * the non-compensated path, updateTextTransform ignores xform and reuses baseTransform.
	 */
	public final void setTransform(Transform2D xform) {
		updateTextTransform(xform);
		super.setTransform(xform);
	}

	/**
	 * Untransformed box corners as a new Boundary each call.
	 */
	public Boundary getBoundingBox() {
		return new Boundary(bbox.coordsX[0], bbox.coordsY[0], bbox.coordsX[1], bbox.coordsY[1]);
	}

	public PrimitiveState getState() {
		return new Label2DState(this);
	}

	/**
	 * Restores the box and the size-adjustment mode only. The mode is written directly, so no
	 * transform update, refit or attribute event follows. A state of another type becomes
	 * PrimitiveStateNotApplicableException.
	 */
	public void applyState(PrimitiveState state) throws PrimitiveStateNotApplicableException {
		try {
			Label2DState labelState = (Label2DState) state;
			BoundingBox b = labelState.getBoundingBox();
			set(b.coordsX[0], b.coordsY[0], b.coordsX[1], b.coordsY[1]);
			sizeAdjustmentMode = labelState.getSizeAdjustmentMode();
		} catch (ClassCastException ex) {
			throw new PrimitiveStateNotApplicableException("can't apply state. reason: given instance is not of the correct type");
		}
	}

	public Illustrator getIllustrator(Transform2D xform_context) {
		illustrator.xform_context = xform_context;
		return illustrator;
	}

	/**
	 * Text entry layout: [0] font data, [1] label transform combined with the context, [2] a copy
	 * of the box, [3] clipping, [4] vertical then horizontal alignment, [5] the formatter, [7]
	 * background paint data. Slot [6] is left empty here and may be filled by the illustrator with
	 * ScaleValues.
	 */
	public RenderingData getRenderingData(Transform2D xform_context) {
		RenderingData data = super.getRenderingData(xform_context);
		if (formatter == null) {
			data.put(RenderingData.KEY_TEXT, null);
		} else {
			Transform2D trafo = Transform2D.combine(getTransform(), xform_context);
			FontFormat font = getFont();
			int[] alignments = new int[2];
			alignments[1] = horizontalAlignment;
			alignments[0] = verticalAlignment;
			Object[] painting = new Object[8];
			painting[0] = font.getFormatData();
			painting[1] = trafo;
			// A copy is required because the illustrator transforms text[2] in place, and passing
			// bbox itself would distort the label's own box.
			painting[2] = new BoundingBox(bbox);
			painting[3] = (clipping) ? Boolean.TRUE : Boolean.FALSE;
			painting[4] = alignments;
			painting[5] = formatter;
			painting[7] = textBackgroundPaint.getFormatData();
			data.put(RenderingData.KEY_TEXT, painting);
		}
		return data;
	}

	public Primitive deepCopy() {
		return new Label2D(this);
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
	 * The descriptor is built lazily on the first call and then reused. Items are tested in order
	 * and the first hit wins, setting selected; no hit clears selected and returns null. Location
	 * components 0 and 1 are the x and y tested.
	 */
	public InteractionItem select(InteractionInfo info) {
		if (this.interactionDescriptor == null) {
			interactionDescriptor = internalCreateInteractionDescriptor();
		}
		Iterator iter = interactionDescriptor.iteratorItems();
		int[] location = info.getLocation().components;
		for (; iter.hasNext();) {
			InteractionItem item = (InteractionItem) iter.next();
			if (item.hits(info.getContextTransform(), location[0], location[1])) {
				selected = true;
				return item;
			}
		}
		selected = false;
		return null;
	}

	/**
	 * After an interaction the line length is resent from the new width and the box is refitted,
	 * measured under the interaction's context transform.
	 */
	public void postActing(InteractionInfo info, int mode) {
		updateLineLength();
		applySizeAdjustment(info.getContextTransform(), ScaleValues.DEFAULT_SCALEVALUES);
	}

	public void stopAction(InteractionInfo info, int mode) {
		postActing(info, mode);
	}

	/**
	 * A colon in the name is rejected. Dots become colons and only the part after the first one is
	 * kept, so "Label.Text" becomes "Text", while "a.b.c" becomes "b:c", matches nothing and is
	 * ignored. Values of the wrong type fail with ClassCastException.
	 */
	public void setAttributeValue(String name, Object obj) throws IllegalValueException, ConstraintViolationException {
		if (name == null) {
			throw new InvalidArgumentException("can't return attribute. reason: given attribute name must not be null");
		}
		if (name.indexOf(":") != -1) {
			throw new InvalidArgumentException("the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
		}
		String internalName = name.replace('.', ':');
		if (internalName.indexOf(':') != -1) {
			internalName = internalName.substring(internalName.indexOf(':') + 1);
		}

		if (internalName.equals("Fill")) {
			setPaint((PaintFormat) obj);
		} else if (internalName.equals("Border")) {
			setStroke((StrokeFormat) obj);
		} else if (internalName.equals("TextBackgroundFill")) {
			setTextBackgroundPaint((PaintFormat) obj);
		} else if (internalName.equals("Font")) {
			setFontFormat((FontFormat) obj);
		} else if (internalName.equals("Text")) {
			setText((String) obj);
		} else if (internalName.equals("Editable")) {
			setEditable(((Boolean) obj).booleanValue());
		} else if (internalName.equals("HorizontalAlignment")) {
			setHorizontalAlignment(PrimitiveAttributes.alignmentToConstant((String) obj));
		} else if (internalName.equals("VerticalAlignment")) {
			setVerticalAlignment(PrimitiveAttributes.alignmentToConstant((String) obj));
		} else if (internalName.equals("SizeAdjustment")) {
			setSizeAdjustmentMode(PrimitiveAttributes.sizeAdjustmentToConstant((String) obj));
		} else if (internalName.equals("Clipping")) {
			enableClipping(((Boolean) obj).booleanValue());
		} else if (internalName.equals("LineShortening")) {
			enableAutomaticShortening(((Boolean) obj).booleanValue());
		} else if (internalName.equals("KeepFirstCharacter")) {
			enableKeepingFirstCharacter(((Boolean) obj).booleanValue());
		} else if (internalName.equals("WordWrap")) {
			enableAutomaticWordWrap(((Boolean) obj).booleanValue());
		} else if (internalName.equals("FirstWordCharacterWrap")) {
			enableFirstWordCharacterWrap(((Boolean) obj).booleanValue());
		} else if (internalName.equals("FontUnit")) {
			setFontUnit(PrimitiveAttributes.fontUnitToConstant((String) obj));
		}
	}

	/**
	 * Name parsing matches setAttributeValue, but the returned attribute carries the name exactly
	 * as passed in. Unknown names, or a failure building the attribute, give null. The attribute
	 * is marked mutable even when the label is not editable.
	 */
	public Attribute getAttribute(String name) {
		if (name == null) {
			throw new InvalidArgumentException("can't return attribute. reason: given attribute name must not be null");
		}
		if (name.indexOf(":") != -1) {
			throw new InvalidArgumentException("the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
		}
		String internalName = name.replace('.', ':');
		boolean mutable = true;
		Object result = null;
		Constraint constraint = null;
		if (internalName.indexOf(':') != -1) {
			internalName = internalName.substring(internalName.indexOf(':') + 1);
		}

		if (internalName.equals("Fill")) {
			result = getPaint();
		} else if (internalName.equals("Border")) {
			result = getStroke();
		} else if (internalName.equals("TextBackgroundFill")) {
			result = getTextBackgroundPaint();
		} else if (internalName.equals("Font")) {
			result = getFont();
		} else if (internalName.equals("Text")) {
			result = getText();
		} else if (internalName.equals("Editable")) {
			result = (isEditable()) ? Boolean.TRUE : Boolean.FALSE;
		} else if (internalName.equals("HorizontalAlignment")) {
			result = PrimitiveAttributes.alignmentToString(getHorizontalAlignment());
			constraint = PrimitiveAttributes.getHAlignmentConstraint();
		} else if (internalName.equals("VerticalAlignment")) {
			result = PrimitiveAttributes.alignmentToString(getVerticalAlignment());
			constraint = PrimitiveAttributes.getVAlignmentConstraint();
		} else if (internalName.equals("SizeAdjustment")) {
			result = PrimitiveAttributes.sizeAdjustmentToString(getSizeAdjustmentMode());
			constraint = PrimitiveAttributes.getSizeAdjustmentConstraint();
		} else if (internalName.equals("Clipping")) {
			result = (isClippingEnabled()) ? Boolean.TRUE : Boolean.FALSE;
		} else if (internalName.equals("LineShortening")) {
			result = (isAutomaticShorteningEnabled()) ? Boolean.TRUE : Boolean.FALSE;
		} else if (internalName.equals("KeepFirstCharacter")) {
			result = (isKeepingFirstCharacter()) ? Boolean.TRUE : Boolean.FALSE;
		} else if (internalName.equals("WordWrap")) {
			result = (isAutomaticWordWrapEnabled()) ? Boolean.TRUE : Boolean.FALSE;
		} else if (internalName.equals("FirstWordCharacterWrap")) {
			result = (isFirstWordCharacterWrapEnabled()) ? Boolean.TRUE : Boolean.FALSE;
		} else if (internalName.equals("FontUnit")) {
			result = PrimitiveAttributes.fontUnitToString(getFontUnit());
			constraint = PrimitiveAttributes.getFontUnitConstraint();
		}
		if (result != null) {
			try {
				Attribute attr = AttributeFactory.newInstance().newAttribute(name, result, constraint);
				attr.setMutable(mutable);
				return attr;
			} catch (Exception ex) {
				return null;
			}
		}
		return null;
	}

	/**
	 * If one of the four common attributes fails to build, the rest of those four are skipped, but
	 * the label-specific attributes are still added.
	 */
	public AttributeSet getAttributes() {
		AttributeFactory factory = AttributeFactory.newInstance();
		AttributeSet set = factory.newAttributeSet();
		try {
			set.add(factory.newAttribute("Border", getStroke()));
			set.add(factory.newAttribute("Fill", getPaint()));
			set.add(factory.newAttribute("TextBackgroundFill", getTextBackgroundPaint()));
			set.add(factory.newAttribute("Font", getFont()));
		} catch (AttributeException ex) {
		} catch (ConstraintViolationException ex) {
		}
		addSpecificAttributes(factory, set);

		return set;
	}

	/**
	 * Whether to build event sets is decided before events are switched off. The internal setters
	 * then record into these sets instead of firing, and one combined event is fired after the
	 * previous flag is restored.
	 */
	public void setAttributes(final AttributeSet attributes) {
		if (attributes == null) {
			throw new InvalidArgumentException("can't set attributes. reason: given attributes set must not be null");
		}
		AttributeFactory factory = null;
		AttributeSet nonsubattributes = null;
		AttributeSet subattributes = null;
		Map attributesInfo = null;
		Map attributesTreeInfo = null;
		boolean eventsEnabled = this.doAttributableEvents;
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			nonsubattributes = factory.newAttributeSet();
			subattributes = factory.newAttributeSet();
			attributesInfo = new HashMap(1);
			attributesTreeInfo = new HashMap(1);
		}
		this.doAttributableEvents = false;
		Attribute attr;
		if ((attr = attributes.get("Border")) != null) {
			internalSetStroke((StrokeFormat) attr.getValue(), "Border", nonsubattributes, subattributes);
		}
		if ((attr = attributes.get("Fill")) != null) {
			internalSetPaint((PaintFormat) attr.getValue(), nonsubattributes, subattributes);
		}
		if ((attr = attributes.get("TextBackgroundFill")) != null) {
			internalSetTextBackgroundPaint((PaintFormat) attr.getValue(), nonsubattributes, subattributes);
		}
		// Font is applied before setSpecificAttributes so that any new text is laid out and
		// measured with the new font.
		if ((attr = attributes.get("Font")) != null) {
			boolean changed = internalSetFont((FontFormat) attr.getValue(), nonsubattributes, subattributes);
			if ((changed) && (formatter != null)) {
				formatter.setFontFormat(getFont());
			}
		}
		setSpecificAttributes(factory, attributes, nonsubattributes, subattributes, attributesInfo, attributesTreeInfo);
		this.doAttributableEvents = eventsEnabled;
		fireAttributableOnSetChangedEvent((nonsubattributes != null) ? factory.immutableAttributeSet(nonsubattributes) : null, (subattributes != null) ? factory.immutableAttributeSet(subattributes) : null, attributesInfo, attributesTreeInfo);
	}

	/**
	 * Like getAttributes, but each format is followed by a "...SubSet" tree built by
	 * PrimitiveAttributes with the flag false.
	 */
	public AttributeSet getAttributesTree() {
		AttributeFactory factory = AttributeFactory.newInstance();
		AttributeSet set = factory.newAttributeSet();
		try {
			set.add(factory.newAttribute("Border", getStroke()));
			set.add(factory.newAttribute("BorderSubSet", PrimitiveAttributes.getStrokeAttributesTree(getStroke(), false)));
			set.add(factory.newAttribute("Fill", getPaint()));
			set.add(factory.newAttribute("FillSubSet", PrimitiveAttributes.getPaintAttributesTree(getPaint(), false)));
			set.add(factory.newAttribute("TextBackgroundFill", getTextBackgroundPaint()));
			set.add(factory.newAttribute("TextBackgroundFillSubSet", PrimitiveAttributes.getPaintAttributesTree(getTextBackgroundPaint(), false)));
			set.add(factory.newAttribute("Font", getFont()));
			set.add(factory.newAttribute("FontSubSet", PrimitiveAttributes.getFontAttributesTree(getFont(), false)));
		} catch (AttributeException ex) {
		} catch (ConstraintViolationException ex) {
		}
		addSpecificAttributes(factory, set);

		return set;
	}

	/**
	 * Follows the same event bracketing as setAttributes. For each format, a whole value wins when
	 * its canonical description differs from the current one. Otherwise the matching SubSet is
	 * merged into the current format, and a null result means no change.
	 */
	public void setAttributesTree(final AttributeSet attributes) {
		if (attributes == null) {
			throw new InvalidArgumentException("can't set attributes tree. reason: given attributes tree must not be null");
		}
		AttributeFactory factory = null;
		AttributeSet nonsubattributes = null;
		AttributeSet subattributes = null;
		Map attributesInfo = null;
		Map attributesTreeInfo = null;
		boolean eventsEnabled = this.doAttributableEvents;
		if (raiseAttributableEvents()) {
			factory = AttributeFactory.newInstance();
			nonsubattributes = factory.newAttributeSet();
			subattributes = factory.newAttributeSet();
			attributesInfo = new HashMap(1);
			attributesTreeInfo = new HashMap(1);
		}
		this.doAttributableEvents = false;
		Attribute attr;
		// For example, a "Border" equal to the current stroke falls through to "BorderSubSet", if
		// present, instead of being applied again.
		if (((attr = attributes.get("Border")) != null) && (!((StrokeFormat) attr.getValue()).getCanonicalDescription().equals(getStroke().getCanonicalDescription()))) {
			internalSetStroke((StrokeFormat) attr.getValue(), "Border", nonsubattributes, subattributes);
		} else if ((attr = attributes.get("BorderSubSet")) != null) {
			StrokeFormat format = PrimitiveAttributes.createStrokeFromAttributesTree(getStroke(), (AttributeSet) attr.getValue());
			if (format != null) {
				internalSetStroke(format, "Border", nonsubattributes, subattributes);
			}
		}
		if (((attr = attributes.get("Fill")) != null) && (!((PaintFormat) attr.getValue()).getCanonicalDescription().equals(getPaint().getCanonicalDescription()))) {
			internalSetPaint((PaintFormat) attr.getValue(), nonsubattributes, subattributes);
		} else if ((attr = attributes.get("FillSubSet")) != null) {
			PaintFormat format = PrimitiveAttributes.createPaintFromAttributesTree(getPaint(), (AttributeSet) attr.getValue());
			if (format != null) {
				internalSetPaint(format, nonsubattributes, subattributes);
			}
		}
		if (((attr = attributes.get("TextBackgroundFill")) != null) && (!((PaintFormat) attr.getValue()).getCanonicalDescription().equals(getTextBackgroundPaint().getCanonicalDescription()))) {
			internalSetTextBackgroundPaint((PaintFormat) attr.getValue(), nonsubattributes, subattributes);
		} else if ((attr = attributes.get("TextBackgroundFillSubSet")) != null) {
			PaintFormat format = PrimitiveAttributes.createPaintFromAttributesTree(getTextBackgroundPaint(), (AttributeSet) attr.getValue());
			if (format != null) {
				internalSetTextBackgroundPaint(format, nonsubattributes, subattributes);
			}
		}
		if (((attr = attributes.get("Font")) != null) && (!((FontFormat) attr.getValue()).getCanonicalDescription().equals(getFont().getCanonicalDescription()))) {
			FontFormat font = (FontFormat) attr.getValue();
			boolean changed = internalSetFont(font, nonsubattributes, subattributes);
			if (changed) {
				// The given font goes to the formatter directly, not getFont(), whereas the other
				// font paths in this class read back getFont().
				formatter.setFontFormat(font);
			}
		} else if ((attr = attributes.get("FontSubSet")) != null) {
			FontFormat format = PrimitiveAttributes.createFontFromAttributesTree(getFont(), (AttributeSet) attr.getValue());
			if (format != null) {
				boolean changed = internalSetFont(format, nonsubattributes, subattributes);
				if (changed) {
					formatter.setFontFormat(format);
				}
			}
		}
		setSpecificAttributes(factory, attributes, nonsubattributes, subattributes, attributesInfo, attributesTreeInfo);
		this.doAttributableEvents = eventsEnabled;
		fireAttributableOnSetChangedEvent((nonsubattributes != null) ? factory.immutableAttributeSet(nonsubattributes) : null, (subattributes != null) ? factory.immutableAttributeSet(subattributes) : null, attributesInfo, attributesTreeInfo);
	}

	/**
	 * The Text attribute is marked immutable when the label is not editable. An exception while
	 * adding stops the remaining attributes from being added.
	 */
	protected void addSpecificAttributes(AttributeFactory factory, AttributeSet set) {
		try {
			Attribute attribute = factory.newAttribute("Text", getText());
			if (!isEditable()) {
				attribute.setMutable(false);
			}
			set.add(attribute);
			set.add(factory.newAttribute("Editable", (isEditable()) ? Boolean.TRUE : Boolean.FALSE));
			set.add(factory.newAttribute("HorizontalAlignment", PrimitiveAttributes.alignmentToString(horizontalAlignment), PrimitiveAttributes.getHAlignmentConstraint()));
			set.add(factory.newAttribute("VerticalAlignment", PrimitiveAttributes.alignmentToString(verticalAlignment), PrimitiveAttributes.getVAlignmentConstraint()));
			set.add(factory.newAttribute("SizeAdjustment", PrimitiveAttributes.sizeAdjustmentToString(getSizeAdjustmentMode()), PrimitiveAttributes.getSizeAdjustmentConstraint()));
			set.add(factory.newAttribute("Clipping", (isClippingEnabled()) ? Boolean.TRUE : Boolean.FALSE));
			set.add(factory.newAttribute("LineShortening", (isAutomaticShorteningEnabled()) ? Boolean.TRUE : Boolean.FALSE));
			set.add(factory.newAttribute("KeepFirstCharacter", (isKeepingFirstCharacter()) ? Boolean.TRUE : Boolean.FALSE));
			set.add(factory.newAttribute("WordWrap", (isAutomaticWordWrapEnabled()) ? Boolean.TRUE : Boolean.FALSE));
			set.add(factory.newAttribute("FirstWordCharacterWrap", (isFirstWordCharacterWrapEnabled()) ? Boolean.TRUE : Boolean.FALSE));
			set.add(factory.newAttribute("FontUnit", PrimitiveAttributes.fontUnitToString(formatter.fontunit), PrimitiveAttributes.getFontUnitConstraint()));
		} catch (AttributeException ex) {
		} catch (ConstraintViolationException ex) {
		}
	}

	/**
	 * Applied in a fixed order, with text first, so size-adjustment and wrap changes that come
	 * later see the new text. Each apply method acts only on a real change, and absent names are
	 * skipped. Size adjustment is measured with no context and default scales.
	 */
	protected void setSpecificAttributes(AttributeFactory factory, final AttributeSet sourceAttributes, AttributeSet nonsubattributes, AttributeSet subattributes, Map attributesInfo, Map attributesTreeInfo) {
		Attribute attr;
		if ((attr = sourceAttributes.get("Text")) != null) {
			applyText(factory, (String) attr.getValue(), nonsubattributes, subattributes, attributesInfo, attributesTreeInfo);
		}
		if ((attr = sourceAttributes.get("Editable")) != null) {
			applyEditable(factory, ((Boolean) attr.getValue()).booleanValue(), nonsubattributes, subattributes);
		}
		if ((attr = sourceAttributes.get("HorizontalAlignment")) != null) {
			applyHorizontalAlignment(factory, PrimitiveAttributes.alignmentToConstant((String) attr.getValue()), nonsubattributes, subattributes);
		}
		if ((attr = sourceAttributes.get("VerticalAlignment")) != null) {
			applyVerticalAlignment(factory, PrimitiveAttributes.alignmentToConstant((String) attr.getValue()), nonsubattributes, subattributes);
		}
		if ((attr = sourceAttributes.get("SizeAdjustment")) != null) {
			applySizeAdjustmentMode(factory, PrimitiveAttributes.sizeAdjustmentToConstant((String) attr.getValue()), null, ScaleValues.DEFAULT_SCALEVALUES, nonsubattributes, subattributes);
		}
		if ((attr = sourceAttributes.get("Clipping")) != null) {
			applyClipping(factory, ((Boolean) attr.getValue()).booleanValue(), nonsubattributes, subattributes);
		}
		if ((attr = sourceAttributes.get("LineShortening")) != null) {
			applyAutomaticShortening(factory, ((Boolean) attr.getValue()).booleanValue(), nonsubattributes, subattributes);
		}
		if ((attr = sourceAttributes.get("KeepFirstCharacter")) != null) {
			applyKeepFirstCharacter(factory, ((Boolean) attr.getValue()).booleanValue(), nonsubattributes, subattributes);
		}
		if ((attr = sourceAttributes.get("WordWrap")) != null) {
			applyAutomaticWordWrap(factory, ((Boolean) attr.getValue()).booleanValue(), nonsubattributes, subattributes);
		}
		if ((attr = sourceAttributes.get("FirstWordCharacterWrap")) != null) {
			applyFirstWordCharacterWrap(factory, ((Boolean) attr.getValue()).booleanValue(), nonsubattributes, subattributes);
		}
		if ((attr = sourceAttributes.get("FontUnit")) != null) {
			applyFontUnit(factory, PrimitiveAttributes.fontUnitToConstant((String) attr.getValue()), nonsubattributes, subattributes);
		}
	}

	/**
	 * Corner indices (0,0), (1,0), (1,1) and (0,1) select entries of the shared coordinate arrays,
	 * followed by one rectangle item. The label transform is read once, when the descriptor is
	 * built.
	 */
	protected InteractionDescriptor internalCreateInteractionDescriptor() {
		ArrayList items = new ArrayList();
		if (sizeAdjustmentMode == 1) {
			// height is adjusted automatically: corner handles get a restricted mode mask
			HandleInteractionItem topLeft = new HandleInteractionItem(bbox.coordsX, bbox.coordsY, 0, 0, 1, getTransform());
			topLeft.setModemask(HandleInteractionItem.ADJUST_HORIZONTAL);
			items.add(topLeft);
			HandleInteractionItem topRight = new HandleInteractionItem(bbox.coordsX, bbox.coordsY, 1, 0, 1, getTransform());
			topRight.setModemask(HandleInteractionItem.ADJUST_HORIZONTAL);
			items.add(topRight);
			HandleInteractionItem bottomRight = new HandleInteractionItem(bbox.coordsX, bbox.coordsY, 1, 1, 1, getTransform());
			bottomRight.setModemask(HandleInteractionItem.ADJUST_HORIZONTAL);
			items.add(bottomRight);
			HandleInteractionItem bottomLeft = new HandleInteractionItem(bbox.coordsX, bbox.coordsY, 0, 1, 1, getTransform());
			bottomLeft.setModemask(HandleInteractionItem.ADJUST_HORIZONTAL);
			items.add(bottomLeft);
			items.add(new RectInteractionItem(bbox.coordsX, bbox.coordsY, 0, 1, getTransform()));
			return new DefaultInteractionDescriptor(items, 4);
		}
		items.add(new HandleInteractionItem(bbox.coordsX, bbox.coordsY, 0, 0, 1, getTransform()));
		items.add(new HandleInteractionItem(bbox.coordsX, bbox.coordsY, 1, 0, 1, getTransform()));
		items.add(new HandleInteractionItem(bbox.coordsX, bbox.coordsY, 1, 1, 1, getTransform()));
		items.add(new HandleInteractionItem(bbox.coordsX, bbox.coordsY, 0, 1, 1, getTransform()));
		items.add(new RectInteractionItem(bbox.coordsX, bbox.coordsY, 0, 1, getTransform()));
		return new DefaultInteractionDescriptor(items, 4);
	}

	public String toString() {
		return new StringBuffer().append("Label2D [").append("left=").append(getLeft()).append(", ").append("top=").append(getTop()).append(", ").append("right=").append(getRight()).append(", ").append("bottom=").append(getBottom()).append(", ")
				.append("text=").append(getText()).append("]").toString();
	}

	/**
	 * Set the text formatter line length from the bounding box width.
	 */
	private final void updateLineLength() {
		// Gated by updateTextFormatter. setLineLength then decides between the scaled width and
		// -1.
		if (updateTextFormatter) {
			setLineLength(bbox.getWidth());
		}
	}

	/**
	 * Nothing happens while doSizeAdjustments is false or the mode is 0. The refit goes through
	 * setHeight and setWidth, so a width change also resends the line length. In mode 3, one
	 * measured size sets the width first and then the height; for example, 150 by 60 gives right =
	 * left + 150 and bottom = top + 60.
	 */
	private final void applySizeAdjustment(Transform2D context, ScaleValues scales) {
		if ((doSizeAdjustments) && (sizeAdjustmentMode != 0)) {
			if (sizeAdjustmentMode == 1) {
				setHeight(formatter.getPreferredHeight(context, scales));
			} else if (sizeAdjustmentMode == 2) {
				setWidth(formatter.getPreferredSize(context, scales).extensions[0]);
			} else if (sizeAdjustmentMode == 3) {
				Size size = formatter.getPreferredSize(context, scales);
				setWidth(size.extensions[0]);
				setHeight(size.extensions[1]);
			}
		}
	}

	/**
	 * When compensation is on, the font unit is 1, and either settingAttributes or
	 * ignoreDefaultSize is true, localTransform is recomputed: it becomes the inverse of trafo if
	 * there is no base yet, or else its diagonal entries are divided by the new-to-old base ratio.
	 * For example, local 1.0, old base 2 and new 4 give local 0.5.
	 */
	public void internalSetLocalTransform(Transform2D trafo, boolean ignoreDefaultSize) {
		if (USE_COMPENSATION_FOR_SIZE_ADJUSTMENT) {
			try {
				Transform2D inverse = new Transform2D(trafo);
				inverse.invert();
				if ((getFontUnit() == 1) && ((settingAttributes) || (ignoreDefaultSize))) {
					if (baseTransform == null) {
						localTransform = new Transform2D(inverse);
					} else {
						// createScale keeps only the two diagonal entries, so any other part of
						// the previous localTransform is dropped.
						localTransform = Transform2D.createScale(localTransform.getMatrix33D().matrix[0] / (trafo.getMatrix33D().matrix[0] / baseTransform.getMatrix33D().matrix[0]), localTransform.getMatrix33D().matrix[4]
								/ (trafo.getMatrix33D().matrix[4] / baseTransform.getMatrix33D().matrix[4]));
					}
				}
			} catch (Exception ex) {
			}

		}
		baseTransform = new Transform2D(trafo);
		updateTextTransform(trafo);
	}

	/**
	 * Returns the live instance. The illustrator compares it by identity to detect a replacement.
	 */
	public Transform2D internalGetLocalTransform() {
		return localTransform;
	}

	/**
	 * In the compensated case, a copy of localTransform is combined with xform and handed to the
	 * formatter. Otherwise xform is ignored and the formatter gets a copy of baseTransform, or
	 * null. Both branches end by resending the line length, since setLineLength depends on
	 * baseTransform.
	 */
	private void updateTextTransform(Transform2D xform) {
		Transform2D trafo = xform;
		if ((USE_COMPENSATION_FOR_SIZE_ADJUSTMENT) && (getFontUnit() == 1)) {
			Transform2D scale = new Transform2D(internalGetLocalTransform());
			if (xform != null) {
				scale.combine(xform);
			}
			formatter.setTransform(scale);
			updateLineLength();
		} else {
			if (baseTransform != null) {
				trafo = new Transform2D(baseTransform);
			} else {
				trafo = null;
			}
			formatter.setTransform(trafo);
			updateLineLength();
		}
	}

	/**
	 * Draws the box outline and fill, then the text. It holds a cache of the inverse
	 * localTransform between calls.
	 */
	private final class LabelIllustrator implements Illustrator {

		private final Label2D owner;

		/**
		 * Set by getIllustrator before each use and combined with the label transform in
		 * illustrate.
		 */
		protected Transform2D xform_context;
		/**
		 * Last localTransform instance seen. A different instance triggers a new inverse.
		 */
		private Transform2D last_local_xform;
		private Transform2D inverse_local_xform;

		protected LabelIllustrator() {
			owner = Label2D.this;
		}

		public Transform2D getContextTransformation() {
			return xform_context;
		}

		public Transform2D getObjectTranformation() {
			return owner.getTransform();
		}

		/**
		 * Corners are stored as top-left, top-right, bottom-right and bottom-left, transformed in
		 * place when a combined transform exists, then rounded. Stroke and paint choose outline,
		 * fill, both or no polygon.
		 */
		public void illustrate(RenderingData data, Device device) {
			Object[] stroke = RenderUtilities.getStrokeData(data);
			Object[] paint = RenderUtilities.getPaintData(data);
			Object[] text = RenderUtilities.getTextData(data);

			tmpCoords[0] = owner.bbox.coordsX[0];
			tmpCoords[1] = owner.bbox.coordsY[0];
			tmpCoords[2] = owner.bbox.coordsX[1];
			tmpCoords[3] = owner.bbox.coordsY[0];
			tmpCoords[4] = owner.bbox.coordsX[1];
			tmpCoords[5] = owner.bbox.coordsY[1];
			tmpCoords[6] = owner.bbox.coordsX[0];
			tmpCoords[7] = owner.bbox.coordsY[1];

			Transform2D transform;
			if ((transform = Transform2D.combine(owner.getTransform(), xform_context)) != null) {
				transform.apply(tmpCoords, tmpCoords);
			}

			tmpPtX[0] = (int) Math.round(tmpCoords[0]);
			tmpPtX[1] = (int) Math.round(tmpCoords[2]);
			tmpPtX[2] = (int) Math.round(tmpCoords[4]);
			tmpPtX[3] = (int) Math.round(tmpCoords[6]);

			tmpPtY[0] = (int) Math.round(tmpCoords[1]);
			tmpPtY[1] = (int) Math.round(tmpCoords[3]);
			tmpPtY[2] = (int) Math.round(tmpCoords[5]);
			tmpPtY[3] = (int) Math.round(tmpCoords[7]);

			if ((stroke != null) && (paint != null)) {
				device.setStrokeFormatData(stroke);
				device.setPaintFormatData(paint);
				device.drawPolygon(Device.DRAW_OUTLINE | Device.DRAW_FILL, tmpPtX, tmpPtY, 4);
			} else if (stroke != null) {
				device.setStrokeFormatData(stroke);
				device.drawPolygon(Device.DRAW_OUTLINE, tmpPtX, tmpPtY, 4);
			} else if (paint != null) {
				device.setPaintFormatData(paint);
				device.drawPolygon(Device.DRAW_FILL, tmpPtX, tmpPtY, 4);
			}

			// The compensated path rewrites entries of the text array in place: it puts
			// localTransform before the text transform, maps the box through the inverse, and
			// scales ScaleValues by the diagonal entries. For example, scales[0] of 2 with local
			// 0.5 becomes 1.0.
			if ((Label2D.USE_COMPENSATION_FOR_SIZE_ADJUSTMENT) && (owner.getFontUnit() == 1) && (text != null)) {
				// The inverse is recomputed only on the first call or after
				// internalSetLocalTransform has installed a new instance.
				if ((inverse_local_xform == null) || (last_local_xform != owner.internalGetLocalTransform())) {
					last_local_xform = owner.internalGetLocalTransform();
					inverse_local_xform = new Transform2D(last_local_xform);
					try {
						inverse_local_xform.invert();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				Transform2D pre_trafo;
				Transform2D trafo;
				if ((pre_trafo = (Transform2D) text[1]) != null) {
					trafo = Transform2D.combine(last_local_xform, pre_trafo);
				} else {
					trafo = last_local_xform;
				}
				text[1] = trafo;

				BoundingBox bounds = (BoundingBox) text[2];
				BBoxOperations.transform(inverse_local_xform, bounds);
				text[2] = bounds;

				ScaleValues values = (ScaleValues) text[6];
				if (values != null) {
					values.scales[0] = (values.scales[0] * last_local_xform.getMatrix33D().matrix[0]);
					values.scales[1] = (values.scales[1] * last_local_xform.getMatrix33D().matrix[4]);
				} else {
					values = new ScaleValues(last_local_xform.getMatrix33D().matrix[0], last_local_xform.getMatrix33D().matrix[4]);
				}
				text[6] = values;
			}
			// Text is drawn last so it appears above the filled box. It is skipped when the
			// rendering data carries no text entry.
			if (text != null) {
				RenderUtilities.drawText(text, device);
			}
		}
	}

}
