package com.mibeto.database;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the balance answer; the text of the balance element is stored as setting "sbb".
 */
public class BalPxml extends DefaultHandler {

	/** The element of the balance answer that holds the balance. */
	public static final String BALANCE_TAG = "bal";

	Context _context;
	StringBuilder sb = new StringBuilder();

	public BalPxml(Context c) {
		_context = c;
	}

	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {
		// Every start tag empties the buffer, so at the balance end tag it holds only that
		// element's own text.
		sb.setLength(0);
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (qName.equals(BALANCE_TAG)) {
			zemSettings zem = new zemSettings(_context);
			// trim drops the whitespace and line breaks around the value before it is saved.
			zem.setSBB(sb.toString().trim());
			zem.save();
		}
	}

	public void characters(char ch[], int start, int length) {
		// SAX may deliver one text node in several calls, so the pieces are appended, not
		// replaced.
		sb.append(ch, start, length);
	}
}
