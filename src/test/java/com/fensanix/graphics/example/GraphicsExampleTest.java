package com.fensanix.graphics.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GraphicsExampleTest {

	/**
	 * The example writes a PNG and an SVG into the given folder. The pixel checked lies
	 * in the part of the rectangle reached only by the drag (20 right, 10 down).
	 */
	@Test
	void writesPngAndSvgWithDraggedRectangle(@TempDir Path dir) throws Exception {
		GraphicsExample.main(new String[] {dir.toString()});
		File png = dir.resolve("example.png").toFile();
		File svg = dir.resolve("example.svg").toFile();
		assertTrue(png.isFile());
		assertTrue(svg.isFile());

		BufferedImage image = ImageIO.read(png);
		assertEquals(GraphicsExample.WIDTH, image.getWidth());
		assertEquals(GraphicsExample.HEIGHT, image.getHeight());
		assertNotEquals(0xFFFFFF, image.getRGB(130, 95) & 0xFFFFFF);

		assertEquals("svg", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(svg)
				.getDocumentElement().getNodeName());
	}
}
