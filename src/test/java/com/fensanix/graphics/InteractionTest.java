/*
 * Drives DefaultInteractionContext the way an input handler would. The tests cover hit tests;
 * selection by point, list, Ctrl toggle and rubber band; the drag cycle of preAction, startAction,
 * act, stopAction and postAction; mouse move, down, up and click callbacks; painting of selection
 * handles; caller and item restrictions; an InteractionProvider built as a proxy; and cursor
 * lookup. Each test method gets a fresh context through the instance field, while text operations
 * are registered once for the class for the labels. The integers asserted are the context's return
 * codes, compared as plain values.
 */
package com.fensanix.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.awt.AWTTextOperations;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.interaction.DefaultInteractionContext;
import com.fensanix.graphics.interaction.DefaultInteractionDescriptor;
import com.fensanix.graphics.interaction.HandleInteractionItem;
import com.fensanix.graphics.interaction.InteractionConfiguration;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionProvider;
import com.fensanix.graphics.interaction.InteractionRestriction;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Polygon2D;
import com.fensanix.graphics.primitive2D.Polyline2D;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.DefaultRenderer;
import com.fensanix.graphics.render.RendererConfiguration;
import com.fensanix.graphics.render.RendererConfigurationUtil;

import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Hit-testing, selection, dragging, resizing, hover and click, selection handles, restrictions,
 * external providers and cursors, through DefaultInteractionContext.
 */
class InteractionTest {

    /**
     * JUnit's default lifecycle makes a new test instance per method, so no selection carries over
     * from one test to the next.
     */
    private final DefaultInteractionContext ctx = new DefaultInteractionContext();

    @BeforeAll
    static void registerTextOperations() {
        // Registered once before all tests, for the labels whose height depends on their text.
        GraphicConfiguration.registerTextOperationsInstance(new AWTTextOperations());
    }

    /**
     * The current and start coordinates are both (x, y), as for a press with no motion yet; drag
     * ends pass the start as the second coordinate instead.
     */
    static InteractionInfo at(int x, int y) {
        return new InteractionInfo(null, new Coordinate(x, y), new Coordinate(x, y));
    }

    static InteractionInfo ctrlAt(int x, int y) {
        // Same as at, but with the Ctrl modifier mask, which select treats as a toggle, and a
        // final argument of 1.
        return new InteractionInfo(null, new Coordinate(x, y), new Coordinate(x, y), InputEvent.CTRL_DOWN_MASK, 1);
    }

    /** One drag cycle on the current selection from (x0, y0) to (x1, y1); returns act's code. */
    int drag(List items, int x0, int y0, int x1, int y1, InteractionRestriction grid) {
        InteractionInfo start = at(x0, y0);
        // The current point goes first and the drag start second, so act sees the whole offset
        // from (x0, y0) to (x1, y1).
        InteractionInfo end = new InteractionInfo(null, new Coordinate(x1, y1), new Coordinate(x0, y0));
        // The grid restriction, or null for none, is set only on the end info, which act,
        // stopAction and postAction receive.
        end.setRestrictionGrid(grid);
        // The calls follow the cycle order that the provider test records. The return code of act
        // is kept because it tells what kind of action took place.
        ctx.preAction(start, items);
        ctx.startAction(start);
        int code = ctx.act(end);
        ctx.stopAction(end);
        ctx.postAction(end, items);
        return code;
    }

    @Test
    void selectionBoxOfOneSelectedRectIsItsBounds() {
        // select(rect, true) selects one object directly, without a hit test, so the selection box
        // equals that object's own bounds.
        Rect2D rect = new Rect2D(10, 20, 60, 50);
        ctx.select(rect, true);
        assertEquals(rect.getBoundingBox(), ctx.getSelectionBoundingBox());
    }

