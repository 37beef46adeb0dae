/*
 * Exercises FormatPool by building stroke, paint, font and marker formats from canonical
 * description strings and parsing them back, using assertSame to check that an equal description
 * yields the pooled instance. Later tests carry formats through FormatUtilities attribute sets and
 * PrimitiveAttributes editable trees and back, check the constraints on those trees, and end with
 * the name and constant conversion helpers. The pools are reached through static methods, so their
 * entries outlive each test. The size checks therefore only compare pool sizes with each other, or
 * with zero right after a clear.
 */
package com.fensanix.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.graphics.image.Raster;
import com.fensanix.graphics.interaction.InteractionConstants;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * Stroke, paint, font and marker formats, their descriptions and pools, their persistence sets,
 * the editable attribute trees and their constraints, and the name and constant helpers.
 */
class FormatsTest {

  /**
   * Builds the description first and parses it, so the result is the pooled instance for these
   * values, not a fresh object.
   */
  private static StrokeFormat stroke(int style, int weight, int color) throws Exception {
    return FormatPool.parseStrokeFormat(StrokeFormat.getCanonicalDescription(style, weight, color));
  }

  /**
   * The last two description arguments are fixed at 50 and false for every paint built through
   * this helper.
   */
  private static PaintFormat paint(int style, int back, int fore, int gradient, int pattern,
      String textureKey) throws Exception {
    return FormatPool.parsePaintFormat(PaintFormat.getCanonicalDescription(style, back, fore,
        gradient, pattern, textureKey, 50, false));
  }

  private static FontFormat font(int color, StrokeFormat underline) throws Exception {
    return FormatPool.parseFontFormat(FontFormat.getCanonicalDescription(12, FontFormat.BOLD,
        "Dialog", color, true, true, false, underline, StrokeFormat.DEFAULT_STROKE_FORMAT));
  }

  // A stroke description with a custom dash pattern round trips to the pooled instance.
  @Test
  void strokeDescriptionRoundTripsToPooledFormat() throws Exception {
    // The alpha byte 0x12 is not kept: the test expects 0xFF in the parsed colour.
    StrokeFormat custom = FormatPool.parseStrokeFormat(
        "[style=5,weight=2,color=" + 0x12FF0000 + ",pattern=9;3.5]");

    assertSame(custom, FormatPool.parseStrokeFormat(custom.getCanonicalDescription()));
    assertEquals(0xFFFF0000, custom.getColor());
    assertEquals("9;3.5", custom.getCustomPatternString());
    // The custom pattern is scaled by the weight: 9 × 2 = 18 and 3.5 × 2 = 7.
    assertArrayEquals(new double[] {18, 7}, custom.getPattern());
    // With no custom string, the dash style at weight 2 gives 36 and 12, twice the 18 and 6 parsed
    // on the next line.
    assertArrayEquals(new double[] {36, 12},
        StrokeFormat.createPattern(StrokeFormat.STYLE_DASH, 2, null));
    // Surrounding spaces are trimmed and the empty part between the double separator is skipped.
    assertArrayEquals(new double[] {18, 6}, StrokeFormat.stringToPattern(" 18 ;; 6"));
  }

  // A paint description round trips; the texture comes from the image pool by key.
  @Test
  void paintDescriptionRoundTripsWithGradientPatternAndTexture() throws Exception {
    // The raster is registered under a key before the paint is parsed, because the paint looks up
    // its texture by that key.
    Raster raster = new Raster(2, 2, 0);
    ImagePool.pool("FormatsTest.texture", raster);
    PaintFormat textured = paint(PaintFormat.FILL_TEXTURE, 0xFFFFFFFF, 0xFF000000, 0, 0,
        "FormatsTest.texture");
    PaintFormat gradient = paint(PaintFormat.FILL_GRADIENT, 0xFFFFFF00, 0xFF0000FF,
        Gradient.CENTERCIRCLE, 0, PaintFormat.TEXTURE_NONE);
    PaintFormat pattern = paint(PaintFormat.FILL_PATTERN, 0xFFFFFFFF, 0xFF00FF00, 0,
        Pattern.CHECKER, PaintFormat.TEXTURE_NONE);

    assertEquals("FormatsTest.texture", textured.getTextureRasterKey());
    // Slot 6 of the format data holds the Texture, whose width comes from the 2×2 raster.
    assertEquals(2, ((Texture) textured.getFormatData()[6]).getWidth());
    assertSame(textured, FormatPool.parsePaintFormat(textured.getCanonicalDescription()));
    assertSame(gradient, FormatPool.parsePaintFormat(gradient.getCanonicalDescription()));
    // A description wrapped in one extra pair of brackets still resolves to the same pooled paint.
    assertSame(pattern, FormatPool.parsePaintFormat("[" + pattern.getCanonicalDescription() + "]"));
    assertEquals(Gradient.CENTERCIRCLE, gradient.getGradientType());
    assertEquals(PaintFormat.TEXTURE_NONE, pattern.getTextureRasterKey());
  }

