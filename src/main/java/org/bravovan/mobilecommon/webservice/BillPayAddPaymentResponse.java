/*
 * Reads the XML reply to a bill-pay add-payment request, and it does so inside the constructor, so
 * a constructed object has already consumed the entity. The inner handler stores BPToken text and
 * passes Result and Info text to base-class setters. Any parse failure becomes
 * NetworkConnectionException.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.xml.sax.SAXException;

public class BillPayAddPaymentResponse extends XmlResponseParserBase {

	/**
	 * Stays empty when the reply has no BPToken element.
	 */
	private String _bpToken = "";
	private ArrayList<Error> _errors = null;

	public BillPayAddPaymentResponse(HttpEntity entity, Context context) throws NetworkConnectionException {
		super(entity, context);
		parse();
	}

	public void parse() throws NetworkConnectionException 
	{
		try
		{
			BillPayResponseHandler billPayHandler = new BillPayResponseHandler();
			getParser().parse(getInputStream(), billPayHandler);
		}
		catch (Exception ex)
		{
			throw new NetworkConnectionException();
		}
	}
	
	public String getBPToken()
	{
		return _bpToken;
	}
	
	public ArrayList<Error> getErrors()
	{
		return _errors;
	}

	public class BillPayResponseHandler extends ResponseHandlerBase {
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);

			if (localName.equalsIgnoreCase("BPToken"))
			{
				_bpToken = getData();
			}
			else if (localName.equalsIgnoreCase("Result")) 
			{
				setResult(getData());
			}
			else if (localName.equalsIgnoreCase("Info"))
			{
				setInfo(getData());
			}
			else if (localName.equalsIgnoreCase("Errors"))
			{
				_errors = null;
			}
			// Clears the text after every end tag, so each element sees only its own content.
			clearData();
		}
	}
	

}
