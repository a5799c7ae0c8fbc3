package org.bravovan.mobilecommon.webservice;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of the current element. The handlers read it with getData in endElement
 * and call clearData afterwards. isLoadingErrors is true while inside an Errors element.
 */
public class ResponseHandlerBase extends DefaultHandler {
	private StringBuilder _data = new StringBuilder();
	private boolean _loadingErrors = false;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("Errors"))
			_loadingErrors = true;
		clearData();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase("Errors"))
			_loadingErrors = false;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		_data.append(ch, start, length);
	}

	public String getData() {
		return _data.toString();
	}

	public void clearData() {
		_data.setLength(0);
	}

	public boolean isLoadingErrors() {
		return _loadingErrors;
	}
}
