/*
 * Exercises image handling with JUnit. One AWTImageOperations instance is registered before any
 * test, and then the tests check several areas: ImagePool loads PNG files written to a temporary
 * directory and pools rasters under string keys; AWTImageOperations produces JPEG and PNG bytes
 * that ImageIO reads back; Raster encodes and decodes both ARGB and palette-indexed pixels; and
 * texture, pattern and gradient PaintFormats are drawn through an AWTDevice into a BufferedImage.
 * ImagePool is reached only through static methods, and pool refuses a key already in use, so each
 * test pools under its own key prefixed with the class name. Two helpers build a small fixture
 * raster and flatten a raster into a row-major int array for whole-image comparison.
 */
package com.fensanix.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensanix.generic.util.InvalidKeyException;
import com.fensanix.graphics.awt.AWTImageOperations;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.device.awt.AWTGradientPaint;
import com.fensanix.graphics.device.awt.AWTPatternPaint;
import com.fensanix.graphics.image.Raster;
import com.fensanix.graphics.image.RasterOperations;

import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loading and pooling images, encoding them, raster pixels and serialization, and texture,
 * pattern and gradient fills.
 */
class ImagesTest {

  /**
   * Set once in registerImageOperations and shared by all tests;
   * encodesJpegAndPngThatImageIOReadsBack calls jpegEncode on it directly.
   */
  private static AWTImageOperations imageOps;

  @BeforeAll
  static void registerImageOperations() {
    // Runs once before every test, so the pool loading and the texture fill below always find this
    // instance registered.
    imageOps = new AWTImageOperations();
    imageOps.registerReferenceClass(ImagesTest.class);
    GraphicConfiguration.registerImageOperationsInstance(imageOps);
  }

  /**
   * A 3x2 raster whose third constructor argument is 0, as for the other non-indexed rasters here;
   * pixel (2, 0) has alpha 0x80, and the two pixels not set keep the value the constructor gives
   * them.
   */
  private static Raster argbRaster() {
    Raster raster = new Raster(3, 2, 0);
    raster.set(0, 0, 0xFFFF0000);
    raster.set(1, 0, 0xFF00FF00);
    raster.set(2, 0, 0x800000FF);
    raster.set(0, 1, 0xFF123456);
    return raster;
  }

  /**
   * Copies pixels row by row to index y * width + x, so for a 3x2 raster pixel (0, 1) lands at
   * index 3; comparing two such arrays checks every pixel in one assertion.
   */
  private static int[] pixels(Raster raster) {
    int[] result = new int[raster.getWidth() * raster.getHeight()];
    for (int y = 0; y < raster.getHeight(); y++)
      for (int x = 0; x < raster.getWidth(); x++)
        result[y * raster.getWidth() + x] = raster.get(x, y);
    return result;
  }

  // A PNG file loaded through the registered AWTImageOperations and pooled under a key.
  @Test
  void loadAndPoolReadsPngFileUnderKey(@TempDir Path dir) throws Exception {
    // Only two pixels are set, and the rest stay 0 in a fresh TYPE_INT_ARGB image, so the corners
    // (0, 0) and (2, 1) test both ends of the pixel order.
    BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
    image.setRGB(0, 0, 0xFFFF0000);
    image.setRGB(2, 1, 0xFF0000FF);
    // JUnit creates the @TempDir directory for this test and removes it afterwards, so the written
    // file never outlives the test.
    File file = dir.resolve("loaded.png").toFile();
    ImageIO.write(image, "png", file);

    // The first argument is the file path and the second the pool key; the raster returned must be
    // the same object that get and getKeyOf find.
    Raster raster = ImagePool.loadAndPool(file.getPath(), "ImagesTest.loaded");

    assertSame(raster, ImagePool.get("ImagesTest.loaded"));
    assertEquals("ImagesTest.loaded", ImagePool.getKeyOf(raster));
    assertEquals(3, raster.getWidth());
    assertEquals(2, raster.getHeight());
    assertEquals(0xFFFF0000, raster.get(0, 0));
    assertEquals(0xFF0000FF, raster.get(2, 1));
    // a second load under the same key returns the pooled raster without loading
    assertSame(raster, ImagePool.loadAndPool("no/such/file.png", "ImagesTest.loaded"));
  }