  // The nested underline and strikethrough strokes survive the font round trip.
  @Test
  void fontDescriptionRoundTripsWithUnderlineAndStrikethroughStrokes() throws Exception {
    StrokeFormat red = stroke(StrokeFormat.STYLE_DOT, 2, 0xFFFF0000);
    StrokeFormat green = stroke(StrokeFormat.STYLE_DASH, 3, 0xFF00FF00);
    FontFormat pooled = FormatPool.parseFontFormat(FontFormat.getCanonicalDescription(14,
        FontFormat.BOLD, "Serif", 0xFF0000FF, false, true, true, red, green));

    assertSame(pooled, FormatPool.parseFontFormat(pooled.getCanonicalDescription()));
    // Only equality is asserted for the nested strokes; the font keeps its own reference after
    // parsing.
    assertEquals(red, pooled.getUnderlineStroke());
    assertEquals(green, pooled.getStrikethroughStroke());
    assertEquals("Serif", pooled.getFamily());
    // The overload that takes field values returns a new object that equals the pooled one but is
    // not the same instance.
    FontFormat unpooled = FormatPool.parseFontFormat(14, FontFormat.BOLD, "Serif", 0xFF0000FF,
        false, true, true, red, green);
    assertNotSame(pooled, unpooled);
    assertEquals(pooled, unpooled);
  }

  // A marker description with its bracketed stroke round trips.
  @Test
  void markerDescriptionRoundTrips() throws Exception {
    MarkerFormat marker = new MarkerFormat(MarkerFormat.DIAMOND, 3,
        stroke(StrokeFormat.STYLE_DASH, 2, 0xFFFF0000),
        paint(PaintFormat.FILL_SOLID, 0xFF00FF00, 0xFF000000, 0, 0, PaintFormat.TEXTURE_NONE));

    MarkerFormat parsed = FormatPool.parseMarkerFormat(marker.getCanonicalDescription());

    // Stroke and paint are written into the marker description and parsed back to their pooled
    // instances.
    assertEquals(marker.getCanonicalDescription(), parsed.getCanonicalDescription());
    assertSame(marker.getStroke(), parsed.getStroke());
    assertSame(marker.getPaint(), parsed.getPaint());
    assertSame(parsed, FormatPool.parseMarkerFormat(marker.getCanonicalDescription()));
    assertFalse(MarkerFormat.DEFAULT_INVISIBLE_MARKER.isVisible());
  }

  /**
   * Each case breaks one rule: the colour is missing, the weight is not a number, the font or
   * paint description is incomplete, or the marker size is not a number while the bracketed stroke
   * and the paint are valid.
   */
  @Test
  void malformedDescriptionsThrowTheirParseExceptions() {
    assertThrows(StrokeFormatParseException.class,
        () -> FormatPool.parseStrokeFormat("style=0,weight=1"));
    assertThrows(StrokeFormatParseException.class,
        () -> FormatPool.parseStrokeFormat("style=0,weight=x,color=1"));
    assertThrows(PaintFormatParseException.class,
        () -> FormatPool.parsePaintFormat("style=0,colorback=1"));
    assertThrows(FontFormatParseException.class,
        () -> FormatPool.parseFontFormat("size=8,weight=400"));
    assertThrows(MarkerFormatParseException.class,
        () -> FormatPool.parseMarkerFormat("markertype=1;markersize=x;stroke=["
            + StrokeFormat.DEFAULT_STROKE_FORMAT.getCanonicalDescription() + "];paint="
            + PaintFormat.DEFAULT_PAINT_FORMAT_WHITE.getCanonicalDescription()));
  }

