/*
 * Reads a bill-pay payee-list XML reply into Payee objects, along with a BPToken. Unlike the
 * enrollment and payment-action parsers, the constructor does not parse; the caller must call
 * parse() before reading the getters. The inner handler creates and adds a Payee each time a Payee
 * element opens, and maps child element text onto that payee through getPayee.
 * BillPayPaymentListResponse reuses getPayee for payees nested inside payments.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.Payee;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BillPayPayeeListResponse extends XmlResponseParserBase
{
	private String _bpToken = "";
	/**
	 * Filled in document order by the handler; it stays empty until parse() has run.
	 */
	private ArrayList<Payee> _payees = new ArrayList<Payee>();
	private ArrayList<Error> _errors = null;
	
	/**
	 * Lets an outer instance exist without an entity, so that an inner handler can be built just
	 * to use getPayee, as BillPayPaymentListResponse does.
	 */
	public BillPayPayeeListResponse()
	{
		
	}

	public BillPayPayeeListResponse(HttpEntity entity, Context context) 
	{
		super(entity, context);
	}
	
	public void parse() throws NetworkConnectionException 
	{
		try
		{
			BillPayPayeeListResponseHandler payeeHandler = new BillPayPayeeListResponseHandler();
			getParser().parse(getInputStream(), payeeHandler);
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
	
	public ArrayList<Payee> getPayees()
	{
		return _payees;
	}
	
	public ArrayList<Error> getErrors()
	{
		return _errors;
	}

	public class BillPayPayeeListResponseHandler extends ResponseHandlerBase 
	{
	    /**
	     * Points at the payee currently being filled. It stays set after its element closes, so
	     * later end tags are still offered to getPayee.
	     */
	    private Payee _payee = null;
	    	    
	    @Override
		public void endElement(String uri, String localName, String qName) throws SAXException 
	    {
	        super.endElement(uri, localName, qName);

	        // Once any Payee has opened, the text of every end tag is passed to getPayee, which
	        // ignores names it does not know. The token and result checks below then run as well.
	        if (_payee != null)
	        {
	            getPayee(_payee, localName, getData());
	        }

	        // These checks compare qName, which keeps any namespace prefix, so "ns:Result" would
	        // not match, while the payee fields compare localName.
	        if (qName.equalsIgnoreCase("BPToken"))
	        {
	            _bpToken = getData();
	        }
	        else if (qName.equalsIgnoreCase("Result"))
	        {
	            setResult(getData());
	        }
	        else if (qName.equalsIgnoreCase("Info")) 
	        {
	            setInfo(getData());
	        }
	        else if (qName.equalsIgnoreCase("Errors"))
	        {
	            _errors = null;
	        }
	        clearData();
	    }
	    
	    @Override
	    public void startElement(String uri, String localName, String qName,
	            Attributes attributes) throws SAXException 
	    {
	        super.startElement(uri, localName, qName, attributes);
	        
	        if (localName.equalsIgnoreCase("Payee"))
	        {
	            _payee = new Payee();
	            // Adding the payee when its element opens keeps the list in document order, even
	            // before any fields are filled.
	            _payees.add(_payee);
	        }
	    }
	    
	    /**
	     * Names are matched without regard to case and against the whole name, so "Id" and
	     * "PayeeId" set different fields. Id, MinimumDaysToPay and ProviderId use
	     * Integer.parseInt, so empty or non-numeric text such as "" or "12a" throws
	     * NumberFormatException, which parse reports as NetworkConnectionException. Every other
	     * field stores the text as it is. Active is true only for "true" in any letter case.
	     */
	    public void getPayee(Payee payee, String localName, String data) 
	    {
	    	if (localName.equalsIgnoreCase("AccountName"))
	    	{
	    		payee.setAccountName(data);
	    	}
	    	else if (localName.equalsIgnoreCase("AccountNumber"))
	    	{
	    		payee.setAccountNumber(data);
	    	}
	    	else if (localName.equalsIgnoreCase("ChangeReason"))
	    	{
	    		payee.setChangeReason(data);
	    	}
	    	else if (localName.equalsIgnoreCase("Id"))
	    	{
	    		payee.setId(Integer.parseInt(data));
	    	}
	    	else if (localName.equalsIgnoreCase("MinimumDaysToPay"))
	    	{
	    		payee.setMinimumDaysToPay(Integer.parseInt(data));
	    	}
	    	else if (localName.equalsIgnoreCase("Name"))
	    	{
	    		payee.setName(data);
	    	}
	    	else if (localName.equalsIgnoreCase("NickName"))
	    	{
	    		payee.setNickName(data);
	    	}
	    	else if (localName.equalsIgnoreCase("PayeeId"))
	    	{
	    		payee.setPayeeId(data);
	    	}
	    	else if (localName.equalsIgnoreCase("PayeeListId"))
	    	{
	    		payee.setPayeeListId(data);
	    	}
	    	else if (localName.equalsIgnoreCase("PaymentMethod"))
	    	{
	    		payee.setPaymentMethod(data);
	    	}
	    	else if (localName.equalsIgnoreCase("Active"))
            {
	    	    payee.setActive(Boolean.parseBoolean(data));
            }
	    	else if (localName.equalsIgnoreCase("ProviderId"))
	    	{
	    		payee.setProviderId(Integer.parseInt(data));
	    	}
	    	else if (localName.equalsIgnoreCase("Scope"))
	    	{
	    		payee.setScope(data);
	    	}
	    	else if (localName.equalsIgnoreCase("Phone"))
	    	{
	    	    payee.setPhoneNumber(data);
	    	}
	    	else if (localName.equalsIgnoreCase("city"))
	    	{
	    	    payee.setAddressCity(data);
	    	}
	    	else if (localName.equalsIgnoreCase("country"))
            {
                payee.setAddressCountry(data);
            }
	    	else if (localName.equalsIgnoreCase("line1"))
	    	{
	    	    payee.setAddressLine1(data);
	    	}
	    	else if (localName.equalsIgnoreCase("line2"))
            {
                payee.setAddressLine2(data);
            }
	    	else if (localName.equalsIgnoreCase("line3"))
            {
                payee.setAddressLine3(data);
            }
	    	else if (localName.equalsIgnoreCase("state"))
	    	{
	    	    payee.setAddressState(data);
	    	}
            else if (localName.equalsIgnoreCase("type"))
            {
                payee.setAddressType(data);
            }
	    	else if (localName.equalsIgnoreCase("zipcode"))
	    	{
	    	    payee.setAddressZipCode(data);
	    	}
	    }
	}
}
