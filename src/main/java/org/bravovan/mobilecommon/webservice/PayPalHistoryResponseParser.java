/*
 * Reads a payment-history XML response into a list of PayPalPayment objects. parse() runs the
 * inner SAX handler over the entity's input stream and returns the shared returnInfoList. The
 * handler appends a new payment at each payment start tag and fills it as its child elements
 * close. Info and Result text goes to the base setters. Any exception during parsing, including a
 * number that fails to parse, surfaces as NetworkConnectionException.
 */
package org.bravovan.mobilecommon.webservice;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.PayPalPayment;
import org.bravovan.mobilecommon.data.PayPalPaymentType;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PayPalHistoryResponseParser extends XmlResponseParserBase 
{
	/**
	 * Filled by the inner handler during parse() and returned by it; the same list instance is
	 * returned each time.
	 */
	final ArrayList<PayPalPayment> returnInfoList = new ArrayList<PayPalPayment>();
	
	public PayPalHistoryResponseParser () { super(); }
	public PayPalHistoryResponseParser (HttpEntity entity)
	{
		super(entity);
	}
	
	public ArrayList<PayPalPayment> parse() throws NetworkConnectionException
	{
		try
		{
			PaymentListResponseHandler handler = new PaymentListResponseHandler();
			getParser().parse(getInputStream(), handler);
		}
		catch (Exception ex)
		{
			// The original exception is not kept, so a SAX error and a NumberFormatException from
			// SetPayPalPaymentData look the same to the caller.
			throw new NetworkConnectionException();
		}
		
		return returnInfoList;
	}
	
	public class PaymentListResponseHandler extends ResponseHandlerBase
	{
		private static final String RecipientTo = "recipientTo";
		private static final String AccountId = "accountId";
		private static final String PaymentType = "paymentType";
		private static final String AmountInCents = "AmountInCents";
		private static final String CreatedDate = "createdDt";
		private static final String PaymentId = "paymentId";
		private static final String ReceiverTransactionSataus = "receiverTransactionStatus";
		
		private PayPalPayment _payment = null;
						
		public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException
		{
			super.endElement(namespaceURI, localName, qualifiedName);
										
			if (localName.equalsIgnoreCase("Info"))
				setInfo(getData());
			else if (localName.equalsIgnoreCase("Result"))
				setResult(getData());
			
		
			// _payment stays set after its closing tag, so once a payment has started, every later
			// element end is offered to the latest payment; names that match no field are ignored.
			if (_payment != null)
				SetPayPalPaymentData(_payment, localName, getData());

			clearData();
		}
		
		public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes atts) throws SAXException
		{
			super.startElement(namespaceURI, localName, qualifiedName, atts);
			
			if (localName.equalsIgnoreCase("payment"))
			{
				// The payment joins the list before its fields arrive; its child elements close
				// later and fill this same object.
				_payment = new PayPalPayment () ;
				returnInfoList.add(_payment);
			}
		}
		
		public void SetPayPalPaymentData(PayPalPayment target, String propertyName, String propertyValue)
		{
			// Empty text leaves the field untouched; tag names match case-insensitively.
			if (!propertyValue.equalsIgnoreCase(""))
			{
				if (propertyName.equalsIgnoreCase(AccountId))
					target.setAccountId(propertyValue);
				else if(propertyName.equalsIgnoreCase(AmountInCents))
				{
					// The value is in cents, so "1250" becomes 12.5; non-numeric text throws and
					// ends the parse.
					double amount = Double.parseDouble(propertyValue) / 100;
					target.setAmount(amount);
				}
				else if(propertyName.equalsIgnoreCase(ReceiverTransactionSataus))
					target.setStatus(propertyValue);
				else if(propertyName.equalsIgnoreCase(RecipientTo))
					target.setRecipient(propertyValue);
				else if(propertyName.equalsIgnoreCase(PaymentType))
				{
					// Only PERSONAL, in any case, maps to PERSONAL; any other non-empty value
					// becomes SERVICE.
					if(propertyValue.equalsIgnoreCase("PERSONAL"))
						target.setTransactionType(new PayPalPaymentType("PERSONAL"));
					else
						target.setTransactionType(new PayPalPaymentType("SERVICE"));
				}
				else if(propertyName.equalsIgnoreCase(PaymentId))
					target.setId(Integer.parseInt(propertyValue));
				else if(propertyName.equalsIgnoreCase(CreatedDate))
					target.setDate(propertyValue);
			}
		}
	}
}
