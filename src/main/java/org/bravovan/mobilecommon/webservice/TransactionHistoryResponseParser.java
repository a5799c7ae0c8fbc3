/*
 * Reads a transaction-history XML response into a list of TransactionInfo objects. parse() runs
 * the inner SAX handler over the entity's input stream and returns the shared returnInfoList. The
 * handler appends a new record at each TransactionInfo start tag and fills it as its child
 * elements close. When the TransactionInfo element itself closes, the handler tidies the
 * description of check transactions. Info and Result text goes to the base setters, and any
 * exception escaping the handler surfaces as NetworkConnectionException.
 */
package org.bravovan.mobilecommon.webservice;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.TransactionInfo;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TransactionHistoryResponseParser extends XmlResponseParserBase 
{

	/**
	 * Built up during parse() and returned by it; nothing here clears it.
	 */
	final ArrayList<TransactionInfo> returnInfoList = new ArrayList<TransactionInfo>();
	
	public TransactionHistoryResponseParser () { super(); }
	public TransactionHistoryResponseParser (HttpEntity entity)
	{
		super(entity);
	}
	
	public ArrayList<TransactionInfo> parse() throws NetworkConnectionException
	{
		try
		{
			TransactionListResponseHandler handler = new TransactionListResponseHandler();
			getParser().parse(getInputStream(), handler);
		}
		catch (Exception ex)
		{
			throw new NetworkConnectionException();
		}
		
		return returnInfoList;
	}
	
	public class TransactionListResponseHandler extends ResponseHandlerBase
	{
		private static final String TransactionId = "Id";
		private static final String Description = "Description";
		private static final String Amount = "Amount";
		private static final String Date = "Date";
		private static final String TransactionType = "Type";
		private static final String Pending = "Pending";
		private static final String SourceCode = "SourceCode";
		private static final String CheckNumber = "CheckNumber";
		private static final String ActionCode = "ActionCode";
		private static final String TraceNumber = "TraceNumber";
		private static final String ExpirationDate = "ExpirationDate";
		
		private TransactionInfo _transactionInfo = null;
						
		public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException
		{
			super.endElement(namespaceURI, localName, qualifiedName);
			
			if (localName.equalsIgnoreCase("Info"))
				setInfo(getData());
			else if (localName.equalsIgnoreCase("Result"))
				setResult(getData());
			else if (localName.equalsIgnoreCase("TransactionInfo"))
				try
				{
					// For check transactions, strip the trace number out of the description
					if(_transactionInfo.getCheckNumber() > 0)
					{
						// Reached only after all children of the record have closed, so the check
						// number, trace number and description are already set.
						String newDescription = "";
						newDescription = _transactionInfo.getDescription();
						// replaceAll treats the trace number as a regular expression, so the
						// description "CHECK 101 998877" with the trace number "998877" gives
						// "CHECK 101 ". A null description or trace number throws, and the catch
						// below handles it.
						newDescription = newDescription.replaceAll(_transactionInfo.getTraceNumber(), "");
						if(newDescription != null){
							// If removing the trace number leaves nothing, the original
							// description is kept.
							newDescription = (newDescription.isEmpty() ? _transactionInfo.getDescription() : newDescription);
							_transactionInfo.setDescription(newDescription);
						}
					}
				}
				catch(Exception e)
				{
					// Errors here are only printed, so the record keeps its description and
					// parsing continues.
					e.printStackTrace();
				}

			// After the first record has started, every later element end is offered to the latest
			// record; the TransactionInfo name itself matches no field.
			if (_transactionInfo != null)
				SetTransactionInfoData(_transactionInfo, localName, getData());
			
			clearData();
		}
		
		public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes atts) throws SAXException
		{
			super.startElement(namespaceURI, localName, qualifiedName, atts);
			
			if (localName.equalsIgnoreCase("TransactionInfo"))
			{
				_transactionInfo = new TransactionInfo () ;
				returnInfoList.add(_transactionInfo);
			}
		}
		
		public void SetTransactionInfoData(TransactionInfo target, String propertyName, String propertyValue)
		{
			// Empty text never overwrites a field. A non-numeric Amount or CheckNumber throws out
			// of endElement and ends the whole parse. Pending is true only for "true" in any case.
			if (!propertyValue.equalsIgnoreCase(""))
			{
				if (propertyName.equalsIgnoreCase(ActionCode))
					target.setActionCode(propertyValue);
				else if(propertyName.equalsIgnoreCase(Amount))
					target.setAmount(Double.parseDouble(propertyValue));
				else if(propertyName.equalsIgnoreCase(CheckNumber))
					target.setCheckNumber(Integer.parseInt(propertyValue));
				else if(propertyName.equalsIgnoreCase(Date))
					target.setDate(propertyValue);
				else if(propertyName.equalsIgnoreCase(Description))
					target.setDescription(propertyValue);
				else if(propertyName.equalsIgnoreCase(TransactionId))
					target.setId(propertyValue);
				else if(propertyName.equalsIgnoreCase(TransactionType))
					target.setType(propertyValue);
				else if(propertyName.equalsIgnoreCase(Pending))
					target.setIsPending(Boolean.parseBoolean(propertyValue));
				else if(propertyName.equalsIgnoreCase(SourceCode))
					target.setSourceCode(propertyValue);
				else if(propertyName.equalsIgnoreCase(TraceNumber))
					target.setTraceNumber(propertyValue);
				else if(propertyName.equalsIgnoreCase(ExpirationDate))
					target.setExpirationDate(propertyValue);
					
			}
		}
	}	
}
