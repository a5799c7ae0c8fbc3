/*
 * Parses a response carrying a transaction's front and back image data. The handler copies the
 * FrontImage and BackImage text into the outer parser's fields, where the two getters read it, and
 * stores Info and Result through the base setters. Neither constructor parses, so parse() must run
 * before the getters return anything but "". Failures become NetworkConnectionException.
 */
package org.bravovan.mobilecommon.webservice;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.xml.sax.SAXException;

public class TransactionInformationResponseParser extends XmlResponseParserBase 
{
	/**
	 * Both stay "" until parse() reads the matching element; if that element appears more than
	 * once, the last text wins.
	 */
	private String _frontImageData = "";
	private String _backImageData = "";
	
	public TransactionInformationResponseParser () { super(); }
	public TransactionInformationResponseParser (HttpEntity entity)
	{
		super(entity);
	}
	
	public void parse() throws NetworkConnectionException
	{
		try	
		{
			TransactionInformationResponseHandler handler = new TransactionInformationResponseHandler();
			getParser().parse(getInputStream(), handler);
		}
		catch (Exception ex)
		{	
			throw new NetworkConnectionException();
		}
		
	}
	
	public class TransactionInformationResponseHandler extends ResponseHandlerBase
	{
		private static final String FrontImage = "FrontImage";
		private static final String BackImage = "BackImage";	
		
		public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException
		{
			super.endElement(namespaceURI, localName, qualifiedName);
			
			if (localName.equalsIgnoreCase("BackImage"))
				setBackImage(getData());
			else if (localName.equalsIgnoreCase("FrontImage"))
				setFrontImageData(getData());
			else if (localName.equalsIgnoreCase("Info"))
				setInfo(getData());
			else if (localName.equalsIgnoreCase("Result"))
				setResult(getData());
				
			clearData();
		}
	}

	public String getFrontImageData() {
		return _frontImageData;
	}

	private void setFrontImageData (String data){
		_frontImageData = data;
	}

	public String getBackImageData() {
		return _backImageData;
	}

	private void setBackImage (String data){
		_backImageData = data;
	}
}
