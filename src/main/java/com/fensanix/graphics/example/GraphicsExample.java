/*
 * Runs the library end to end from a main method. It checks the output folder, registers the AWT
 * text and image operations with GraphicConfiguration, and builds stroke, paint, font and marker
 * formats through FormatPool from canonical descriptions. It then makes six primitives into one
 * list and drives a DefaultInteractionContext through a press and drag on the rectangle. Finally
 * it renders the list twice with one DefaultRenderer: onto an AWTDevice over a BufferedImage that
 * is saved as PNG, and onto an SVGDevice that writes to a file. The render helper walks the list
 * in order and hands each primitive's rendering data to the renderer.
 */
package com.fensanix.graphics.example;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.GraphicConfiguration;
import com.fensanix.graphics.Gradient;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Pattern;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.awt.AWTImageOperations;
import com.fensanix.graphics.awt.AWTTextOperations;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.device.SVGDevice;
import com.fensanix.graphics.interaction.DefaultInteractionContext;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.primitive2D.Ellipse2D;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Polygon2D;
import com.fensanix.graphics.primitive2D.Polyline2D;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.DefaultRenderer;
import com.fensanix.graphics.render.Renderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The library's example, doing a caller's part: it registers the AWT text and image operations,
 * makes pooled formats from canonical descriptions, builds one primitive of each kind, drags the
 * rectangle with the interaction context and renders everything into OUTDIR/example.png (with
 * the selection handles) and OUTDIR/example.svg.
 * <p>
 * Usage: <code>java -cp target/classes com.fensanix.graphics.example.GraphicsExample OUTDIR</code>
 */
public class GraphicsExample {

	/**
	 * Size of both outputs: the PNG image and the SVG page share these dimensions.
	 */
	public static final int WIDTH = 400;
	public static final int HEIGHT = 300;