    @Test
    void twoObjectDragMovesSizeAdjustedLabelAndCurvedPolygonWhole() {
        Label2D label = new Label2D(200, 0, 300, 40);
        label.setText("Hi");
        label.setSizeAdjustmentMode(1);
        // Read after the size mode is set, since size adjustment fixes the height from the text,
        // and the expected bounds after the drag use this value.
        int height = label.getHeight();
        // The reference points (30, -20) and (70, -20) and the types {1, 0, 0} make the polygon
        // partly curved; the assertion checks only its three main points.
        Polygon2D polygon = new Polygon2D(new int[] {0, 100, 50}, new int[] {0, 0, 80},
                new int[] {30, 70}, new int[] {-20, -20}, new int[] {1, 0, 0});
        List items = List.of(label, polygon);
        ctx.select(items);
        // The drag from (50, 20) to (60, 25) is an offset of (10, 5). The label moves from (200,
        // 0) to (210, 5), and each polygon point gains the same offset. act returns 3 here, where
        // a single moved rect returns 2.
        assertEquals(3, drag(items, 50, 20, 60, 25, null));
        assertEquals(new Boundary(210, 5, 310, 5 + height), label.getBoundingBox());
        assertArrayEquals(new Coordinate[] {new Coordinate(10, 5), new Coordinate(110, 5), new Coordinate(60, 85)},
                polygon.getCoordinates());
    }

    @Test
    void hitTestingFindsMoveItemHandlesAndSelectionState() {
        Rect2D rect = new Rect2D(0, 0, 40, 20);
        List items = List.of(rect);
        // (20, 10) lies inside the rect, away from its edges, so it hits the move item; (1, 1) is
        // next to the (0, 0) corner and hits a handle.
        assertSame(rect.getMoveItem(), rect.hits(at(20, 10)));
        assertTrue(rect.hits(at(1, 1)) instanceof HandleInteractionItem);
        // ctx.hits returns 0 when nothing is under the point, 2 over an unselected object, and 1
        // once select has made that object part of the selection.
        assertEquals(0, ctx.hits(at(100, 100), items));
        assertEquals(2, ctx.hits(at(20, 10), items));
        ctx.select(at(20, 10), items);
        assertEquals(1, ctx.hits(at(20, 10), items));
    }

    @Test
    void selectTopmostToggleAndRubberBand() {
        Rect2D below = new Rect2D(0, 0, 40, 40);
        Rect2D above = new Rect2D(20, 20, 60, 60);
        List items = List.of(below, above);
        // The rects overlap at (30, 30); select picks the later list entry, above, and leaves
        // below unselected.
        assertEquals(1, ctx.select(at(30, 30), items));
        assertEquals(List.of(above), ctx.getSelection());
        assertFalse(below.isSelected());

        // The Ctrl key mask toggles the hit object in and out of the selection.
        assertEquals(0, ctx.hits(ctrlAt(10, 10), items));
        // Toggling on returns 1 and grows the selection to two; the same Ctrl click again returns
        // 2 and takes below out.
        assertEquals(1, ctx.select(ctrlAt(10, 10), items));
        assertEquals(2, ctx.getSelectionCount());
        assertEquals(2, ctx.select(ctrlAt(10, 10), items));
        assertEquals(List.of(above), ctx.getSelection());
        assertFalse(below.isSelected());

        // A rubber band selects only what it contains whole.
        assertEquals(1, ctx.select(at(0, 0), items, new Boundary(-5, -5, 45, 45)));
        assertEquals(List.of(below), ctx.getSelection());
        assertFalse(above.isSelected());

        // Selecting a list deselects what it leaves out, so a toggle selects that object again.
        ctx.select(List.of(below, above));
        ctx.select(List.of(above));
        assertFalse(below.isSelected());
        // The list select deselected below, so this toggle adds it again and returns 1, as the
        // first toggle did.
        assertEquals(1, ctx.select(ctrlAt(10, 10), items));
    }

    @Test
    void clickAndToggleLeaveAnObjectThatIsNotSelectable() {
        Rect2D rect = new Rect2D(0, 0, 40, 40);
        // The rect still lies under the point, but neither a plain nor a Ctrl select adds it; both
        // return 0 and leave the selection empty.
        rect.setSelectable(false);
        List items = List.of(rect);
        assertEquals(0, ctx.select(at(20, 20), items));
        assertEquals(0, ctx.select(ctrlAt(20, 20), items));
        assertEquals(0, ctx.getSelectionCount());
        assertFalse(rect.isSelected());
    }

