package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.xml.sax.SAXException;

/**
 * Base of the response parsers: holds the response entity, hands out a namespace-aware SAX
 * parser, and keeps the Result and Info that the inner handlers set.
 */
public class XmlResponseParserBase {
	protected Context _context = null;
	private HttpEntity _entity = null;
	private String _result = "";
	private String _info = "";

	public XmlResponseParserBase() {
	}

	public XmlResponseParserBase(HttpEntity entity) {
		_entity = entity;
	}

	public XmlResponseParserBase(Context context) {
		_context = context;
	}

	public XmlResponseParserBase(HttpEntity entity, Context context) {
		_entity = entity;
		_context = context;
	}

	public Context getContext() { return _context; }
	public String getResult() { return _result; }
	public void setResult(String result) { _result = result; }
	public String getInfo() { return _info; }
	public void setInfo(String info) { _info = info; }

	protected SAXParser getParser() throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newSAXParser();
	}

	/**
	 * The response body; an empty stream when there was no response.
	 */
	protected InputStream getInputStream() throws IOException {
		return _entity == null ? new ByteArrayInputStream(new byte[0]) : _entity.getContent();
	}
}
