/*
 * Tests AWTDevice and SVGDevice by drawing on them and checking what they produce. AWT results are
 * checked by pixel colours and by the text that DeviceStatistics.dump writes to a captured
 * System.err. SVG results are checked by parsing the written document with a namespace-aware DOM
 * parser and looking up rects, clip paths, patterns, gradients and images. The tests share global
 * state: FormatPool and ImagePool entries, the SVGDevice optimization, the
 * AWTDevice.USE_TEXTURE_BITMAP_CACHING flag and System.err. The code that changes the
 * optimization, the caching flag or System.err sets the old value back, the last two in finally
 * blocks, so later tests see the original values.
 */
package com.fensanix.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensanix.graphics.awt.AWTImageOperations;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.device.SVGDevice;
import com.fensanix.graphics.image.Raster;
import com.fensanix.graphics.primitive2D.Polyline2D;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.DefaultRenderer;
import com.fensanix.graphics.render.DefaultRendererWireFrame;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Drawing on AWTDevice into an image, writing SVG documents with SVGDevice, and the drawing
 * statistics AWTDevice keeps.
 */
class DevicesTest {
    /**
     * The SVG namespace is needed because all lookups go through getElementsByTagNameNS; XLINK is
     * used only to read the image's href.
     */
    private static final String SVG = "http://www.w3.org/2000/svg";
    private static final String XLINK = "http://www.w3.org/1999/xlink";

    /**
     * Builds a pooled paint format whose second colour is black and whose gradient and pattern
     * slots are 0. Pass PaintFormat.TEXTURE_NONE as textureKey for a fill with no texture;
     * otherwise pass a key that is pooled in ImagePool, or one that deliberately is not.
     */
    private static PaintFormat paint(int style, int color, String textureKey) throws Exception {
        return FormatPool.parsePaintFormat(PaintFormat.getCanonicalDescription(style, color,
            0xFF000000, 0, 0, textureKey, 0, false));
    }

    /**
     * Builds a pooled stroke with style code 0, width 1 and the given colour.
     */
    private static StrokeFormat stroke(int color) throws Exception {
        return FormatPool.parseStrokeFormat(StrokeFormat.getCanonicalDescription(0, 1, color));
    }

    /**
     * A new TYPE_INT_RGB image starts black; filling it white makes untouched pixels read
     * 0xFFFFFF, as the polygon test checks.
     */
    private static Graphics2D whiteImage(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        return g;
    }

    /** The SVGDevice on a white page of the given size, writing plain SVG into out, initiated. */
    private static SVGDevice startSvg(int width, int height, OutputStream out) {
        SVGDevice svg = SVGDevice.getDevice(0xFFFFFF, new Coordinate(width, height));
        // Only the MAPS flag is set, so compress and styles are off while the test writes. Every
        // caller sets the full mask back afterwards, either through finishSvg or in a finally
        // block.
        svg.setOptimization(SVGDevice.OPTIMIZE_MAPS);
        svg.setOutput(out);
        svg.initiate();
        return svg;
    }

    /** Writes the document, restores the default optimization and parses what was written. */
    private static Document finishSvg(SVGDevice svg, ByteArrayOutputStream out) throws Exception {
        // dispose writes the document into the stream, and only after that is the stream closed;
        // parsing starts only when all bytes are in out.
        svg.dispose();
        svg.closeStream();
        svg.setOptimization(SVGDevice.OPTIMIZE_COMPRESS | SVGDevice.OPTIMIZE_STYLES
            | SVGDevice.OPTIMIZE_MAPS);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness the parsed elements carry no namespace, and every
        // getElementsByTagNameNS(SVG, ...) lookup would find nothing.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
    }

    private static String style(NodeList list, int i) {
        // getAttribute gives an empty string when the element has no style, so contains checks on
        // it fail instead of throwing.
        return ((Element) list.item(i)).getAttribute("style");
    }

