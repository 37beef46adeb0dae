package com.fensanix.graphics.render;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Matrix33D;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.GraphicConfiguration;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.TextFormatter;
import com.fensanix.graphics.TextOperations;
import com.fensanix.graphics.device.Device;

/**
 * A helper class for rendering operations. Most methods are used internally, but some
 * methods are also for public use.
 */

public class RenderUtilities {
	private RenderUtilities() {
        //no instance allowed - a helper class
    }

	/**
	 * Adjusts given data to specified renderer configuration and view scale.
	 * @param rc the renderer configuration to read the settings from
	 * @param data the rendering data to adjust
	 */
	static void adjustDataToConfiguration(RendererConfiguration rc, RenderingData data) {
		// Both view scale attributes are cast to Double without a null check whenever text, marker
		// or stroke data is present, so the configuration must supply them in that case.
		Attribute attrVsx = rc.getAttribute("view_scale_x");
		Attribute attrVsy = rc.getAttribute("view_scale_y");
		/*-----
		1. suppress begin and end markers if parameter says so
		-----*/
		Attribute suppressMarkers = rc.getAttribute("suppress_markers");
		// A missing attribute means no suppression. A present one must hold a Boolean, or the cast
		// fails.
		if (suppressMarkers != null && ( (Boolean) suppressMarkers.getValue() ).booleanValue()) {
			data.put(RenderingData.KEY_MARKER_BEGIN, null);
			data.put(RenderingData.KEY_MARKER_END, null);
		}
		//2. suppress filling of shapes if parameter says so
		Attribute suppressFilling = rc.getAttribute("suppress_filling");
		if (suppressFilling != null && ( (Boolean) suppressFilling.getValue()).booleanValue()) {
			data.put(RenderingData.KEY_PAINT, null);
		}
		/*3. suppress text border or background*/
		Attribute suppressTextBorder = rc.getAttribute("suppress_text_border");
		// Border and background suppression only apply when the data carries text. Plain shapes
		// keep their stroke and paint.
		if (suppressTextBorder != null && ( (Boolean) suppressTextBorder.getValue()).booleanValue() &&
				data.get(RenderingData.KEY_TEXT) != null) {
			data.put(RenderingData.KEY_STROKE, null);
		}
		Attribute suppressTextBackground = rc.getAttribute("suppress_text_background");
		if (suppressTextBackground != null && ( (Boolean) suppressTextBackground.getValue()).booleanValue() &&
				data.get(RenderingData.KEY_TEXT) != null) {
			data.put(RenderingData.KEY_PAINT, null);
		}
		/*pass the stroke caps setting of the configuration on to the stroke data*/
		Attribute suppressStrokeCaps = rc.getAttribute("supress_stroke_caps");
		// The stroke array is widened to seven entries: the first six are copied and index 6 gets
		// the caps value. The input must have at least six entries.
		if (suppressStrokeCaps != null) {
			Object[] strokeData = (Object[]) data.get(RenderingData.KEY_STROKE);
			if (strokeData != null) {
				Object[] newStrokeData = new Object[7];
				System.arraycopy(strokeData, 0, newStrokeData, 0, 6);
				newStrokeData[6] = suppressStrokeCaps.getValue();
				data.put(RenderingData.KEY_STROKE, newStrokeData);
			}
		}
		/*-----
		(1.1) check all block text if they are to be painted according to
		ppp view scale
		-----*/
		Object[] textData = getTextData(data);
		// Steps 1 to 3 run first, so text, paint and stroke entries removed there are not
		// processed below.
		if (textData != null) {
			Attribute suppressText = rc.getAttribute("suppress_text");
			if (suppressText != null && ( (Boolean) suppressText.getValue()).booleanValue()) {
				data.put(RenderingData.KEY_TEXT, null);
			}
			else {
				// This writes the view scale into the text array held by data itself.
				textData[6] = new ScaleValues( ( (Double) attrVsx.getValue()).doubleValue(),
						( (Double) attrVsy.getValue()).doubleValue());
				Attribute textCutOffAttribute = rc.getAttribute("text_cutoff");
				if (textCutOffAttribute != null) {
					int cutOff = ( (Integer) textCutOffAttribute.getValue()).intValue();
					// A negative cutoff disables the check. With cutoff 0, only text whose scaled
					// height is 0 or less is dropped.
					if (cutOff >= 0) {
						Object[] formatData = (Object[]) textData[0];
						TextFormatter textFormatter = (TextFormatter) textData[5];
						String text = textFormatter.getText();
						Transform2D trans = new Transform2D();
						if (textFormatter.getTransform2D()!=null) {
							trans.combine(textFormatter.getTransform2D());
						}
						TextOperations to = GraphicConfiguration.
								getTextOperationsInstance();
						double[] dat = new double[6];
						trans.getSpecifiableMatrix(dat);
						double h = to.computeHeight(formatData, trans, text,
								text.indexOf('\n') != -1);
						// vh is the text height times the first value of the specifiable matrix.
						// For example, h 12 and dat[0] 0.5 give vh 6, which a cutoff of 6 removes
						// because the test uses <=.
						double vh = h*dat[0];
						if (vh <= cutOff) {
							data.put(RenderingData.KEY_TEXT, null);
						}
						if (vh <= cutOff) {
							data.put(RenderingData.KEY_TEXT, null);
						}
					}
				}
			}
		}
		/*-----
		(2.1) correct all arrow markers if they are to be painted according to
		ppp view scale factor and painted according to stroke behaviour
		-----*/
		Object[][] markerData = getMarkerData(data, RenderingData.KEY_MARKER_BEGIN);
		// Row 3 of the marker array holds its stroke data. The scaled copy replaces it inside the
		// marker array.
		if (markerData != null) {
			Object[] strokeData = markerData[3];
			if (strokeData != null) {
				Object[] newStrokeData = scaleStrokeData(strokeData, rc, attrVsx, attrVsy);
				if (newStrokeData != null) {
					markerData[3] = newStrokeData;
				}
			}
		}
		markerData = getMarkerData(data, RenderingData.KEY_MARKER_END);
		if (markerData != null) {
			Object[] strokeData = markerData[3];
			if (strokeData != null) {
				Object[] newStrokeData = scaleStrokeData(strokeData, rc, attrVsx, attrVsy);
				if (newStrokeData != null) {
					markerData[3] = newStrokeData;
				}
			}
		}
		/*-----
		(3.1) correct all strokes if they are to be painted according to
		ppp view scale factor and painted according to stroke behaviour
		(relation to linear view scale)
		-----*/
		Object[] strokeData = getStrokeData(data);
		if (strokeData != null) {
			Attribute globalSuppressDetails = rc.getAttribute("suppress_details_globally");
			if (globalSuppressDetails != null && ((Boolean)globalSuppressDetails.getValue())
					.booleanValue()) {
				Object[] newStrokeData = new Object[strokeData.length];
				System.arraycopy(strokeData, 0, newStrokeData, 0, newStrokeData.length);
				newStrokeData[ 2 ] = new Integer(1);
				data.put(RenderingData.KEY_STROKE, newStrokeData);
				strokeData = newStrokeData;
			}
			Object[] newStrokeData = scaleStrokeData(strokeData, rc, attrVsx, attrVsy);
			if (newStrokeData != null) {
				data.put(RenderingData.KEY_STROKE, newStrokeData);
			}
		}
	}

