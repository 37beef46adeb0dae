/*
 * Renders primitives onto an AWT device backed by an in-memory image, then reads pixels back to
 * check what each renderer drew. The helpers build formats by parsing canonical descriptions,
 * create a white 60 by 60 image, and run one renderer between the device's initiate and dispose
 * calls. Another helper counts the non-white pixels in a box. Text operations are registered once
 * before any test runs, and the label tests draw text through them.
 */
package com.fensanix.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.graphics.awt.AWTTextOperations;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.primitive2D.Ellipse2D;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.DefaultRenderer;
import com.fensanix.graphics.render.DefaultRendererChain;
import com.fensanix.graphics.render.DefaultRendererMono;
import com.fensanix.graphics.render.DefaultRendererWireFrame;
import com.fensanix.graphics.render.DefaultRendererXOR;
import com.fensanix.graphics.render.RenderUtilities;
import com.fensanix.graphics.render.Renderer;
import com.fensanix.graphics.render.RendererConfiguration;
import com.fensanix.graphics.render.RendererConfigurationUtil;
import com.fensanix.graphics.render.RenderingData;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Rendering through DefaultRenderer and its alternatives, rendering hints and their mementos, and
 * drawing prepared text.
 */
class RenderingTest {
    /**
     * Pixels are masked to their low 24 bits before they are compared, so this value ignores
     * alpha.
     */
    private static final int WHITE = 0xFFFFFF;

    /**
     * The registration is global state on GraphicConfiguration, so doing it once covers every test
     * in the class.
     */
    @BeforeAll
    static void registerTextOperations() {
        GraphicConfiguration.registerTextOperationsInstance(new AWTTextOperations());
    }

    /**
     * Builds the canonical description string and parses it back through FormatPool, so the test
     * gets the same kind of format a parsed description yields. Only the color varies; the other
     * fields stay fixed.
     */
    private static PaintFormat solid(int color) throws Exception {
        return FormatPool.parsePaintFormat(PaintFormat.getCanonicalDescription(
            PaintFormat.FILL_SOLID, color, 0xFF000000, 0, 0, 0, false));
    }

    /**
     * Only the weight and color vary; the first field of the description is fixed at 0.
     */
    private static StrokeFormat line(int weight, int color) throws Exception {
        return FormatPool.parseStrokeFormat(StrokeFormat.getCanonicalDescription(0, weight, color));
    }