  @Test
  void poolingRefusesMissingFileAndDuplicateKey() throws Exception {
    // A failed load throws ImagePoolingException and must not leave a half-made entry under the
    // key, which the assertNull checks.
    assertThrows(ImagePoolingException.class,
        () -> ImagePool.loadAndPool("no/such/dir/missing.png", "ImagesTest.missing"));
    assertNull(ImagePool.get("ImagesTest.missing"));

    Raster first = new Raster(1, 1, 0);
    ImagePool.pool("ImagesTest.dup", first);
    // Unlike loadAndPool, which returns the existing raster for a key in use, pool throws
    // InvalidKeyException and keeps the first raster in place.
    assertThrows(InvalidKeyException.class,
        () -> ImagePool.pool("ImagesTest.dup", new Raster(1, 1, 0)));
    assertSame(first, ImagePool.get("ImagesTest.dup"));
  }

  // jpegEncode gives JPEG bytes through the codec replacement, and
  // saveImageAsPNG writes through ImageIO.
  @Test
  void encodesJpegAndPngThatImageIOReadsBack() throws Exception {
    // 35 opaque pixels of one colour, in row-major order for a 7 wide, 5 high image.
    int[] argb = new int[7 * 5];
    Arrays.fill(argb, 0xFF3366CC);
    // Arguments are width, height, pixels, quality 0.9 and a flag left false. JPEG is lossy, so
    // only the decoded size is compared, not the colours.
    byte[] jpeg = imageOps.jpegEncode(7, 5, argb, 0.9f, false);
    assertNotNull(jpeg);
    BufferedImage fromJpeg = ImageIO.read(new ByteArrayInputStream(jpeg));
    assertEquals(7, fromJpeg.getWidth());
    assertEquals(5, fromJpeg.getHeight());

    // PNG is lossless, so unlike the JPEG case the single green pixel at (1, 2) is compared
    // exactly after the round trip.
    assertTrue(AWTImageOperations.canWriteFormat("png"));
    BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
    image.setRGB(1, 2, 0xFF00FF00);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertTrue(AWTImageOperations.saveImageAsPNG(image, out));
    BufferedImage fromPng = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
    assertEquals(4, fromPng.getWidth());
    assertEquals(0xFF00FF00, fromPng.getRGB(1, 2));
  }

  // encode/decode keeps size and pixels, with and without gzip.
  @Test
  void rasterEncodeDecodeRoundTripWithAndWithoutGzip() {
    Raster raster = argbRaster();
    // encode() with no argument is the gzip form, as the pairing of decode(gzipped) with
    // decode(plain, false) shows.
    String gzipped = raster.encode();
    String plain = raster.encode(false);
    assertNotEquals(gzipped, plain);

    Raster fromGzip = Raster.decode(gzipped);
    Raster fromPlain = Raster.decode(plain, false);
    assertEquals(3, fromGzip.getWidth());
    assertEquals(2, fromGzip.getHeight());
    assertArrayEquals(pixels(raster), pixels(fromGzip));
    assertArrayEquals(pixels(raster), pixels(fromPlain));
    // The decoded raster reports 255 even though pixel (2, 0) has alpha 0x80, so getAlpha does not
    // follow that pixel's alpha.
    assertEquals(255, fromGzip.getAlpha());
    // the gzip wrapping is not recorded in the stream, so the wrong flag gives null
    assertNull(Raster.decode(plain, true));
    // every transparency level reads back as set
    for (int level = 0; level <= 100; level++) {
      // Runs on the original raster after both encode strings were taken, over all 101 levels from
      // 0 to 100, so any level that reads back differently fails at that value.
      raster.setTransparency(level);
      assertEquals(level, raster.getTransparency());
    }
  }