	/**
	 * Stores the view scale at strokeData[4] of the passed array, then returns a new copy with the
	 * width at index 2 and dashes at index 5 adjusted. It never returns null.
	 */
	private static Object[] scaleStrokeData(Object[] strokeData, RendererConfiguration rc,
			Attribute attrVsx, Attribute attrVsy) {
		Object[] strokeDataRet = null;
		strokeData[4] = new ScaleValues( ( (Double) attrVsx.getValue()).doubleValue(),
				( (Double) attrVsy.getValue()).doubleValue());
		strokeDataRet = new Object[strokeData.length];
		System.arraycopy(strokeData, 0, strokeDataRet, 0, strokeData.length);
		// The width is at least 1, so a stored width of 0 is drawn as 1.
		double lineWidth = Math.max(1.0, ( (Integer) strokeDataRet[2]).intValue());
		// Forcing a hairline takes precedence over zooming.
		if (RendererConfigurationUtil.getBoolean(rc, "stroke_force_hairline")) {
			lineWidth = 1.0;
		}
		else if (RendererConfigurationUtil.getBoolean(rc, "stroke_zoom")) {
			double zoomFactor = 1.0;
			ScaleValues sv = (ScaleValues) strokeData[4];
			if (sv != null) {
				double sum = 0;
				for (int i = 0; i < sv.scales.length; i++) {
					sum += sv.scales[i];
				}
				// The zoom factor is the mean of the view scales. For example, scales {2.0, 0.5}
				// give 1.25, and width 4 becomes 5.
				zoomFactor = sum / sv.scales.length;
			}
			// The result is clamped to [1, 100], so width 60 at zoom 2 gives 100.
			lineWidth = Math.min(100, Math.max(1.0, lineWidth * zoomFactor));
			double[] dashArray = (double[]) strokeDataRet[5];
			if (dashArray != null) {
				double[] newDashArray = new double[dashArray.length];
				System.arraycopy(dashArray, 0, newDashArray, 0, newDashArray.length);
				for (int i = 0; i < newDashArray.length; i++) {
					// Positive dash entries stay at least 1 and zero entries stay 0. For example,
					// {3, 0} at zoom 0.2 gives {1, 0}.
					newDashArray[i] = Math.max(dashArray[i] > 0? 1.0 : 0, newDashArray[i] * zoomFactor);
				}
				strokeDataRet[5] = newDashArray;
			}
		}
		// The width is rounded to the nearest int, so 2.5 becomes 3.
		strokeDataRet[2] = new Integer( (int) Math.round(lineWidth));
		return strokeDataRet;
	}

