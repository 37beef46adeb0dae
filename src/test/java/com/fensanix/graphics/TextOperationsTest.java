/*
 * Measures text with AWTTextOperations: widths, heights, underline and strikethrough coordinates,
 * and cutting text to a width with trailing dots. It then tests how TextFormatter and Label2D wrap
 * words, break long words, shorten lines and adjust height. The same ops instance is registered
 * globally before each test, so the formatter and the label measure with the instance the
 * assertions compare against.
 */
package com.fensanix.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.awt.AWTTextOperations;
import com.fensanix.graphics.primitive2D.Label2D;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Measuring, wrapping and shortening text, with AWTTextOperations registered as
 * a library caller does.
 */
class TextOperationsTest {

	private static final FontFormat FONT = FormatPool.parseFontFormat(12, 400, "Dialog",
			0xFF000000, false, false, false);
	private static final String TEXT = "the quick brown fox jumps over the lazy dog";
	/**
	 * A scale of 1 on both axes, passed to every getLines call.
	 */
	private static final ScaleValues ONE = new ScaleValues(1, 1);

	private final AWTTextOperations ops = new AWTTextOperations();

	@BeforeEach
	void register() {
		GraphicConfiguration.registerTextOperationsInstance(ops);
	}

	/**
	 * The null transform gives unscaled widths, which every comparison in this class relies on.
	 */
	private double width(String text) {
		return ops.computeWidth(FONT, null, text);
	}

	@Test
	void measuresText() {
		// Each added character must strictly widen the text.
		assertTrue(0 < width("a") && width("a") < width("ab") && width("ab") < width("abc"));
		// A scale of 2 must double the width exactly, within 1e-9.
		assertEquals(2 * width("abc"), ops.computeWidth(FONT, Transform2D.createScale(2, 2), "abc"), 1e-9);
		// 12 pt at 96 dpi is a 16 pixel font.
		assertTrue(ops.computeHeight(FONT, null, "Ag") > 16);
		Coordinate[] underline = ops.computeLineCoordinates(FONT, null, "abc", TextOperations.LINETYPE_UNDERLINE);
		Coordinate[] strike = ops.computeLineCoordinates(FONT, null, "abc", TextOperations.LINETYPE_STRIKETHROUGH);
		// The underline's first point has a positive y and the strikethrough's a negative one, so
		// the two lines fall on opposite sides of y=0.
		assertTrue(underline[0].components[1] > 0 && strike[0].components[1] < 0);
		// The underline spans the text's width, rounded, within one pixel.
		assertEquals(Math.round(width("abc")), underline[1].components[0] - underline[0].components[0], 1);
	}

	@Test
	void cutToWidthEndsInDots() {
		// Text that already fits comes back unchanged, with no dots.
		assertEquals("abc", ops.cutToWidth(FONT, null, "abc", 1000));
		int max = (int) (width(TEXT) / 2);
		String cut = ops.cutToWidth(FONT, null, TEXT, max);
		assertTrue(cut.endsWith("...") && cut.length() < TEXT.length(), cut);
		// Apart from the dots, the cut text is a prefix of the input, and its full width stays
		// within max.
		assertTrue(TEXT.startsWith(cut.substring(0, cut.length() - 3)), cut);
		assertTrue(width(cut) <= max, cut);
		// With a maximum of 1 pixel, one character plus the dots is still kept.
		assertEquals("t...", ops.cutToWidth(FONT, null, TEXT, 1));
		// The caller's transform is left as it was.
		Transform2D scale = Transform2D.createScale(2, 2);
		ops.cutToWidth(FONT, scale, TEXT, max, 3, 3);
		assertTrue(scale.equalsTransform(Transform2D.createScale(2, 2)));
	}

