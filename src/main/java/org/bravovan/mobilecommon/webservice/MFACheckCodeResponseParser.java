/*
 * Parses the reply to an MFA code check with SAX, keeping only the Result and Info texts through
 * the base handler's setters. parse() returns nothing, and any failure during parsing surfaces as
 * NetworkConnectionException.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.xml.sax.SAXException;

public class MFACheckCodeResponseParser extends XmlResponseParserBase{

	   public MFACheckCodeResponseParser(Context context) {
	        super(context);
	    }

	   public MFACheckCodeResponseParser(HttpEntity responseEntity, Context context) {
	        super(responseEntity, context);
	    }


	   public void parse() throws NetworkConnectionException {
	        try {
	               MFACheckCodeResponseHandler _mfaCheckCodeHandler = new MFACheckCodeResponseHandler();
	               getParser().parse(getInputStream(), _mfaCheckCodeHandler);
	        }
	        catch (Exception ex){
	        	throw new NetworkConnectionException();
	        }
	    }

	   public class MFACheckCodeResponseHandler extends ResponseHandlerBase{


			@Override
		    public void endElement(String uri, String localName, String qName) throws SAXException {
		        super.endElement(uri, localName, qName);
		        if (localName.equalsIgnoreCase("Result")){
		        	setResult(getData());
		        } else if (localName.equalsIgnoreCase("Info")){
		        	setInfo(getData());
		        }


		        // The buffer is cleared after every closing tag, matched or not, so the next
		        // element is read from an empty buffer.
		        clearData();
		    }

	   }



}