	/**
	 * Returns the stroke data from an instance of RenderingData.
	 * @param data The RenderingData instance to get the stroke data from.
	 * @return An array of objects which contains the stroke data for a specific renderer configuration.
	 */
	public static Object[] getStrokeData(RenderingData data) {
		// Returns null when the key is absent. A value of another type fails the cast.
		Object strokeData = data.get(RenderingData.KEY_STROKE);
		if (strokeData != null) {
			return (Object[]) strokeData;
		}
		return null;
	}

	/**
	 * Returns the paint data from an instance of RenderingData.
	 * @param data The RenderingData instance to get the paint data from.
	 * @return An array of objects which contains the paint data for a specific renderer configuration.
	 */
	public static Object[] getPaintData(RenderingData data) {
		Object paintData = data.get(RenderingData.KEY_PAINT);
		if (paintData != null) {
			return (Object[]) paintData;
		}
		return null;
	}

	/**
	 * Returns the marker data from an instance of RenderingData.
	 * @param data The RenderingData instance to get the marker data from.
	 * @param key The key represents the data instance for specific marker e.g "marker begin" or "marker end".
	 * @return An array of objects which contains the marker data for a specific renderer configuration.
	 */
	public static Object[][] getMarkerData(RenderingData data, RenderingDataKey key) {
		Object arrowData = data.get(key);
		if (arrowData != null) {
			return (Object[][]) arrowData;
		}
		return null;
	}

	/**
	 * Returns the text data from an instance of RenderingData.
	 * @param data The RenderingData instance to get the text data from.
	 * @return An array of objects which contains the text data for a specific renderer configuration.
	 */
	public static Object[] getTextData(RenderingData data) {
		Object textData = data.get(RenderingData.KEY_TEXT);
		if (textData != null) {
			return (Object[]) textData;
		}
		return null;
	}