	@Test
	void formatterWrapsWordsToLineLength() {
		// The "\n" forces a break, so even without WRAP_WORDS there are two lines.
		TextFormatter formatter = new TextFormatter(TEXT + "\nend");
		formatter.setFontFormat(FONT);
		// The 2 extra pixels leave room for exactly "the quick brown" on the first line.
		int lineLength = (int) width("the quick brown") + 2;
		formatter.setLineLength(lineLength);
		assertEquals(2, formatter.getLines(null, ONE).length);

		formatter.enableMode(TextFormatter.WRAP_WORDS);
		String[] lines = formatter.getLines(null, ONE);
		assertEquals("the quick brown", lines[0]);
		assertEquals("end", lines[lines.length - 1]);
		// Joining the wrapped lines with single spaces rebuilds the text, so wrapping breaks only
		// at spaces and drops each space it breaks at.
		assertEquals(TEXT, String.join(" ", java.util.Arrays.copyOf(lines, lines.length - 1)));
		int[] widths = formatter.getLineWidths(lines);
		for (int i = 0; i < widths.length; i++)
			assertTrue(widths[i] <= lineLength, lines[i]);
		// With no margins, the preferred height is just the height of the lines.
		assertEquals(formatter.getTextHeight(lines), formatter.getPreferredHeight(null, ONE));

		formatter.setMargins(20, 3, 20, 4);
		assertTrue(formatter.getLines(null, ONE).length > lines.length);
		// Margins 20, 3, 20, 4 add 3 + 4 = 7 to the height; the 20s narrow the line, which gives
		// more lines.
		assertEquals(formatter.getTextHeight(formatter.getLines(null, ONE)) + 7,
				formatter.getPreferredHeight(null, ONE));

		// A word longer than the line stays whole, or is broken into characters with
		// WRAP_FIRST_WORD_CHARACTERS.
		formatter.setMargins(0, 0, 0, 0);
		// 52 letters with no space, so no word break can fit the line.
		formatter.setText("abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz");
		assertEquals(formatter.getText(), formatter.getLines(null, ONE)[0]);
		formatter.enableMode(TextFormatter.WRAP_FIRST_WORD_CHARACTERS);
		lines = formatter.getLines(null, ONE);
		assertTrue(lines.length > 1);
		// Breaking by characters neither loses nor adds any character.
		assertEquals(formatter.getText(), String.join("", lines));
	}

	@Test
	void longLastWordAddsNoEmptyLine() {
		TextFormatter formatter = new TextFormatter("the abcdefghijklmnopqrstuvwxyz");
		formatter.setFontFormat(FONT);
		// The line is shorter than the long word, so the word gets a line of its own.
		formatter.setLineLength((int) width("the abc"));
		formatter.enableMode(TextFormatter.WRAP_WORDS);
		String[] expected = { "the", "abcdefghijklmnopqrstuvwxyz" };
		assertArrayEquals(expected, formatter.getLines(null, ONE));
		// The same two lines must come out with fontunit set to 0.
		formatter.fontunit = 0;
		assertArrayEquals(expected, formatter.getLines(null, ONE));
	}

	@Test
	void shortenLinesCutsEachLine() {
		TextFormatter formatter = new TextFormatter(TEXT + "\nshort");
		formatter.setFontFormat(FONT);
		formatter.setLineLength((int) width("the quick brown"));
		formatter.enableMode(TextFormatter.SHORTEN_LINES);
		String[] lines = formatter.getLines(null, ONE);
		assertTrue(lines[0].endsWith("...") && TEXT.startsWith(lines[0].substring(0, lines[0].length() - 3)), lines[0]);
		assertEquals("short", lines[1]);
		// The shortened first line fits within the line length.
		assertTrue(formatter.getLineWidths(lines)[0] <= formatter.getLineLength());
		// The cached lines are not shortened by getLines.
		assertEquals(TEXT, formatter.getPreferredLines()[0]);

		// KEEP_FIRST_CHARACTER is on by default and keeps one character where none would fit.
		formatter.setLineLength(1);
		assertEquals("t...", formatter.getLines(null, ONE)[0]);
		formatter.disableMode(TextFormatter.KEEP_FIRST_CHARACTER);
		// With the mode off, only the dots remain.
		assertEquals("...", formatter.getLines(null, ONE)[0]);
	}

	@Test
	void labelWrapsTextAndAdjustsItsHeight() {
		int lineLength = (int) width("the quick brown") + 2;
		// The label is exactly one wrapped line wide and 10 high.
		Label2D label = new Label2D(0, 0, lineLength, 10);
		label.setFontFormat(FONT);
		label.enableAutomaticWordWrap(true);
		label.setText(TEXT);
		String[] lines = label.getTextFormatter().getLines(null, ONE);
		assertEquals("the quick brown", lines[0]);
		// Wrapping alone leaves the label's height at 10.
		assertEquals(10, label.getHeight());

		label.setSizeAdjustmentMode(1);
		// Size adjustment mode 1 sets the height to the text height of the wrapped lines.
		assertEquals(label.getTextFormatter().getTextHeight(lines), label.getHeight());
		assertTrue(label.getHeight() > 2 * ops.computeHeight(FONT, null, "the"));
		// The label hands its formatter the same FontFormat instance it was given.
		assertSame(FONT, label.getTextFormatter().getFontFormat());
	}
}
