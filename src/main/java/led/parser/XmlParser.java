/*
 * parse sets Android's pull parser on the text, moves to the root's start tag and hands over to
 * read, which calls itself for each nested element. Any exception on the way, parser or I/O, comes
 * out as a ParseException.
 */
package led.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

import led.core.Value;

/** Reads XML text into element values: attributes and child elements, text left out. */
public class XmlParser {
	public Value parse(String text) throws ParseException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(text));
			// nextTag skips the prolog and whitespace and stops at the root's start tag; anything
			// else there throws.
			parser.nextTag();
			return read(parser);
		} catch (Exception e) {
			throw new ParseException(e);
		}
	}

	private Value read(XmlPullParser parser) throws Exception {
		Value.Element element = new Value.Element(parser.getName());
		for (int i = 0; i < parser.getAttributeCount(); i++)
			element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		int event;
		// Each nested read consumes its element up to its own END_TAG, so the END_TAG seen here
		// closes this element. Text events are skipped.
		while ((event = parser.next()) != XmlPullParser.END_TAG)
			if (event == XmlPullParser.START_TAG)
				element.children.add(read(parser));
		return Value.of(element);
	}
}
