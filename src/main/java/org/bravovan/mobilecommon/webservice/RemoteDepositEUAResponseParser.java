/*
 * Parses a remote-deposit response at construction time and records the Result text and the Limit
 * text through the base setters. Any parse failure makes the constructor throw
 * NetworkConnectionException.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.xml.sax.SAXException;

public class RemoteDepositEUAResponseParser extends XmlResponseParserBase 
{
	public RemoteDepositEUAResponseParser (HttpEntity entity, Context context) throws NetworkConnectionException  {
		super(entity, context);
		parse();
	}

	public void parse() throws NetworkConnectionException
	{
		try	{
			RemoteDepositEUAHandler handler = new RemoteDepositEUAHandler();
			getParser().parse(getInputStream(), handler);
		}
		catch (Exception ex){
			throw new NetworkConnectionException();
		}
	}

	public class RemoteDepositEUAHandler extends ResponseHandlerBase{
		boolean errors = false;
		boolean errorList = false;
		boolean listError = false;

		@Override
		public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException {
			super.endElement(namespaceURI, localName, qualifiedName);

			if (localName.equalsIgnoreCase("Result")) {
				setResult(getData());
			}
			else if (localName.equalsIgnoreCase("Limit")) {
				// The Limit element's text is stored as the info value; an Info element, if
				// present, is not read here.
				setInfo(getData());
			}
			clearData();
		}
	}
}