    @Test
    void dragMove() {
        Rect2D rect = new Rect2D(0, 0, 40, 20);
        List items = List.of(rect);
        ctx.select(at(20, 10), items);
        // An offset of (15, 5) turns (0, 0, 40, 20) into (15, 5, 55, 25); act returns 2 for a
        // move.
        assertEquals(2, drag(items, 20, 10, 35, 15, null));
        assertEquals(new Boundary(15, 5, 55, 25), rect.getBoundingBox());

        // A move starts when the mode allows movement but not manipulation.
        Rect2D moveOnly = new Rect2D(0, 0, 40, 20);
        // No preAction or postAction here: startAction, act and stopAction alone carry out the
        // move of the selected rect.
        ctx.select(at(20, 10), List.of(moveOnly));
        InteractionInfo start = at(20, 10);
        InteractionInfo end = new InteractionInfo(null, new Coordinate(35, 15), new Coordinate(20, 10));
        // Manipulation is disabled on both infos, yet the move still happens and act still returns
        // 2.
        start.disableActions(InteractionInfo.MANIPULATION_ALLOWED);
        end.disableActions(InteractionInfo.MANIPULATION_ALLOWED);
        ctx.startAction(start);
        assertEquals(2, ctx.act(end));
        ctx.stopAction(end);
        assertEquals(new Boundary(15, 5, 55, 25), moveOnly.getBoundingBox());
    }

    @Test
    void resizeThroughCornerHandleAndLineEnd() {
        Rect2D rect = new Rect2D(0, 0, 40, 20);
        // (41, 21), one pixel beyond the bottom-right corner (40, 20), hits that corner's handle.
        ctx.select(at(41, 21), List.of(rect));
        // Moving the handle by (20, 10) puts the corner at (60, 30) while the top-left stays at
        // (0, 0); act returns 4 for this resize.
        assertEquals(4, drag(List.of(rect), 41, 21, 61, 31, null));
        assertEquals(new Boundary(0, 0, 60, 30), rect.getBoundingBox());

        Line2D line = new Line2D(0, 0, 100, 0);
        ctx.select(at(100, 1), List.of(line));
        // (100, 1) hits the line's end point. The drag by (20, 20) moves only that end, to (120,
        // 20), and returns 6, while the start stays at (0, 0).
        assertEquals(6, drag(List.of(line), 100, 1, 120, 21, null));
        assertEquals(new Coordinate(0, 0), line.getStartingCoordinate());
        assertEquals(new Coordinate(120, 20), line.getEndingCoordinate());

        Polyline2D polyline = new Polyline2D(new int[] {0, 50, 100}, new int[] {0, 50, 0});
        ctx.select(at(0, 1), List.of(polyline));
        // The drag by (10, 10) from next to the first point moves it from (0, 0) to (10, 10); act
        // returns 5 for this polyline point.
        assertEquals(5, drag(List.of(polyline), 0, 1, 10, 11, null));
        assertEquals(new Coordinate(10, 10), polyline.getStartingCoordinate());

        // The end of a single cubic segment takes its own control point along.
        Polyline2D curve = new Polyline2D(new int[] {10, 60}, new int[] {10, 40}, new int[] {20, 50},
                new int[] {0, 0}, new int[] {1});
        // The second point (60, 40) moves by (10, 10) to (70, 50). The reference (50, 0) moves
        // with it to (60, 10), while the first reference (20, 0) stays put.
        ctx.select(at(61, 41), List.of(curve));
        assertEquals(4, drag(List.of(curve), 61, 41, 71, 51, null));
        assertEquals(new Coordinate(70, 50), curve.getCoordinateAt(1));
        assertArrayEquals(new Coordinate[] {new Coordinate(20, 0), new Coordinate(60, 10)},
                curve.getReferenceCoordinates());
    }

    @Test
    void resizedSizeAdjustedLabelKeepsTheHeightOfItsWrappedText() {
        // Two labels with the same wrapped text and size mode. The 80-wide one is the reference
        // for what resizing the 200-wide one must give.
        Label2D[] labels = {new Label2D(0, 0, 200, 40), new Label2D(0, 0, 80, 40)};
        for (Label2D label : labels) {
            label.enableAutomaticWordWrap(true);
            label.setText("one two three four five six seven eight nine ten");
            label.setSizeAdjustmentMode(GraphicConstants.SIZE_ADJUSTMENT_LINE_COUNT);
        }
        // (200, bottom) is the bottom-right corner of the first label. Dragging it left to x 80
        // narrows the label to the reference width.
        int bottom = labels[0].getBottom();
        ctx.select(at(200, bottom), List.of(labels[0]));
        drag(List.of(labels[0]), 200, bottom, 80, bottom, null);
        // Dragged to 80 wide, the label is as high as one made 80 wide.
        assertEquals(labels[1].getBoundingBox(), labels[0].getBoundingBox());
    }