  // A changed pooled format is stored under its new description; pools can be inspected.
  @Test
  void changedPooledFormatsMoveToTheirNewDescription() throws Exception {
    // The old and new descriptions differ in style and in the last colour byte, so the old key can
    // be checked for absence.
    StrokeFormat stroke = stroke(StrokeFormat.STYLE_CONTINUOUS, 9, 0xFF010203);
    // changeStrokeFormat mutates the pooled object in place and re-keys it, so the same reference
    // is found under the new description.
    FormatPool.changeStrokeFormat(stroke, StrokeFormat.STYLE_DOT, 9, 0xFF010204);
    assertSame(stroke, FormatPool.parseStrokeFormat(
        StrokeFormat.getCanonicalDescription(StrokeFormat.STYLE_DOT, 9, 0xFF010204)));
    assertFalse(FormatPool.getStrokeFormatPool().containsKey(
        StrokeFormat.getCanonicalDescription(StrokeFormat.STYLE_CONTINUOUS, 9, 0xFF010203)));

    PaintFormat paint = paint(PaintFormat.FILL_SOLID, 0xFF010203, 0xFF000000, 0, 0, "non");
    FormatPool.changePaintFormat(paint, PaintFormat.FILL_SOLID, 0xFF010204, 0xFF000000, 0, 0,
        "non", 50, false);
    // The pool entry under the freshly computed description is the mutated object itself.
    assertSame(paint, FormatPool.getPaintFormatPool().get(paint.getCanonicalDescription()));

    FontFormat font = font(0xFF010203, StrokeFormat.DEFAULT_STROKE_FORMAT);
    FormatPool.changeFontFormat(font, 20, FontFormat.NORMAL, "Dialog", 0xFF010204, false,
        false, false);
    assertEquals(20, font.getSize());
    assertSame(font, FormatPool.parseFontFormat(font.getCanonicalDescription()));
    // a weight that is none of the constants becomes NORMAL, as in the constructors
    FormatPool.changeFontFormat(font, 13, 450, "Dialog", 0xFF0A0B0C, false, false, false);
    assertEquals(FontFormat.NORMAL, font.getWeight());

    FormatPool.parseMarkerFormat(MarkerFormat.DEFAULT_INVISIBLE_MARKER.getCanonicalDescription());
    assertTrue(FormatPool.sizeOfMarkerFormatPool() > 0);
    // The total pool size is exactly the sum of the four per-kind pool sizes.
    assertEquals(FormatPool.sizeOfStrokeFormatPool() + FormatPool.sizeOfPaintFormatPool()
        + FormatPool.sizeOfFontFormatPool() + FormatPool.sizeOfMarkerFormatPool(),
        FormatPool.size());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The dump writes entries as "description ==> ...", which is why the search string ends with
    // that arrow.
    FormatPool.dump(new PrintStream(out, true));
    assertTrue(out.toString().contains(stroke.getCanonicalDescription() + " ==> "));
    // Clearing runs last, so the marker pool is empty afterwards for any later test.
    FormatPool.clearMarkerFormatPool();
    assertEquals(0, FormatPool.sizeOfMarkerFormatPool());
  }