    /** The drawn rect at x in doc, outside the defs. */
    private static Element drawnRect(Document doc, String x) {
        // Rects whose parent is not a g element, such as those inside a clipPath or pattern, are
        // skipped. When no rect matches, the null result makes the caller fail with a
        // NullPointerException.
        NodeList rects = doc.getElementsByTagNameNS(SVG, "rect");
        for (int i = 0; i < rects.getLength(); i++) {
            Element rect = (Element) rects.item(i);
            if (rect.getParentNode().getNodeName().equals("g") && rect.getAttribute("x").equals(x)) {
                return rect;
            }
        }
        return null;
    }

    /** The rect of the clipPath that the group around element refers to. */
    private static Element clipRectOf(Document doc, Element element) {
        // The clip-path attribute is read from the enclosing group and matched against each
        // clipPath id in the url(#id) form. The first rect of the matching clipPath is returned,
        // or null if no id matches.
        String url = ((Element) element.getParentNode()).getAttribute("clip-path");
        NodeList paths = doc.getElementsByTagNameNS(SVG, "clipPath");
        for (int i = 0; i < paths.getLength(); i++) {
            Element path = (Element) paths.item(i);
            if (url.equals("url(#" + path.getAttribute("id") + ")")) {
                return (Element) path.getElementsByTagNameNS(SVG, "rect").item(0);
            }
        }
        return null;
    }

    /**
     * SVGDevice writes a document with solid, texture and fill-only rectangles; the wire-frame
     * renderer draws no fill.
     */
    @Test
    void svgDeviceWritesSvgDocumentHonouringModes() throws Exception {
        // Only pixel (0,0) of the 2x2 raster is set. It is pooled under the key that the textured
        // rect uses further down.
        Raster raster = new Raster(2, 2, 0);
        raster.set(0, 0, 0xFF00FF00);
        ImagePool.pool("DevicesTest.texture", raster);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The page is 200 by 100, which gives the viewBox "0 0 200 100" checked below.
        SVGDevice svg = startSvg(200, 100, out);
        Rect2D filled = new Rect2D(10, 10, 50, 50);
        filled.setPaint(paint(PaintFormat.FILL_SOLID, 0xFFFF0000, PaintFormat.TEXTURE_NONE));
        new DefaultRenderer().render(filled.getRenderingData(null), svg);
        new DefaultRendererWireFrame().render(new Rect2D(60, 10, 90, 50).getRenderingData(null), svg);
        new DefaultRenderer().render(
            new Polyline2D(new int[] {0, 20, 40}, new int[] {90, 70, 90}).getRenderingData(null), svg);
        svg.drawRect(Device.DRAW_FILL, 100, 10, 20, 20);
        Rect2D textured = new Rect2D(130, 10, 170, 50);
        textured.setPaint(paint(PaintFormat.FILL_TEXTURE, 0xFFFFFFFF, "DevicesTest.texture"));
        new DefaultRenderer().render(textured.getRenderingData(null), svg);

        Document doc = finishSvg(svg, out);
        Element root = doc.getDocumentElement();
        assertEquals(SVG, root.getNamespaceURI());
        assertEquals("0 0 200 100", root.getAttribute("viewBox"));
        NodeList rects = doc.getElementsByTagNameNS(SVG, "rect");
        // Exactly four rects, in drawing order: the filled one, the wire-frame one, the fill-only
        // device call and the textured one. The count also shows that the texture pattern adds no
        // rect of its own.
        assertEquals(4, rects.getLength());
        assertTrue(style(rects, 0).contains("fill:#ff0000"), style(rects, 0));
        assertTrue(style(rects, 1).contains("fill:none"), style(rects, 1));
        assertTrue(style(doc.getElementsByTagNameNS(SVG, "polyline"), 0).contains("fill:none"));
        // a fill-only call after the polyline fills with the current paint and draws no outline
        assertTrue(style(rects, 2).contains("fill:#ff0000"), style(rects, 2));
        assertTrue(style(rects, 2).contains("stroke-opacity:0.0"), style(rects, 2));
        // The textured rect refers to a definition by url, and the texture itself appears as an
        // image element whose xlink href is a PNG data URI.
        assertTrue(style(rects, 3).contains("fill:url(#"), style(rects, 3));
        Element image = (Element) doc.getElementsByTagNameNS(SVG, "image").item(0);
        assertTrue(image.getAttributeNS(XLINK, "href").startsWith("data:image/png;base64,"));
    }