	/**
	 * Draws a text into given device, in point units or object units depending on
	 * the font unit of the text formatter.
	 * @param textData An array of objects which contains the text data.
	 * @param device The specified {@linkplain Device} instance to draw text in.
	 *
	 */
	public static void drawText(Object[] textData, Device device) {
		// A null formatter draws nothing. Font units other than 0 (point) and 1 (object) also draw
		// nothing.
		if (textData[5] == null) {
			return;
		}
		switch ( ( (TextFormatter) textData[5]).fontunit) {
			case 0:
				internalDrawPointUnitText(textData, device);
				return;
			case 1:
				internalDrawObjectUnitText(textData, device);
				return;
		}
	}

	/**
	 * Method for drawing object units text.
	 * @param textData An array of objects which contains the text data for a specific renderer configuration.
	 * @param device The specified device on which the text should be drawn.
	 */

	public static void internalDrawObjectUnitText(Object[] textData, Device device) {
		// Text array layout: 0 font data, 1 transform, 2 box, 3 clip flag, 4 alignment, 5
		// formatter, 6 view scale. Font data, box, alignment and formatter must be non-null here,
		// since they are used unguarded.
		Object[] fontData = null;
		TextFormatter tform = null;
		Transform2D trans = null;
		BoundingBox box = null;
		ScaleValues viewScale = null;
		boolean clip = false;
		int[] alignment = null;
		if (textData[0] != null) {
			fontData = (Object[]) textData[0];
		}
		if (textData[1] != null) {
			trans = (Transform2D) textData[1];
		}
		if (textData[2] != null) {
			box = (BoundingBox) textData[2];
		}
		if (textData[3] != null) {
			clip = ( (Boolean) textData[3]).booleanValue();
		}
		if (textData[4] != null) {
			alignment = (int[]) textData[4];
		}
		if (textData[5] != null) {
			tform = (TextFormatter) textData[5];
		}
		if (textData[6] != null) {
			viewScale = (ScaleValues) textData[6];
		}
		Transform2D storeTrans = device.getTransform();
		Transform2D newTrans = new Transform2D(storeTrans);
		if (trans != null) {
			newTrans.combine(trans);
		}
		TextOperations to = GraphicConfiguration.getTextOperationsInstance();
		Boundary oldClip = null;
		device.setTransform(newTrans);
		// The clip is read after newTrans is set, so it is restored under newTrans before
		// storeTrans is put back.
		oldClip = device.getClipBounds();
		String[] lines;
		double[] line;
		int[] lineHeights;
		int textHeight;
		int[] lineWidths;
		BoundingBox clipBox;
		double vsx = 1.0, vsy = 1.0;
		if (clip) {
			line = new double[4];
			line[0] = box.coordsX[0];
			line[1] = box.coordsY[0];
			line[2] = box.coordsX[1];
			line[3] = box.coordsY[1];
			clipBox = new BoundingBox();
			if (oldClip != null) {
				// The text box is intersected with the existing clip, so the clip can only shrink.
				// Box coordinates are truncated to int.
				clipBox.coordsX[0] = Math.max(oldClip.left, (int) line[0]);
				clipBox.coordsY[0] = Math.max(oldClip.top, (int) line[1]);
				clipBox.coordsX[1] = Math.min(oldClip.right, (int) line[2]);
				clipBox.coordsY[1] = Math.min(oldClip.bottom, (int) line[3]);
			}
			else {
				clipBox.coordsX[0] = (int) line[0];
				clipBox.coordsY[0] = (int) line[1];
				clipBox.coordsX[1] = (int) line[2];
				clipBox.coordsY[1] = (int) line[3];
			}
			device.setClip(clipBox.coordsX[0], clipBox.coordsY[0], clipBox.getWidth(),
					clipBox.getHeight());
		}
		device.setFontFormatData(fontData);
		lines = tform.getLines(newTrans, viewScale);
		lineHeights = tform.getLineHeights(lines);
		textHeight = tform.getTextHeight(lineHeights);
		lineWidths = tform.getLineWidths(lines);
		Transform2D zoomTrans = Transform2D.createScale(vsx, vsy);
		device.setTransform(Transform2D.combine(zoomTrans, newTrans));
		/*-----
		shrink a copy of the text box by the margins of the text formatter
		-----*/
		box = new BoundingBox(box);
		box.coordsX[0] += tform.getMarginLeft();
		box.coordsX[1] -= tform.getMarginRight();
		box.coordsY[0] += tform.getMarginTop();
		box.coordsY[1] -= tform.getMarginBottom();
		boolean multiline = lines.length > 1;
		// For several lines, each line is drawn with line alignment 3 and the block is placed
		// here. With alignment 3 the box top is kept, with 4 the block is aligned to the bottom,
		// and any other value centres it. For a box y 0..100 and textHeight 40, case 4 gives top
		// 60 and centring gives 30.
		int alignLine = multiline ? 3 : alignment[0];
		if (multiline) {
			switch (alignment[0]) {
				case 3:
					break;
				case 4:
					box.coordsY[0] = box.coordsY[1] - textHeight;
					break;
				default:
					box.coordsY[0] = (int) Math.round(box.getCenterY() - (double) textHeight / 2.0);
					break;
			}
		}
		Coordinate origin;
		int yShift = 0;
		/*-----
		if the text is underlined or struck through, the clip is lifted while drawing
		the decoration lines and restored afterwards
		-----*/
		Boundary oldClipBox = device.getClipBounds();
		// The clip is lifted only when clipping is on and a decoration is drawn, so decoration
		// lines are not cut off.
		boolean doClips = clip && ( (hasUnderline(fontData) || hasStrikeThrough(fontData)));
		// Without a view scale both values are 0, which makes drawDecorationLine draw under the
		// current transform unchanged.
		double decorVsx = viewScale != null ? viewScale.scales[0] : 0.0;
		double decorVsy = viewScale != null ? viewScale.scales[1] : 0.0;
		for (int i = 0; i < lines.length; i++) {
			origin = to.computeOrigin( (Object[]) textData[0], box, newTrans, lines[i],
					new int[] {
					alignLine, alignment[1]}, new double[] {
					vsx, vsy}, lines.length > 1);
			int[] originValues = origin.components;
			device.drawString(lines[i], originValues[0], originValues[1] + yShift);
			if (doClips) {
				device.clearClip();
			}
			/*-----
			draw the underline/strike-through lines of the current line
			-----*/
			if (hasUnderline(fontData)) {
				drawDecorationLine(to, lines[i], fontData,
						newTrans, originValues[0], originValues[1] + yShift, device, 1,
						decorVsx, decorVsy);
			}
			if (hasStrikeThrough(fontData)) {
				drawDecorationLine(to, lines[i], fontData,
						newTrans, originValues[0], originValues[1] + yShift, device,
						2, decorVsx, decorVsy);
			}
			if (doClips) {
				device.setClipBounds(oldClipBox);
			}
			// Each line is shifted by the heights of the lines before it. Heights {12, 14} put the
			// second line 12 lower.
			yShift += lineHeights[i];
		}
		// The clip was read under newTrans, so it is restored under newTrans.
		device.setTransform(newTrans);
		if (oldClip != null) {
			device.setClip(oldClip.left, oldClip.top, oldClip.getWidth(), oldClip.getHeight());
		}
		else {
			device.clearClip();
		}
		device.setTransform(storeTrans);
	}