  // An indexed raster keeps packed indexes, fewer ints per row than its width.
  @Test
  void indexedRasterEncodeDecodeRoundTrip() {
    // A 7 by 5 indexed raster with 4 as the third argument. The pixels at (6, 0), in the last
    // column, and (3, 4), in the last row, test the edges of the packed row layout after decoding.
    Raster raster = new Raster(7, 5, 4);
    raster.setIndexedColor(1, 0xFFFF0000);
    raster.setIndexedColor(2, 0xFF00FF00);
    raster.setIndexedColor(3, 0xFF0000FF);
    raster.setColorIndex(0, 0, 1);
    raster.setColorIndex(6, 0, 3);
    raster.setColorIndex(3, 4, 2);

    Raster decoded = Raster.decode(raster.encode());

    assertEquals(7, decoded.getWidth());
    assertEquals(5, decoded.getHeight());
    assertEquals(3, decoded.getColorIndex(6, 0));
    assertEquals(0xFF0000FF, decoded.getIndexedColor(3));
    // get returns palette colours rather than indexes, so comparing pixels also checks that the
    // palette survived decoding.
    assertArrayEquals(pixels(raster), pixels(decoded));
  }

  // An indexed raster stores palette indexes; fill and blt go through the palette.
  @Test
  void indexedRasterMapsColoursThroughPalette() {
    // Three palette entries: index 0 is black, 1 red and 2 green. Pixels at x 39 test that fill
    // and blt cover a row 40 wide to its end.
    Raster indexed = new Raster(40, 2, new int[] {0xFF000000, 0xFFFF0000, 0xFF00FF00});
    // 0x0000FF00 has alpha 0 yet matches index 2, whose entry is opaque green, so the match
    // ignores alpha and get returns the palette value 0xFF00FF00.
    indexed.set(21, 1, 0x0000FF00);
    assertEquals(2, indexed.getColorIndex(21, 1));
    assertEquals(0xFF00FF00, indexed.get(21, 1));
    // a colour missing from the palette is stored as index 0
    indexed.set(22, 1, 0xFF0000FF);
    assertEquals(0xFF000000, indexed.get(22, 1));

    // fill is given 0xFF0000 with no alpha byte, yet get reads opaque red 0xFFFF0000 at the far
    // end of the row.
    indexed.fill(0xFF0000);
    assertEquals(0xFFFF0000, indexed.get(39, 0));
    assertEquals(0, indexed.getR(0, 0));

    Raster copy = new Raster(40, 2, 0);
    // With SRC_COPY into an ARGB raster of the same size, the copy holds resolved colours, so its
    // red channel reads 0xFF at (39, 1).
    copy.blt(indexed, Raster.SRC_COPY);
    assertEquals(0xFFFF0000, copy.get(39, 1));
    assertEquals(0xFF, copy.getR(39, 1));
  }

  @Test
  void blendWeightsFourPixelsByFraction() {
    // The four pixels alternate between blue 0 and blue 0xFF, all opaque, so the blend's blue
    // channel shows the weight given to the odd entries.
    int[] corners = {0xFF000000, 0xFF0000FF, 0xFF000000, 0xFF0000FF};
    // Fractions of 0 and 0 take the first pixel alone. The next line's x fraction 1 << 30 is half
    // of 2^31, and half of 0xFF is 127.5, against an expected blue of 0x80 (128).
    assertEquals(0xFF000000, RasterOperations.blend(corners, 0, 0));
    // half way in x (fractions are 2^31 based): blue channel 0x80
    assertEquals(0xFF000080, RasterOperations.blend(corners, 1 << 30, 0));
  }

