/*
 * Checks the primitive classes. Most tests render a primitive into a recording Device proxy and
 * inspect the recorded calls; others query bounding boxes, saved states, info values and
 * attributes. recorder copies int arrays and Transform2D arguments as it records them, so later
 * changes to those objects do not alter what a test reads. Text operations are registered once
 * before all tests for label layout. InteractionTest reuses recorder for its selection-handle
 * test.
 */
package com.fensanix.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.graphics.awt.AWTTextOperations;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.DefaultInteractionContext;
import com.fensanix.graphics.interaction.Interactable;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.primitive2D.Ellipse2D;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Marker2D;
import com.fensanix.graphics.primitive2D.Polygon2D;
import com.fensanix.graphics.primitive2D.Polyline2D;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.DefaultRenderer;
import com.fensanix.graphics.render.RenderingData;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Creating and styling primitives, application data, attributes by name, saved states, deep
 * copies, arrowheads, and the geometry and text layout of labels, lines and polygons.
 */
class PrimitivesTest {

    /**
     * Registered once before any test, because several tests lay out label text.
     */
    @BeforeAll
    static void registerTextOperations() {
        GraphicConfiguration.registerTextOperationsInstance(new AWTTextOperations());
    }

    /** A Device that records each call as {name, args...}; int arrays are copied. */
    static Device recorder(List<Object[]> calls) {
        // Every Device method call becomes one list entry, holding the method name and then the
        // arguments. A call with no arguments gives a one-element entry, because a proxy receives
        // null args for it.
        return (Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {Device.class},
                (proxy, method, args) -> {
                    Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                    call[0] = method.getName();
                    for (int i = 1; i < call.length; i++) {
                        Object arg = args[i - 1];
                        // Copying keeps the values as they were at call time, even if the passed
                        // array or transform is changed afterwards.
                        call[i] = arg instanceof int[] ? ((int[]) arg).clone()
                                : arg instanceof Transform2D ? new Transform2D((Transform2D) arg) : arg;
                    }
                    calls.add(call);
                    // Boolean methods report false; all other methods return null.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
    }

    static InteractionInfo at(int x, int y) {
        return new InteractionInfo(null, new Coordinate(x, y), new Coordinate(x, y));
    }

    @Test
    void labelMarginsAreKeptAsGiven() {
        Label2D label = new Label2D(0, 0, 100, 20);
        // The argument order is left, right, top, bottom, as the getters in the assertion show.
        label.setMargins(1, 2, 3, 4);
        assertArrayEquals(new int[] {1, 2, 3, 4}, new int[] {label.getMarginLeft(), label.getMarginRight(),
                label.getMarginTop(), label.getMarginBottom()});
    }

    @Test
    void translatedLabelInScaledContextDrawsItsTextInsideItsFrame() {
        Label2D label = new Label2D(0, 0, 100, 20);
        label.setText("Hi");
        label.setTransform(Transform2D.createTranslation(50, 0));
        List<Object[]> calls = new ArrayList<>();
        // The label is translated by (50, 0) and rendered with a context scale of 2.
        new DefaultRenderer().render(label.getRenderingData(Transform2D.createScale(2, 2)), recorder(calls));
        // The frame goes through the label transform, then the context: x 100..300, y 0..40.
        Transform2D current = null;
        double[] origin = null;
        for (Object[] call : calls) {
            if (call[0].equals("setTransform")) {
                current = (Transform2D) call[1];
            } else if (call[0].equals("drawString")) {
                // call[1] holds drawString's first argument, so call[2] and call[3] are its x and
                // y.
                origin = new double[] {(Integer) call[2], (Integer) call[3]};
                current.apply(origin);
            }
        }
        assertNotNull(origin);
        assertTrue(origin[0] >= 100 && origin[0] < 300, "text x " + origin[0]);
        assertTrue(origin[1] >= 0 && origin[1] <= 40, "text y " + origin[1]);
    }

    @Test
    void sizeAdjustedLabelInPointUnitsGetsAPositiveHeight() {
        Label2D label = new Label2D(0, 0, 100, 10);
        label.setFontUnit(0);
        label.setText("Hello");
        // With size adjustment on, the height comes from the text layout rather than the 10 given
        // to the constructor.
        label.setSizeAdjustmentMode(1);
        assertTrue(label.getHeight() > 0, "height " + label.getHeight());
    }

    @Test
    void cubicArrowheadsSitOnTheCurveEndsAndOpenIntoTheLine() {
        // A large filled arrow of size 8 at both ends. Each drawn head lists its tip first, then
        // two back corners 8 units into the line.
        MarkerFormat arrow = new MarkerFormat(MarkerFormat.ARROW_LARGEFILLED, 8,
                StrokeFormat.DEFAULT_STROKE_FORMAT, PaintFormat.DEFAULT_PAINT_FORMAT_BLACK);
        // Type 0 ends at points 0 and 3; type 1 runs from point 1 to point 2.
        for (Line2D line : new Line2D[] {new Line2D(0, 0, 30, 0, 70, 0, 100, 0, 0),
                new Line2D(-50, 0, 0, 0, 100, 0, 150, 0, 1)}) {
            line.setMarkerBegin(arrow);
            line.setMarkerEnd(arrow);
            List<Object[]> calls = new ArrayList<>();
            new DefaultRenderer().render(line.getRenderingData(null), recorder(calls));
            List<Object[]> heads = calls.stream().filter(c -> c[0].equals("drawPolygon")).toList();
            // Along y 0 from x 0 to x 100, the begin head has its tip at 0 and its back at 8, and
            // the end head its tip at 100 and its back at 92, for both curve models.
            assertArrayEquals(new int[] {0, 8, 8}, Arrays.copyOf((int[]) heads.get(0)[2], 3));
            assertArrayEquals(new int[] {100, 92, 92}, Arrays.copyOf((int[]) heads.get(1)[2], 3));
        }
    }

    @Test
    void laterChangesToTheGivenTransformDoNotMoveThePrimitive() {
        Rect2D rect = new Rect2D(0, 0, 20, 10);
        Transform2D shift = Transform2D.createTranslation(100, 0);
        // The rect keeps its own copy of the transform. After shift grows to 200, (105, 5) still
        // hits the rect placed by the first shift of 100.
        rect.setTransform(shift);
        shift.translate(100, 0);
        assertNotNull(rect.hits(at(105, 5)));
    }

    @Test
    void draggedPolygonReportsItsNewBoundingBox() {
        Polygon2D polygon = new Polygon2D(new int[] {0, 100, 50}, new int[] {0, 0, 80});
        assertEquals(new Boundary(0, 0, 100, 80), polygon.getBoundingBox());
        DefaultInteractionContext ctx = new DefaultInteractionContext();
        ctx.select(polygon, true);
        InteractionInfo end = new InteractionInfo(null, new Coordinate(60, 25), new Coordinate(50, 20));
        // Without preAction, startAction, act and stopAction still move the selected polygon by
        // (10, 5), so the box (0, 0, 100, 80) becomes (10, 5, 110, 85).
        ctx.startAction(at(50, 20));
        ctx.act(end);
        ctx.stopAction(end);
        assertEquals(new Boundary(10, 5, 110, 85), polygon.getBoundingBox());
    }

    @Test
    void addCoordinateAppendsALinearSegmentToACurvedPolyline() {
        // Runs once with reference points and once with null reference arrays. Either way, the new
        // point adds a segment of type 0 after the existing type 1.
        for (int[][] refs : new int[][][] {{{20, 50}, {0, 0}}, {null, null}}) {
            Polyline2D polyline = new Polyline2D(new int[] {10, 60}, new int[] {10, 40}, refs[0], refs[1], new int[] {1});
            polyline.addCoordinate(new Coordinate(120, 20));
            assertEquals(new Coordinate(120, 20), polyline.getCoordinateAt(2));
            assertArrayEquals(new int[] {1, 0}, polyline.getSegmentTypes());
        }
    }

    @Test
    void removeCoordinateDropsItsSegmentTypeAndReferences() {
        // Four points, six reference x values 0 to 5 with y 0, and types {1, 2, 0} for the three
        // segments.
        Polyline2D polyline = new Polyline2D(new int[] {0, 100, 200, 300}, new int[] {0, 50, 0, 50},
                new int[] {0, 1, 2, 3, 4, 5}, new int[6], new int[] {1, 2, 0});
        // Removing point 1 leaves three points and two segments of types {1, 0}, so type 2 is the
        // one dropped.
        polyline.removeCoordinate(1);
        assertArrayEquals(new int[] {1, 0}, polyline.getSegmentTypes());
        // Point 1 owned the references 1 and 2.
        assertArrayEquals(new int[] {0, 3, 4, 5},
                Arrays.stream(polyline.getReferenceCoordinates()).mapToInt(c -> c.components[0]).toArray());
        // The shortened line still renders.
        new DefaultRenderer().render(polyline.getRenderingData(null), recorder(new ArrayList<>()));
    }

    @Test
    void createAndStylePrimitives() throws Exception {
        Rect2D rect = new Rect2D(10, 20, 110, 70);
        StrokeFormat red = FormatPool.parseStrokeFormat(
                StrokeFormat.getCanonicalDescription(StrokeFormat.STYLE_DASH, 2, 0xFFFF0000));
        rect.setStroke(red);
        rect.setPaint(PaintFormat.DEFAULT_PAINT_FORMAT_BLACK);
        // setWidth keeps the left edge at 10 and moves the right edge to 60.
        rect.setWidth(50);
        RenderingData data = rect.getRenderingData(null);
        // assertSame shows that the rendering data holds the format's own data object rather than
        // an equal copy.
        assertSame(red.getFormatData(), data.get(RenderingData.KEY_STROKE));
        assertSame(PaintFormat.DEFAULT_PAINT_FORMAT_BLACK.getFormatData(), data.get(RenderingData.KEY_PAINT));
        assertEquals(new Boundary(10, 20, 60, 70), rect.getBoundingBox());

        assertEquals(new Boundary(0, 0, 40, 30), new Ellipse2D(0, 0, 40, 30).getBoundingBox());
        assertEquals(new Boundary(0, 0, 50, 60),
                new Polygon2D(new int[] {0, 50, 20}, new int[] {0, 10, 60}).getBoundingBox());
        assertEquals(new Boundary(5, 5, 45, 40),
                new Polyline2D(new int[] {5, 25, 45}, new int[] {5, 40, 10}).getBoundingBox());
        // A cubic line is bounded by its curve (bottom 75 at t = 0.5), not by its control points.
        Boundary curve = new Line2D(0, 0, 0, 100, 100, 100, 100, 0, 0).getBoundingBox();
        assertEquals(0, curve.left);
        assertEquals(100, curve.right);
        // For the points (0,0), (0,100), (100,100) and (100,0), the curve's y at t = 0.5 is (0 +
        // 3*100 + 3*100 + 0) / 8 = 75, whereas the control points reach 100.
        assertTrue(curve.bottom > 65 && curve.bottom <= 75, "curve bottom " + curve.bottom);

        Label2D label = new Label2D(0, 0, 80, 20);
        // The fourth argument is the colour 0xFF0000FF; the text formatter must return this same
        // instance.
        FontFormat font = FormatPool.parseFontFormat(14, 1, "SansSerif", 0xFF0000FF, true, false, false);
        label.setFontFormat(font);
        assertSame(font, label.getTextFormatter().getFontFormat());
    }

    @Test
    void applicationDataIsAddedSetAndRemoved() {
        Rect2D rect = new Rect2D();
        rect.addInfoValue("id", "a");
        rect.setInfoValue("id", "b");
        rect.addOrSetInfoValue("n", Integer.valueOf(1));
        // addOrSetInfoValue adds the key on first use and replaces the value on the second, so n
        // reads 2.
        rect.addOrSetInfoValue("n", Integer.valueOf(2));
        assertEquals("b", rect.getInfoValue("id"));
        assertEquals(2, rect.getInfoValue("n"));
        rect.removeInfoValue("id");
        assertFalse(rect.hasInfoValue("id"));
        assertTrue(rect.hasInfoValue("n"));
    }

    @Test
    void infoValuesFollowThePrimitiveContract() {
        Rect2D rect = new Rect2D();
        rect.addInfoValue("id", "a");
        // A key in use, a null key and a null value add or set nothing.
        rect.addInfoValue("id", "b");
        rect.addInfoValue(null, "x");
        rect.addInfoValue("empty", null);
        // A null value leaves "a" in place rather than clearing the key.
        rect.setInfoValue("id", null);
        rect.setInfoValue(null, "y");
        assertEquals("a", rect.getInfoValue("id"));
        assertFalse(rect.hasInfoValue(null));
        assertFalse(rect.hasInfoValue("empty"));
        // Removing a null or absent key throws nothing and leaves id in place.
        rect.removeInfoValue(null);
        rect.removeInfoValue("absent");
        assertTrue(rect.hasInfoValue("id"));
    }

    @Test
    void attributesByNameWithChangeEvents() throws Exception {
        Rect2D rect = new Rect2D(0, 0, 10, 10);
        List<AttributableOnSetEvent> events = new ArrayList<>();
        // events::add collects one event for each change, so the sizes below count the changes.
        rect.addAttributableOnSetListener(events::add);
        // The qualified name Rect.Fill and the plain name Fill reach the same attribute.
        rect.setAttributeValue("Rect.Fill", PaintFormat.DEFAULT_PAINT_FORMAT_BLACK);
        assertSame(PaintFormat.DEFAULT_PAINT_FORMAT_BLACK, rect.getAttribute("Fill").getValue());
        assertEquals(1, events.size());
        assertSame(PaintFormat.DEFAULT_PAINT_FORMAT_BLACK, events.get(0).getAttributes().get("Fill").getValue());
        // The event carries the flat attributes and also the tree, which has a FillSubSet entry.
        assertNotNull(events.get(0).getAttributesTree().get("FillSubSet"));

        // An invalid value is refused and the old one kept.
        assertThrows(IllegalValueException.class, () -> rect.setAttributeValue("Fill", "black"));
        // The refused value adds no event: the count is still 1 until the tree edit makes it 2.
        assertSame(PaintFormat.DEFAULT_PAINT_FORMAT_BLACK, rect.getPaint());

        // Editing a value of the tree gives the primitive a new format.
        AttributeSet tree = rect.getAttributesTree();
        // The tree is edited detached and then set back as a whole, which gives one event naming
        // Border and a stroke of weight 3.
        AttributeOperations.findByPath(tree, "BorderSubSet:Weight").setValue(Integer.valueOf(3));
        rect.setAttributesTree(tree);
        assertEquals(3, rect.getStroke().getWeight());
        assertEquals(2, events.size());
        assertNotNull(events.get(1).getAttributes().get("Border"));
    }

    @Test
    void saveAndRestoreGeometry() throws Exception {
        Polygon2D polygon = new Polygon2D(new int[] {0, 10, 20}, new int[] {0, 10, 0});
        // The state is a snapshot: setCoordinateAt after getState leaves it unchanged, so applying
        // it moves point 1 back from (99, 99).
        PrimitiveState saved = polygon.getState();
        polygon.setCoordinateAt(1, new Coordinate(99, 99));
        polygon.applyState(saved);
        assertEquals(new Coordinate(10, 10), polygon.getCoordinateAt(1));

        Label2D label = new Label2D(0, 0, 50, 20);
        PrimitiveState labelState = label.getState();
        label.set(5, 5, 60, 40);
        label.applyState(labelState);
        assertEquals(new Boundary(0, 0, 50, 20), label.getBoundingBox());
    }

    @Test
    void applyingAnotherPrimitivesStateThrows() {
        // A state is refused by a primitive of another class: a rect refuses an ellipse state.
        assertThrows(PrimitiveStateNotApplicableException.class,
                () -> new Rect2D().applyState(new Ellipse2D().getState()));
        // A line state only fits a line of the same model.
        assertThrows(PrimitiveStateNotApplicableException.class,
                () -> new Line2D().applyState(new Line2D(0, 0, 1, 1, 2, 2, 3, 3, 0).getState()));
    }

    @Test
    void deepCopyIsIndependentOfTheOriginal() {
        Polyline2D original = new Polyline2D(new int[] {0, 50, 100}, new int[] {0, 40, 0});
        MarkerFormat arrow = new MarkerFormat(MarkerFormat.ARROW_SMALLFILLED, 8,
                StrokeFormat.DEFAULT_STROKE_FORMAT, PaintFormat.DEFAULT_PAINT_FORMAT_BLACK);
        original.setMarkerEnd(arrow);
        original.addInfoValue("id", "line");
        Polyline2D copy = (Polyline2D) original.deepCopy();
        // assertSame shows that the marker format is shared by reference, while the geometry below
        // is copied.
        assertSame(arrow, copy.getMarkerEnd());
        assertEquals("line", copy.getInfoValue("id"));

        InteractionItem move = copy.getMoveItem();
        // Moving the copy's move item by (10, 10) shifts the copy's first point to (10, 10), while
        // the original's stays at (0, 0).
        move.moveStart(null, 50, 40);
        move.move(null, 60, 50);
        assertEquals(new Coordinate(10, 10), copy.getCoordinateAt(0));
        assertEquals(new Coordinate(0, 0), original.getCoordinateAt(0));

        Label2D label = new Label2D(0, 0, 80, 20);
        label.setText("original");
        Label2D labelCopy = (Label2D) label.deepCopy();
        // Text and bounds change on the copy only; the original keeps both.
        labelCopy.setText("copy");
        labelCopy.set(10, 10, 90, 30);
        assertEquals("original", label.getText());
        assertEquals(new Boundary(0, 0, 80, 20), label.getBoundingBox());

        // Copies keep the resizable flag.
        Interactable[] resizables = {new Polygon2D(new int[] {0, 10, 5}, new int[] {0, 0, 8}),
                new Rect2D(0, 0, 10, 10), new Ellipse2D(0, 0, 10, 10), new Label2D(0, 0, 10, 10)};
        // Each of the four primitives is made resizable before it is copied, and its copy is
        // checked.
        for (Interactable resizable : resizables) {
            resizable.setResizable(true);
            assertTrue(((Interactable) ((Primitive) resizable).deepCopy()).isResizable());
        }
    }

    @Test
    void arrowheadIsDrawnAtTheLineEnd() {
        Line2D line = new Line2D(0, 0, 100, 0);
        MarkerFormat arrow = new MarkerFormat(MarkerFormat.ARROW_LARGEFILLED, 8,
                StrokeFormat.DEFAULT_STROKE_FORMAT, PaintFormat.DEFAULT_PAINT_FORMAT_BLACK);
        line.setMarkerEnd(arrow);
        List<Object[]> calls = new ArrayList<>();
        new DefaultRenderer().render(line.getRenderingData(null), recorder(calls));
        Object[] polygon = calls.stream().filter(c -> c[0].equals("drawPolygon")).findFirst().orElseThrow();
        // The tip sits on the end point and the head opens back along the line.
        assertEquals(3, polygon[4]);
        assertArrayEquals(new int[] {100, 92, 92}, Arrays.copyOf((int[]) polygon[2], 3));
        assertArrayEquals(new int[] {0, -4, 4}, Arrays.copyOf((int[]) polygon[3], 3));
        // For the end point (100, 0) and the value 180, the box spans the three head points: x 92
        // to 100 and y -4 to 4.
        assertEquals(new Boundary(92, -4, 100, 4), Marker2D.getBoundingBox(null, arrow.getFormatData(), 180, 100, 0));
    }

    @Test
    void arrowheadFollowsTheTransformOfItsLine() {
        MarkerFormat arrow = new MarkerFormat(MarkerFormat.ARROW_LARGEFILLED, 8,
                StrokeFormat.DEFAULT_STROKE_FORMAT, PaintFormat.DEFAULT_PAINT_FORMAT_BLACK);
        Line2D linear = new Line2D(0, 0, 100, 0);
        Line2D cubic = new Line2D(0, 0, 30, 0, 70, 0, 100, 0, 0);
        Polyline2D simple = new Polyline2D(new int[] {0, 50, 100}, new int[] {0, 0, 0});
        // Segment type 2 on the second segment, with null reference arrays.
        Polyline2D curved = new Polyline2D(new int[] {0, 50, 100}, new int[] {0, 0, 0}, null, null, new int[] {0, 2});
        linear.setMarkerEnd(arrow);
        cubic.setMarkerEnd(arrow);
        simple.setMarkerEnd(arrow);
        curved.setMarkerEnd(arrow);
        // A quarter turn, then a shift by 50: the end (100,0) is drawn at (50,100), reached from above.
        Transform2D turn = Transform2D.createTranslation(50, 0);
        turn.rotate(90);
        for (AbstractPrimitive prim : new AbstractPrimitive[] {linear, cubic, simple, curved}) {
            prim.setTransform(turn);
            List<Object[]> calls = new ArrayList<>();
            new DefaultRenderer().render(prim.getRenderingData(null), recorder(calls));
            Object[] head = calls.stream().filter(c -> c[0].equals("drawPolygon")).findFirst().orElseThrow();
            // The tip is at (50, 100), and the back corners at y 92 with x 50 ± 4, so the head is
            // the untransformed one turned by 90 degrees, for all four primitives.
            assertArrayEquals(new int[] {50, 54, 46}, Arrays.copyOf((int[]) head[2], 3));
            assertArrayEquals(new int[] {100, 92, 92}, Arrays.copyOf((int[]) head[3], 3));
        }
    }
}