    /** A second fill after an outline keeps the fill colour. */
    @Test
    void awtDeviceFillsEachRectWithFillColourIntoPng() throws Exception {
        BufferedImage image = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB);
        AWTDevice device = AWTDevice.getDevice(whiteImage(image));
        device.initiate();
        // With antialiasing off, the edge pixels take the exact stroke colour, so they can be
        // compared.
        device.setAntialiasing(false);
        device.setPaintFormat(paint(PaintFormat.FILL_SOLID, 0xFFFF0000, PaintFormat.TEXTURE_NONE));
        device.setStrokeFormat(stroke(0xFF0000FF));
        device.drawRect(Device.DRAW_FILL | Device.DRAW_OUTLINE, 5, 5, 20, 20);
        device.drawRect(Device.DRAW_FILL | Device.DRAW_OUTLINE, 35, 5, 20, 20);
        device.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        assertTrue(AWTImageOperations.saveImageAsPNG(image, png));

        BufferedImage read = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
        // The mask drops the alpha byte that getRGB adds. Pixel (15,15) lies inside the first rect
        // (5..25) and (45,15) inside the second (35..55), so both must be red; (35,15) lies on the
        // second rect's left edge and must be the blue outline.
        assertEquals(0xFF0000, read.getRGB(15, 15) & 0xFFFFFF);
        assertEquals(0xFF0000, read.getRGB(45, 15) & 0xFFFFFF);
        assertEquals(0x0000FF, read.getRGB(35, 15) & 0xFFFFFF);
    }

    /** The device counts the Graphics calls of a render. */
    @Test
    void awtDeviceStatisticsCountTheCallsOfARender() throws Exception {
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        AWTDevice device = AWTDevice.getDevice(whiteImage(image));
        device.initiate();
        // A default render of one Rect2D counts one fillRect and one drawRect and no drawLine, so
        // its outline is drawn as one rectangle, not as four lines.
        new DefaultRenderer().render(new Rect2D(5, 5, 30, 30).getRenderingData(null), device);
        device.dispose();

        String text = statisticsDump(device);
        assertTrue(text.contains("n_fillrect = 1"), text);
        assertTrue(text.contains("n_drawrect = 1"), text);
        assertTrue(text.contains("n_drawline = 0"), text);
    }

    /** The text that the device's DeviceStatistics.dump writes to System.err. */
    private static String statisticsDump(AWTDevice device) {
        // System.err is redirected into a buffer with autoflush on, and restored in the finally
        // block so that a failing dump does not leave it redirected for later tests.
        ByteArrayOutputStream dump = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(dump, true));
        try {
            device.getDeviceStatistics().dump();
        } finally {
            System.setErr(err);
        }
        return dump.toString();
    }

    /** Gradient UP writes y2, whose SVG default is 0%; an unpooled texture key still draws. */
    @Test
    void svgGradientDirectionAndMissingTexture() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SVGDevice svg = startSvg(100, 50, out);
        // The gradient goes UP from yellow to blue; this rect is the first of the two counted
        // below.
        svg.setPaintFormat(FormatPool.parsePaintFormat(PaintFormat.getCanonicalDescription(
            PaintFormat.FILL_GRADIENT, 0xFFFFFF00, 0xFF0000FF, Gradient.UP, 0, 0, false)));
        svg.drawRect(Device.DRAW_FILL, 10, 10, 30, 30);
        PaintFormat missing = paint(PaintFormat.FILL_TEXTURE, 0xFFFFFFFF, "DevicesTest.unpooled");
        svg.setPaintFormat(missing);
        svg.drawRect(Device.DRAW_FILL, 50, 10, 30, 30);
        // AWTDevice.initiate in bitmap-caching mode needs a raster for every pooled texture format
        FormatPool.getPaintFormatPool().values().remove(missing);

        Document doc = finishSvg(svg, out);
        Element gradient = (Element) doc.getElementsByTagNameNS(SVG, "linearGradient").item(0);
        // getAttribute returns an empty string for a missing attribute, so this passes only if y2
        // is written explicitly.
        assertEquals("100%", gradient.getAttribute("y2"));
        // Both rects are written, including the one whose texture key was never pooled.
        assertEquals(2, doc.getElementsByTagNameNS(SVG, "rect").getLength());
    }

    /**
     * A clip set after translate lies where the translated elements are drawn; clipRect narrows
     * only what is drawn afterwards, and a rectangle inside the clip hits it; pattern tile cells
     * carry no device transform.
     */
    @Test
    void svgClipsAndPatternTilesUnderTranslateAndClipRect() throws Exception {
        PaintFormat red = paint(PaintFormat.FILL_SOLID, 0xFFFF0000, PaintFormat.TEXTURE_NONE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SVGDevice svg = startSvg(200, 200, out);
        svg.setPaintFormat(red);
        // After translate(50,40) the drawn rect keeps x 0, while its clip rect is written at
        // 50,40, so the translation is applied to the clip.
        svg.translate(50, 40);
        svg.setClip(0, 0, 20, 20);
        svg.drawRect(Device.DRAW_FILL, 0, 0, 20, 20);
        Document doc = finishSvg(svg, out);
        Element clip = clipRectOf(doc, drawnRect(doc, "0"));
        assertEquals("50", clip.getAttribute("x"));
        assertEquals("40", clip.getAttribute("y"));

        out = new ByteArrayOutputStream();
        svg = startSvg(200, 200, out);
        svg.setPaintFormat(red);
        // The clip 0..100 first applies to the rect at 60. clipRect(10,10,20,20) then narrows it
        // to 10..30, so the full-page rect drawn next is clipped there.
        svg.setClip(0, 0, 100, 100);
        svg.drawRect(Device.DRAW_FILL, 60, 60, 30, 30);
        svg.clipRect(10, 10, 20, 20);
        svg.drawRect(Device.DRAW_FILL, 0, 0, 100, 100);
        // a rectangle inside the clip hits it, one outside does not
        assertTrue(svg.hitClip(15, 15, 5, 5));
        // (50,50) to (55,55) lies outside 10..30, so it misses the narrowed clip.
        assertFalse(svg.hitClip(50, 50, 5, 5));
        doc = finishSvg(svg, out);
        // the rect drawn before clipRect keeps the wider clip
        assertEquals("0", clipRectOf(doc, drawnRect(doc, "60")).getAttribute("x"));
        clip = clipRectOf(doc, drawnRect(doc, "0"));
        assertEquals("10", clip.getAttribute("x"));
        // The width may be at most 20, the size of the narrowing rectangle.
        assertTrue(Integer.parseInt(clip.getAttribute("width")) <= 20, clip.getAttribute("width"));

        out = new ByteArrayOutputStream();
        svg = startSvg(200, 200, out);
        svg.translate(100, 50);
        svg.setPaintFormat(FormatPool.parsePaintFormat(PaintFormat.getCanonicalDescription(
            PaintFormat.FILL_PATTERN, 0xFFFF0000, 0xFF0000FF, 0, Pattern.CHECKER, 0, false)));
        // The pattern fill is drawn under translate(100,50); its tile cells are then checked for
        // the absence of a transform attribute, which reads as an empty string.
        svg.drawRect(Device.DRAW_FILL, 0, 0, 40, 40);
        doc = finishSvg(svg, out);
        NodeList cells = ((Element) doc.getElementsByTagNameNS(SVG, "pattern").item(0))
            .getElementsByTagNameNS(SVG, "rect");
        assertTrue(cells.getLength() > 0);
        for (int i = 0; i < cells.getLength(); i++) {
            assertEquals("", ((Element) cells.item(i)).getAttribute("transform"));
        }
    }

    /** dispose reports a stream that fails to write; the optimization can be set again. */
    @Test
    void svgDisposeReportsAFailingStream() {
        // The stream throws on every byte, so the first write during dispose fails.
        SVGDevice svg = startSvg(10, 10, new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("full");
            }
        });
        // One line gives dispose something to write.
        svg.drawLine(0, 0, 5, 5);
        RuntimeException thrown;
        try {
            // assertThrows returns the exception; the finally block restores the optimization even
            // when the assertion fails.
            thrown = assertThrows(RuntimeException.class, svg::dispose);
        } finally {
            svg.setOptimization(SVGDevice.OPTIMIZE_COMPRESS | SVGDevice.OPTIMIZE_STYLES
                | SVGDevice.OPTIMIZE_MAPS);
        }
        // The cause is printed with String.valueOf so that a null cause still shows in the failure
        // message.
        assertTrue(thrown.getCause() instanceof IOException, String.valueOf(thrown.getCause()));
    }

    /**
     * With bitmap caching, a texture polygon draws with no clip set; both texture fills count; a
     * polygon uses only the first count points of its arrays.
     */
    @Test
    void awtCachedTextureFillsPolygonWithoutClipAndCounts() throws Exception {
        // The static flag is saved here and restored in the finally block, so the tests that
        // follow see its original value.
        boolean caching = AWTDevice.USE_TEXTURE_BITMAP_CACHING;
        AWTDevice.USE_TEXTURE_BITMAP_CACHING = true;
        try {
            Raster red = new Raster(2, 2, 0);
            red.fill(0xFF0000);
            ImagePool.pool("DevicesTest.cachedTexture", red);
            AWTDevice device = AWTDevice.getDevice(whiteImage(new BufferedImage(40, 40,
                BufferedImage.TYPE_INT_RGB)));
            device.initiate();
            device.setPaintFormat(paint(PaintFormat.FILL_TEXTURE, 0xFFFFFFFF,
                "DevicesTest.cachedTexture"));
            device.drawRect(Device.DRAW_FILL, 2, 2, 10, 10);
            // No clip is set before this call; both the rect fill and the polygon fill must show
            // up in the counts.
            device.drawPolygon(Device.DRAW_FILL, new int[] {20, 38, 29}, new int[] {5, 5, 30}, 3);
            device.dispose();
            String text = statisticsDump(device);
            assertTrue(text.contains("n_fillrect = 1"), text);
            assertTrue(text.contains("n_fillpolygon = 1"), text);

            // of four points with count 3 only the triangle is filled
            BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
            device = AWTDevice.getDevice(whiteImage(image));
            device.initiate();
            device.setPaintFormat(paint(PaintFormat.FILL_TEXTURE, 0xFFFFFFFF,
                "DevicesTest.cachedTexture"));
            // With count 3 only (5,5), (30,5) and (30,30) are used, giving the triangle where y <=
            // x. Pixel (25,10) lies inside it (10 <= 25) and must be red; pixel (10,25) lies
            // outside and stays white.
            device.drawPolygon(Device.DRAW_FILL, new int[] {5, 30, 30, 5}, new int[] {5, 5, 30, 30}, 3);
            device.dispose();
            assertEquals(0xFF0000, image.getRGB(25, 10) & 0xFFFFFF);
            assertEquals(0xFFFFFF, image.getRGB(10, 25) & 0xFFFFFF);
        } finally {
            AWTDevice.USE_TEXTURE_BITMAP_CACHING = caching;
        }
    }
}