    /**
     * Every pixel starts white, so any pixel that is not white after rendering was drawn by the
     * renderer.
     */
    private static BufferedImage image() {
        BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 60, 60);
        return image;
    }

    /**
     * Each call draws on a fresh image, initiating the device before rendering and disposing it
     * afterwards. The XOR and text tests keep this order by hand because they need several draws
     * on one device.
     */
    private static BufferedImage render(Renderer renderer, Primitive primitive) {
        BufferedImage image = image();
        AWTDevice device = AWTDevice.getDevice(image.createGraphics());
        device.initiate();
        renderer.render(primitive.getRenderingData(null), device);
        device.dispose();
        return image;
    }

    /**
     * For a TYPE_INT_RGB image, getRGB reports alpha as 0xFF, so without the mask no pixel would
     * ever equal a 24-bit color.
     */
    private static int rgb(BufferedImage image, int x, int y) {
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    /** Counts the pixels that are not white within the box x0..x1, y0..y1 (exclusive). */
    private static int inked(BufferedImage image, int x0, int y0, int x1, int y1) {
        // Example: the box 10,30 to 30,31 is a single row of 20 pixels, so the result ranges from
        // 0 to 20.
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                n += rgb(image, x, y) != WHITE ? 1 : 0;
            }
        }
        return n;
    }

    private static Label2D label() {
        // The text tests check the inner box 7..53, which lies two pixels inside this label's box.
        Label2D label = new Label2D(5, 5, 55, 55);
        label.setText("HELLO");
        return label;
    }

    /** A renderer draws a primitive's rendering data on a device. */
    @Test
    void rendererDrawsPrimitiveOnDevice() throws Exception {
        Ellipse2D ellipse = new Ellipse2D(10, 10, 50, 50);
        ellipse.setPaint(solid(0xFFFF0000));
        BufferedImage image = render(new DefaultRenderer(), ellipse);
        // The ellipse spans 10..50 on both axes, so 30,30 is its center and must carry the fill
        // color.
        assertEquals(0xFF0000, rgb(image, 30, 30));
        // 12,12 lies inside the bounding box but outside the curve near its corner, so it stays
        // white.
        assertEquals(WHITE, rgb(image, 12, 12));
    }

    /** suppress_details_globally, carried by a memento, thins the border. */
    @Test
    void suppressDetailsHintFromMementoDrawsBorderOnePixelWide() throws Exception {
        // The hint is set on one renderer and carried to a fresh renderer through a memento; the
        // assertion checks the transfer before anything is drawn.
        DefaultRenderer configured = new DefaultRenderer();
        RendererConfigurationUtil.setBoolean(configured.getConfiguration(),
            RendererConfiguration.HINT_SUPPRESS_DETAILS_GLOBAL, true);
        AttributeSet memento = RendererConfigurationUtil.rendererGetMemento(configured.getConfiguration());
        DefaultRenderer renderer = new DefaultRenderer();
        RendererConfigurationUtil.rendererApplyMemento2Renderer(memento, renderer.getConfiguration());
        assertTrue(RendererConfigurationUtil.getBoolean(renderer.getConfiguration(),
            RendererConfiguration.HINT_SUPPRESS_DETAILS_GLOBAL));
        Rect2D rect = new Rect2D(20, 20, 40, 40);
        rect.setStroke(line(5, 0xFF000000));
        BufferedImage image = render(renderer, rect);
        // The row y=30 from x=10 to 29 crosses the left edge at x=20. A weight-5 stroke drawn at
        // full width would ink several pixels there, but the test expects exactly one.
        assertEquals(1, inked(image, 10, 30, 30, 31));
    }

    /** A chain of wire-frame and mono renderers draws a grey outline, no fill. */
    @Test
    void chainOfWireFrameAndMonoDrawsGreyOutlineOnly() throws Exception {
        // Rendering goes through the source renderer and then the target renderer.
        DefaultRendererChain chain = new DefaultRendererChain();
        chain.setSourceRenderer(new DefaultRendererWireFrame());
        chain.setTargetRenderer(new DefaultRendererMono());
        Rect2D rect = new Rect2D(10, 10, 50, 50);
        rect.setStroke(line(1, 0xFF3060C0));
        rect.setPaint(solid(0xFF10E020));
        BufferedImage image = render(chain, rect);
        // The left edge at x=10 comes out grey rather than in the stroke's own color.
        assertEquals(0x707070, rgb(image, 10, 30));
        // The center stays white even though the rect has a paint, so no fill is drawn.
        assertEquals(WHITE, rgb(image, 30, 30));
        // The chain has no configuration of its own; asking for one throws.
        assertThrows(DynamicException.class, chain::getConfiguration);
    }

    /** Drawing the same outline twice with the XOR renderer on AWT restores the pixels. */
    @Test
    void xorRendererOnAwtUndoesItselfWhenDrawnTwice() {
        // The test skips the render helper because both XOR passes must draw on the same device
        // and image.
        BufferedImage image = image();
        AWTDevice device = AWTDevice.getDevice(image.createGraphics());
        device.initiate();
        Rect2D rect = new Rect2D(10, 10, 50, 50);
        new DefaultRendererXOR().render(rect.getRenderingData(null), device);
        // Sampled after the first pass, so the test can show that the outline was actually drawn.
        int once = rgb(image, 10, 30);
        new DefaultRendererXOR().render(rect.getRenderingData(null), device);
        device.dispose();
        assertTrue(once != WHITE);
        // No pixel anywhere in the 60 by 60 image is inked, so the second pass restored every
        // pixel the first pass changed.
        assertEquals(0, inked(image, 0, 0, 60, 60));
    }

    /**
     * Prepared text data of a label is drawn on a device; drawing it again with formatter margins
     * leaves its text box as it was, in point and in object units.
     */
    @Test
    void drawTextDrawsPreparedTextData() {
        RenderingData data = label().getRenderingData(null);
        // adjustData runs before getTextData, so the text data is taken from prepared rendering
        // data.
        new DefaultRenderer().adjustData(data);
        BufferedImage image = image();
        AWTDevice device = AWTDevice.getDevice(image.createGraphics());
        device.initiate();
        // Going by the casts below, slot 2 holds the text's BoundingBox and slot 5 its
        // TextFormatter.
        Object[] text = RenderUtilities.getTextData(data);
        RenderUtilities.drawText(text, device);
        TextFormatter formatter = (TextFormatter) text[5];
        // Margins 2, 3, 4 and 5 must not move the stored text box, whichever of the two font units
        // is in effect.
        formatter.setMargins(2, 3, 4, 5);
        for (int unit = 0; unit <= 1; unit++) {
            formatter.fontunit = unit;
            // A copy is taken before drawing, so the later comparison sees any change that two
            // draws make to the shared box.
            BoundingBox box = new BoundingBox((BoundingBox) text[2]);
            RenderUtilities.drawText(text, device);
            RenderUtilities.drawText(text, device);
            assertArrayEquals(box.coordsX, ((BoundingBox) text[2]).coordsX);
            assertArrayEquals(box.coordsY, ((BoundingBox) text[2]).coordsY);
        }
        device.dispose();
        // Some ink lands inside the label's box, so the prepared text was drawn.
        assertTrue(inked(image, 7, 7, 53, 53) > 0);
    }

    /** A text_cutoff above the text height drops the text of a label. */
    @Test
    void textCutoffDropsTextBelowTheCutoff() {
        DefaultRenderer renderer = new DefaultRenderer();
        // A cutoff of 100 is above the label's text height, so the label's interior must stay
        // white.
        RendererConfigurationUtil.setValue(renderer.getConfiguration(),
            RendererConfiguration.TEXT_CUTOFF, Integer.valueOf(100));
        assertEquals(0, inked(render(renderer, label()), 7, 7, 53, 53));
    }
}