    @Test
    void hoverPressAndClick() {
        List<String> seen = new ArrayList<>();
        // Each overridden callback records its name, so the list shows which callbacks the context
        // called and in what order.
        Rect2D rect = new Rect2D(0, 0, 40, 20) {
            public void mouseEnter(InteractionInfo info) { seen.add("enter"); }
            public void mouseExit(InteractionInfo info) { seen.add("exit"); }
            public void mouseDown(InteractionInfo info) { seen.add("down"); }
            public void mouseUp(InteractionInfo info) { seen.add("up"); }
            public void mouseClick(InteractionInfo info) { seen.add("click"); }
        };
        List items = List.of(rect);
        // Entering the rect returns 3, and the later move out of it returns 4; down, up and click
        // return 1, 2 and 4.
        assertEquals(3, ctx.mouseMove(at(10, 10), items));
        assertEquals(1, ctx.mouseDown(at(10, 10), items));
        assertEquals(2, ctx.mouseUp(at(10, 10), items));
        assertEquals(4, ctx.mouseClick(at(10, 10), items));
        assertEquals(4, ctx.mouseMove(at(100, 100), items));
        assertEquals(List.of("enter", "down", "up", "click", "exit"), seen);
    }

    @Test
    void paintSelectionHandles() {
        Rect2D rect = new Rect2D(10, 10, 50, 30);
        ctx.select(rect, true);
        DefaultRenderer renderer = new DefaultRenderer();
        List<Object[]> calls = new ArrayList<>();
        // The marker size is a static setting, so it is saved first and restored in finally to
        // keep the change from reaching other tests.
        int size = InteractionConfiguration.getSelectionMarkerSize();
        InteractionConfiguration.setSelectionMarkerSize(4);
        try {
            // The first paint draws the handles. The second runs with SUPPRESS_SELECTION_MARKER
            // set on the renderer, and the count of four shows that it added no drawRect.
            ctx.paint(renderer, PrimitivesTest.recorder(calls), null);
            RendererConfigurationUtil.setBoolean(renderer.getConfiguration(),
                    RendererConfiguration.SUPPRESS_SELECTION_MARKER, true);
            ctx.paint(renderer, PrimitivesTest.recorder(calls), null);
        } finally {
            InteractionConfiguration.setSelectionMarkerSize(size);
        }
        List<Object[]> rects = calls.stream().filter(c -> c[0].equals("drawRect")).toList();
        // Four corner handles of 2 * size pixels centred on the corners, from the first paint only.
        assertEquals(4, rects.size());
        // With size 4, the corner (10, 10) gives the origin (6, 6), and the corner (50, 30) gives
        // (46, 26) for the third handle.
        assertArrayEquals(new Object[] {"drawRect", 3, 6, 6, 7, 7}, rects.get(0));
        assertArrayEquals(new Object[] {"drawRect", 3, 46, 26, 7, 7}, rects.get(2));
    }

    @Test
    void centerTopHandleIsDrawnOverItsHitArea() {
        // One handle at (20, 20) of type CENTER_TOP_HANDLE; the anonymous rect returns it as its
        // only interaction item.
        HandleInteractionItem handle = new HandleInteractionItem(new int[] {20}, new int[] {20}, 0, 0,
                HandleInteractionItem.CENTER_TOP_HANDLE, 1, null);
        Rect2D rect = new Rect2D() {
            protected InteractionDescriptor internalCreateInteractionDescriptor() {
                return new DefaultInteractionDescriptor(List.of(handle), 0);
            }
        };
        ctx.select(rect, true);
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
        // Painted into a real 40x40 image, so that pixels can be read back and compared with the
        // hit test.
        ctx.paint(new DefaultRenderer(), AWTDevice.getDevice(image.createGraphics()), null);
        // The lowest row of the hit area below the handle point.
        int y = 19 + 2 * InteractionConfiguration.getSelectionMarkerSize();
        assertTrue(handle.hits(null, 20, y));
        assertNotEquals(0, image.getRGB(20, y));
    }