	public static void main(String[] args) throws Exception {
		// Without an argument the path is empty, which the directory check below rejects.
		File dir = new File(args.length > 0 ? args[0] : "");
		if (!dir.isDirectory() || !dir.canWrite()) {
			// fail ends the JVM with status 1, so nothing below runs with an unusable folder.
			fail("OUTDIR must be a writable folder: '" + dir.getPath() + "'");
		}

		// nothing in the library registers these
		GraphicConfiguration.registerTextOperationsInstance(new AWTTextOperations());
		AWTImageOperations imageOperations = new AWTImageOperations();
		imageOperations.registerReferenceClass(GraphicsExample.class);
		GraphicConfiguration.registerImageOperationsInstance(imageOperations);

		// formats, pooled by their canonical descriptions
		StrokeFormat stroke = FormatPool.parseStrokeFormat(StrokeFormat.getCanonicalDescription(
				StrokeFormat.STYLE_CONTINUOUS, 2, 0xFF0000A0));
		// The paint descriptions differ only in the slots their style reads: the gradient passes
		// Gradient.TOPBOTTOM in the fourth argument, the pattern passes Pattern.CRISSCROSS in the
		// fifth, and the solid fill passes 0 in both.
		PaintFormat solid = FormatPool.parsePaintFormat(PaintFormat.getCanonicalDescription(
				PaintFormat.FILL_SOLID, 0xFFFFC040, 0xFF000000, 0, 0, 0, false));
		PaintFormat gradient = FormatPool.parsePaintFormat(PaintFormat.getCanonicalDescription(
				PaintFormat.FILL_GRADIENT, 0xFFFFFFFF, 0xFF2060C0, Gradient.TOPBOTTOM, 0, 0, false));
		PaintFormat pattern = FormatPool.parsePaintFormat(PaintFormat.getCanonicalDescription(
				PaintFormat.FILL_PATTERN, 0xFFFFFFFF, 0xFF008000, 0, Pattern.CRISSCROSS, 0, false));
		FontFormat font = FormatPool.parseFontFormat(FontFormat.getCanonicalDescription(
				12, FontFormat.NORMAL, "Dialog", 0xFF000000, false, false, false));
		// The marker description takes the stroke and solid formats, so those must be built before
		// it.
		MarkerFormat arrow = FormatPool.parseMarkerFormat(MarkerFormat.getCanonicalDescription(
				MarkerFormat.ARROW_MEDIUMFILLED, 24, stroke, solid));

		// one primitive of each kind
		Rect2D rect = new Rect2D(20, 20, 120, 90);
		rect.setStroke(stroke);
		rect.setPaint(solid);
		Ellipse2D ellipse = new Ellipse2D(150, 20, 260, 100);
		ellipse.setStroke(stroke);
		ellipse.setPaint(gradient);
		// The triangle's corners are (290,100), (380,100) and (335,20).
		Polygon2D polygon = new Polygon2D(new int[] {290, 380, 335}, new int[] {100, 100, 20});
		polygon.setStroke(stroke);
		polygon.setPaint(pattern);
		// segment 0 is cubic with the reference points as its controls, segment 1 is straight
		Polyline2D polyline = new Polyline2D(new int[] {20, 120, 200}, new int[] {200, 130, 200},
				new int[] {40, 100, 0, 0}, new int[] {120, 120, 0, 0}, new int[] {1, 0});
		polyline.setStroke(stroke);
		Line2D line = new Line2D(230, 140, 370, 200);
		line.setStroke(stroke);
		line.setMarkerEnd(arrow);
		Label2D label = new Label2D(220, 220, 390, 290);
		label.setFontFormat(font);
		label.enableAutomaticWordWrap(true);
		label.setText("This sentence is long enough to wrap inside its label box.");
		// The list order is the drawing order in render, so later primitives paint over earlier
		// ones.
		List scene = new ArrayList();
		scene.add(rect);
		scene.add(ellipse);
		scene.add(polygon);
		scene.add(polyline);
		scene.add(line);
		scene.add(label);

		// drag the rectangle 20 right and 10 down
		printBounds("before", rect.getBoundingBox());
		// The context is driven in the order select, preAction, startAction, act, stopAction,
		// postAction. The press at (70,55) is the centre of the rectangle 20..120 by 20..90. The
		// drag moves the second coordinate to (90,65), an offset of (20,10), while the third keeps
		// the press point.
		DefaultInteractionContext context = new DefaultInteractionContext();
		InteractionInfo press = new InteractionInfo(new Transform2D(), new Coordinate(70, 55), new Coordinate(70, 55));
		context.select(press, scene);
		context.preAction(press, scene);
		context.startAction(press);
		InteractionInfo drag = new InteractionInfo(new Transform2D(), new Coordinate(90, 65), new Coordinate(70, 55));
		context.act(drag);
		context.stopAction(drag);
		context.postAction(drag, scene);
		printBounds("after", rect.getBoundingBox());

		Renderer renderer = new DefaultRenderer();
		Transform2D identity = new Transform2D();

		// A new TYPE_INT_RGB image starts black and has no alpha, so it is filled white first.
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		AWTDevice awt = AWTDevice.getDevice(g);
		awt.initiate();
		awt.setAntialiasing(true);
		render(scene, renderer, awt);
		// The selection handles are painted after the scene, so they lie on top of it; only the
		// PNG gets them, because the SVG pass calls render alone.
		context.paint(renderer, awt, identity);
		// The device is disposed before the Graphics2D it wraps.
		awt.dispose();
		g.dispose();
		// The stream is closed in the finally block whether saving returns normally or throws.
		OutputStream png = new FileOutputStream(new File(dir, "example.png"));
		try {
			// A false result from the save is reported as a missing PNG writer.
			if (!AWTImageOperations.saveImageAsPNG(image, png)) {
				fail("no PNG writer available");
			}
		} finally {
			png.close();
		}

		// The page background is white, and its size matches the PNG.
		SVGDevice svg = SVGDevice.getDevice(0xFFFFFF, new Coordinate(WIDTH, HEIGHT));
		// Passing false here leaves the compress option off for this document.
		svg.setOptimization(SVGDevice.OPTIMIZE_COMPRESS, false);
		// The output stream must be set before initiate. dispose writes the document and
		// closeStream then closes the file, so they are called in that order.
		svg.setOutput(new FileOutputStream(new File(dir, "example.svg")));
		svg.initiate();
		render(scene, renderer, svg);
		svg.dispose();
		svg.closeStream();
	}

	/**
	 * Each primitive gets a fresh identity transform, so it is drawn at its own coordinates; the
	 * renderer turns the rendering data into calls on whichever device is passed.
	 */
	private static void render(List scene, Renderer renderer, Device device) {
		Transform2D identity = new Transform2D();
		for (Iterator it = scene.iterator(); it.hasNext();) {
			renderer.render(((Primitive) it.next()).getRenderingData(identity), device);
		}
	}

	/**
	 * Never returns normally: it prints the prefixed message to System.err and exits with status
	 * 1.
	 */
	private static void fail(String message) {
		System.err.println("GraphicsExample: " + message);
		System.exit(1);
	}

	/**
	 * Prints the four edges of the boundary so the move of the rectangle shows on standard output.
	 */
	private static void printBounds(String when, Boundary b) {
		System.out.println("rectangle " + when + ": left=" + b.left + " top=" + b.top
				+ " right=" + b.right + " bottom=" + b.bottom);
	}
}