  // Paint, marker and text formatter come back from their persistence sets.
  @Test
  void formatsComeBackFromPersistenceAttributeSets() throws Exception {
    PaintFormat pattern = paint(PaintFormat.FILL_PATTERN, 0xFFFFFF00, 0xFF0000FF, 0,
        Pattern.GRID, PaintFormat.TEXTURE_NONE);
    AttributeSet paintSet = FormatUtilities.getAttributeSetFromFormat(pattern);
    // The pattern type is stored in the set as its display name, not as the constant.
    assertEquals("Grid", paintSet.get(FormatUtilities.PAINTPATTERNTYPE).getValue());
    // Rebuilding from the set goes through the pool and returns the very same paint.
    assertSame(pattern, FormatUtilities.createPaintFormat(paintSet));

    MarkerFormat marker = FormatPool.parseMarkerFormat(new MarkerFormat(MarkerFormat.SQUARE, 5,
        StrokeFormat.DEFAULT_STROKE_FORMAT, pattern).getCanonicalDescription());
    assertSame(marker, FormatUtilities.createMarkerFormat(
        FormatUtilities.getAttributeSetFromFormat(marker)));

    TextFormatter formatter = new TextFormatter("first\nsecond");
    // The getters below show the argument order: the second value is the top margin and the third
    // is the right margin.
    formatter.setMargins(1, 2, 3, 4);
    formatter.setLineLength(120);
    formatter.setFontFormat(FormatPool.parseFontFormat(
        FontFormat.getCanonicalDescription(10, FontFormat.NORMAL, "Serif", 0xFF000000, true,
            false, false)));
    TextFormatter back = FormatUtilities.createTextFormatter(
        FormatUtilities.getAttributeSetFromFormat(formatter));
    assertEquals("first\nsecond", back.getText());
    assertEquals(120, back.getLineLength());
    assertEquals(3, back.getMarginRight());
    assertEquals(2, back.getMarginTop());
    // The font format is restored through the pool, so the identical instance comes back.
    assertSame(formatter.getFontFormat(), back.getFontFormat());

    // An AWT font converts into a format that keeps its point size and italic style.
    FontFormat awt = FormatUtilities.getFontFormatFromAwtFont(
        new java.awt.Font("Serif", java.awt.Font.ITALIC, 11));
    assertEquals(11, awt.getSize());
    assertTrue(awt.getItalic());
    // Passing an object that is not a format, here a plain string, fails with SerializeException.
    assertThrows(SerializeException.class, () -> FormatUtilities.getAttributeSetFromFormat("x"));
  }

  // The stroke and font readers read the persistence Color the writers write.
  @Test
  void strokeAndFontColoursSurvivePersistenceSets() throws Exception {
    StrokeFormat red = stroke(StrokeFormat.STYLE_DASH, 2, 0xFFFF0000);
    FontFormat blue = font(0xFF0000FF, red);

    // Stroke and font come back equal, not identical, after a trip through their sets.
    assertEquals(red, FormatUtilities.createStrokeFormat(
        FormatUtilities.getAttributeSetFromFormat(red)));
    assertEquals(blue, FormatUtilities.createFontFormat(
        FormatUtilities.getAttributeSetFromFormat(blue)));
  }

  /**
   * fillInCanonicalDescriptions returns a new set where each format value is replaced by its
   * description string. The source set keeps the format object itself, as the last assertion
   * checks.
   */
  @Test
  void fillInCanonicalDescriptionsReplacesFormatsByDescriptions() throws Exception {
    StrokeFormat red = stroke(StrokeFormat.STYLE_DASH, 2, 0xFFFF0000);
    AttributeFactory factory = AttributeFactory.newInstance();
    AttributeSet set = factory.newAttributeSet();
    set.add(factory.newAttribute("Border", red));

    AttributeSet filled = FormatUtilities.fillInCanonicalDescriptions(set);

    assertEquals(red.getCanonicalDescription(), filled.get("Border").getValue());
    assertSame(red, set.get("Border").getValue());
  }

  // Stroke, paint, font and marker trees read back into equal formats.
  @Test
  void attributeTreesReadBackIntoEqualFormats() throws Exception {
    // Style 5 with a pattern makes a custom stroke; the tree shows its style as "Custom" below.
    StrokeFormat stroke = FormatPool.parseStrokeFormat(
        "style=5,weight=3,color=" + 0xFFFF0000 + ",pattern=4;2");
    PaintFormat paint = paint(PaintFormat.FILL_GRADIENT, 0xFFFFFF00, 0xFF0000FF,
        Gradient.TOPBOTTOM, 0, PaintFormat.TEXTURE_NONE);
    FontFormat font = font(0xFF0000FF, stroke);
    MarkerFormat marker = FormatPool.parseMarkerFormat(
        new MarkerFormat(MarkerFormat.ARROW_MEDIUMFILLED, 4, stroke, paint)
            .getCanonicalDescription());

    AttributeSet strokeTree = PrimitiveAttributes.getStrokeAttributesTree(stroke, false);
    assertEquals("Custom", strokeTree.get(PrimitiveAttributes.ATTRIBUTENAME_STYLE).getValue());
    // Each tree is applied over a different default format, and the values from the tree replace
    // the default.
    assertEquals(stroke, PrimitiveAttributes.createStrokeFromAttributesTree(
        StrokeFormat.DEFAULT_STROKE_FORMAT, strokeTree));
    assertEquals(paint, PrimitiveAttributes.createPaintFromAttributesTree(
        PaintFormat.DEFAULT_PAINT_FORMAT_WHITE,
        PrimitiveAttributes.getPaintAttributesTree(paint, false)));
    assertEquals(font, PrimitiveAttributes.createFontFromAttributesTree(
        FontFormat.DEFAULT_FONT_FORMAT,
        PrimitiveAttributes.getFontAttributesTree(font, false)));
    // Only the marker is checked with assertSame, because its rebuild goes back through the pool.
    assertSame(marker, PrimitiveAttributes.createMarkerFromAttributesTree(
        MarkerFormat.DEFAULT_INVISIBLE_MARKER,
        PrimitiveAttributes.getMarkerAttributesTree(marker, false)));
  }

