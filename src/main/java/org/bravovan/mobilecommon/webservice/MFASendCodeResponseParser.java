/*
 * Parses the reply to an MFA send-code request with SAX, and parse() returns the text of its Code
 * element. Result and Info are stored through the base handler's setters. Any failure while
 * parsing surfaces as NetworkConnectionException.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.xml.sax.SAXException;

public class MFASendCodeResponseParser extends XmlResponseParserBase{

	/**
	 * The inner handler writes this field and parse() returns it. It stays empty when the reply
	 * has no Code element and holds the last one when there are several.
	 */
	private String MFACode = "";



	   public MFASendCodeResponseParser(Context context) {
	        super(context);
	    }

	   public MFASendCodeResponseParser(HttpEntity responseEntity, Context context) {
	        super(responseEntity, context);
	    }


	   public String parse() throws NetworkConnectionException {
	        try {
	               MFASendCodeResponseHandler _mfaSendCodeHandler = new MFASendCodeResponseHandler();
	               getParser().parse(getInputStream(), _mfaSendCodeHandler);
	        }
	        catch (Exception ex){
	        	throw new NetworkConnectionException();
	        }

	        return MFACode;
	    }

	   public class MFASendCodeResponseHandler extends ResponseHandlerBase{
		    private final static String Code = "Code";

		    public MFASendCodeResponseHandler(){
		    }

			@Override
		    public void endElement(String uri, String localName, String qName) throws SAXException {
		        super.endElement(uri, localName, qName);
		        if (localName.equalsIgnoreCase(Code)){
		        	// Because the handler is an inner class, it writes the enclosing parser's
		        	// field directly.
		        	MFACode = getData();
		        }
		        else if (localName.equalsIgnoreCase("Result")){
		        	setResult(getData());
		        } else if (localName.equalsIgnoreCase("Info")){
		        	setInfo(getData());
		        }


		        clearData();
		    }


		    @Override
		    public void endDocument() throws SAXException {
		    	super.endDocument();



		    }

	   }


}
