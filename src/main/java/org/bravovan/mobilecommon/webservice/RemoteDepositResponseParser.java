/*
 * Parses a remote-deposit status response into a RemoteDepositInfo. The handler copies the text of
 * the EUA, Info, Limit, Result and Status elements, matched by name in any case, onto the outer
 * _rdcInfo, which getDepositInfo() returns. Only the constructor taking an entity and a context
 * parses at once; with the other two constructors, the caller must call parse() first. Parse
 * failures become NetworkConnectionException.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.RemoteDepositInfo;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RemoteDepositResponseParser extends XmlResponseParserBase 
{
	
	/**
	 * The handler's constructor replaces this with a fresh object, so each parse() starts from an
	 * empty RemoteDepositInfo and drops earlier results.
	 */
	private RemoteDepositInfo _rdcInfo = new RemoteDepositInfo ();
	
	public RemoteDepositResponseParser () { super(); }
	public RemoteDepositResponseParser (HttpEntity entity)
	{
		super(entity);
	}
	
	public RemoteDepositResponseParser (HttpEntity entity, Context context) throws NetworkConnectionException 
	{ 
		super(entity, context);
		parse();
	}
	
	public void parse() throws NetworkConnectionException
	{
		try	
		{
			RemoteDepositResponseHandler handler = new RemoteDepositResponseHandler();
			getParser().parse(getInputStream(), handler);
		}
		catch (Exception ex)
		{
			throw new NetworkConnectionException();
		}		
	}

	public RemoteDepositInfo getDepositInfo() {
		return _rdcInfo;
	}

	
	public class RemoteDepositResponseHandler extends ResponseHandlerBase
	{
		private final static String Result = "Result";
		private final static String Limit = "Limit";
		private final static String Status = "Status";
		private final static String EUA = "EUA";
		private final static String Info = "Info";
		
		public RemoteDepositResponseHandler ()
		{
			_rdcInfo = new RemoteDepositInfo();
		}
		
		public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes atts) throws SAXException
		{
			super.startElement(namespaceURI, localName, qualifiedName, atts);
		}
				
		public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException
		{
			super.endElement(namespaceURI, localName, qualifiedName);
									
			// Every element end is passed on, including ones with empty text, so an empty EUA
			// element is still handed to setEUA; names other than the five are ignored.
			SetRemoteDepositInfoData(_rdcInfo, localName, getData());
			
			clearData();
		}
		
		public void SetRemoteDepositInfoData(RemoteDepositInfo target, String propertyName, String propertyValue)
		{
			if (propertyName.equalsIgnoreCase(EUA))
				target.setEUA(propertyValue);
			else if(propertyName.equalsIgnoreCase(Info))
				target.setInfo(propertyValue);
			else if(propertyName.equalsIgnoreCase(Limit))
				target.setLimit(propertyValue);
			else if(propertyName.equalsIgnoreCase(Result))
				target.setResult(propertyValue);
			else if(propertyName.equalsIgnoreCase(Status))
				target.setStatus(propertyValue);
		}
	}
}
