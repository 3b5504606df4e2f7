package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull reader over a server response; the parsing is done by kxml2. Event numbers are XmlPull's:
 * 1 end of document, 2 start tag, 3 end tag, 4 text.
 */
public final class XmlDocument {

	private Reader reader;

	private KXmlParser parser;

	/**
	 * Set when readText stopped on a child's start tag; next then reports that tag.
	 */
	private boolean pendingStart = false;

	public final void load(Reader reader) {
		this.reader = reader;
	}

	public final void parse() throws IOException, XmlException {
		// Every parse starts a fresh parser over the loaded reader, so load must come first.
		parser = new KXmlParser();
		try {
			parser.setInput(reader);
		}
		catch (XmlPullParserException e) {
			throw new XmlException(e.getMessage());
		}
	}

	public final int next() throws IOException, XmlException {
		try {
			// The parser still sits on the start tag that readText stopped at, so its event is
			// returned without advancing.
			if (pendingStart) {
				pendingStart = false;
				return parser.getEventType();
			}
			return parser.next();
		}
		catch (XmlPullParserException e) {
			throw new XmlException(e.getMessage());
		}
	}

	public final String getName() {
		return parser.getName();
	}

	/**
	 * Text of the element whose start tag was just read. An element that holds child elements gives
	 * "", and its first child's start tag is reported by the next call to next.
	 */
	public final String readText() throws IOException, XmlException {
		StringBuffer text = new StringBuffer();
		int event = next();
		// Adjacent text events are joined into one string.
		while (event == XmlPullParser.TEXT) {
			text.append(parser.getText());
			event = next();
		}
		// An end tag or end of document just ends the text.
		if (event == XmlPullParser.START_TAG) {
			pendingStart = true;
			return "";
		}
		return text.toString();
	}

	/**
	 * Does nothing if load was never called; errors on close are dropped.
	 */
	public final void close() {
		try {
			if (reader != null) {
				reader.close();
			}
		}
		catch (IOException e) {
		}
	}
}
