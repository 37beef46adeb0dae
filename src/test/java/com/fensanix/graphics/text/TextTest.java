/*
 * Checks the text model that TextSample builds: the HTML of a section whose paragraphs nest as
 * block quotes, the flat list of its characters, and how font formats set on a paragraph or on a
 * single character appear in that HTML.
 */
package com.fensanix.graphics.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensanix.graphics.FontFormat;

import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The text document model: the sample section of TextSample and its HTML.
 */
class TextTest {

	/**
	 * As the tests below expect, Garamond at 12 points gives size 3; 14 points gives size 4 and 20
	 * gives size 6.
	 */
	private static final String GARAMOND = "<font face=\"Garamond\" size=\"3\">";

	/**
	 * Concatenates each element's text in list order; every element is cast to CharacterElement.
	 */
	private static String joined(List characters) {
		StringBuffer buffer = new StringBuffer();
		for (Iterator i = characters.iterator(); i.hasNext();) {
			buffer.append(((CharacterElement) i.next()).getText());
		}
		return buffer.toString();
	}

	@Test
	void sampleSectionGivesHtmlAndCharacters() {
		TextSection section = TextSample.createSection();
		String html = section.getHtmlText();

		// The section's title goes into the head, and each paragraph's heading carries its
		// alignment in its text.
		assertTrue(html.startsWith("<html><head><title>Creating Documents with DocBook</title></head><body>"
				+ "<h1>" + GARAMOND + "Paragraph 1 [right]</font></h1>"
				+ "<p align=\"right\">" + GARAMOND + "This chapter explains"), html);
		assertTrue(html.contains("in the reference section of this book.</font></p>"
				+ "<h1>" + GARAMOND + "Paragraph 2 [center]</font></h1>"
				+ "<p align=\"center\">" + GARAMOND + "SGML documents begin"), html);
		// p3 sits inside p2 and p4 inside p3, each as a block quote inside the open paragraph.
		assertTrue(html.contains("about the SGML Declaration.<blockquote>"
				+ "<h1>" + GARAMOND + "Paragraph 3 [justify]</font></h1>"
				+ "<p align=\"justify\">" + GARAMOND + "The introduction of XML"), html);
		assertTrue(html.contains("characteristics of public identifiers.<blockquote>"
				+ "<h1>" + GARAMOND + "Paragraph 4 [default]</font></h1>"
				+ "<p align=\"left\">" + GARAMOND + "DocBook contains"), html);
		// The ending closes p4's paragraph, p3's blockquote and paragraph, then p2's blockquote
		// and paragraph.
		assertTrue(html.endsWith("reference page for ToC.</font></p></blockquote></font></p>"
				+ "</blockquote></font></p></body></html>"), html);

		List characters = section.getCharacters();
		// The characters include the title and the headings but no markup, in document order.
		assertEquals("Creating Documents with DocBook"
				+ "Paragraph 1 [right]" + TextSample.sampleParagraph1
				+ "Paragraph 2 [center]" + TextSample.sampleParagraph2
				+ "Paragraph 3 [justify]" + TextSample.sampleParagraph3
				+ "Paragraph 4 [default]" + TextSample.sampleParagraph4, joined(characters));
		// The count the section reports agrees with the list it returns.
		assertEquals(section.getCharacterCount(), characters.size());
	}

	@Test
	void paragraphFormatReachesNestedParagraphs() {
		TextSection section = TextSample.createSection();
		// Index 1 is the second top-level paragraph, the one that contains p3 and p4.
		Paragraph p2 = (Paragraph) section.getParagraphs().get(1);
		FontFormat comic = TextSample.getFontFormat("Comic Sans MS", 14, false);
		p2.setFontFormat(comic);

		String comicTag = "<font face=\"Comic Sans MS\" size=\"4\">";
		String html = section.getHtmlText();
		// The paragraph before p2 keeps its Garamond tag.
		assertTrue(html.contains("<p align=\"right\">" + GARAMOND + "This chapter"), html);
		assertTrue(html.contains("<p align=\"justify\">" + comicTag + "The introduction of XML"), html);
		assertTrue(html.contains("<h1>" + comicTag + "Paragraph 4 [default]</font></h1>"
				+ "<p align=\"left\">" + comicTag + "DocBook contains"), html);
		List characters = section.getCharacters();
		// The last character belongs to p4, two levels below p2, and carries the very instance set
		// on p2.
		assertSame(comic, ((Element) characters.get(characters.size() - 1)).getFontFormat());
	}

	@Test
	void characterWithOtherFormatGetsItsOwnFontTag() {
		Paragraph paragraph = new Paragraph("abc");
		paragraph.setFontFormat(TextSample.getFontFormat("Garamond", 12, false));
		((Element) paragraph.getCharacters().get(1)).setFontFormat(
				TextSample.getFontFormat("Times New Roman", 20, true));

		// The middle character's own format opens a separate font tag, and the paragraph's tag is
		// closed before it and reopened after it.
		assertEquals("<p align=\"left\">" + GARAMOND + "a</font>"
				+ "<font face=\"Times New Roman\" size=\"6\">b</font>" + GARAMOND + "c</font></p>",
				paragraph.getHtmlText());
	}
}