  // Texture, pattern and gradient fills drawn through AWTDevice.
  @Test
  void textureFillPatternAndGradientFillThroughAWTDevice() throws Exception {
    // The texture is filled without an alpha byte, yet the textured square is expected to read
    // opaque 0xFFFF0000 at (10, 10).
    Raster texture = new Raster(4, 4, 0);
    texture.fill(0xFF0000);
    // The texture fill names its raster only by this pool key, so the raster is pooled before the
    // description is parsed and drawn.
    ImagePool.pool("ImagesTest.texture", texture);
    // Each fill goes through its canonical description string and back through
    // FormatPool.parsePaintFormat, so describing and parsing are both covered; the three argument
    // lists differ per fill type.
    PaintFormat textureFill = FormatPool.parsePaintFormat(PaintFormat.getCanonicalDescription(
        PaintFormat.FILL_TEXTURE, 0xFFFFFFFF, 0xFF000000, 0, 0, "ImagesTest.texture", 0, false));
    PaintFormat patternFill = FormatPool.parsePaintFormat(PaintFormat.getCanonicalDescription(
        PaintFormat.FILL_PATTERN, 0xFFFFFFFF, 0xFF0000FF, 0, Pattern.VERTICAL, 0, false));
    PaintFormat gradientFill = FormatPool.parsePaintFormat(PaintFormat.getCanonicalDescription(
        PaintFormat.FILL_GRADIENT, 0xFFFFFFFF, 0xFF000000, Gradient.RIGHTLEFT, 0, 0, false));
    assertEquals("ImagesTest.texture", textureFill.getTextureRasterKey());

    // Three 20x20 squares side by side: texture at x 0 to 19, pattern at 20 to 39 and gradient at
    // 40 to 59.
    BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    AWTDevice device = AWTDevice.getDevice(g);
    // The device is initiated before any paint format is set, and it is disposed of before the
    // Graphics2D it was made from.
    device.initiate();
    device.setPaintFormat(textureFill);
    device.drawRect(Device.DRAW_FILL, 0, 0, 20, 20);
    device.setPaintFormat(patternFill);
    device.drawRect(Device.DRAW_FILL, 20, 0, 20, 20);
    device.setPaintFormat(gradientFill);
    device.drawRect(Device.DRAW_FILL, 40, 0, 20, 20);
    device.dispose();
    g.dispose();

    assertEquals(0xFFFF0000, image.getRGB(10, 10));
    // the vertical pattern has columns of both colours
    Set<Integer> colours = new HashSet<>();
    // Eight neighbouring columns on row 5 are sampled, so stripes of both colours fall inside the
    // range.
    for (int x = 20; x < 28; x++)
      colours.add(image.getRGB(x, 5));
    assertEquals(Set.of(0xFFFFFFFF, 0xFF0000FF), colours);
    // the gradient runs between its two colours across the rectangle
    assertNotEquals(image.getRGB(41, 10), image.getRGB(58, 10));

    // colours that give an equal hash code still differ
    Gradient gradient = Gradient.getGradient(Gradient.RIGHTLEFT, 0xFFFFFFFF, 0xFF000000);
    // Chosen so the hash codes match those of the first gradient, which shows that equals compares
    // the colours and does not stop at the hash.
    Gradient other = Gradient.getGradient(Gradient.RIGHTLEFT, 0xFFFFFFFE, 0xFF000025);
    assertEquals(gradient.hashCode(), other.hashCode());
    assertNotEquals(gradient, other);
    Pattern pattern = Pattern.getPattern(Pattern.VERTICAL, 0xFFFFFFFF, 0xFF000000);
    Pattern otherPattern = Pattern.getPattern(Pattern.VERTICAL, 0xFFFFFFFE, 0xFF000025);
    assertEquals(pattern.hashCode(), otherPattern.hashCode());
    assertNotEquals(pattern, otherPattern);
    // a gradient paint reports an AWT transparency constant, not its percentage
    assertEquals(Transparency.OPAQUE, new AWTGradientPaint(gradient, 0).getTransparency());
    // 50 makes the paint TRANSLUCENT even though both gradient colours are opaque.
    assertEquals(Transparency.TRANSLUCENT, new AWTGradientPaint(gradient, 50).getTransparency());
    // a pattern paint is opaque only with opaque colours and no transparency
    assertEquals(Transparency.OPAQUE, new AWTPatternPaint(pattern, 0).getTransparency());
    assertEquals(Transparency.TRANSLUCENT, new AWTPatternPaint(pattern, 50).getTransparency());
  }
}
