/*
 * Holds a text string split into lines at newline characters, turns it into display lines by
 * optional word wrapping and shortening against a line length, and measures those lines through
 * the shared TextOperations instance. The setters for text, line length, font format and transform
 * rebuild the cached split lines. Wrapping and shortening are redone on every getLines call from
 * that cache and the mode flags. The public fontunit picks a direct path (1) or a scaled path (0)
 * that uses transform matrix entries and ScaleValues factors; any other value makes the switching
 * methods throw DynamicException. Preferred sizes add the margins and, except the fontunit 1
 * height, a padding of 2.
 */
package com.fensanix.graphics;

import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.graphics.primitive2D.Label2D;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public final class TextFormatter {
	/**
	 * Shared instance built by the private constructor with empty text and default settings; its
	 * setters change it for every caller using this constant.
	 */
	public static final TextFormatter DEFAULT_TEXTFORMATTER = new TextFormatter();

	/**
	 * Bit flags for modemask, combined with bitwise or and tested with isModeEnabled;
	 * SHORTEN_LINES and WRAP_WORDS only act in getLines while lineLength is positive.
	 */
	public final static int SHORTEN_LINES = 1 << 0;
	public final static int WRAP_WORDS = 1 << 1;
	public final static int WRAP_FIRST_WORD_CHARACTERS = 1 << 2;
	public final static int KEEP_FIRST_CHARACTER = 1 << 3;

	/**
	 * Only KEEP_FIRST_CHARACTER is on by default, so text is neither wrapped nor shortened until a
	 * mode is enabled.
	 */
	private int modemask = KEEP_FIRST_CHARACTER;
	/**
	 * Width for a line including the left and right margins; zero or negative, like the default
	 * -1, turns wrapping and shortening off.
	 */
	private int lineLength = -1;
	private int marginLeft = 0;
	private int marginTop = 0;
	private int marginRight = 0;
	private int marginBottom = 0;
	/**
	 * Must be 0 or 1: 1 measures directly and, with Label2D compensation on, scales by the stored
	 * transform; 0 uses the scaled computations; other values make the switching methods throw
	 * DynamicException.
	 */
	public int fontunit = 1;
	private String text = ""; //$NON-NLS-1$
	/**
	 * Text split at each newline, rebuilt by the setters; null only after setText(null).
	 */
	private ArrayList lines = null;
	private FontFormat fontFormat = FontFormat.DEFAULT_FONT_FORMAT;
	/**
	 * Stored transform used for compensation, cutLinesToWidth and per-token wrap widths, separate
	 * from the transform passed to the measuring methods.
	 */
	private Transform2D transform = null;

	/**
	 * Splitting the initial empty text gives one empty line, so lines is not null after
	 * construction.
	 */
	private TextFormatter() {
		lines = splitLines(text);
	}

	public TextFormatter(String text) {
		this();
		setText(text);
	}

	/**
	 * The line list is a new list over the same strings, the transform a new Transform2D built
	 * from the source's, and fontFormat is shared.
	 */
	public TextFormatter(TextFormatter formatter) {
		modemask = formatter.modemask;
		lineLength = formatter.lineLength;
		marginLeft = formatter.marginLeft;
		marginTop = formatter.marginTop;
		marginRight = formatter.marginRight;
		marginBottom = formatter.marginBottom;
		fontunit = formatter.fontunit;
		text = formatter.text;
		if (formatter.lines != null)
			lines = new ArrayList(formatter.lines);
		else
			lines = null;
		fontFormat = formatter.fontFormat;
		if (formatter.transform != null)
			transform = new Transform2D(formatter.transform);
		else
			transform = null;
	}

	public final int getLineLength() {
		return lineLength;
	}

	/**
	 * The new length takes effect in the next getLines call; the cache is rebuilt here from the
	 * current text.
	 */
	public final void setLineLength(final int _lineLength) {
		lineLength = _lineLength;
		if (text != null)
			lines = splitLines(text);
		else
			lines = null;
	}

	public final int getMarginLeft() {
		return marginLeft;
	}

	public final void setMarginLeft(final int _marginLeft) {
		marginLeft = _marginLeft;
	}

	public final int getMarginRight() {
		return marginRight;
	}

	public final void setMarginRight(final int _marginRight) {
		marginRight = _marginRight;
	}

	public final int getMarginTop() {
		return marginTop;
	}

	public final void setMarginTop(final int _marginTop) {
		marginTop = _marginTop;
	}

	public final int getMarginBottom() {
		return marginBottom;
	}

	public final void setMarginBottom(final int _marginBottom) {
		marginBottom = _marginBottom;
	}

	public final void setMargins(final int _marginLeft, final int _marginTop,
			final int _marginRight, final int _marginBottom) {
		marginLeft = _marginLeft;
		marginTop = _marginTop;
		marginRight = _marginRight;
		marginBottom = _marginBottom;
	}

	public final String getText() {
		return text;
	}

	/**
	 * Null text clears the cache, so getLines and getPreferredLines then return empty arrays.
	 */
	public final void setText(final String text) {
		this.text = text;
		if (this.text != null)
			lines = splitLines(this.text);
		else
			lines = null;
	}

	public final FontFormat getFontFormat() {
		return fontFormat;
	}

	public final void setFontFormat(final FontFormat _fontFormat) {
		fontFormat = _fontFormat;
		if (text != null)
			lines = splitLines(text);
		else
			lines = null;
	}

	public final Transform2D getTransform2D() {
		return transform;
	}

	/**
	 * Keeps the given reference, so later changes to that Transform2D affect measuring.
	 */
	public final void setTransform(final Transform2D _transform) {
		transform = _transform;
		if (text != null)
			lines = splitLines(text);
		else
			lines = null;
	}

	public final int getModemask() {
		return modemask;
	}

	public final void setModemask(int modemask) {
		this.modemask = modemask;
	}

	/**
	 * True when any bit of modeFlag is set, so a combined mask tests for at least one of its
	 * modes.
	 */
	public final boolean isModeEnabled(int modeFlag) {
		if ((modemask & modeFlag) != 0)
			return true;
		return false;
	}

	public final void enableMode(int modeFlag) {
		modemask |= modeFlag;
	}

	public final void disableMode(int modeFlag) {
		modemask &= ~modeFlag;
	}

	/**
	 * Wraps when WRAP_WORDS is set and lineLength positive, then shortens when SHORTEN_LINES is
	 * set; the transform and scaleValues arguments are used only by the fontunit 0 routines.
	 */
	public final String[] getLines(final Transform2D transform,
			final ScaleValues scaleValues) {
		if (lines == null)
			return new String[0];
		ArrayList localLines;
		if ((modemask & WRAP_WORDS) > 0) {
			// Without a positive lineLength the cache itself is used; shortening below also needs
			// a positive lineLength, so it never reaches the cache this way.
			if (lineLength > 0)
				localLines = wrapLines(transform, scaleValues, lines);
			else
				localLines = lines;
		} else {
			// Copied because cutLines overwrites entries in place, which would otherwise shorten
			// the cached lines permanently.
			localLines = new ArrayList(lines);
		}
		if ((modemask & SHORTEN_LINES) > 0 && lineLength > 0)
			localLines = cutLines(transform, scaleValues, localLines);
		final String[] result = new String[localLines.size()];
		for (int i = 0; i < localLines.size(); i++)
			result[i] = new String((String) localLines.get(i));
		return result;
	}

	/**
	 * The transform argument only reaches getLines; compensation in the overload below uses the
	 * stored transform.
	 */
	public final int[] getLineWidths(final Transform2D transform,
			final ScaleValues scaleValues) {
		return getLineWidths(getLines(transform, scaleValues));
	}

	/**
	 * Each width is measured with a null transform and rounded up; with compensation on and
	 * fontunit 1 it is then multiplied by entry 0 of the stored transform's matrix and rounded up
	 * again, e.g. 40.2 becomes 41, and 41 * 1.5 = 61.5 becomes 62.
	 */
	public final int[] getLineWidths(final String[] lines) {
		if (lines == null)
			return new int[0];
		final TextOperations to = GraphicConfiguration
				.getTextOperationsInstance();
		final int[] result = new int[lines.length];
		for (int i = 0; i < lines.length; i++)
			result[i] = (int) Math.ceil(to.computeWidth(fontFormat, null,
					lines[i]));

		if (Label2D.USE_COMPENSATION_FOR_SIZE_ADJUSTMENT
				&& fontunit == 1) {
			if (transform != null) {
				if (lines.length > 0) {
					double factor = transform.getMatrix33D().matrix[0];
					for (int i = 0; i < lines.length; i++) {
						result[i] = (int) Math.ceil(result[i] * factor);
					}
				}
			}
		}

		return result;
	}

	public final int[] getLineHeights(Transform2D transform,
			ScaleValues scaleValues) {
		return getLineHeights(getLines(transform, scaleValues));
	}

	/**
	 * The multiline flag is true whenever there is more than one line, so one line may measure
	 * differently alone than inside a block.
	 */
	public final int[] getLineHeights(String[] lines) {
		if (lines == null)
			return new int[0];
		final TextOperations to = GraphicConfiguration
				.getTextOperationsInstance();
		final int[] result = new int[lines.length];
		for (int i = 0; i < lines.length; i++)
			result[i] = (int) Math.ceil(to.computeHeight(fontFormat, null,
					lines[i], lines.length > 1));
		return result;
	}

	public final int getTextHeight(final Transform2D transform,
			final ScaleValues scaleValues) {
		return getTextHeight(getLines(transform, scaleValues));
	}

	/**
	 * Sums rounded-up line heights, then with compensation on and fontunit 1 scales the sum by
	 * entry 4 of the stored transform's matrix: heights 14.3 and 14.3 give 15 + 15 = 30, and
	 * factor 0.8 gives 24.
	 */
	public final int getTextHeight(final String[] lines) {
		if (lines == null)
			return 0;
		final TextOperations to = GraphicConfiguration
				.getTextOperationsInstance();
		int accuHeight = 0;
		for (int i = 0; i < lines.length; i++)
			accuHeight += (int) Math.ceil(to.computeHeight(fontFormat, null,
					lines[i], lines.length > 1));

		if (Label2D.USE_COMPENSATION_FOR_SIZE_ADJUSTMENT
				&& fontunit == 1) {
			if (transform != null) {
				if (lines.length > 0) {
					accuHeight = (int) Math.ceil(accuHeight * transform.getMatrix33D().matrix[4]);
				}
			}
		}

		return (int) Math.ceil(accuHeight);
	}

	/**
	 * Plain sum of heights already computed, with no compensation.
	 */
	public final int getTextHeight(final int[] lineHeights) {
		if (lineHeights == null)
			return 0;
		int accuHeight = 0;
		for (int i = 0; i < lineHeights.length; i++)
			accuHeight += lineHeights[i];
		return accuHeight;
	}

	/**
	 * Split lines without wrapping or shortening; the preferred sizes are based on these.
	 */
	public final String[] getPreferredLines() {
		if (lines == null)
			return new String[0];
		String[] result = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++)
			result[i] = (String) lines.get(i);
		return result;
	}

	/**
	 * fontunit 1 gives the height of the displayed, wrapped and shortened lines plus the top and
	 * bottom margins.
	 */
	public final int getPreferredHeight(Transform2D transform,
			ScaleValues scaleValues) {
		switch (fontunit) {
		case 0:
			return computeScaledHeight(transform, scaleValues);
		case 1:
			return computeHeightWithMargins(transform, scaleValues);
		default:
			throw new DynamicException("unknown font unit"); //$NON-NLS-1$
		}
	}

	/**
	 * For fontunit 1 both arguments are ignored and the size comes from the unwrapped lines.
	 */
	public final Size getPreferredSize(Transform2D transform,
			ScaleValues scaleValues) {
		switch (fontunit) {
		case 0:
			return computeScaledPreferredSize(transform, scaleValues);
		case 1:
			return computePreferredSize();
		default:
			throw new DynamicException("unknown font unit"); //$NON-NLS-1$
		}
	}

	/**
	 * Splits only at '\n', so a '\r' before it stays in the line. A trailing newline gives a final
	 * empty line and empty text gives one empty line: "a\nb\n" yields "a", "b" and "". lastNewline
	 * lands one past the newline just found.
	 */
	private final ArrayList splitLines(final String text) {
		int search = 0;
		int lastNewline = 0;
		ArrayList result = new ArrayList();
		while ((search = text.indexOf('\n', search)) != -1) {
			result.add(text.substring(lastNewline, search));
			lastNewline = text.indexOf('\n', lastNewline) + 1;
			search = lastNewline;
		}
		result.add(text.substring(lastNewline));
		return result;
	}

	private final int computeHeightWithMargins(Transform2D transform,
			ScaleValues scaleValues) {
		// No padding is added here, unlike the other preferred computations.
		int height = getTextHeight(getLines(transform, scaleValues));
		return height + marginTop + marginBottom;
	}

	/**
	 * Adds 2 to the text height, multiplies by entry 4 of the inverted transform, adds margins,
	 * scales by scaleValues.scales[1] and truncates: height 30, factor 0.5, margins 2 and 2, scale
	 * 2 give ((32 * 0.5) + 4) * 2 = 40. A transform that cannot be inverted gives 0.
	 */
	private final int computeScaledHeight(Transform2D transform,
			ScaleValues scaleValues) {
		double factor;
		int nhextra = 2;
		int height = getTextHeight(getLines(transform, scaleValues));
		Transform2D baseTransform = null;
		// Inversion runs on a new Transform2D built from the argument, or a default-constructed
		// one when it is null, not on the argument itself.
		if (transform != null)
			baseTransform = new Transform2D(transform);
		else
			baseTransform = new Transform2D();
		try {
			baseTransform.invert();
		} catch (MathException e) {
			return 0;
		}
		factor = baseTransform.getMatrix33D().matrix[4];
		return (int) (((height + nhextra) * factor + marginTop + marginBottom) * scaleValues.scales[1]);
	}

	/**
	 * Widest line plus 2 and both side margins, by text height plus 2 and both vertical margins:
	 * widths 40 and 55, height 28 and margins of 3 give 63 by 36.
	 */
	private final Size computePreferredSize() {
		int nwextra = 2;
		int nhextra = 2;
		int maxWidth = 0;
		String[] lines = getPreferredLines();
		int[] widths = getLineWidths(lines);
		int height = getTextHeight(lines);

		for (int i = 0; i < widths.length; i++) {
			maxWidth = Math.max(maxWidth, widths[i]);
		}

		return new Size(maxWidth + nwextra + marginLeft + marginRight, height
				+ nhextra + marginTop + marginBottom);
	}

	/**
	 * Widths and height are measured without compensation, since this path runs only with fontunit
	 * 0. Entries 0 and 4 of the inverted transform scale width and height before margins are added
	 * and scaleValues.scales[0] and [1] applied.
	 */
	private final Size computeScaledPreferredSize(Transform2D transform,
			ScaleValues scaleValues) {
		String[] lines = getPreferredLines();
		int[] lineWidths = getLineWidths(lines);
		int height = getTextHeight(lines);
		int nwextra = 2;
		int nhextra = 2;
		int maxWidth = 0;
		// A null transform gives 1 by 1 and one that cannot be inverted gives 0 by 0.
		if (transform == null)
			return new Size(1, 1);
		Transform2D baseTransform = new Transform2D(transform);
		try {
			baseTransform.invert();
		} catch (MathException e) {
			return new Size(0, 0);
		}
		double factorwidth = baseTransform.getMatrix33D().matrix[0];
		double factorheight = baseTransform.getMatrix33D().matrix[4];

		for (int i = 0; i < lineWidths.length; i++)
			maxWidth = Math.max(maxWidth, lineWidths[i]);

		return new Size((int) (((maxWidth + nwextra) * factorwidth + marginLeft + marginRight)
				* scaleValues.scales[0]),
				(int) (((height + nhextra) * factorheight + marginTop + marginBottom)
						* scaleValues.scales[1]));
	}

	private final ArrayList cutLines(final Transform2D transform,
			final ScaleValues scaleValues, final ArrayList lines) {
		switch (fontunit) {
		case 0:
			return cutLinesScaled(transform, scaleValues, lines);
		case 1:
			return cutLinesToWidth(lines);
		default:
			throw new DynamicException("unknown font unit"); //$NON-NLS-1$
		}
	}

	/**
	 * Shortens each line in place to lineLength minus both margins, using the stored transform and
	 * unit scale; keepFirstCharacter follows the KEEP_FIRST_CHARACTER mode.
	 */
	private final ArrayList cutLinesToWidth(final ArrayList lines) {
		final TextOperations to = GraphicConfiguration
				.getTextOperationsInstance();
		final int maxWidth = lineLength - marginLeft - marginRight;
		for (int i = 0; i < lines.size(); i++)
			lines.set(i, to.cutToWidth(fontFormat, transform,
					(String) lines.get(i), maxWidth, 1, 1, isModeEnabled(KEEP_FIRST_CHARACTER)));
		return lines;
	}

	/**
	 * The limit is lineLength minus margins times the ratio of the argument's entry 0 to the
	 * stored transform's: entries 2 and 4, lineLength 100 and margins 10 give 80 * 0.5 = 40.
	 * cutToWidth then gets a null transform and the ScaleValues factors.
	 */
	private final ArrayList cutLinesScaled(Transform2D transform,
			ScaleValues scaleValues, final ArrayList lines) {
		final TextOperations to = GraphicConfiguration
				.getTextOperationsInstance();
		double factor;
		if (transform != null)
			factor = transform.getMatrix33D().matrix[0];
		else
			factor = 1;
		if (this.transform != null)
			factor /= this.transform.getMatrix33D().matrix[0];
		int maxWidth = (int) ((lineLength - marginLeft - marginRight)
				* factor);
		for (int i = 0; i < lines.size(); i++)
			lines.set(i, to.cutToWidth(fontFormat, null, (String) lines.get(i),
					maxWidth, scaleValues.scales[0],
					scaleValues.scales[1], isModeEnabled(KEEP_FIRST_CHARACTER)));
		return lines;
	}

	private final ArrayList wrapLines(final Transform2D transform,
			final ScaleValues scaleValues, final ArrayList lines) {
		switch (fontunit) {
		case 0:
			return wrapLinesScaled(transform, scaleValues, lines);
		case 1:
			return wrapLinesToWidth(lines);
		default:
			throw new DynamicException("unknown font unit"); //$NON-NLS-1$
		}
	}

	/**
	 * Greedy wrapping of each split line against lineLength minus margins, with widths measured
	 * under the stored transform. The tokenizer returns each space as its own token, so spaces
	 * count toward width; trim removes one left at a line end.
	 */
	private final ArrayList wrapLinesToWidth(final ArrayList lines) {
		final TextOperations to = GraphicConfiguration
				.getTextOperationsInstance();
		final ArrayList result = new ArrayList(lines.size());
		final double maxWidth = lineLength
				- marginLeft - marginRight;

		// WRAP_FIRST_WORD_CHARACTERS: a token wider than the limit at the start of a line is
		// broken into characters instead of kept whole.
		if ((modemask & WRAP_FIRST_WORD_CHARACTERS) > 0) {
			for (Iterator i = lines.iterator(); i.hasNext();) {
				String totalBuffer = (String) i.next();
				StringTokenizer st = new StringTokenizer(totalBuffer, " ",
						true);
				String buffer = ""; //$NON-NLS-1$
				int tokenCount = st.countTokens();
				String token = null;
				if (tokenCount > 0)
					token = st.nextToken();
				int counter = 0;
				double accuWidth = 0;
				while (counter < tokenCount) {
					double width = to.computeWidth(fontFormat, transform, token);
					// With limit 50, words of 20 and spaces of 5, "aa bb cc" reaches 50 after "aa
					// bb ", so "cc" starts a new line: "aa bb" and "cc".
					if (accuWidth == 0 && width > maxWidth) {
						// a character that does not fit is retried on a new line
						for (int y = 0; y < token.length();) {
							double charWidth = to
									.computeWidth(fontFormat, transform, ""
											+ token.charAt(y));
							// A character at least as wide as the limit gets a line of its own;
							// others fill lines until one would overflow, which flushes the buffer
							// and retries the same character. Leftover characters stay in the
							// buffer and the next tokens continue that line.
							if (accuWidth == 0 && charWidth >= maxWidth) {
								result.add(""
										+ token.charAt(y));
								y++;
								continue;
							}
							if (accuWidth + charWidth <= maxWidth) {
								buffer += token.charAt(y);
								accuWidth += charWidth;
								y++;
							} else {
								result.add(buffer.trim());
								buffer = ""; //$NON-NLS-1$
								accuWidth = 0;
							}
						}
						counter++;
						if (counter < tokenCount)
							token = st.nextToken();
						continue;
					} else {
						if (accuWidth + width <= maxWidth) {
							// Spaces at the start of a new line are dropped and add no width.
							if (buffer.length() > 0 || token.trim().length() > 0) {
								buffer += token;
								accuWidth += width;
							}
							counter++;
							if (counter < tokenCount)
								token = st.nextToken();
							continue;
						} else {
								// A token that does not fit ends the current line and is retried
								// on a fresh one, since counter is not advanced.
								result.add(buffer.trim());
								buffer = ""; //$NON-NLS-1$
								accuWidth = 0;
						}
					}
				}
				// Adds the remainder, or one empty line for a blank source line.
				if (buffer.length() > 0 || totalBuffer.trim().length() == 0) {
					result.add(buffer.trim());
				}
			}
		} else {
			for (Iterator i = lines.iterator(); i.hasNext();) {
				String totalBuffer =  (String) i.next();
				StringTokenizer st = new StringTokenizer(totalBuffer, " ",
						true);
				String buffer = ""; //$NON-NLS-1$
				int tokenCount = st.countTokens();
				String token = null;
				if (tokenCount > 0)
					token = st.nextToken();
				int counter = 0;
				double accuWidth = 0;
				while (counter < tokenCount) {
					double width = to.computeWidth(fontFormat, transform, token);
					// Without character breaking an oversized token becomes one line as it stands,
					// even though it exceeds the limit.
					if (accuWidth == 0 && width > maxWidth) {
						result.add(token);
						buffer = ""; //$NON-NLS-1$
						accuWidth = 0;
						counter++;
						if (counter < tokenCount)
							token = st.nextToken();
						continue;
					} else {
						if (accuWidth + width <= maxWidth) {
							if (buffer.length() > 0 || token.trim().length() > 0) {
								buffer += token;
								accuWidth += width;
							}
							counter++;
							if (counter < tokenCount)
								token = st.nextToken();
							continue;
						} else {
								result.add(buffer.trim());
								buffer = ""; //$NON-NLS-1$
								accuWidth = 0;
						}
					}
				}
				if (buffer.length() > 0 || totalBuffer.trim().length() == 0) {
					result.add(buffer.trim());
				}
			}
		}

		return result;
	}

	/**
	 * Same wrapping as wrapLinesToWidth, but the limit is multiplied by entry 0 of the argument
	 * transform and each width is measured under the stored transform times scaleValues.scales[0]:
	 * limit 80, factor 0.5 and scale 2 make the limit 40 and a word measured at 15 count as 30.
	 */
	private final ArrayList wrapLinesScaled(final Transform2D transform,
			final ScaleValues scaleValues, final ArrayList lines) {
		final TextOperations to = GraphicConfiguration
				.getTextOperationsInstance();
		final ArrayList result = new ArrayList(lines.size());
		final double factor;
		if (transform != null)
			factor = transform.getMatrix33D().matrix[0];
		else
			factor = 1;
		double maxWidth = (lineLength
				- marginLeft - marginRight)
				* factor;

		if ((modemask & WRAP_FIRST_WORD_CHARACTERS) > 0) {
			for (Iterator i = lines.iterator(); i.hasNext();) {
				String totalBuffer = (String) i.next();
				StringTokenizer st = new StringTokenizer(totalBuffer, " ",
						true);
				String buffer = ""; //$NON-NLS-1$
				int tokenCount = st.countTokens();
				String token = null;
				if (tokenCount > 0)
					token = st.nextToken();
				int counter = 0;
				double accuWidth = 0;
				while (counter < tokenCount) {
					double width = to.computeWidth(fontFormat, this.transform, token)
							* scaleValues.scales[0];
					if (accuWidth == 0 && width > maxWidth) {
						// a character that does not fit is retried on a new line
						for (int y = 0; y < token.length();) {
							double charWidth = to.computeWidth(fontFormat,
									this.transform, "" + token.charAt(y))
									* scaleValues.scales[0];
							if (accuWidth == 0 && charWidth >= maxWidth) {
								result.add(""
										+ token.charAt(y));
								y++;
								continue;
							}
							if (accuWidth + charWidth <= maxWidth) {
								buffer += token.charAt(y);
								accuWidth += charWidth;
								y++;
							} else {
								result.add(buffer.trim());
								buffer = ""; //$NON-NLS-1$
								accuWidth = 0;
							}
						}
						counter++;
						if (counter < tokenCount)
							token = st.nextToken();
						continue;
					} else {
						if (accuWidth + width <= maxWidth) {
							if (buffer.length() > 0 || token.trim().length() > 0) {
								buffer += token;
								accuWidth += width;
							}
							counter++;
							if (counter < tokenCount)
								token = st.nextToken();
							continue;
						} else {
								result.add(buffer.trim());
								buffer = ""; //$NON-NLS-1$
								accuWidth = 0;
						}
					}
				}
				if (buffer.length() > 0 || totalBuffer.trim().length() == 0) {
					result.add(buffer.trim());
				}
			}
		} else {
			for (Iterator i = lines.iterator(); i.hasNext();) {
				String totalBuffer = (String) i.next();
				StringTokenizer st = new StringTokenizer(totalBuffer, " ",
						true);
				String buffer = ""; //$NON-NLS-1$
				int tokenCount = st.countTokens();
				String token = null;
				if (tokenCount > 0)
					token = st.nextToken();
				int counter = 0;
				double accuWidth = 0;
				while (counter < tokenCount) {
					double width = to.computeWidth(fontFormat, this.transform, token)
							* scaleValues.scales[0];
					if (accuWidth == 0 && width > maxWidth) {
						// Unlike the direct path, the oversized token is trimmed here.
						result.add(token.trim());
						buffer = ""; //$NON-NLS-1$
						accuWidth = 0;
						counter++;
						if (counter < tokenCount)
							token = st.nextToken();
						continue;
					} else {
						if (accuWidth + width <= maxWidth) {
							if (buffer.length() > 0 || token.trim().length() > 0) {
								buffer += token;
								accuWidth += width;
							}
							counter++;
							if (counter < tokenCount)
								token = st.nextToken();
							continue;
						} else {
								result.add(buffer.trim());
								buffer = ""; //$NON-NLS-1$
								accuWidth = 0;
						}
					}
				}
				if (buffer.length() > 0 || totalBuffer.trim().length() == 0) {
					result.add(buffer.trim());
				}
			}
		}
		return result;
	}

}
