/*
 * Parses a remote-deposit response as soon as the parser is built: the constructor calls parse(),
 * so construction itself throws NetworkConnectionException if the stream cannot be parsed. The
 * handler stores Result and Info through the base setters and copies the Limit text into
 * depositLimit, which getDepositLimit() returns.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.xml.sax.SAXException;

public class RemoteDepositBackResponseParser extends XmlResponseParserBase 
{
	private ArrayList<Error> _errors = null;
	/**
	 * Stays "" when the response has no Limit element; if several Limit elements appear, the last
	 * one wins.
	 */
	private String depositLimit = "";
	
	public RemoteDepositBackResponseParser (HttpEntity entity, Context context) throws NetworkConnectionException  {
		super(entity, context);
	    parse();
	}

	public void parse() throws NetworkConnectionException{
		try	{
			RemoteDepositBackHandler handler = new RemoteDepositBackHandler();
			getParser().parse(getInputStream(), handler);
		}
		catch (Exception ex){
			throw new NetworkConnectionException();
		}
	}

	public ArrayList<Error> getErrors() {
		return _errors;
	}

	public String getDepositLimit() {
		return depositLimit;
	}

	public class RemoteDepositBackHandler extends ResponseHandlerBase{

		boolean errors = false;
		boolean errorList = false;
		boolean listError = false;

		@Override
		public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException {
			super.endElement(namespaceURI, localName, qualifiedName);

			if (localName.equalsIgnoreCase("Result")) {
				setResult(getData());
			}
			else if (localName.equalsIgnoreCase("Info")) {
				setInfo(getData());
			}
			else if (localName.equalsIgnoreCase("Limit")) {
				depositLimit = getData();
			}

			clearData();
		}
	}
}
