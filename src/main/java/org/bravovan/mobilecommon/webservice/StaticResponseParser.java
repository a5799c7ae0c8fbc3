/*
 * Parses a response that only carries a status. The handler records the Result and Info text
 * through the base setters, and parse() itself returns nothing. Any failure while parsing becomes
 * NetworkConnectionException.
 */
package org.bravovan.mobilecommon.webservice;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StaticResponseParser extends XmlResponseParserBase 
{
	
	public StaticResponseParser(HttpEntity entity)
	{
		super(entity);
	}
	
	public void parse() throws NetworkConnectionException { 
		try
		{
			StaticResponseHandler handler = new StaticResponseHandler();
			getParser().parse(getInputStream(), handler);
		}
		catch (Exception ex)
		{
			throw new NetworkConnectionException();
		}
	}
	
	public class StaticResponseHandler extends ResponseHandlerBase
	{
		public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes atts) throws SAXException
		{
			super.startElement(namespaceURI, localName, qualifiedName, atts);
		}
				
		public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException
		{
			super.endElement(namespaceURI, localName, qualifiedName);
									
			// Result and Info are skipped while isLoadingErrors() is true, so elements closing
			// during that phase do not set them.
			if (!isLoadingErrors() && localName.equalsIgnoreCase("Info"))
				setInfo(getData());
			else if (!isLoadingErrors() && localName.equalsIgnoreCase("Result"))
				setResult(getData());
			
			clearData();
		}
	}
}