  // The constraints accept and refuse what their expressions say.
  @Test
  void constraintsAcceptAndRefuseWhatTheirExpressionsSay() throws Exception {
    // The weight constraint accepts 10, rejects 11, and rejects values that are not Integers.
    Constraint weight = PrimitiveAttributes.getStrokeWeightConstraint();
    assertTrue(weight.validate(Integer.valueOf(10)));
    assertFalse(weight.validate(Integer.valueOf(11)));
    assertFalse(weight.validate(Boolean.TRUE));
    assertTrue(PrimitiveAttributes.getStrokeStyleConstraint().validate("DashDot"));
    assertFalse(PrimitiveAttributes.getStrokeStyleConstraint().validate("Wavy"));
    // A pattern of zero lengths is refused.
    assertFalse(PrimitiveAttributes.getStrokePatternConstraint().validate("0;0"));

    AttributeSet tree = PrimitiveAttributes.getStrokeAttributesTree(
        StrokeFormat.DEFAULT_STROKE_FORMAT, false);
    Attribute weightAttribute = tree.get(PrimitiveAttributes.ATTRIBUTENAME_WEIGHT);
    // A rejected set leaves the attribute at its old value, the weight 1 of the default stroke.
    assertThrows(ConstraintViolationException.class,
        () -> weightAttribute.setValue(Integer.valueOf(11)));
    assertEquals(Integer.valueOf(1), weightAttribute.getValue());
    AttributeSet readonly = PrimitiveAttributes.getStrokeAttributesTree(
        StrokeFormat.DEFAULT_STROKE_FORMAT, true);
    assertFalse(readonly.get(PrimitiveAttributes.ATTRIBUTENAME_STYLE).isMutable());
  }

  // The name and constant helpers convert both ways.
  @Test
  void nameAndConstantHelpersConvertBothWays() {
    assertEquals("Left", GraphicConstantsTextConversions.side2String(GraphicConstants.SIDE_LEFT));
    // Side names are matched after trimming and regardless of case.
    assertEquals(GraphicConstants.SIDE_BOTTOM,
        GraphicConstantsTextConversions.side2Constant(" BOTTOM "));
    assertEquals(GraphicConstants.CURSOR_ARROW_NE, GraphicConstantsTextConversions.cursor2Constant(
        GraphicConstantsTextConversions.cursor2String(GraphicConstants.CURSOR_ARROW_NE)));
    assertEquals(GraphicConstants.VERTICAL, GraphicConstantsTextConversions.orientation2Constant(
        GraphicConstantsTextConversions.orientation2String(GraphicConstants.VERTICAL)));
    // 0x05 is not a single side constant, so no name exists for it.
    assertThrows(IllegalArgumentException.class,
        () -> GraphicConstantsTextConversions.side2String(0x05));
    // Compass names go in 45° steps counter-clockwise from East: 135 is NorthWest, 315 is
    // SouthEast, and -90 equals South.
    assertEquals("NorthWest", Direction.angleToString(135));
    assertEquals(315.0, Direction.stringToAngle("SouthEast"));
    assertEquals(new Direction("South"), new Direction(-90));
    // An angle that rounds to 360 names East.
    assertEquals("East", new Direction(359.6).toString());
    assertEquals("ACT_MOVED_MULTI",
        InteractionConstants.action2String(InteractionConstants.ACT_MOVED_MULTI));
    // Converts 10 units from a 72 to a 96 resolution: 10 × 96 / 72 ≈ 13.3, giving 13.
    assertEquals(13, GraphicUtilities.devToDev(72, 96, 10));
    assertEquals(4, PrimitiveAttributes.patternTypeToConstant(
        PrimitiveAttributes.patternTypeToString(4)));
  }
}