	/**
	 * Method for drawing point units text.
	 * @param textData An array of objects which contains the text data for a specific renderer configuration.
	 * @param device The specified device on which the text should be drawn.
	 */
	public static void internalDrawPointUnitText(Object[] textData, Device device) {
		// Same layout as the object-unit array, plus paint data at index 7. The view scale must be
		// non-null, since the line loop dereferences it.
		Object[] fontData = null;
		TextFormatter tform = null;
		Transform2D trans = null;
		BoundingBox box = null;
		ScaleValues viewScale = null;
		boolean clip = false;
		Object[] paintData = null;
		int[] alignment = null;
		if (textData[0] != null) {
			fontData = (Object[]) textData[0];
		}
		if (textData[1] != null) {
			trans = (Transform2D) textData[1];
		}
		if (textData[2] != null) {
			box = (BoundingBox) textData[2];
		}
		if (textData[3] != null) {
			clip = ( (Boolean) textData[3]).booleanValue();
		}
		if (textData[4] != null) {
			alignment = (int[]) textData[4];
		}
		if (textData[5] != null) {
			tform = (TextFormatter) textData[5];
		}
		if (textData[6] != null) {
			viewScale = (ScaleValues) textData[6];
		}
		if (textData[7] != null) {
			paintData = (Object[]) textData[7];
		}
		if (fontData == null || box == null || alignment == null || tform == null) {
			return;
		}
		Transform2D storeTrans = device.getTransform();
		Transform2D newTrans = new Transform2D(storeTrans);
		if (device.isPrinting() && !device.isInhibitLT2RBFlip()) {
			Matrix33D dummyMat = newTrans.getMatrix33D();
			newTrans.set(dummyMat.matrix[ 1 ], dummyMat.matrix[ 0 ], dummyMat.matrix[ 2 ],
					dummyMat.matrix[ 4 ], dummyMat.matrix[ 3 ], dummyMat.matrix[ 5 ]);
		}
		// Matrix entries 0 and 4 (scale) and 2 and 5 (offset) are reset, so only trans supplies
		// scale and offset to the point-size text.
		newTrans.getMatrix33D().matrix[0] = 1.0;
		newTrans.getMatrix33D().matrix[4] = 1.0;
		newTrans.getMatrix33D().matrix[2] = 0.0;
		newTrans.getMatrix33D().matrix[5] = 0.0;
		if (trans != null) {
			newTrans.combine(trans);
		}
		//now we extract the offset and the scale factors
		double tx = newTrans.getMatrix33D().matrix[2];
		double ty = newTrans.getMatrix33D().matrix[5];
		double ox = newTrans.getMatrix33D().matrix[0];
		double oy = newTrans.getMatrix33D().matrix[4];
		TextOperations to = GraphicConfiguration.getTextOperationsInstance();
		Boundary oldClip = null;
		if (clip) {
			double[] line = new double[4];
			// Box corners are mapped by hand as t + o * coordinate. For example, tx 10, ox 2 and x
			// 5 give 20.
			line[0] = tx + ox * (double) box.coordsX[0];
			line[1] = ty + oy * (double) box.coordsY[0];
			line[2] = tx + ox * (double) box.coordsX[1];
			line[3] = ty + oy * (double) box.coordsY[1];
			// The old clip is read only when clipping, and it is restored only then.
			oldClip = device.getClipBounds();
			BoundingBox clipBox = new BoundingBox();
			if (oldClip != null) {
				clipBox.coordsX[0] = Math.max(oldClip.left, (int) line[0]);
				clipBox.coordsY[0] = Math.max(oldClip.top, (int) line[1]);
				clipBox.coordsX[1] = Math.min(oldClip.right, (int) line[2]);
				clipBox.coordsY[1] = Math.min(oldClip.bottom, (int) line[3]);
			}
			else {
				clipBox.coordsX[0] = (int) line[0];
				clipBox.coordsY[0] = (int) line[1];
				clipBox.coordsX[1] = (int) line[2];
				clipBox.coordsY[1] = (int) line[3];
			}
			device.setClip(clipBox.coordsX[0], clipBox.coordsY[0], clipBox.getWidth(),
					clipBox.getHeight());
		}
		String[] lines = tform.getLines(newTrans, viewScale);
		int[] lineHeights = tform.getLineHeights(lines);
		int textHeight = tform.getTextHeight(lineHeights);
		Transform2D mytrans = null;
		Transform2D invmytrans = null;
		BoundingBox cbox = null;
		int[] origin = null;
		/*-----
		shrink a copy of the text box by the margins of the text formatter
		---*/
		box = new BoundingBox(box);
		box.coordsX[0] += tform.getMarginLeft();
		box.coordsX[1] -= tform.getMarginRight();
		box.coordsY[0] += tform.getMarginTop();
		box.coordsY[1] -= tform.getMarginBottom();
		// With single-line calculation off, even one line takes the block alignment path.
		boolean multiline = lines.length > 1 || !GraphicConfiguration.isUseSingleLineCalc();
		int alignLine = multiline ? 3 : alignment[0];
		/*-----
		if multiline then align appropriately
		---*/
		if (multiline) {
			switch (alignment[0]) {
				case 3:
					break;
				case 4:
					// textHeight is converted by the y view scale and 1/oy. For example, 20 * 2 /
					// 4 gives 10, so a bottom of 100 puts the top at 90.
					box.coordsY[0] = box.coordsY[1] - (int) ( (double) textHeight *
							viewScale.scales[1] * (1 / oy));
					break;
				default:
					box.coordsY[0] = (int) Math.round(box.getCenterY() - (double) textHeight *
							viewScale.scales[1] * (1 / oy) / 2.0);
					break;
			}
		}
		int yShift = 0;
		//loop through lines, get origin and write chars
		for (int i = 0; i < lines.length; i++) {
			/*create the view scale transform and its inverse*/
			mytrans = new Transform2D(storeTrans);
			mytrans.combine(Transform2D.createScale(viewScale.scales[0],
					viewScale.scales[1]));
			invmytrans = Transform2D.createScale(viewScale.scales[0],
					viewScale.scales[1]);
			try {
				invmytrans.invert();
			}
			catch (MathException ignored) {
			}
			device.setTransform(mytrans);
			cbox = to.computeBoundingBox( (Object[]) textData[0], box, newTrans,
					lines[i], new int[] {
					alignLine, alignment[1]}, viewScale.scales[0], viewScale.scales[1], multiline);
			//map the bounding box with the text transform
			double[] line = new double[4];
			line[0] = cbox.coordsX[0];
			line[1] = cbox.coordsY[0];
			line[2] = cbox.coordsX[1];
			line[3] = cbox.coordsY[1];
			// Points go through the text transform and then have the view scale removed, because
			// mytrans applies it again. For example, 40 becomes 20 and is then drawn at scale 2 as
			// 40.
			newTrans.apply(line);
			//undo the view scale
			invmytrans.apply(line);
			device.setStrokeFormatData(StrokeFormat.NULL_STROKE_FORMAT.getFormatData());
			device.setPaintFormatData(paintData);
			// The background is filled without a stroke before the string, so the text stays on
			// top. Its height is the line height, not the box height.
			device.drawRect(3, (int) line[0],
					(int) line[1] + yShift, (int) (line[2] - line[0]), lineHeights[i]);
			//the text background is painted now
			origin = to.computeOrigin( (Object[]) textData[0], box, newTrans, lines[i],
					new int[] {
					alignLine, alignment[1]}, viewScale.scales[0], viewScale.scales[1], multiline).components;
			//map the origin with the text transform
			line = new double[2];
			line[0] = origin[0];
			line[1] = origin[1];
			newTrans.apply(line);
			//undo the view scale
			invmytrans.apply(line);
			/*---------
			draw the line at its origin
			---------*/
			device.setFontFormatData(fontData);
			device.drawString(lines[i],
					(int) Math.round(line[0]), (int) Math.round(line[1]) + yShift);
			/*-----
			draw the underline/strike-through lines of the current line
			-----*/
			if (hasUnderline(fontData)) {
				// Zero scales make the decoration use mytrans as it is.
				drawDecorationLine(to, lines[i], fontData, newTrans,
						line[0], line[1] + yShift, device, 1, 0.0, 0.0);
			}
			if (hasStrikeThrough(fontData)) {
				drawDecorationLine(to, lines[i], fontData, newTrans,
						line[0], line[1] + yShift, device, 2, 0.0, 0.0);
			}
			yShift += lineHeights[i];
			device.setTransform(storeTrans);
		}
		//original clip reestablished (if any)
		if (clip) {
			if (oldClip != null) {
				device.setClip(oldClip.left, oldClip.top, oldClip.getWidth(), oldClip.getHeight());
			}
			else {
				device.clearClip();
			}
		}
	}

