/*
 * Reads a bill-pay payment-list XML reply into Payment objects, each of which may hold one nested
 * Payee. The caller constructs the object and then calls parse(). Two flags inside the handler
 * decide where the text of each closing element goes: to the payee being built, to the payment
 * being built, or to the top-level token and result fields. Payee fields are filled through
 * getPayee on a helper BillPayPayeeListResponse handler, and each new Payment receives the
 * isPending flag given at construction.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.Payee;
import org.bravovan.mobilecommon.data.Payment;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BillPayPaymentListResponse extends XmlResponseParserBase {

	private String _bpToken = "";
	/**
	 * Passed into every Payment this parser creates. It is false when the two-argument constructor
	 * is used.
	 */
	private boolean _IsPending = false;
	private ArrayList<Payment> _payments = new ArrayList<Payment>();
	private ArrayList<Error> _errors = null;
	
	public BillPayPaymentListResponse(HttpEntity entity, Context context) 
	{
		super(entity, context);
	}
	
	public BillPayPaymentListResponse(HttpEntity entity, Context context, boolean isPending) 
	{
		super(entity, context);
		_IsPending = isPending;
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
	
	public ArrayList<Payment> getPayments()
	{
		return _payments;
	}
	
	public ArrayList<Error> getErrors()
	{
		return _errors;
	}

	public class BillPayResponseHandler extends ResponseHandlerBase {
	    /**
	     * The two flags record whether the parser is currently inside a Payee or a Payment
	     * element. The payee flag is checked first.
	     */
	    private boolean _loadingPayee = false;
	    private boolean _loadingPayment = false;
	    private Payee _payee;
	    private Payment _payment;
	    private BillPayPayeeListResponse.BillPayPayeeListResponseHandler _handler = null;
	    
		public BillPayResponseHandler()
		{
		    // Reuses the payee list handler to fill in payees nested inside payments
		    BillPayPayeeListResponse payeeListResponse = new BillPayPayeeListResponse();
		    // The qualified new binds the helper handler to a throwaway outer instance. Only
		    // getPayee is called on it, so that instance's own payee list stays empty.
		    _handler = payeeListResponse.new BillPayPayeeListResponseHandler();
		}
		
	    @Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException 
	    {
			super.startElement(uri, localName, qName, attributes);
			
			if (localName.equalsIgnoreCase("Payment"))
			{
			    _payment = new Payment(_IsPending);
			    _loadingPayment = true;
			}
			else if (localName.equalsIgnoreCase("Payments"))
			{
			    // A Payments element replaces the list, so getPayments returns only the payments
			    // from the last Payments element in the reply.
			    _payments = new ArrayList<Payment>();
			}
			else if (localName.equalsIgnoreCase("Payee"))
			{
			    _payee = new Payee();
			    _loadingPayee = true;
			}
		}
	    
	    @Override
	    public void endElement(String uri, String localName, String qName) throws SAXException {
	        super.endElement(uri, localName, qName);
	        // Clearing the flag before the routing below stops the Payee end tag's own text from
	        // reaching getPayee. The payee is attached to the current payment here. If a Payee
	        // closes before any Payment has started, _payment is null, setPayee throws, and parse
	        // reports a NetworkConnectionException.
	        if (localName.equalsIgnoreCase("Payee"))
            {
	            _loadingPayee = false;
	            _payment.setPayee(_payee);
            }
	        else if (localName.equalsIgnoreCase("Payment"))
	        {
	            // The flag is cleared after the payment is added, so the Payment end tag falls
	            // through to the top-level branch, where no name matches.
	            _loadingPayment = false;
	            _payments.add(_payment);
	        }
	        // Payee fields take priority. A child such as AccountNumber or ChangeReason inside a
	        // nested Payee goes to the payee, not to the payment that contains it.
	        if (_loadingPayee)
	        {
	            _handler.getPayee(_payee, localName, getData());  
	        }
	        else if (_loadingPayment)
	        {
	            if (_payment != null)
                {
	                setPaymentInfo(_payment, localName, getData());
                }
	        }
	        else
	        {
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
	        }
	        clearData();
	    }

        /**
         * Reads getData() directly, which holds the same text as the data argument. Every value is
         * stored as text without being parsed, so amounts and counts cannot fail here the way the
         * payee's integer fields can.
         */
        private void setPaymentInfo(Payment payment, String localName, String data) 
	    {
	        if (localName.equalsIgnoreCase("AccountNumber"))
	        {
	            payment.setAccountNumber(getData());
	        }
	        else if (localName.equalsIgnoreCase("Amount"))
	        {
	            payment.setAmount(getData());
	        }
	        else if (localName.equalsIgnoreCase("BillingReference"))
	        {
	            payment.setBillReference(getData());
	        }
	        else if (localName.equalsIgnoreCase("ChangeReason"))
	        {
	            payment.setChangeReason(getData());
	        }
	        else if (localName.equalsIgnoreCase("CheckNumber"))
	        {
	            payment.setCheckNumber(getData());
	        }
	        else if (localName.equalsIgnoreCase("ClearedDate"))
	        {
	            payment.setClearedDate(getData());
	        }
	        else if (localName.equalsIgnoreCase("DueDate"))
	        {
	            payment.setDueDate(getData());
	        }
	        else if (localName.equalsIgnoreCase("WillProcessDate"))
            {
	            payment.setWillProcessDate(getData());
            }
	        else if (localName.equalsIgnoreCase("ProcessedDate"))
            {
                payment.setProcessedDate(getData());
            }
	        else if (localName.equalsIgnoreCase("FinalAmount"))
            {
	            payment.setFinalAmount(getData());
            }
	        else if (localName.equalsIgnoreCase("Frequency"))
            {
	            payment.setFrequency(getData());
            }
	        else if (localName.equalsIgnoreCase("PaymentMethod"))
	        {
	            payment.setPaymentMethod(getData());
	        }
	        else if (localName.equalsIgnoreCase("ID"))
	        {
	            payment.setId(getData());
	        }
	        else if (localName.equalsIgnoreCase("Memo"))
	        {
	            payment.setMemo(getData());
	        }
	        else if (localName.equalsIgnoreCase("NextDueDate"))
            {
                payment.setNextDueDate(getData());
            }
	        else if (localName.equalsIgnoreCase("NumberOfPayments"))
            {
                payment.setNumberOfPayments(getData());
            }
	        else if (localName.equalsIgnoreCase("NumberOfPaymentsProcessed"))
            {
	            payment.setNumberOfPaymentsProcessed(getData());
            }
	        else if (localName.equalsIgnoreCase("NumberOfRemainingPayments"))
            {
                payment.setNumberOfRemainingPayments(getData());
            }
	        else if (localName.equalsIgnoreCase("StatusDescription"))
	        {
	            payment.setStatusDescription(getData());
	        }
	        else if (localName.equalsIgnoreCase("StatusCode"))
	        {
	            payment.setStatusCode(getData());
	        }
	    }
	    
	}
}
