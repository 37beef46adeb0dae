package com.fensanix.graphics.device;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributePersistenceUtilities;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.CustomAttribute;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Base64;
import com.fensanix.generic.util.CompressionUtil;
import com.fensanix.generic.util.Debug;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.GraphicConfiguration;
import com.fensanix.graphics.ImageOperations;
import com.fensanix.graphics.ImagePool;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Pattern;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.Texture;
import com.fensanix.graphics.awt.AWTImageOperations;
import com.fensanix.graphics.image.Raster;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Device that renders drawing operations into an SVG document.
 */
public class SVGDevice extends AbstractDevice implements Device {
    /**
     * 2D maps (textures, rasters, patterns) are stored once in a map and
     * referenced afterwards.
     * This is part of the default setting.
     */
    public static final int OPTIMIZE_MAPS = 1;
    
    /**
     * In order to reduce the size of output files, styles are stored in a 
     * <tt>CDATA</tt> section in the <tt>svg</tt> element and refererenced.
     * The style data is therefore only added once to an output file.
     * This is part of the default setting.
     */
    public static final int OPTIMIZE_STYLES = 2;
    
    /**
     * The output is gzip compressed.
     * This is part of the default setting.
     */
    public static final int OPTIMIZE_COMPRESS = 4;
    
    /**
     * Styles whose colors differ by no more than the color tolerance
     * share the same style entry.
     */
    public static final int OPTIMIZE_COLORS = 8;
            
    /**
     * When raster data is encountered, it can be saved either as <i>jpg</i>
     * or <i>png</i> file type.
     */
    public static final int IMGTYPE_JPG = 1;
    
    /**
     * When raster data is encountered, it can be saved either as <i>jpg</i>
     * or <i>png</i> file type.
     */
    public static final int IMGTYPE_PNG = 2;
    
    /**
     * The file type that is used for saving raster data.
     */
    private static int rasterImageType = IMGTYPE_JPG;
    
    
    /*
     * Use png images whenever a png writer is available.
     */
    static {
        // Without a png writer the type stays jpg; setImgTypeForRasters would throw for png.
        if (AWTImageOperations.canWriteFormat("png")) {
            setImgTypeForRasters(IMGTYPE_PNG);
        }
    }
    
    private static final Transform2D identityTransform = new Transform2D();
    
    private boolean initialized = false;
    
    private Boundary clipBounds;
    
    private Element clipRectElement;
    
    /** 
     * Used for the creation of id attributes.
     */
    private int idCounter;

    private Document document;
    
    private int background;
    
    private Object[] savedStrokeFormatData;
    private StrokeFormat savedStrokeFormat;
    
    private PaintFormat savedPaintFormat;
    private Object[] savedPaintFormatData;
    
    private OutputStream output;
    
    /**
     * Used for adding elements.
     */
    private Node currentNode;
    
    /**
     * The entry point for most other nodes of the svg-tree.
     */
    private Element defsElement;
    
    private Transform2D transform;
    private int translateX;
    private int translateY;
    private String transformAttribute;
    
    /**
     * We need only one.
     */
    private static SVGDevice instance = null;
    
    private int colorTolerance;
    private float jpegQuality = 1.0f; // maximum quality
    private boolean jpegForceBaseline = false;
    /**
     * OPTIMIZE_COLORS is off by default, so style colors must match exactly.
     */
    private int optimizations = OPTIMIZE_COMPRESS | OPTIMIZE_STYLES 
        | OPTIMIZE_MAPS;
    private HashMap imageCache = new HashMap();
    private HashMap styleCache = new HashMap();
    private StyleStringItem styleLookupItem = new StyleStringItem(this, "");
    
    /**
     * In order to reduce the size of output files, styles are stored in a 
     * <tt>CDATA</tt> section in the <tt>svg</tt> element and refererenced.
     * The style data is therefore only added once to an output file.
     */
    private Element styleElement;
    
    private Coordinate viewBox;
    
    /**
     * This constructor is non-public in order to achieve the singleton 
     * access by {@code getDevice}.
     */
    private SVGDevice() {
        // empty
    }

    /**
     * Obtain a {@link Device} with a white background.
     */
    public static SVGDevice getDevice() {
        // 0xffffff is white, with no alpha bits.
        SVGDevice device = getDevice(0xffffff);
        
        return device;
    }

    /**
     * Obtain a {@link Device} with a preset background color.
     * 
     * @param background a color
     * @return a {@link Device}
     */
    public static SVGDevice getDevice(int background) {
        SVGDevice device = getDevice(background, null);
        
        return device;
    }

    /**
     * Obtain a {@link Device} with a preset background color and a view box.
     * 
     * @param background a color
     * @param box the drawing's extent (width, height), written as the view box "0 0 x y",
     * or {@code null} for none
     * @return a {@link Device}
     */
    public static SVGDevice getDevice(int background, Coordinate box) {
        // There is one shared instance. Every call resets its background and view box, to null
        // when no box is given, and this affects every holder of the device.
        if (instance == null) {
            instance = new SVGDevice();
        }
        
        instance.setBackground(background);
        instance.setViewBox(box);
        
        return instance;
    }
    