	private static boolean hasUnderline(Object[] fontData) {
		// Index 6 must hold a non-null Boolean.
		return ( (Boolean) fontData[ 6 ]).booleanValue();
	}

	private static boolean hasStrikeThrough(Object[] fontData) {
		// Index 7 must hold a non-null Boolean.
		return ( (Boolean) fontData[ 7 ]).booleanValue();
	}

	/*---------
	draws an underline (type 1) or strike-through line (type 2) for a text line
	---------*/
	private static void drawDecorationLine(TextOperations to, String line,
			Object[] fontData, Transform2D formatTrans,
			double x,
			double y, Device device, int type, double vsx, double vsy) {
		Coordinate[] decorPoints = to.computeLineCoordinates(fontData,
				formatTrans, line, type);
		double[] decorLine = new double[4];
		decorLine[0] = decorPoints[0].getX();
		decorLine[1] = decorPoints[0].getY();
		decorLine[2] = decorPoints[1].getX();
		decorLine[3] = decorPoints[1].getY();
		decorLine[0] += x;
		decorLine[1] += y;
		decorLine[2] += x;
		decorLine[3] += y;
		StrokeFormat format = null;
		try {
			switch (type) {
				case 1:
					// An underline uses the stroke format at index 8 and a strike-through uses
					// index 9. If that entry is null, a format is built from the int at index 4.
					format = (StrokeFormat) fontData[8];
					break;
				case 2:
					format = (StrokeFormat) fontData[9];
					break;
				default:
					break;
			}
			if (format == null) {
				format = FormatPool.parseStrokeFormat(StrokeFormat.
						getCanonicalDescription(0, 1, ( (Integer) fontData[ 4 ]).intValue()));
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		device.setStrokeFormat(format);
		if (vsx != 0.0 && vsy != 0.0) {
			Transform2D prevTrans = device.getTransform(), tx = new Transform2D(
					prevTrans);
			// The diagonal is swapped for the view scale and the points are multiplied by old/new,
			// so positions do not change. For example, entry 4 with vsx 2 gives dx 2, and x 10
			// becomes 20, which is drawn at scale 2 as 40 = 10 * 4.
			double dx = tx.getMatrix33D().matrix[0] / vsx;
			double dy = tx.getMatrix33D().matrix[4] / vsy;
			tx.getMatrix33D().matrix[0] = vsx;
			tx.getMatrix33D().matrix[4] = vsy;
			device.setTransform(tx);
			decorLine[0] *= dx;
			decorLine[1] *= dy;
			decorLine[2] *= dx;
			decorLine[3] *= dy;
			device.drawLine((int) Math.round(decorLine[0]),
					(int) Math.round(decorLine[1]),
					(int) Math.round(decorLine[2]),
					(int) Math.round(decorLine[3]));
			// The device transform is restored after the line is drawn.
			device.setTransform(prevTrans);
		}
		else {
			device.drawLine((int) Math.round(decorLine[0]),
					(int) Math.round(decorLine[1]),
					(int) Math.round(decorLine[2]),
					(int) Math.round(decorLine[3]));
		}
	}

}
