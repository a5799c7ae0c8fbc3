/*
 * Parses the response to a transfer request and stores the Result and Info element text through
 * the base setters. The constructor does not parse, so callers must call parse(), which turns any
 * failure into NetworkConnectionException.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.xml.sax.SAXException;

public class TransferResponseParser extends XmlResponseParserBase 
{	
	public TransferResponseParser(HttpEntity entity, Context context)
	{
		super(entity, context);
	}
	
	public void parse() throws NetworkConnectionException 
	{
		try
		{
			TransferResponseHandler handler = new TransferResponseHandler();
			getParser().parse(getInputStream(), handler);
		}
		catch (Exception ex)
		{
			throw new NetworkConnectionException();
		}
	}
	
	public class TransferResponseHandler extends ResponseHandlerBase
	{
		public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException
		{
			super.endElement(namespaceURI, localName, qualifiedName);
			
			if(localName.equalsIgnoreCase("Result"))
				setResult(getData());
			else if (localName.equalsIgnoreCase("Info"))
				setInfo(getData());
			
			// Runs for every element end, whether or not its name matched.
			clearData();
		}
	}
}
