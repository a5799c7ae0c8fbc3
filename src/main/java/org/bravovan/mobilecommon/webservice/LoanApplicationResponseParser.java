/*
 * Parses a loan application service response with SAX. It keeps the ApplicationId and Code element
 * texts for the getters and passes Result and Info to the base class. Call parse before the
 * getters; until then, or when an element is absent, they return null.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.xml.sax.SAXException;

public class LoanApplicationResponseParser extends XmlResponseParserBase
{
    private String applicationId;
	private String code;

    public String getCode()
    {
        return code;
    }

	public String getApplicationId()
    {
        return applicationId;
    }

	public LoanApplicationResponseParser(HttpEntity entity, Context ctx)
	{
		super(entity, ctx);
	}

	public void parse() throws NetworkConnectionException
    {
        // Any exception while opening or parsing the stream is rethrown as a
        // NetworkConnectionException with no cause attached.
        try
        {
            TransferResponseHandler handler = new TransferResponseHandler();
            getParser().parse(getInputStream(), handler);
        }
        catch(Exception e)
        {
            throw new NetworkConnectionException();
        }
    }

	/**
	 * Matches each closing tag by name, ignoring case; if an element repeats, its last occurrence
	 * wins.
	 */
	public class TransferResponseHandler extends ResponseHandlerBase
	{
		@Override
		public void endElement(String uri, String localName, String name) throws SAXException
        {
			super.endElement(uri, localName, name);

            if (localName.equalsIgnoreCase("Result"))
            {
                setResult(getData());
            }
            else if (localName.equalsIgnoreCase("Info"))
            {
                setInfo(getData());
            }
            else if(localName.equalsIgnoreCase("ApplicationId"))
            {
	            applicationId = getData();
            }
            else if(localName.equalsIgnoreCase("Code"))
            {
	            code = getData();
            }
            clearData();
		}
	}
}