    @Test
    void restrictMovement() {
        Rect2D rect = new Rect2D(0, 0, 40, 20);
        List items = List.of(rect);
        ctx.select(at(20, 10), items);
        // A caller's grid: snaps the moved rectangle's corner to multiples of 10.
        InteractionRestriction grid = info -> {
            // The grid receives the interaction info and moves the rect itself through set.
            Rect2D r = (Rect2D) info.getBaseInteractable();
            // Rounding x / 10f to the nearest multiple of 10: after the drag by (13, 7), the
            // corner at (13, 7) rounds to (10, 10), so dx is -3 and dy is 3.
            int dx = Math.round(r.getLeft() / 10f) * 10 - r.getLeft();
            int dy = Math.round(r.getTop() / 10f) * 10 - r.getTop();
            r.set(r.getLeft() + dx, r.getTop() + dy, r.getRight() + dx, r.getBottom() + dy);
        };
        drag(items, 20, 10, 33, 17, grid);
        assertEquals(new Boundary(10, 10, 50, 30), rect.getBoundingBox());

        // An item restriction and a horizontal-only mode mask on a handle.
        int[] xs = {0, 40};
        int[] ys = {0, 20};
        // A handle over the points (0, 0) and (40, 20); the last argument is an item restriction
        // that caps the x component at 50.
        HandleInteractionItem handle = new HandleInteractionItem(xs, ys, 1, 1, 1, null,
                c -> c.components[0] = Math.min(c.components[0], 50));
        // The mode mask keeps y. Moving from (40, 20) to (70, 35) gives an x of 70, capped to 50,
        // and the handle writes straight into the xs and ys arrays it was given.
        handle.setModemask(HandleInteractionItem.ADJUST_HORIZONTAL);
        handle.moveStart(null, 40, 20);
        handle.move(null, 70, 35);
        assertArrayEquals(new int[] {0, 50}, xs);
        assertArrayEquals(new int[] {0, 20}, ys);
    }

    @Test
    void externalProviderTakesPartInTheInteractionCycle() {
        List<String> calls = new ArrayList<>();
        // The return codes the proxy gives for each method name. Other int methods give 0, boolean
        // methods give false, and all the rest give null.
        Map<String, Integer> codes = Map.of("hitsAt", 1, "selectAt", 1, "actAt", 6, "stopActionAt", 2, "postAction", 5);
        InteractionProvider provider = (InteractionProvider) Proxy.newProxyInstance(
                InteractionProvider.class.getClassLoader(), new Class<?>[] {InteractionProvider.class},
                (proxy, method, args) -> {
                    // equals is answered by identity and is not recorded, so lookups such as the
                    // removal below compare this proxy by reference.
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    calls.add(method.getName());
                    return method.getReturnType() == int.class ? codes.getOrDefault(method.getName(), 0)
                            : method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        List items = List.of(provider);
        // hits and select pass on the provider's code of 1, and select registers the provider with
        // the context.
        assertEquals(1, ctx.hits(at(5, 5), items));
        assertEquals(1, ctx.select(at(5, 5), items));
        assertEquals(List.of(provider), ctx.getInteractionProviders());
        InteractionInfo info = at(5, 5);
        ctx.preAction(info, items);
        ctx.startAction(info);
        // act, stopAction and postAction return the provider's 6, 2 and 5, so the context passes
        // these codes through.
        assertEquals(6, ctx.act(info));
        assertEquals(2, ctx.stopAction(info));
        assertEquals(5, ctx.postAction(info, items));
        // startActionAt has no entry in the map and returns 0, yet it is still recorded in its
        // place in the cycle.
        assertEquals(List.of("hitsAt", "selectAt", "preAction", "startActionAt", "actAt", "stopActionAt", "postAction"),
                calls);
        // Removing the provider that select registered leaves the context with none.
        ctx.internalRemoveInteractionProvider(provider);
        assertEquals(0, ctx.getInteractionProviderCount());
    }

    @Test
    void cursorIdsMapThroughTheCursorRegistry() {
        Rect2D rect = new Rect2D(0, 0, 40, 20);
        List items = List.of(rect);
        // Only the move item gets a cursor id here. The handle at (1, 1) is expected to map to the
        // crosshair name without one being set.
        rect.getMoveItem().setCursorID(GraphicConstants.CURSOR_MOVE);
        CursorRegistry cursors = new CursorRegistry();
        cursors.register(GraphicConstants.CURSOR_KEY_MOVE, "move");
        cursors.register(GraphicConstants.CURSOR_KEY_CROSSHAIR, "crosshair");
        // getCursorID gives an int, which is boxed to look up the name registered for it; -1 means
        // that nothing is hit.
        assertEquals("move", cursors.get(Integer.valueOf(ctx.getCursorID(at(20, 10), items))));
        assertEquals("crosshair", cursors.get(Integer.valueOf(ctx.getCursorID(at(1, 1), items))));
        assertEquals(-1, ctx.getCursorID(at(100, 100), items));
    }
}