    /**
     * Start device and create a new SVG document.
     * After {@code initiate()}, drawing can happen. Drawing might result in DOM
     * modifications.
     * 
     * @see com.fensanix.graphics.device.Device#initiate()
     */
    public void initiate() {
        // Nothing is written before dispose, but the missing stream is reported here, before any
        // drawing happens.
        if (output == null) {
            throw new RuntimeException("SVGDevice: No output stream set!");
        }
        // Both caches refer to elements and ids of the previous document. Reusing them would
        // reference nodes that do not exist in the new one.
        imageCache.clear();
        styleCache.clear();
        transform = identityTransform;
        transformAttribute = null;
        translateX = 0;
        translateY = 0;
        clipBounds = null;
        document = null;
        // Ids restart with every document and are unique only within one document.
        idCounter = 0;
        // The save calls act as a reset here. They store the current formats and leave paint and
        // stroke null, so a new document starts with no fill and no stroke.
        savePaintFormat();
        saveStrokeFormat();
        clearFontFormat();
        DocumentBuilderFactory builderFactory =
            DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder =
                builderFactory.newDocumentBuilder();
            document = docBuilder.newDocument();
            Element rootElement = document.createElement("svg");
            document.appendChild(rootElement);
            rootElement.setAttribute("xmlns", "http://www.w3.org/2000/svg");
            rootElement.setAttribute("width", "100%");
            rootElement.setAttribute("height", "100%");
            rootElement.setAttribute("halign", "center");
            rootElement.setAttribute("valign", "center");
            rootElement.setAttribute("overflow", "hidden");
            if (viewBox != null) {
                rootElement.setAttribute("viewBox", "0 0 "+viewBox.getX()+" "
                    +viewBox.getY());
            }
            // Drawing starts at the root. Groups, clips and links move currentNode down, and their
            // leave methods move it back up.
            currentNode = rootElement;
            // The style element is placed before defs and the drawn content, so the CSS written
            // into it at dispose precedes every element that refers to it. The optimization flags
            // cannot change while initialized, so dispose finds this element whenever it needs it.
            if (isOptimizingStyles()) {
                styleElement = document.createElement("style");
                styleElement.setAttribute("type", "text/css");
                rootElement.appendChild(styleElement);
            }
            defsElement = document.createElement("defs");
            rootElement.appendChild(defsElement);
            Element customInfos;
            customInfos = document.createElement("extensionDefs");
            customInfos.setAttribute("id", "customInfoElement");
            rootElement.appendChild(customInfos);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return;
        }
        initialized = true;
    }
    
    /**
     * Stop the device and write the document to the output stream.
     * 
     * @see com.fensanix.graphics.device.Device#dispose()
     */
    public void dispose() {
        try {
            if (document != null) {
                // The CSS can only be written now, when all styles of the document are known.
                // HashMap iteration order is undefined, so the order of the rules varies from run
                // to run; each rule has its own id selector.
                if (isOptimizingStyles()) {
                    String cssText = "";
                    Iterator iter = styleCache.keySet().iterator();
                    while (iter.hasNext()) {
                        StyleStringItem item = (StyleStringItem) iter.next();
                        String id = (String) styleCache.get(item);
                        StringBuffer cssBuffer = new StringBuffer();
                        // One rule is written per style, e.g. "#css-1a
                        // {fill:#ff0000;stroke:#000000;;stroke-linecap:round}", built from
                        // getStyleStr of the item parsed above.
                        cssBuffer.append(cssText).append("#").append(id).append(" ");
                        cssBuffer.append("{").append(item.getStyleStr()).append("}\n");
                        cssText = cssBuffer.toString();
                    }
                    CDATASection styleCDATA = document.createCDATASection(cssText);
                    styleElement.appendChild(styleCDATA);
                }
                Transformer t =
                        TransformerFactory.newInstance().newTransformer();
                // The whole document is serialized into memory first, so it can be gzip compressed
                // in one piece before anything reaches the output.
                ByteArrayOutputStream buffer =
                        new ByteArrayOutputStream(1512000);
                t.setOutputProperty(OutputKeys.INDENT, "yes");
                t.transform(new DOMSource(document), 
                            new StreamResult(buffer));
                buffer.flush();
                buffer.close();
                byte[] source = buffer.toByteArray();
                // Compression wraps the complete serialized bytes. Without OPTIMIZE_COMPRESS the
                // plain XML is written.
                if (isOptimizingCompress()) {
                    source = CompressionUtil.gzipCompressBytes(source);
                }
                // The output stream is written but neither flushed nor closed here; closeStream
                // does that.
                output.write(source);
            }
        } catch (Exception e) {
            initialized = false;
            throw new RuntimeException("SVGDevice: Writing the document failed!", e);
        }
        // Any exception during writing is passed on as a RuntimeException. The device is marked
        // uninitialized in every case, so the optimization settings can be changed again afterwards.
        initialized = false;
    }
    
    /**
     * Set the stroke format.
     * 
     * @see com.fensanix.graphics.device.AbstractDevice#setStrokeFormat(
     *     com.fensanix.graphics.StrokeFormat)
     */
    public void setStrokeFormat(StrokeFormat format) {
        super.setStrokeFormat(format);
        // Only one of format and format data is active at a time. The apply methods prefer the
        // data array, so a leftover array would hide the new format.
        strokeFormatData = null;
    }
    
    /**
     * Set stroke format data.
     * 
     * @see com.fensanix.graphics.device.AbstractDevice#setStrokeFormatData(
     *     java.lang.Object[])
     */
    public void setStrokeFormatData(Object[] data) {
        super.setStrokeFormatData(data);
        // The format is cleared for the same reason the other way round. isStyleSkipped checks the
        // format object before the data array, so a leftover format would override the new data.
        strokeFormat = null;
    }
    
    /**
     * Set the paint format, i.e. the format for fillings. 
     * 
     * @see com.fensanix.graphics.device.AbstractDevice#setPaintFormat(
     *     com.fensanix.graphics.PaintFormat)
     */
    public void setPaintFormat(PaintFormat format) {
        super.setPaintFormat(format);
        paintFormatData = null;
        // Only paint visibility is derived in this class. visibleFont is read here but never set,
        // and visibleStroke is only hidden for the time of a shape call.
        updatePaintVisibility();
    }
    
    /**
     * Set paint format data, i.e. the format for fillings. 
     * 
     * @see com.fensanix.graphics.device.AbstractDevice#setPaintFormatData(
     *     java.lang.Object[])
     */
    public void setPaintFormatData(Object[] data) {
        super.setPaintFormatData(data);
        paintFormat = null;
        updatePaintVisibility();
    }

    /**
     * Set font format.
     * 
     * @see com.fensanix.graphics.device.AbstractDevice#setFontFormat(
     *     com.fensanix.graphics.FontFormat)
     */
    public void setFontFormat(FontFormat format) {
        super.setFontFormat(format);
        // Font format and font data exclude each other the same way; applyFontStyle prefers the
        // data array.
        fontFormatData = null;
    }

    /**
     * Set font format data.
     * 
     * @see com.fensanix.graphics.device.AbstractDevice#setFontFormatData(
     *     java.lang.Object[])
     */
    public void setFontFormatData(Object[] data) {
        super.setFontFormatData(data);
        fontFormat = null;
    }

    /**
     * Translate the current coordinate system.
     * 
     * @see com.fensanix.graphics.device.Device#translate(int, int)
     */
    public void translate(int x, int y) {
        // Offsets accumulate across calls: translate(5, 0) twice gives translate(10,0). Only
        // initiate resets them.
        translateX += x;
        translateY += y;
        updateTransform();
    }

    /**
     * @see com.fensanix.graphics.device.Device#getTransform()
     */
    public Transform2D getTransform() {
        return transform;
    }
    
    /**
     * Set the current transform to <tt>transform</tt>.
     * Elements drawn afterwards are transformed accordingly.
     * 
     * @see Device#setTransform(Transform2D)
     */
    public void setTransform(Transform2D transform) {
        this.transform = transform;
        // The transform object is kept by reference. null is accepted and treated like identity by
        // updateTransform.
        updateTransform();
    }
    
    /**
     * Paint mode is not supported by this device.
     * 
     * @see com.fensanix.graphics.device.AbstractDevice#setPaintMode()
     */
    public void setPaintMode() {
        throw new UnsupportedOperationException(
            "setPaintMode() is not supported for SVGDevice!");
    }
    
    /**
     * <i>XOR</i> mode is not supported by this device.
     * @param color this parameter is ignored
     */
    public void setXORMode(int color) {
        throw new UnsupportedOperationException(
            "setXORMode() is not supported for SVGDevice!");
    }
    
    /**
     * Set the clipping area. X0, Y0 are the left-top coordinates,
     * width and height the extension of the area.
     * 
     * @see com.fensanix.graphics.device.Device#setClip(int, int, int, int)
     */
    public void setClip(int x0, int y0, int width, int height) {
        // Boundary right and bottom are inclusive: x0 5 and width 10 give left 5 and right 14.
        setClipBounds(new Boundary(x0, y0, x0 + width - 1, y0 + height - 1));
    }
    
    /**
     * Clip the current scope. The clipRect method intersects the rectangle given
     * by (x,y,w,h) arguments with the recent clipping area. The updated clipping
     * area is used in the only current scope.
     * 
     * @see com.fensanix.graphics.device.Device#clipRect(int, int, int, int)
     */
    public void clipRect(int x, int y, int width, int height) {
        if (clipBounds == null) {
            setClip(x, y, width, height);
            return;
        }
        // The rectangle gets a clip group of its own, mapped like setClip's, so elements drawn
        // before keep the wider clip. Its bounds are then narrowed to the old clip.
        Boundary oldBounds = clipBounds;
        setClip(x, y, width, height);
        // Rectangles that do not overlap the current clip clear clipping through
        // setClipBounds(null).
        if (oldBounds.top > clipBounds.bottom || oldBounds.bottom < clipBounds.top
            || oldBounds.left > clipBounds.right || oldBounds.right < clipBounds.left) {
            setClipBounds(null);
        } else {
            clipBounds.left = Math.max(clipBounds.left, oldBounds.left);
            clipBounds.top = Math.max(clipBounds.top, oldBounds.top);
            clipBounds.right = Math.min(clipBounds.right, oldBounds.right);
            clipBounds.bottom = Math.min(clipBounds.bottom, oldBounds.bottom);
            clipRectElement.setAttribute("x", String.valueOf(clipBounds.left));
            clipRectElement.setAttribute("y", String.valueOf(clipBounds.top));
            clipRectElement.setAttribute("width", String.valueOf(clipBounds.getWidth()));
            clipRectElement.setAttribute("height", String.valueOf(clipBounds.getHeight()));
        }
    }

    /**
     * We check if the provided rectangular area
     * hits the current clipping area. 
     * 
     * @see com.fensanix.graphics.device.Device#hitClip(int, int, int, int)
     */
    public boolean hitClip(int x, int y, int width, int height) {
        boolean res = false;
        if (clipBounds != null) {
            // Centres and half sizes are compared, using integer halves (a width of 21 gives 10).
            // Without a clip the result is false. The result is true when the rectangle overlaps
            // the clip area on both axes, also when it lies inside it. Example: for a clip with
            // centre (50,50) and half sizes 50, rectangle 40,40,20,20 has centre distance 0, and
            // 0 <= 60 holds on both axes, so the result is true.
            int w2 = width / 2;
            int h2 = height / 2;
            int cw2 = clipBounds.getWidth() / 2;
            int ch2 = clipBounds.getHeight() / 2;
            int cx = x + w2;
            int cy = y + h2;
            int ccx = clipBounds.left + cw2;
            int ccy = clipBounds.top + ch2;
            res = Math.abs(cy - ccy) <= ch2 + h2
                && Math.abs(cx - ccx) <= cw2 + w2;
        }
        return res;
    }

    /**
     * Return the current clipping area. If no clipping area is set, {@code null}
     * is returned.
     * Note, the returned Boundary is a copy of the current clipping area and
     * therefore its modification does not influence the device itself.
     * 
     * @see com.fensanix.graphics.device.Device#getClipBounds()
     */
    public Boundary getClipBounds() {
        if (clipBounds != null) {
            return getClipBounds(new Boundary());
        }
        
        return null;
    }
    
    /**
     * Return the current clipping area, stored in <tt>boundary</tt>.
     * If no clipping area is set, {@code null} is returned.
     * Note, the returned Boundary is a copy of the current clipping area and
     * therefore its modification does not influence the device itself.
     * 
     * @see com.fensanix.graphics.device.Device#getClipBounds(
     *     com.fensanix.graphics.Boundary)
     */
    public Boundary getClipBounds(Boundary boundary) {
        if (clipBounds != null) {
            boundary.left = clipBounds.left;
            boundary.top = clipBounds.top;
            boundary.right =  clipBounds.right;
            boundary.bottom = clipBounds.bottom;
            
            return boundary;
        }
        
        return null;
    }
    
    /**
     * Set current clip boundary. This results in DOM modifications.
     * A clip region can be set for a group of objects by "starting" clipping
     * with this method and "ending" it with {@code clearClip()}.
     * 
     * @see com.fensanix.graphics.device.AbstractDevice#setClipBounds(
     *     com.fensanix.graphics.Boundary)
     */
    public void setClipBounds(Boundary bounds) {
        // A previous clip group is left first, so clip groups never nest. It is left only if it is
        // the current node.
        clearClip();
        if (bounds != null) {
            // Only the two corners are transformed and rounded. Under a rotation the result is the
            // box spanned by those two points. The passed Boundary itself is modified and kept as
            // clipBounds, so the caller must not reuse it.
            bounds.left += translateX;
            bounds.top += translateY;
            bounds.right += translateX;
            bounds.bottom += translateY;
            if (getTransform() != null) {
                Transform2D tf = getTransform();
                double[] pts = new double[] {
                    bounds.left, bounds.top,
                    bounds.right, bounds.bottom
                };
                tf.apply(pts);
                bounds.left = (int) Math.round(pts[0]);
                bounds.top = (int) Math.round(pts[1]);
                bounds.right = (int) Math.round(pts[2]);
                bounds.bottom = (int) Math.round(pts[3]);
            }
            clipBounds = bounds;
            // The clipPath goes into defs. The group that refers to it becomes currentNode, so
            // everything drawn until clearClip is clipped.
            Element clipPath = document.createElement("clipPath");
            defsElement.appendChild(clipPath);
            String name = nextId("clp");
            clipPath.setAttribute("id", name);
            Element clipRect = document.createElement("rect");
            clipRect.setAttribute("x", String.valueOf(bounds.left));
            clipRect.setAttribute("y", String.valueOf(bounds.top));
            clipRect.setAttribute("width", String.valueOf(bounds.getWidth()));
            clipRect.setAttribute("height",
                    String.valueOf(bounds.getHeight()));
            clipRect.setAttribute("rx", "0");
            clipRect.setAttribute("ry", "0");
            clipRect.setAttribute("clip-rule", "nonzero");
            clipPath.appendChild(clipRect);
            clipRectElement = clipRect;
            
            Element group = document.createElement("g");
            group.setAttribute("clip-path",
                "url(#"+name+")");
            currentNode.appendChild(group);
            currentNode = group;
        }
    }

    /**
     * End the active clip operation.
     * 
     * @see com.fensanix.graphics.device.AbstractDevice#clearClip()
     */
    public void clearClip() {
        // Leave the clip group.
        if (currentNode.getNodeName().equals("g")) {
            // Only a g carrying clip-path is left; a group from enterGroup or a link group stays
            // current. clipBounds is reset in either case.
            Element group = (Element) currentNode;
            if (group.hasAttribute("clip-path")) {
                currentNode = currentNode.getParentNode();
            }
        }
        clipBounds = null;
    }
    
    /**
     * Draw a line.
     * 
     * @see com.fensanix.graphics.device.Device#drawLine(int, int, int, int)
     */
    public void drawLine(int x1, int y1, int x2, int y2) {
        Element line = document.createElement("line");
        currentNode.appendChild(line);
        line.setAttribute("x1", String.valueOf(x1));
        line.setAttribute("y1", String.valueOf(y1));
        line.setAttribute("x2", String.valueOf(x2));
        line.setAttribute("y2", String.valueOf(y2));
        applyStyle(line, 2);
    }

    /**
     * Draw a rectangle.
     * 
     * @see com.fensanix.graphics.device.Device#drawRect(int, int, int, int, int)
     */
    public void drawRect(int mode, int x, int y, int width, int height) {
        int visible = hideFormats(mode);
        drawRectElement(x, y, width, height, 0, 0, false);
        showFormats(visible);
    }
    
    /**
     * Draw a rectangle with rounded corners.
     * 
     * @param mode Mode for drawing a rectangle.
     * @param arcWidth The horizontal radius of the corners.
     * @param arcHeight The vertical radius of the corners.
     * 
     * @see com.fensanix.graphics.device.Device#drawRoundRect(int, int, int, int, int, int, int)
     */
    public void drawRoundRect(int mode, int x, int y,
            int width, int height, int arcWidth, int arcHeight) {
        int visible = hideFormats(mode);
        drawRectElement(x, y, width, height, arcWidth, arcHeight, false);
        showFormats(visible);
    }
    
    /**
     * Clears the specified rectangle by filling it with the background color
     * of the device. The current paint format is restored afterwards.
     * 
     * @param x The x-coordinate of the rectangle to be cleared.
     * @param y The y-coordinate of the rectangle to be cleared.
     * @param width The width of the rectangle to be cleared.
     * @param height The height of the rectangle to be cleared. 
     */
    public void clearRect(int x, int y, int width, int height) {
        // The save slot holds one level and overwrites any earlier unmatched save. Only the paint
        // is replaced, so a visible current stroke also outlines the cleared area.
        savePaintFormat();
        setPaintFormatData(createPaintFormatData(true, PaintFormat.FILL_SOLID, background));
        drawRectElement(x, y, width, height, 0, 0, true);
        restorePaintFormat();
    }
    
    /**
     * Draw an ellipse.
     * 
     * @see com.fensanix.graphics.device.Device#drawOval(int, int, int, int, int)
     */
    public void drawOval(int mode, int x, int y, int width, int height) {
        int visible = hideFormats(mode);
        // Radii are integer halves: width 7 gives rx 3 and a centre at x + 3.
        drawEllipseElement(x + width / 2, y + height / 2,
                width / 2, height / 2, false);
        showFormats(visible);
    }
    
    /**
     * Draw an arc. <tt>startAngle</tt> specifies the start angle relative to 
     * the third o'clock position, e.g., a <tt>startAngle</tt> of 90 points to
     * twelve o'clock. <tt>arcAngle</tt> is the angle spanned by the arc 
     * relative to <tt>startAngle</tt>, e.g. a <tt>startAngle</tt> of 90 and
     * <tt>arcAngle</tt> of 90 span an arc from due north to due west.
     * 
     * @param mode Mode for drawing an arc element.
     * @param startAngle The start angle.
     * @param arcAngle The arc angle.
     * 
     * @see com.fensanix.graphics.device.Device#drawArc(int, int, int, int, int, int, int)
     */
    public void drawArc(int mode, int x, int y,
            int width, int height, int startAngle, int arcAngle) {
        int visible = hideFormats(mode);
        drawArcPath(x, y, width, height, startAngle, arcAngle, false /*pie*/);
        showFormats(visible);
    }
    
    /**
     * Draw a polyline. A polyline is an open shape and is never filled,
     * therefore the fill is hidden while it is drawn.
     *  
     * @param nPoints The total number of points.
     * 
     * @see com.fensanix.graphics.device.Device#drawPolyline(int[], int[], int)
     */
    public void drawPolyline(int[] xPts, int[] yPts, int nPoints) {
        int visible = hideFormats(DRAW_OUTLINE);
        drawPoly(xPts, yPts, nPoints, false, true);
        showFormats(visible);
    }

    /**
     * Draw a polygon.
     * 
     * @param mode Mode for drawing a polygon.
     * @param nPoints The total number of points.
     * 
     * @see com.fensanix.graphics.device.Device#drawPolygon(int, int[], int[], int)
     */
    public void drawPolygon(int mode, int[] xPts, int[] yPts, int nPoints) {
        int visible = hideFormats(mode);
        drawPoly(xPts, yPts, nPoints, false, false);
        showFormats(visible);
    }
    
    /**
     * Draw a string at position x, y using the current font format.
     * 
     * @param str String to be drawn.
     * 
     * @see com.fensanix.graphics.device.Device#drawString(java.lang.String, int, int)
     */
    public void drawString(String str, int x, int y) {
        Element text = document.createElement("text");
        currentNode.appendChild(text);
        text.setAttribute("x", formatNumber(x));
        text.setAttribute("y", formatNumber(y));
        text.appendChild(document.createTextNode(str));
        // The stroke is cleared around the text and put back afterwards.
        saveStrokeFormat();
        applyStyle(text, 3);
        restoreStrokeFormat();
    }
    
    /**
     * Not used by this device.
     * 
     * @param printing ignored
     * 
     * @see com.fensanix.graphics.device.Device#setIsPrinting(boolean)
     */
    public void setIsPrinting(boolean printing) {
        // not used by SVGDevice.
    }
    
    /**
     * This device never prints.
     * 
     * @return <tt>false</tt>
     * 
     * @see com.fensanix.graphics.device.Device#isPrinting()
     */
    public boolean isPrinting() {
        return false;
    }
    
    /**
     * Not used by this device.
     * 
     * @param flip ignored
     * 
     * @see com.fensanix.graphics.device.Device#setInhibitLT2RBFlip(boolean)
     */
    public void setInhibitLT2RBFlip(boolean flip) {
        // not used by SVGDevice.
    }
    
    /**
     * Always <tt>false</tt> for this device.
     * 
     * @see com.fensanix.graphics.device.Device#isInhibitLT2RBFlip()
     */
    public boolean isInhibitLT2RBFlip() {
        return false;
    }

    /**
     * Not used by this device.
     * 
     * @param yflip ignored
     * 
     * @see com.fensanix.graphics.device.Device#setInhibitYFlip(boolean)
     */
    public void setInhibitYFlip(boolean yflip) {
        // not used by SVGDevice.
    }

    /**
     * Always <tt>false</tt> for this device.
     * 
     * @see com.fensanix.graphics.device.Device#isInhibitYFlip()
     */
    public boolean isInhibitYFlip() {
        return false;
    }

    /**
     * Not used by this device.
     * 
     * @param antialiasing ignored
     * 
     * @see com.fensanix.graphics.device.Device#setAntialiasing(boolean)
     */
    public void setAntialiasing(boolean antialiasing) {
        // not used by SVGDevice.
    }
    
    /**
     * Always <tt>false</tt> for this device.
     * 
     * @see com.fensanix.graphics.device.Device#isAntialiasing()
     */
    public boolean isAntialiasing() {
        return false;
    }
    
    /**
     * Set image type. Raster data can be represented as either
     * <i>jpg</i> or <i>png</i> file type. 
     * 
     * @param type the type of the image
     */
    public static void setImgTypeForRasters(int type) {
        // Only png is checked. A value other than the two constants is stored unchecked, and
        // createRasterImage then adds no image data.
        if (type == IMGTYPE_PNG) {
            if (!AWTImageOperations.canWriteFormat("png")) {
                throw new UnsupportedOperationException("Image type is not "
                    + "supported!");
            }
        }
        rasterImageType = type;
    }
    
    /**
     * Get image type for rasters.
     * @see #setImgTypeForRasters(int)
     * @return image type
     */
    public static int getImgTypeForRasters() {
        return rasterImageType;
    }
    
    /**
     * Set output. This has to be done before {@link #initiate()} is called.
     * 
     * @param output the output stream
     */
    public void setOutput(OutputStream output) {
        this.output = output;
    }
    
    /**
     * Close the OutputStream specified in {@link #setOutput(OutputStream)}.
     */
    public void closeStream() {
        try {
            output.flush();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the background color used by {@link #clearRect(int, int, int, int)}.
     *
     * @param background the color that will be used as background
     * @see com.fensanix.graphics.device.Device#setBackground(int)
     */
    public void setBackground(int background) {
        this.background = background;
    }

    /**
     * Returns whether 2D maps (textures, rasters, patterns) are stored once
     * and referenced afterwards.
     *  
     * @return <tt>true</tt>, if {@code OPTIMIZE_MAPS} is selected
     * @see #setOptimization(int, boolean)
     */
    public boolean isOptimizing2DMaps() {
        if ((optimizations & OPTIMIZE_MAPS) != 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns whether styles are stored once in a <tt>style</tt> element
     * and referenced by id instead of being written to each element.
     *  
     * @return <tt>true</tt>, if {@code OPTIMIZE_STYLES} is selected
     * @see #setOptimization(int, boolean)
     */
    public boolean isOptimizingStyles() {
        if ((optimizations & OPTIMIZE_STYLES) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns whether styles whose colors differ by no more than the
     * color tolerance are treated as equal.
     *
     * @return <tt>true</tt>, if colors are optimized
     * @see #setOptimization(int, boolean)
     * @see #setColorTolerance(int)
     */
    public boolean isOptimizingColors() {
        if ((optimizations & OPTIMIZE_COLORS) != 0) {
            return true;
        }
        return false;
    }

    /**
     * With OPTIMIZE_COMPRESS selected, when calling the {@link #dispose()}
     * method, GZIP compressed output will be produced.
     * @see #setOptimization(int, boolean)
     * @return <i>true</i>, if optimize compression is on.
     */
    public boolean isOptimizingCompress() {
        if ((optimizations & OPTIMIZE_COMPRESS) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Switch a single optimization on or off.
     * 
     * @param optimization one of {@code OPTIMIZE_MAPS}, 
     * {@code OPTIMIZE_COLORS}, {@code OPTIMIZE_STYLES}, {@code OPTIMIZE_COMPRESS} 
     * @param set <tt>true</tt>, if optimization should be performed,
     * <tt>false</tt> otherwise
     * @throws IllegalStateException if the device is already initialized
     * @see #setOptimization(int)
     */
    public void setOptimization(int optimization, boolean set) {
        // The flags decide the structure initiate builds, such as the style element, and what
        // dispose writes, so they are frozen between initiate and dispose.
        if (initialized) {
            throw new IllegalStateException("Device already initialized, "
                + "optimization settings can't be changed!");
        }
        if (set) {
            optimizations |= optimization;
        } else {
            optimizations &= ~optimization;
        }
    }

    /**
     * Set all optimizations at once. Each optimization has its own bit.
     * 
     * @param optimization An integer value that specifies the settings.
     * @see #setOptimization(int, boolean)
     * @throws IllegalStateException if the device is already initialized
     */
    public void setOptimization(int optimization) {
        if (initialized) {
            throw new IllegalStateException("Device already initialized, "
                + "optimization settings can't be changed!");
        }
        this.optimizations = optimization;
    }

    /**
     * @see #setOptimization(int)
     * @see #OPTIMIZE_COLORS
     * @param tolerance the maximum difference per color component at which
     * two colors are treated as equal when {@link #OPTIMIZE_COLORS} is set.
     * 
     * @throws IllegalStateException if the device is already initialized
     */
    public void setColorTolerance(int tolerance) {
        if (initialized) {
            throw new IllegalStateException("Device already initialized, "
                + "optimization settings can't be changed!");
        }
        // The tolerance is frozen too, because cached style entries compare colors with it.
        this.colorTolerance = tolerance;
    }
    
    /**
     * Set whether baseline jpegs are forced when encoding rasters as jpg.
     * @param force if set to <i>true</i>, baseline jpegs are produced
     * @see #setJPEGQuality(float)
     */
    public void setJPEGForceBaseline(boolean force) {
        this.jpegForceBaseline = force;
    }

    /**
     * Return <i>true</i>, if baseline jpegs are forced.
     * @return the baseline flag
     * @see #setJPEGForceBaseline(boolean)
     */
    public boolean getJPEGForceBaseline() {
        return jpegForceBaseline;
    }

    /**
     * Return the quality used when encoding rasters as jpg.
     *
     * @return the jpeg quality
     */
    public float getJPEGQuality() {
        return jpegQuality;
    }

    /**
     * Set the JPEG quality
     * @param quality the new quality
     */
    public void setJPEGQuality(float quality) {
        // The JPEG settings are not frozen; they are read for each raster encoded.
        this.jpegQuality = quality;
    }

    /**
     * Return the tolerance set via {@link #setColorTolerance(int)}.
     * @return the color tolerance
     * @see #setColorTolerance(int)
     */
    public int getColorTolerance() {
        // getDevice only ever creates instance, so this reads this device's own tolerance.
        return instance.colorTolerance;
    }

    /**
     * Enter a hyperlink group. Subsequently drawn elements are added to an
     * <tt>a</tt> element carrying the given title and link until
     * {@link #leaveLinkGroup()} is called.
     *
     * @param description a description string.
     * @param targetURL the target url
     * @param viewport the target window or {@code null}
     * @see Device#enterLinkGroup(String, String, String)
     */
    public void enterLinkGroup(String description,
        String targetURL, String viewport) {
        Element linkGroup = document.createElement("a");

        linkGroup.setAttributeNS("http://www.w3.org/1999/xlink", "xlink:title",
            description);
        linkGroup.setAttributeNS("http://www.w3.org/1999/xlink", "xlink:href",
            targetURL);
        if (viewport != null) {
            linkGroup.setAttributeNS("http://www.w3.org/1999/xlink", 
                "xlink:show", "new");
            // The target attribute is set only when a viewport is given. The description is also
            // added as a title child.
            linkGroup.setAttribute("target", viewport);
        }
                
        Element title = document.createElement("title");
        title.appendChild(document.createTextNode(description));
        linkGroup.appendChild(title);
        
        currentNode.appendChild(linkGroup);
        currentNode = linkGroup;
    }

    /**
     * Exit a context that has been enclosed by {@code enterLinkGroup()}.
     */
    public void leaveLinkGroup() {
        // This only succeeds when the link group is the current node. Groups or clips entered
        // inside it must be left first.
        if (currentNode.getNodeName().equals("a")) {
            currentNode = currentNode.getParentNode();
        } else {
            throw new IllegalStateException("Not in a link group!");
        }
    }
    
    /**
     * Return true, if the active context is link group.
     * @return <tt>true</tt>, if in link group
     * @see #leaveLinkGroup()
     */
    public boolean isInLinkGroup() {
        return currentNode.getNodeName().equalsIgnoreCase("a");
    }
    
    /**
     * Enter a group of elements. This group is given a name.
     * Optionally, user information encoded as a 
     * {@link java.util.Map} of name-specific value can be added to be able
     * to identify drawing elements when parsing an SVG document.
     * 
     * @param groupName the name of the to be generated group
     * @param userAttributes an optional {@link java.util.Map} holding
     * information for the the current group or {@code null}
     * @see #leaveGroup()
     * @see Device#enterGroup(String, Map)
     */
    public void enterGroup(String groupName, Map userAttributes) {
        Element newGroup = document.createElement("g");
        newGroup.setAttribute("name", groupName);
        currentNode.appendChild(newGroup);
        if (userAttributes != null) {
            Iterator iter = userAttributes.keySet().iterator();
            while (iter.hasNext()) {
                String aKey = (String) iter.next();
                // Keys must be Strings and values non-null. A key "name" overwrites groupName.
                newGroup.setAttribute(aKey, userAttributes.get(aKey).toString());
            }
        }
        currentNode = newGroup;
    }

    /**
     * Exit a context that has been created by {@code enterGroup()}.
     * @see #enterGroup(String, Map)
     */
    public void leaveGroup() {
        // A clip group is also a g element, so this leaves it as well, without resetting
        // clipBounds.
        if (currentNode.getNodeName().equals("g")) {
            currentNode = currentNode.getParentNode();
        } else {
            throw new IllegalStateException("Not in a group!");
        }
    }

    /**
     * Add a <tt>customInfoElement</tt> to the current node, holding the
     * given attributes so they can be re-read later on.
     * Constraints of the attributes are attached as their own
     * <tt>constraint</tt> elements.
     *
     * @param elementName an arbitrary descriptor
     * @param attributeSet a set of {@link Attribute} to be added to the custom element
     */
    public void addCustomInfo(String elementName, AttributeSet attributeSet) {
        Element customInfoElement = document.createElement("customInfoElement");
        customInfoElement.setAttribute("name", elementName);
        // The element is appended at the current position in the drawing tree, not inside the
        // extensionDefs element created by initiate.
        currentNode.appendChild(customInfoElement);
        if (attributeSet != null) {
            appendAttributes(customInfoElement, attributeSet);
        }
    }

    /**
     * Create an image element representing the supplied 2D map (texture, raster,
     * pattern) under consideration of foreground and background color.
     * The image is encoded as jpg or png and embedded as base64 data.
     *
     * @param data the 2D map to start from
     * @param extensions receives the extensions of the image
     * @param foreground the foreground color
     * @param background the background color
     * @return the {@code id} of an already stored element, or {@code null}
     */
    private String createRasterImage(Object data, Size extensions,
        int foreground, int background) {
        String id = null;
        Element alreadyInList = null;
        if (isOptimizing2DMaps()) {
            // applyPaintStyle fills this cache with pattern elements, keyed by the same Texture,
            // Raster or Pattern object. A hit returns that pattern's id and creates nothing.
            alreadyInList = (Element) imageCache.get(data);
            if (alreadyInList != null) {
                id = alreadyInList.getAttribute("id");
            }
        }
        // On a miss the image is appended to currentNode, which applyPaintStyle has pointed at the
        // new pattern element, and null is returned.
        if (id == null) {
            int width, height;
            Raster srcRaster = null;
            Texture texture = null;
            Pattern pattern = null;
            int auxTrans = -1; 

            // determine width and height
            if (data instanceof Texture) {
                texture = (Texture) data;
                width = texture.getWidth();
                height = texture.getHeight();
            } else if (data instanceof Raster) {
                srcRaster = (Raster) data;
                width = srcRaster.getWidth();
                height = srcRaster.getHeight();
            } else if (data instanceof Pattern) {
                pattern = (Pattern) data;
                width = pattern.getWidth();
                height = pattern.getHeight();
            } else {
                Debug.printWarning("SVGDevice: Unsupported 2DMap: " + data);
                return id;
            }
            // A texture without a raster has no pixels: nothing is added, so the caller finds its
            // pattern empty and takes the no-picture path.
            if (width <= 0 || height <= 0) {
                return id;
            }
            Element image = document.createElement("image");
            currentNode.appendChild(image);
            image.setAttribute("width", "" + width);
            image.setAttribute("height", "" + height);
            image.setAttribute("x", "0");
            image.setAttribute("y", "0");
            image.setAttribute("preserveAspectRatio", "none");
            // Pixels are stored row by row: with width 4, pixel (1,2) lands at index 9.
            int[] rawImg = new int[width * height];
            int flags = 0;
            int srcFlags = 0;
            int pxColor = 0;
            // determine raw data
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (srcRaster != null) {
                        pxColor = srcRaster.get(x, y);
                    } else if (texture != null) {
                        pxColor = texture.get(x, y);
                    } else if (pattern != null) {
                        flags = pattern.get(x, y);
                        // Pattern pixels carry flags, not colors. The background flag maps to the
                        // background argument, and every other flag maps to foreground.
                        if (flags == pattern.getBackgroundRaster()) {
                            pxColor = background;
                        } else {
                            pxColor = foreground;
                        }
                    }
                    rawImg[x + y * width] = pxColor;
                }
            }

            // The caller's Size receives the image size. applyPaintStyle uses it for the pattern
            // width, height and viewBox.
            extensions.extensions[0] = width;
            extensions.extensions[1] = height;

            byte[] imgData = null;
            String mediaType = "";
            switch (getImgTypeForRasters()) {
                case IMGTYPE_JPG:
                    ImageOperations ops = GraphicConfiguration.
                        getImageOperationsInstance();
                    imgData = ops.jpegEncode(width, height, rawImg,
                        getJPEGQuality(),
                        getJPEGForceBaseline());
                    mediaType = "image/jpeg";
                    break;
                case IMGTYPE_PNG:
                    // TYPE_INT_ARGB keeps the alpha byte of each pixel.
                    BufferedImage buffered = new 
                        BufferedImage(width, height,
                        BufferedImage.TYPE_INT_ARGB);
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            buffered.setRGB(x, y, rawImg[x + y * width]);
                        }
                    }
                    ByteArrayOutputStream outputStream = 
                        new ByteArrayOutputStream(1024);
                    AWTImageOperations.saveImageAsPNG(buffered, outputStream);
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (Exception e) {
                        // empty
                    }
                    imgData = outputStream.toByteArray();
                    mediaType = "image/png";
                    break;
            }
            if (imgData != null) {
                String base64img = Base64.encode(imgData);
                // The image is embedded as a base64 data URI, so the SVG needs no separate image
                // file.
                image.setAttributeNS("http://www.w3.org/1999/xlink", "xlink:href",
                    "data:" + mediaType + ";base64," + base64img);
            }
        }
        // The result is non-null only on a cache hit.
        return id;
    }

    /**
     * Draw a polygon or polyline.
     * 
     * @param xPts the x coordinates
     * @param yPts the y coordinates
     * @param nPoints the number of points to be drawn
     * @param fill if set to {@code true}, a polygon is styled as filled shape
     * @param polyline if set to {@code true} this becomes a polyline
     *             (open shape), else it's a polygon (closed shape)
     */
    private void drawPoly(int[] xPts, int[] yPts, int nPoints,
            boolean fill, boolean polyline) {
        Element newPoly;
        if (polyline) {
            newPoly = document.createElement("polyline");
        } else {
            newPoly = document.createElement("polygon");
        }
        currentNode.appendChild(newPoly);
        String ptsList = "";
        for (int i = 0; i < nPoints; i++) {
            // Coordinates are written as space-separated pairs: x {0,10} and y {5,15} give "0 5 10
            // 15". Only the first nPoints entries are read, so both arrays need at least that
            // many.
            ptsList += (ptsList.length() == 0 ? "" : " ")
                    + formatNumber(xPts[i]) + " "
                    + formatNumber(yPts[i]);
        }
        newPoly.setAttribute("points", ptsList);
        applyStyle(newPoly, !polyline & fill ? 1 : 2);
    }
    
    /**
     * Draw an arc (e.g. sector of an ellipse) as a path element.
     * In case <tt>pie</tt> is set to true, the path starts at the center,
     * runs to the start of the arc, follows the arc and returns to the center.
     * 
     * @param x the x position of the top-left corner of the ellipse which 
     * this arc belongs to
     * @param y the y position of the top-left corner of the ellipse which 
     * this arc belongs to
     * @param w the width of the ellipse which this arc belongs to
     * @param h the height of the ellipse which this arc belongs to
     * @param start angle in degrees from which the arc starts.
     * @param amount the amount of the arc in degrees
     * @param pie flag that determines 
     * whether the arc should be drawn as a sector
     * 
     * @see #drawOval(int, int, int, int, int)
     */
    private void drawArcPath(int x, int y, int w, int h,
            int start, int amount, boolean pie) {
        // Worked example: x 0, y 0, w 100, h 50, start 0, amount 90 give rx 50, ry 25, centre
        // (50,25), start point (100,25) and end point (50,0). Both flags are 0, so the path is
        // "M100,25 A50,25 0 0,0 50,0".
        double rx = w / 2d;
        double ry = h / 2d;
        // This is the center that we need in order to draw.
        // Do not confuse this with the values x and y as they represent
        // rectangular coordinates.
        double cx = x + rx;
        double cy = y + ry;
        // convert from degrees to radian first
        double aStart = (double) start / 180d * Math.PI;
        double aAmount = (double) amount / 180d * Math.PI;
        // the y axis points downwards in SVG
        int startPtX = (int) Math.round(cx + (Math.cos(aStart) * rx)); 
        int startPtY = (int) Math.round(cy - (Math.sin(aStart) * ry));
        // End points are rounded to whole pixels while the radii keep their fractions.
        int endPtX = (int) Math.round(cx + (Math.cos(aStart + aAmount) * rx));
        int endPtY = (int) Math.round(cy - (Math.sin(aStart + aAmount) * ry));
        // large if arc larger than 180 degrees
        int flagLargeAngle = Math.abs(amount) <= 180 ? 0 : 1;
        // should the arc move in clockwise direction?
        int flagClockwise = amount <= 0 ? 1 : 0;

        // The sweep flag is 1 for amounts of 0 or less. With y pointing down, a negative angle
        // runs clockwise on screen, which SVG draws with sweep 1.
        Element newArc = document.createElement("path");
        currentNode.appendChild(newArc);
        String pathCommand = "";
        if (pie) {
            pathCommand += "M" + formatNumber(cx) + "," + formatNumber(cy) + " "
                + "L" + formatNumber(startPtX) + "," + formatNumber(startPtY) + " ";
        } else {
            pathCommand += "M" + formatNumber(startPtX)
                + "," + formatNumber(startPtY) + " ";
        }
        pathCommand += "A"
            + formatNumber(rx) + "," + formatNumber(ry) + " "
            + "0 "
            + formatNumber(flagLargeAngle) + ","
            + formatNumber(flagClockwise) + " "
            + formatNumber(endPtX) + ","
            + formatNumber(endPtY) + " ";
        if (pie) {
            // close the sector back at the center.
            pathCommand += "L" + formatNumber(cx) + "," + formatNumber(cy);
        }
        newArc.setAttribute("d", pathCommand);
        applyStyle(newArc, pie ? 1 : 2);
    }
    
    /**
     * Draw a rectangle.
     * 
     * @see com.fensanix.graphics.device.Device#drawRect(int, int, int, int, int)
     * @param x the x coordinate of the top-left corner
     * @param y the y coordinate of the top-left corner
     * @param w the width of the rectangle in pixel
     * @param h the height of the rectangle in pixel
     * @param fill this parameter determines
     * whether the rectangle is styled as filled shape.
     */
    private void drawRectElement(int x, int y, int w, int h,
            int arcWidth, int arcHeight, boolean fill) {
        // The rectangle is skipped only when both sides are 0. A zero width with a nonzero height
        // still yields a rect element.
        if ((w != 0 || h != 0)) {
            Element rect = document.createElement("rect");
            currentNode.appendChild(rect);
            rect.setAttribute("x", String.valueOf(x));
            rect.setAttribute("y", String.valueOf(y));
            rect.setAttribute("width", String.valueOf(w));
            rect.setAttribute("height", String.valueOf(h));
            // rx and ry are written only when nonzero. SVG uses the given radius for a missing
            // one.
            if (arcWidth != 0) {
                rect.setAttribute("rx", String.valueOf(arcWidth));
            }
            if (arcHeight != 0) {
                rect.setAttribute("ry", String.valueOf(arcHeight));
            }
            applyStyle(rect, fill ? 1 : 2);
        }
    }
    
    /**
     * Draw an ellipse.
     * 
     * @see com.fensanix.graphics.device.Device#drawOval(int, int, int, int, int)
     * @param xCenter the x coordinate of the ellipse's center
     * @param yCenter the y coordinate of the ellipse's center
     * @param xRadius the radius of the ellipse in x direction
     * @param yRadius the radius of the ellipse in y direction
     * @param fill this parameter determines whether the
     * ellipse is styled as filled shape.
     */
    private void drawEllipseElement(int xCenter, int yCenter,
        int xRadius, int yRadius, boolean fill) {
        Element ellipse = document.createElement("ellipse");
        currentNode.appendChild(ellipse);
        ellipse.setAttribute("cx", String.valueOf(xCenter));
        ellipse.setAttribute("cy", String.valueOf(yCenter));
        ellipse.setAttribute("rx", String.valueOf(xRadius));
        ellipse.setAttribute("ry", String.valueOf(yRadius));
        applyStyle(ellipse, fill
            ? 1 : 2);
    }
    
    /**
     * Apply the current paint, stroke and font styles to an element.
     * The element is removed again if nothing of it would be visible.
     * @param element the element to apply the style to
     * @param drawingMode 1 for filled shapes, 2 for outlines and lines,
     * 3 for text
     */
    private void applyStyle(Element element, int drawingMode) {
        String finalStyle = "";
        // The caller has already appended the element, and it is removed here through its parent.
        // Callers must therefore append before calling this, or getParentNode yields no parent.
        if (isStyleSkipped(drawingMode)) {
            Node n = element.getParentNode();
            n.removeChild(element);
            return;
        }
        // Paint comes first, then stroke, then font. StyleStringItem searches the result for
        // "fill:#" and "stroke:#", and this order decides which text is left over for comparison.
        finalStyle = applyPaintStyle(element, finalStyle, drawingMode);
        finalStyle = applyStrokeStyle(element, finalStyle, drawingMode);
        finalStyle = applyFontStyle(element, finalStyle, drawingMode);
        // The current transform is copied onto each element outside pattern tiles rather than onto
        // an enclosing group. A
        // later change of transform affects only elements drawn afterwards.
        if (transformAttribute != null && !"pattern".equals(currentNode.getNodeName())) {
            element.setAttribute("transform", transformAttribute);
        }
        // All elements with an equal style get the same id value. dispose writes one "#id {...}"
        // rule per style, so each style text appears once per document. Without OPTIMIZE_STYLES
        // the full style is written inline on each element.
        if (isOptimizingStyles()) {
            String id = findStyleId(finalStyle);
            if (id == null) {
                id = nextId("css");
                registerStyle(id, finalStyle);
            }
            element.setAttribute("id", id);
        } else {
            element.setAttribute("style", finalStyle);
        }
    }

    /**
     * Apply styles that are necessary for a font. The styles
     * to be applied have been obtained
     * by calling {@link #setFontFormat(FontFormat)}.
     * @param element the element to apply the style to
     * @param style the style that is already part of the element
     * @param drawingMode 1 for filled shapes, 2 for outlines and lines,
     * 3 for text
     * 
     * @return the modified style
     */
    private String applyFontStyle(Element element, String style,
            int drawingMode) {
        
        if (element != null && (drawingMode == 3)) {
            int foregroundColor = 0;
            int fontWeight = 400;
            double fontHeight = 1;
            boolean fontIsItalic = false;
            String fontFamily = null;
            Object font2Draw = null;
            Object[] formatData = fontFormatData;
            if (formatData == null && fontFormat != null) {
                formatData = fontFormat.getFormatData();
            }
            if (formatData != null) {
                // Font format data layout: 1 height, 2 weight, 3 family, 4 color, 5 italic. The
                // data array wins over the format object.
                foregroundColor = ((Integer) formatData[4]).intValue();
                fontWeight = ((Integer) formatData[2]).intValue();
                fontHeight = ((Integer) formatData[1]).intValue();
                fontIsItalic = ((Boolean) formatData[5]).booleanValue();
                fontFamily = formatData[3].toString();
            }
            // Text with an invisible font never gets here, because isStyleSkipped has already
            // removed it.
            if (visibleFont) {
                style = appendStyleProperty(style,
                    "stroke-opacity:0.0", ";");
                String weight = null;
                switch (fontWeight) {
                    case -1:
                        weight = null;
                        break;
                    default:
                        // A weight of -1 writes no font-weight.
                        weight = formatNumber(fontWeight);
                }
                if (weight != null) {
                    style = appendStyleProperty(style,
                        "font-weight:" + weight, ";");
                } else {
                    style = appendStyleProperty(style,
                        "fill" + ":none", ";");
                }
                String fontColor = toHexColor(foregroundColor);
                style = appendStyleProperty(style,
                    "fill" + ":" + fontColor, ";");
                    // The height is written in points: 12 gives "font-size:12pt".
                    style = appendStyleProperty(style, "font-size"
                        + ":" + formatNumber(fontHeight) + "pt", ";");
                if (fontIsItalic) {
                    style = appendStyleProperty(style,
                        "font-style:" + "italic", ";");
                }
                if (fontFamily != null) {
                    style = appendStyleProperty(style,
                        "font-family:" + fontFamily, ";");
                }
            }
        }
        return style;
    }

    /**
     * Apply stroke specific styles to <tt>element</tt>. 
     * The styles to be applied have been obtained
     * by calling {@link #setStrokeFormat(StrokeFormat)}.
     * All those styles are appended to <tt>style</tt>.
     *
     * @param element the element onto which the style 
     * will be applied to
     * @param style the style that is already part of the element
     * @param drawingMode 1 for filled shapes, 2 for outlines and lines,
     * 3 for text
     * 
     * @return the modified style
     */
    private String applyStrokeStyle(Element element, String style,
            int drawingMode) {
        if (element != null && (drawingMode == 2
                || drawingMode == 1)) {
            Object d = null;
            int strokeStyle = -1;
            int sColor = 0x00000000;
            int weight = 1;
            double[] dashVector = null;
            double relAlphaStroke = 1.0f;
            String dashStr = null;
            
            // Stroke format data: 1 style, 2 width, 3 color, 5 dash array.
            Object[] formatData = strokeFormatData;
            if (formatData == null && strokeFormat != null) {
                formatData = strokeFormat.getFormatData();
            }
            if (formatData != null) {
                strokeStyle = ((Integer) formatData[1]).intValue();
                sColor = ((Integer) formatData[3]).intValue();
                // Opacity comes from the top byte of the color. 0x80ff0000 gives 128/255, written
                // as "0.502"; 0xffff0000 gives 1.0 and writes no property; a color with no alpha
                // bits gives 0.
                relAlphaStroke = alphaFraction(sColor);
                weight = ((Integer) formatData[2]).intValue();
                // A width of -1 stands for 1, and width 1 is not written at all.
                if (weight == StrokeFormat.WEIGHT_HAIRLINE) {
                    weight = 1;
                }
                dashVector = (double[]) formatData[5];
            }
            if (visibleStroke && strokeStyle != StrokeFormat.STYLE_INVISIBLE) {
                String strokeColor = toHexColor(sColor);
                style = appendStyleProperty(style,
                    "stroke" + ":" + strokeColor, ";");
                style = appendStyleProperty(style,
                    "stroke-linecap" + ":round", ";");
                    
                if (weight != 1) {
                    style = appendStyleProperty(style,
                        "stroke-width" + ":" + formatNumber(weight), ";");
                }
                
                if (dashVector != null && dashVector.length > 0
                        && !(dashVector.length == 2 && dashVector[1] == 0)) {
                    dashStr = "";
                    if (dashVector != null) {
                        for (int i = 0; i < dashVector.length; i++) {
                            dashStr +=
                                (i > 0 ? "," : "") + (int) Math.round(dashVector[i]);
                        }
                    }
                }
                
                if (dashStr != null) {
                    style = appendStyleProperty(style,
                                                "stroke-dasharray" + ":"
                                                + dashStr, ";");
                }
                if (relAlphaStroke != 1.0f) {
                    style = appendStyleProperty(style,
                        "stroke-opacity"
                            + ":" + formatNumber(relAlphaStroke), ";");
                }
            } else {
                // An invisible stroke, or one with style -1, is written as fully transparent
                // rather than left out.
                style = appendStyleProperty(style,
                    "stroke-opacity:0.0", ";");
             }
        }
        return style;
    }

    /**
     * Apply paint specific styles to <tt>element</tt>. 
     * The styles to be applied have been obtained
     * by calling {@link #setPaintFormat(PaintFormat)}.
     * All those styles are appended to <tt>style</tt> which represents the
     * currently set styles.
     * Gradients and patterns are stored
     * inside the "defs" element of the svg-tree.
     *
     * @param element the element onto which the style will be applied to
     * @param style the style that is already part of the element
     * @param drawingMode 1 for filled shapes, 2 for outlines and lines,
     * 3 for text
     * @return the style with the paint styles appended
     */
    private String applyPaintStyle(Element element, String style,
        int drawingMode) {
        if (element != null && (drawingMode == 1
                || drawingMode == 2)) {
            // set an initial color and style out of bounds.
            Object patternID = null;
            int paintStyle = -1;
            int fColor = 0x00000000;
            int transparency = 0;
            int bgColor = 0x00000000;
            int hatchStyle = 0;
            boolean transparent = false;
            Object texture = null;
            int gradientStyle = 0;

            Object[] formatData = paintFormatData;
            if (formatData == null && paintFormat != null) {
                formatData = paintFormat.getFormatData();
            }
            if (formatData != null) {
                // Paint format data layout: 0 visible, 1 style, 2 foreground, 3 background, 4
                // gradient, 5 hatch, 6 picture, 7 transparency 0..100, 8 transparent flag.
                // buildFormatData produces the same layout.
                paintStyle = ((Integer) formatData[1]).intValue();
                fColor = ((Integer) formatData[2]).intValue();
                bgColor = ((Integer) formatData[3]).intValue();
                transparency = ((Integer) formatData[7]).intValue();
                hatchStyle = ((Integer) formatData[5]).intValue();
                texture = formatData[6];
                gradientStyle = ((Integer) formatData[4]).intValue();
                transparent = ((Boolean) formatData[8]).booleanValue();
            }
            // paint style: -1 none, 0 solid, 1 gradient, 2 hatch pattern,
            // 3 picture
            if (visiblePaint && paintStyle != PaintFormat.FILL_INVISIBLE) {
                String fillColor = toHexColor(fColor);
                if (paintStyle == PaintFormat.FILL_SOLID) {
                    style = appendStyleProperty(style,
                        "fill" + ":" + fillColor, ";");
                } else if (paintStyle == PaintFormat.FILL_GRADIENT) {
                    // 1: linear gradient, 2: radial gradient
                    int gradientType = 0;
                    double fx = 0;
                    double fy = 0;
                    double tx = 100; // as 100% corresponds to the actual length
                    double ty = 100; // as 100% corresponds to the actual length
                    double r = 50;
                    // set if the linear gradient vector is written explicitly
                    int gradientDimension = 0;
                    GradientStop[] stops = null;
                    String gradientMethod = "pad";
                    String transformation = null;

                    // Cases 0, 2, 4 and 6 run from foreground to background; cases 1, 3, 5 and 7
                    // run there and back. Cases 2 and 3 are rotated by 90 degrees, and 4 to 7
                    // write their own vector. Cases 8 to 12 leave gradientType 0, so neither a
                    // gradient nor a fill property is added.
                    switch (gradientStyle) {
                        case 0:
                            gradientType = 1;
                            stops = new GradientStop[] {
                                new GradientStop(0,
                                      fColor),
                                new GradientStop(100,
                                    bgColor)};
                            break;
                        case 1:
                            gradientType = 1;
                            stops = new GradientStop[] {
                                new GradientStop(0,
                                      fColor),
                                new GradientStop(50,
                                      bgColor),
                                new GradientStop(100,
                                      fColor)};
                            break;
                        case 2:
                            gradientType = 1;
                            stops = new GradientStop[] {
                                new GradientStop(0,
                                      fColor),
                                new GradientStop(100,
                                      bgColor)};
                            transformation = "rotate(90)";
                            break;
                        case 3:
                            gradientType = 1;
                            stops = new GradientStop[] {
                                new GradientStop(0,
                                      fColor),
                                new GradientStop(50,
                                      bgColor),
                                new GradientStop(100,
                                      fColor)};
                            transformation = "rotate(90)";
                            break;
                        case 4:
                            gradientType = 1;
                            stops = new GradientStop[] {
                                new GradientStop(0,
                                      fColor),
                                new GradientStop(100,
                                      bgColor)};
                            gradientDimension = 1;
                            break;
                        case 5:
                            gradientType = 1;
                            stops = new GradientStop[] {
                                new GradientStop(0,
                                      fColor),
                                new GradientStop(50,
                                      bgColor),
                                new GradientStop(100,
                                      fColor)};
                            gradientDimension = 1;
                            break;
                        case 6:
                            gradientType = 1;
                            stops = new GradientStop[] {
                                new GradientStop(0,
                                      fColor),
                                new GradientStop(100,
                                      bgColor)};
                            gradientDimension = 1;
                            fy = 100;
                            ty = 0;
                            break;
                        case 7:
                            gradientType = 1;
                            stops = new GradientStop[] {
                                new GradientStop(0,
                                      fColor),
                                new GradientStop(50,
                                      bgColor),
                                new GradientStop(100,
                                      fColor)};
                            gradientDimension = 1;
                            fx = 100;
                            tx = 0;
                            break;
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            break;
                        case 13:
                            gradientType = 2;
                            stops = new GradientStop[] {
                                new GradientStop(0,
                                      bgColor),
                                new GradientStop(100,
                                      fColor)};
                            fx = 50;
                            fy = 50;
                            tx = 50;
                            ty = 50;
                            // 70.7107 is 100·√2/2: from the centre of the box, half the diagonal
                            // reaches the corners.
                            r = 70.7107;
                            break;
                        case 14:
                            gradientType = 2;
                            stops = new GradientStop[] {
                                new GradientStop(0,
                                      bgColor),
                                new GradientStop(100,
                                      fColor)};
                            fx = 0;
                            fy = 0;
                            tx = 0;
                            ty = 0;
                            // 141.4214 is 100·√2, the full diagonal, so a gradient centred on a
                            // corner reaches the opposite corner.
                            r = 141.4214;
                            break;
                        case 15:
                            gradientType = 2;
                            stops = new GradientStop[] {
                                new GradientStop(0,
                                      bgColor),
                                new GradientStop(100,
                                      fColor)};
                            fx = 100;
                            fy = 0;
                            tx = 100;
                            ty = 0;
                            r = 141.4214;
                            break;

                        default:
                            Debug.printWarning("SVGDevice: Unsupported "
                                + "gradient type!");
                            break;
                    }
                    Element gradientElement = null;
                    switch (gradientType) {
                        case 1:
                            gradientElement = document.createElement(
                                "linearGradient");
                            // Only coordinates that differ from SVG's defaults are written: 0%
                            // for x1, y1 and y2, and 100% for x2.
                            if (gradientDimension != 0) {
                                if (fx != 0) {
                                    gradientElement.setAttribute("x1",
                                        formatNumber(fx) + "%");
                                }
                                if (fy != 0) {
                                    gradientElement.setAttribute("y1",
                                        formatNumber(fy) + "%");
                                }
                                if (tx != 100) {
                                    gradientElement.setAttribute("x2",
                                        formatNumber(tx) + "%");
                                }
                                if (ty != 0) {
                                    gradientElement.setAttribute("y2",
                                        formatNumber(ty) + "%");
                                }
                            }
                            break;
                        case 2:
                            gradientElement = document.createElement(
                                "radialGradient");
                            // Here fx and fy hold the centre, and tx and ty the focal point.
                            gradientElement.setAttribute("cx",
                                formatNumber(fx) + "%");
                            gradientElement.setAttribute("cy", 
                                formatNumber(fy) + "%");
                            gradientElement.setAttribute("fx", 
                                formatNumber(tx) + "%");
                            gradientElement.setAttribute("fy", 
                                formatNumber(ty) + "%");
                            gradientElement.setAttribute("r", 
                                formatNumber(r) + "%");
                            break;     
                    }
                    if (gradientElement != null) {
                        defsElement.appendChild(gradientElement);
                        // Every gradient fill creates a new element with a new id. The resulting
                        // "fill:url(#grd-N)" differs per use, so the style cache never shares such
                        // styles.
                        String gradientId = nextId("grd");
                        gradientElement.setAttribute("id", gradientId);
                        if (!gradientMethod.equals("pad")) {
                            gradientElement.setAttribute("spreadMethod",
                                                         gradientMethod);
                        }
                        if (transformation != null) {
                            gradientElement.setAttribute("gradientTransform",
                                    transformation);
                        }
                        if (stops != null) {
                            Element lastStop = null;
                            for (int i = 0, len = stops.length; i < len; i++) {
                                Element gStop
                                    = document.createElement("stop");
                                gStop.setAttribute("offset",
                                    formatNumber(stops[i].percent) + "%");
                                gStop.setAttribute(
                                    "stop-color", toHexColor(stops[i].color));
                                gradientElement.appendChild(gStop);
                            }
                        }
                        style = appendStyleProperty(style,
                            "fill" + ":url(#" + gradientId + ")", ";");
                    }
                    // Box/Hatch Pattern
                } else if ((paintStyle == PaintFormat.FILL_PATTERN)
                        || (paintStyle == PaintFormat.FILL_TEXTURE)) {
                    Size patternExtension = new Size(10, 10);
                    int patternPosX = 0;
                    int patternPosY = 0;
                    Element pattern = document.createElement("pattern");
                    Object patternPrecomputationKey = null;
                    // currentNode points at the detached pattern element, so drawRect and
                    // createRasterImage add their children to it; it is restored at the end. The
                    // stroke is cleared, so pattern cells get no outline.
                    Node tempNode = currentNode;
                    currentNode = pattern;
                    saveStrokeFormat();
                    savePaintFormat();
                    String pid = null;
                    if (paintStyle == PaintFormat.FILL_PATTERN) {
                        switch (hatchStyle) {
                            // Hatch 0 is a plain 10 by 10 background tile.
                            case Pattern.SOLID:
                                setPaintFormatData(
                                    createPaintFormatData(true, 
                                    PaintFormat.FILL_SOLID,
                                    bgColor));
                                drawRect(DRAW_FILL,
                                    0, 0,
                                    patternExtension.
                                      extensions[0],
                                    patternExtension.
                                      extensions[1]);
                            	break;
                            // Hatch 10 is a 4 by 4 tile of four 2 by 2 cells: background at (0,0)
                            // and (2,2), foreground at (2,0) and (0,2).
                            case Pattern.CHECKER:
                                setPaintFormatData(
                                    createPaintFormatData(true, 
                                    PaintFormat.FILL_SOLID,
                                    bgColor));
                                drawRect(DRAW_FILL,
                                    0, 0,
                                    2, 2);
                                drawRect(DRAW_FILL,
                                    2, 2, 2, 2);
                                setPaintFormatData(
                                    createPaintFormatData(true, 
                                    PaintFormat.FILL_SOLID, fColor));
                                drawRect(DRAW_FILL,
                                    2, 0,
                                    2, 2);
                                drawRect(DRAW_FILL,
                                    0, 2,
                                    2, 2);
                                patternExtension.extensions[0] = 4;
                                patternExtension.extensions[1] = 4;
                            	break;
                            default:
                                Pattern cached = 
                                	Pattern.getPattern(hatchStyle,
                                    fColor, bgColor);
                                patternPrecomputationKey = cached;
                                if (cached != null) {
                                    pid = createRasterImage(cached,
                                    	patternExtension, bgColor,
                                    	fColor);
                                } else {
                                    Debug.printWarning("SVGDevice: " +
                                    	"Unsupported pattern " +
                                    	"type (" + hatchStyle + ")");
                                }
                                break;
                        }
                    } else {
                        // We will print a picture
                        Raster r = null;
                        Texture t = null;
                        if (texture instanceof Texture) {
                            t = (Texture) texture;
                            patternPrecomputationKey = t;
                        } else {
                            // Pictures that are not Textures are looked up in ImagePool by their
                            // string form.
                            r = ImagePool.get(texture.toString());
                            patternPrecomputationKey = r;
                        }

                        if (r != null) {
                            pid = createRasterImage(r,
                                patternExtension, bgColor, fColor);
                        } else if (t != null) {
                            pid = createRasterImage(t,
                                patternExtension, bgColor, fColor);
                        } else {
                            Debug.printWarning("SVGDevice: "
                                + "Unknown texture (" + texture + ")");
                        }
                    }

                    // the pattern is only used if it has content
                    if (pattern.getChildNodes().getLength() > 0 
                            || pid != null) {
                        // pattern has content. use that pattern as fill.
                        if (pid == null) {
                            defsElement.appendChild(pattern);
                            // The pattern is registered under its source object, so the next fill
                            // with the same Texture, Raster or Pattern reuses it instead of
                            // embedding the image again. When pid is already set, the new pattern
                            // element is dropped and the stored one is referenced.
                            imageCache.put(patternPrecomputationKey, pattern);
                            pid = nextId("ptn");
                            pattern.setAttribute("id", pid);
                            pattern.setAttribute("x",
                                formatNumber(patternPosX));
                            pattern.setAttribute("y",
                                formatNumber(patternPosY));
                            if (paintStyle == PaintFormat.FILL_PATTERN) {
                                // Hatch tiles repeat at their own pixel size in user space.
                                // Pictures in the other branch are stretched once over the
                                // element's bounding box.
                                pattern.setAttribute("patternUnits",
                                    "userSpaceOnUse");
                                pattern.setAttribute("patternContentUnits", 
                                    "objectBoundingBox");
                                pattern.setAttribute("width",
                                    formatNumber(patternExtension
                                    .extensions[0]));
                                pattern.setAttribute("height",
                                    formatNumber(patternExtension
                                    .extensions[1]));
                                pattern.setAttribute("viewBox",
                                    formatNumber(patternPosX) + " " 
                                    + formatNumber(patternPosY)
                                    + " " + formatNumber(patternExtension
                                              .extensions[0])
                                    + " " + formatNumber(patternExtension
                                                  .extensions[1]));
                            } else {
                                pattern.setAttribute("patternUnits",
                                    "objectBoundingBox");
                                pattern.setAttribute("patternContentUnits",
                                    "objectBoundingBox");
                                pattern.setAttribute("width", "100%");
                                pattern.setAttribute("height", "100%");
                                pattern.setAttribute("viewBox",
                                    formatNumber(patternPosX) + " " 
                                    + formatNumber(patternPosY) 
                                    + " " + formatNumber(patternExtension
                                                  .extensions[0])
                                    + " " + formatNumber(patternExtension
                                                  .extensions[1]));
                                pattern.setAttribute("preserveAspectRatio",
                                    "none");
                            }
                        }
                        style = appendStyleProperty(style,
                            "fill:url(#" + pid + ")", ";");
                    } else {
                        // there seems to be no picture:
                        transparency = 100;
                    }
                    // restore previously set values
                    restoreStrokeFormat();
                    // This restores the formats saved above. The slots hold one level only, so
                    // nothing in between may save again.
                    restorePaintFormat();
                    currentNode = tempNode;
                }
                if (transparent) {
                    // A transparency of 25 gives an opacity of 1 - 25/100, written as "0.75".
                    String opacity = opacityString(transparency, true);
                    if (opacity.equals("0.0")) {
                        style = appendStyleProperty(style, 
                            "fill:none", ";");
                    } else {
                        style = appendStyleProperty(style,
                            "fill-opacity:" + opacity, ";");
                    }
                }
            } else {
                // no fill
                style = appendStyleProperty(style, 
                    "fill:none", ";");
            }
        }
        return style;
    }
    
    /**
     * Translate the transform into an attribute. The attribute is stored
     * in {@code transformAttribute}.
     */
    private void updateTransform() {
        // The attribute is rebuilt from scratch on every change, and identity produces no matrix.
        // With both parts present the result is "matrix(a b c d e f) translate(x,y)". In an SVG
        // transform list the rightmost entry applies first, so the translation acts before the
        // matrix.
        this.transformAttribute = null;

        if (transform != null && !transform.equalsTransform(identityTransform)) {
            double[] transformAttr = new double[6];
            transform.getSpecifiableMatrix(transformAttr);
            String mtx = "matrix(";
            // SVG matrix(a b c d e f) lists the values column by column, so the array is read in
            // the order 0, 3, 1, 4, 2, 5.
            mtx += "" + formatNumber(transformAttr[0]);
            mtx += " " + formatNumber(transformAttr[3]);
            mtx += " " + formatNumber(transformAttr[1]);
            mtx += " " + formatNumber(transformAttr[4]);
            mtx += " " + formatNumber(transformAttr[2]);
            mtx += " " + formatNumber(transformAttr[5]);
            mtx += ")";
            this.transformAttribute = mtx;
        }
        if (translateX != 0 || translateY != 0) {
            if (this.transformAttribute == null) {
                this.transformAttribute = "";
            }
            this.transformAttribute
                = appendStyleProperty(this.transformAttribute,
                  "translate(" + formatNumber(translateX) + "," +
                      formatNumber(translateY) + ")", " ");
        }
    }

    /**
     * For a given {@code drawingMode}, determine if the element would be
     * invisible and should therefore be skipped.
     *
     * @param drawingMode 1 for filled shapes, 2 for outlines and lines,
     * 3 for text
     * @return <tt>true</tt>, if the style should be skipped
     */
    private boolean isStyleSkipped(int drawingMode) {
        // Here fill and stroke mean "nothing visible" and start as true. Paint counts as invisible
        // when hidden, unset, of style -1, or transparent at 100; stroke when hidden, unset or of
        // style -1. An element is skipped when both are invisible.
        boolean fill = true;
        boolean stroke = true;
        switch (drawingMode) {
            case 3:
                if (!visibleFont) {
                    return true;
                }
                return false;
            case 1: // fall through
            case 2:
                if (visiblePaint && (paintFormat != null
                        || paintFormatData != null)) {
                    // The format object is checked before the data array, the reverse of the apply
                    // methods. The setters keep only one of them set.
                    if (paintFormat != null) {
                        fill = paintFormat.getStyle() == PaintFormat.FILL_INVISIBLE
                            || (paintFormat
                               .getTransparent()
                               && paintFormat.
                               getTransparency() == 100);
                    } else if (paintFormatData != null) {
                        fill = ((Integer) paintFormatData[1])
                                .intValue() == PaintFormat.FILL_INVISIBLE
                                || (((Boolean) (paintFormatData[8]))
                                .booleanValue()
                                && ((Integer) (paintFormatData[7]))
                                .intValue() == 100);
                    }
                } else {
                    // there is no fill!
                    fill = true;
                }
                if (visibleStroke && (strokeFormat != null
                        || strokeFormatData != null)) {
                    if (strokeFormat != null) {
                        stroke = strokeFormat.getStyle() == StrokeFormat.STYLE_INVISIBLE;
                    } else if (strokeFormatData != null) {
                        stroke = ((Integer) strokeFormatData[1])
                            .intValue() == StrokeFormat.STYLE_INVISIBLE;
                    }
                } else {
                    stroke = true;
                }
                if (fill && stroke) {
                    return true;
                }
                return false;
            default:
                break;
        }
        return false;
    }

    /**
     * Method that delegates to 
     * {@link #createFormatDataWithDefaults(boolean, int, int, int, boolean)}
     * with default values for the last two arguments.
     *
     * @param visible is visible flag
     * @param paintingMode the paint style
     * @param foregroundColor color
     * @return new format data
     */
    private Object[] createPaintFormatData(boolean visible, int paintingMode,
            int foregroundColor) {
        return createFormatDataWithDefaults(visible, paintingMode,
                                            foregroundColor, 0, false);
    }

    /**
     * Create paint format data using the foreground color as background
     * color and zero for gradient, hatch and picture.
     *
     * @param visible visibility flag
     * @param paintingMode the paint style
     * @param foregroundColor color
     * @param transparency transparency value
     * @param transparent transparency flag
     * 
     * @return new format data
     *
     * @see #buildFormatData(boolean, int, int, int, int, int, int, int, boolean)
     */
    private Object[] createFormatDataWithDefaults(boolean visible,
            int paintingMode, int foregroundColor,
            int transparency, boolean transparent) {
        // Background equals foreground, so a gradient built from this data has a single color.
        return buildFormatData(visible, paintingMode,
            foregroundColor, foregroundColor, 0,
            0, 0, transparency, transparent);
    }
    
    /**
     * Create a {@code PaintFormat} format data array.
     *
     * @param visible is visible flag
     * @param paintingMode painting mode
     * @param foregroundColor color
     * @param backgroundColor color
     * @param gradFlipMode gradient style
     * @param hatchStyle hatch style
     * @param pic picture
     * @param transparency transparency value
     * @param transparent is transparent flag
     * @return format data
     */
    private Object[] buildFormatData(boolean visible,
            int paintingMode, 
            int foregroundColor,
            int backgroundColor,
            int gradFlipMode,
            int hatchStyle,
            int pic,
            int transparency, boolean transparent) {
        // The indices must match those read in applyPaintStyle and isStyleSkipped.
        Object[] formatData = new Object[9];
        formatData[0] = new Boolean(visible);
        formatData[1] = new Integer(paintingMode);
        formatData[2] = new Integer(foregroundColor);
        formatData[3] = new Integer(backgroundColor);
        formatData[4] = new Integer(gradFlipMode);
        formatData[5] = new Integer(hatchStyle);
        formatData[6] = new Integer(pic);
        formatData[7] = new Integer(transparency);
        formatData[8] = Boolean.valueOf(transparent);

        return formatData;
    }

    /**
     * Save the stroke format to be able to modify them.
     */
    private void saveStrokeFormat() {
        // There is one slot only, so a second save before a restore loses the first saved state.
        // Saving also clears the current format.
        savedStrokeFormat = strokeFormat;
        savedStrokeFormatData = strokeFormatData;
        strokeFormat = null;
        strokeFormatData = null;
    }
    
    /**
     * Restore the stroke format.
     *
     * @see #saveStrokeFormat()
     */
    private void restoreStrokeFormat() {
        strokeFormat = savedStrokeFormat;
        strokeFormatData = savedStrokeFormatData;
    }

    /**
     * Save the paint format to be able to modify it.
     */
    private void savePaintFormat() {
        savedPaintFormat = paintFormat;
        savedPaintFormatData = paintFormatData;
        paintFormat = null;
        paintFormatData = null;
        // After the clear, visiblePaint becomes false.
        updatePaintVisibility();
    }

    /**
     * Restore paint format.
     *
     * @see #savePaintFormat() 
     */
    private void restorePaintFormat() {
        paintFormat = savedPaintFormat;
        paintFormatData = savedPaintFormatData;
        updatePaintVisibility();
    }
    
    /**
     * Hide the fill unless mode has bit 2 and the outline unless it has bit 1,
     * as AWTDevice does. The current formats stay set for later calls.
     *
     * @param mode the mode of a shape method
     * @return the previous visibility for {@link #showFormats(int)}
     */
    private int hideFormats(int mode) {
        int visible = (visiblePaint ? DRAW_FILL : 0) | (visibleStroke ? DRAW_OUTLINE : 0);
        visiblePaint = (visible & mode & DRAW_FILL) != 0;
        visibleStroke = (visible & mode & DRAW_OUTLINE) != 0;
        return visible;
    }

    /**
     * Restore the visibility saved by {@link #hideFormats(int)}.
     *
     * @param visible the value hideFormats returned
     */
    private void showFormats(int visible) {
        visiblePaint = (visible & DRAW_FILL) != 0;
        visibleStroke = (visible & DRAW_OUTLINE) != 0;
    }

    /**
     * Update the content of {@code visiblePaint}.
     */
    private void updatePaintVisibility() {
        if (paintFormatData != null) {
            visiblePaint = ((Boolean) paintFormatData[0]).booleanValue();
        } else if (paintFormat != null) {
            visiblePaint = paintFormat.isVisible();
        } else {
            visiblePaint = false;
        }
    }
    
    /**
     * Clear font format, i.e. set {@code fontFormat}
     * and {@code fontFormatData} to {@code null}.
     */
    private void clearFontFormat() {
        fontFormat = null;
        fontFormatData = null;
    }
    
    /**
     * Append a style property.
     *
     * @param styleAttribute target
     * @param property value to add
     * @param separator separator signs
     * @return appended value
     */
    private String appendStyleProperty(String styleAttribute, String property,
            String separator) {
        String separator2 = separator;
        // No separator goes before the first property: "" plus "fill:#ff0000" gives
        // "fill:#ff0000", and the next call appends ";stroke:#000000".
        if (styleAttribute.length() == 0) {
            separator2 = "";
        }
        return styleAttribute + separator2 + property;
    }
    
    /**
     * Format a color as a hex string.
     *
     * @param rgbValue the color
     * @return the hex string beginning with '#'
     */
    private String toHexColor(int rgbValue) {
        // drop the alpha channel
        rgbValue &= 0x00ffffff;
        // The result is padded to six digits: 0x0000ff gives "#0000ff", and 0x80ff0000 gives
        // "#ff0000".
        String hex = Integer.toHexString(rgbValue);
        while (hex.length() < 6) {
            hex = "0" + hex;
        }
        hex = "#" + hex;
        return hex;
    }
    
    /**
     * Given an alpha value this method yields back a <i>opacity string</i>.
     *
     * @param alphaValue the alpha value, either 0..100
     * or a full ARGB color
     * @param given100Percent if this flag is <tt>true</tt>,
     * the {@code alphaValue}
     * parameter is treated as a transparency between 0 and 100, inclusive,
     * otherwise {@code alphaValue} is treated as an ARGB value
     * @return the opacity string
     */
    private String opacityString(int alphaValue,
            boolean given100Percent) {
        double opacity = 1.0;
        if (given100Percent) {
            opacity = 1.0 - (double) alphaValue / 100.0;
        } else {
            opacity = 1.0 - alphaFraction(alphaValue);
        }
        return formatNumber(opacity);
    }
    
    /**
     * Return the alpha fraction (value between 0 and 1) of <tt>argb</tt>.
     *
     * @param argb alpha value
     * @return alpha fraction
     */
    private double alphaFraction(int argb) {
        // The shift carries the sign and the mask removes it, so 0xff000000 gives 255/255 = 1.0.
        return ((argb >> 24) & 0xff) / 255.0;
    }
    
    /**
     * Create the next id string.
     *
     * @param prefix prefix
     * @return id string
     */
    private String nextId(String prefix) {
        ++(idCounter);
        // One counter serves all prefixes and is written in hex. The 26th id is "css-1a", "grd-1a"
        // or another prefix, never two of them.
        String hexCount = Integer.toHexString(idCounter);
        return prefix + "-" + hexCount;
    }
    
    /**
     * Convert a number into a string of pre-defined format.
     * The string is always a point-separated number without grouping
     * separators. The number of fraction digits is at least 0 and not
     * more than 4.
     *
     * @param coordinate the number to format
     * @return the string
     * @see NumberFormat#setMinimumFractionDigits(int)
     * @see NumberFormat#setMaximumFractionDigits(int)
     */
    private String formatNumber(double coordinate) {
        // The number format depends on the locale. Grouping is off, so no thousands separator
        // appears, and a decimal comma becomes a point: 2.5 in a German locale is "2,5" and then
        // "2.5". 1234.56789 gives "1234.5679" and 3.0 gives "3".
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(4);
        nf.setGroupingUsed(false);
        String str = nf.format(coordinate);
        str = str.replace(',', '.');
        return str;
    }
    
    
    /**
     * Append an attribute set.
     *
     * @param parent parent to append to
     * @param attributeSet new attribute set
     */
    private void appendAttributes(Element parent, AttributeSet attributeSet) {
        String javaLang = "java.lang.";
        Iterator iter = attributeSet.iterator();
        while (iter.hasNext()) {
            Attribute a = (Attribute) iter.next();
            if (a instanceof CustomAttribute) {
                // Custom attributes are converted to their serialized form before their value is
                // inspected.
                a = AttributePersistenceUtilities
                        .serializeAttribute(a);
            }
            // Nested sets become attributeSet elements, written recursively together with their
            // constraint.
            if (a.getValue() instanceof AttributeSet) {
                AttributeSet as = (AttributeSet) a.getValue();
                Element customInfoElement = 
                    document.createElement("attributeSet");
                customInfoElement.setAttribute("name", a.getName());
                appendConstraint(customInfoElement, as.getConstraint());
                parent.appendChild(customInfoElement);
                appendAttributes(customInfoElement, as);
            } else {
                Element e = document.createElement("attribute");
                e.setAttribute("name", a.getName());
                e.setAttribute("value", a.getValue().toString());
                // The type is omitted for String, and java.lang types lose their package:
                // "java.lang.Integer" becomes "Integer", while other classes keep the full name.
                String type = a.getType().getTypeConstant().getName();
                if (!type.
                        equalsIgnoreCase(String.class.getName())) {
                    if (type.toLowerCase().startsWith(javaLang)) {
                        type = type.substring(type.lastIndexOf('.') + 1);
                    }
                    e.setAttribute("type", type);
                }
                appendConstraint(e, a.getConstraint());     
                parent.appendChild(e);
            }
        }
    }
    
    /**
     * Append a <tt>constraint</tt> element.
     * The toString value of the constraint is 
     * encapsulated in a <tt>CDATA</tt> section.
     *
     * @param element element to append to
     * @param constraint the constraint
     */
    private void appendConstraint(Element element, Constraint constraint) {
        if (constraint != null) {
            Element cElement = document.createElement("constraint");
            element.appendChild(cElement);
            // The constraint's toString goes into a CDATA section, so its characters need no
            // escaping.
            CDATASection ca = document.createCDATASection(constraint.toString());
            cElement.appendChild(ca);
        }
    }
        
    /**
     * Look up the id of a registered style that is equal to the given one.
     * Equality is decided by StyleStringItem's equals method.
     *
     * @param styleString  the style string.
     * @return the style id or {@code null}
     */
    private String findStyleId(String styleString) {
        // The single lookup item is overwritten on every call. It must never be put into
        // styleCache, which is why registerStyle creates a new item.
        styleLookupItem.setData(styleString);
        String styleId = (String) styleCache.get(styleLookupItem);
        return styleId;
    }

    /**
     * Register a style under the given id.
     *
     * @param styleId the id of the style
     * @param styleDefinitionString the style string
     */
    private void registerStyle(String styleId, String styleDefinitionString) {
        StyleStringItem style = new StyleStringItem(this,
            styleDefinitionString);
        // A new item is created for each registration because a key must not change after
        // insertion, or the map can no longer find it.
        styleCache.put(style, styleId);
    }

    /**
     * Set the drawing's extent, written as the view box "0 0 x y" of the root element.
     *
     * @param coordinate the extent (width, height) or {@code null}
     */
    private void setViewBox(Coordinate coordinate) {
        this.viewBox = coordinate;
    }

    /**
     * Key type of styleCache. The fill and stroke colors are cut out of the style string, so
     * equals can compare them with a tolerance while hashCode uses only the remaining text. Items
     * that differ only in color therefore land in the same bucket and can match.
     */
    private static class StyleStringItem {
        private int paintColor;
        private String fillStyle;
        private int strokeColor;
        private String strokeStyle;
        private String styleString;
        private SVGDevice owner;

        /**
         * The constructor takes a styleString and stores it internally.
         * Fill and stroke colors are separated from the rest of the
         * style string.
         *
         * @param owner the device
         * @param styleString the style string
         */
        public StyleStringItem(SVGDevice owner, String styleString) {
            setData(styleString);
            this.owner = owner;
        }

        /**
         * Check if colors are sufficiently equal.
         *
         * @param color1 first color
         * @param color2 second color
         * @return <tt>true</tt>, if the colors are considered equal
         */
        public boolean compareColor(int color1, int color2) {
            boolean res = false;
            if (!owner.isOptimizingColors()) {
                if (color1 == color2) {
                    res = true;
                }
            } else {
                // first check for definition
                if (color1 == -1 == (color2 == -1)) {
                    if (color1 == -1) {
                        res = true;
                    } else {
                        int[] col1 = new int[3];
                        col1[0] = color1 >> 16 & 0xff;
                        col1[1] = color1 >> 8 & 0xff;
                        col1[2] = color1 & 0xff;
                        int[] col2 = new int[3];
                        col2[0] = color2 >> 16 & 0xff;
                        col2[1] = color2 >> 8 & 0xff;
                        col2[2] = color2 & 0xff;
                        int tolerance = owner.colorTolerance;
                        // Each RGB channel may differ by at most the tolerance. With tolerance 8,
                        // 0x102030 and 0x182838 differ by 8 per channel and match, while 0x102030
                        // and 0x192030 do not.
                        if ((Math.abs(col1[0] - col2[0]) <= tolerance) 
                            && Math.abs(col1[1] - col2[1])<= tolerance
                            && Math.abs(col1[2] - col2[2])<= tolerance) {
                            res = true;
                        }
                    }
                }
            }
            return res;
        }        
        
        /**
         * Two items are equal if their style strings without colors are
         * equal and their colors are considered equal.
         *
         * @param other the other style
         * @return true, if both styles are equal.
         */
        public boolean equals(Object other) {
            boolean result = (other == this);
            if (!result && other instanceof StyleStringItem) {
                StyleStringItem otherItem = (StyleStringItem) other;
                // The first matching entry in the map wins, so a later style reuses both the id
                // and the colors of the earlier one. Tolerant matching is not transitive: A may
                // match B and B may match C while A and C do not.
                result = otherItem.styleString.equals(styleString)
                    && ((paintColor == -1 && otherItem.paintColor == -1)
                    || compareColor(paintColor, otherItem.paintColor));
                result = result
                    && ((strokeColor == -1 && otherItem.strokeColor == -1)
                    || compareColor(strokeColor,otherItem.strokeColor));
            }
            return result;
        }

        /**
         * Make sure that the hash code matches the equals semantics.
         * @return <code>styleString.hashCode()</code>.
         */
        public int hashCode() {
            // Colors are left out of the hash. With OPTIMIZE_COLORS two items may be equal
            // although their colors differ, and equal items must hash alike.
            return styleString.hashCode();
        }

        /**
         * Set the supplied styleString and parse necessary information.
         * @param styleString the style string.
         */
        public void setData(String styleString) {
            this.strokeColor = -1;
            this.strokeStyle = "";
            this.paintColor = -1;
            this.fillStyle  = "";

            this.styleString = styleString;
            int fillStyleIdx = -1;
            int strokeStyleIdx = -1;
            String fill1 = "fill:#";
            String stroke1 = "stroke:#";
            // Only a literal "fill:#" matches. "fill:url(#grd-3)" and "fill:none" stay in
            // styleString, so gradient and pattern fills are compared as plain text. Example:
            // "fill:#ff0000;stroke:#000000;stroke-linecap:round" leaves fillStyle "fill:#ff0000;",
            // strokeStyle "stroke:#000000;", paintColor 0xff0000, strokeColor 0 and styleString
            // ";stroke-linecap:round".
            if ((fillStyleIdx = this.styleString.indexOf(fill1)) != -1) {
                int nextSemiColon = this.styleString.indexOf(";", 
                        fillStyleIdx + 1);
                this.fillStyle
                    = this.styleString.substring(fillStyleIdx + fill1.length(),
                      nextSemiColon != -1 ? nextSemiColon 
                              : this.styleString.length());
                // The character before the match, the ';' separator, is dropped together with the
                // property. The ';' after it stays at the start of the remainder.
                this.styleString = (fillStyleIdx > 0 ? 
                         this.styleString.substring(0, fillStyleIdx - 1) : "")
                     + (nextSemiColon > 0
                     ? this.styleString.substring(nextSemiColon) : "");
                // toHexColor always writes six hex digits, which decode to 0..0xffffff, so a
                // decoded color is never -1. A value of -1 in paintColor or strokeColor therefore
                // means the property was absent.
                this.paintColor = Integer.decode("0x" + fillStyle).intValue();
                this.fillStyle = fill1 + this.fillStyle + ";";
            }
            if ((strokeStyleIdx = this.styleString.indexOf(stroke1)) != -1) {
                int nextSemiColon = this.styleString.indexOf(";", 
                         strokeStyleIdx + 1);
                this.strokeStyle
                    = this.styleString.substring(strokeStyleIdx + stroke1.length(),
                       nextSemiColon != -1 ? nextSemiColon 
                               : this.styleString.length());
                this.styleString = (strokeStyleIdx > 0 
                          ? this.styleString.substring(0, strokeStyleIdx - 1) : "")
                    + (nextSemiColon > 0
                    ? this.styleString.substring(nextSemiColon) : "");
                this.strokeColor = Integer.decode("0x" + strokeStyle).intValue();
                this.strokeStyle = stroke1 + this.strokeStyle + ";";
            }
        }

        /**
         * Returns the entire style string.
         *
         * @return the entire style string.
         */
        public String getStyleStr() {
            return fillStyle + strokeStyle + styleString;
        }

        /**
         * Returns a textual representation of this object.
         *
         * @return a textual representation of this object.
         */
        public String toString() {
            return "'" + styleString + "'"
                + " rgbStroke=" + Integer.toHexString(strokeColor)
                + " rgbPaint=" + Integer.toHexString(paintColor);
        }
    }

    /**
     * Representation of a gradient stop.
     */
    private class GradientStop {
        public double percent;
        public int color;

        /**
         * Create gradient stop.
         *
         * @param percent percent value
         * @param color color value
         */
        public GradientStop(double percent, int color) {
            this.percent = percent;
            this.color = color;
        }
    }
}
