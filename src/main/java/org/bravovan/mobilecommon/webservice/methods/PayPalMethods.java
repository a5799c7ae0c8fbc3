/*
 * Sends PayPal payment requests to the web service and records what comes back. Each public method
 * builds an ordered list of name/value Field objects and posts it under one operation name through
 * the inherited PostData. It then passes the returned HTTP entity to a response parser and stores
 * that parser's info and result with setInfo and setResult. Callers read the outcome from this
 * object after the call; GetTransactions also returns the parsed payments. If posting throws, the
 * stack trace is printed and the parser is built from a null entity.
 */
package org.bravovan.mobilecommon.webservice.methods;

import android.content.Context;

import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.Date;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.PayPalPayment;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.BillPayAddPaymentResponse;
import org.bravovan.mobilecommon.webservice.BillPayCancelPaymentResponse;
import org.bravovan.mobilecommon.webservice.Field;
import org.bravovan.mobilecommon.webservice.PayPalHistoryResponseParser;
import org.bravovan.mobilecommon.webservice.PayPalWebServiceBase;
import org.xml.sax.SAXException;

public class PayPalMethods extends PayPalWebServiceBase
{
	/**
	 * The token goes to the base class and is sent as the Token field of every request; the
	 * one-argument constructor passes null instead.
	 */
	public PayPalMethods(Context _context, String _token)
	{
		super(_context, _token);
	}
	
	public PayPalMethods(Context _context)
	{
		super(_context, null);
	}

	/**
	 * Fetches payment history between two dates. AccountId, Email and MemberId are sent as empty
	 * strings, and the three flags are sent as the strings "true" or "false".
	 */
	public ArrayList<PayPalPayment> GetTransactions(int _type, Date _start, Date _end,
			boolean _force, boolean _getStatus, boolean _updatePayDb)
			throws NetworkConnectionException
	{
		ArrayList<PayPalPayment> transactionHistory = new ArrayList<PayPalPayment>();
		HttpEntity responseEntity = null;
		
		ArrayList<Field> fields = new ArrayList<Field>();
		fields.add(new Field("AccountId", ""));
		fields.add(new Field("Email", ""));
		// java.sql.Date prints as yyyy-mm-dd, so a midnight time is appended to form a date-time
		// value; both bounds carry the same midnight time.
		fields.add(new Field("EndDate", _end.toString() + "T00:00:00"));
		fields.add(new Field("Force", Boolean.toString(_force)));
		fields.add(new Field("GetStatusFromProvider", Boolean.toString(_getStatus)));
		fields.add(new Field("MemberId", ""));
		fields.add(new Field("StartDt", _start.toString() + "T00:00:00"));
		fields.add(new Field("Token", this.getToken()));
		fields.add(new Field("UpdatePaymentDB", Boolean.toString(_updatePayDb)));
		
		try
		{
			responseEntity = PostData("GetPayHistory", fields);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// The empty list built above is replaced by the parser's list, and info and result are
		// copied so callers can check whether the request succeeded.
		PayPalHistoryResponseParser parser = new PayPalHistoryResponseParser(responseEntity);
		transactionHistory = parser.parse();
		this.setInfo(parser.getInfo());
		this.setResult(parser.getResult());
		
		return transactionHistory;
	}
	
	public void AddPayment(PayPalPayment _payment) throws NetworkConnectionException
	{
		ArrayList<Field> fields = new ArrayList<Field>();
		fields.add(new Field("AccountId", _payment.getAccountId()));
		// The amount is turned into whole cents by scaling by 100 and rounding, which absorbs
		// floating point error: 19.99 times 100 is slightly below 1999 in double arithmetic, and
		// rounding gives 1999.
		fields.add(new Field("AmountInCents", 
				String.valueOf(Math.round(_payment.getAmount()*100.0))));
		String paymentMessage;
		// getMessage must not return null, since equalsIgnoreCase is called on it; an empty
		// message is sent as "none".
		if (!_payment.getMessage().equalsIgnoreCase(""))
			paymentMessage = _payment.getMessage();
		else
			paymentMessage = "none";
		fields.add(new Field("Note", paymentMessage));
		fields.add(new Field("PaymentType", _payment.getTransactionType().getType()));
		fields.add(new Field("RecipientEmail", _payment.getRecipient()));
		fields.add(new Field("RecipientType", _payment.getRecipientType()));
		// Sender name and email come from stored preferences read through the context, not from
		// the payment object.
		fields.add(new Field("SenderDisplayName", 
				PreferenceUtility.GetUserFullName(this.getContext())));
		fields.add(new Field("SenderEmail", 
				PreferenceUtility.GetEmail(this.getContext())));
		// The full name is split at its first space: "Ann Lee Park" gives first name "Ann" and
		// last name "Lee Park". With no space, the whole name is the first name, and since
		// indexOf returns -1 the whole name is also the last name.
		fields.add(new Field("SenderFirstName", 
				PreferenceUtility.GetUserFullName(this.getContext()).split(" ", 2)[0]));
		fields.add(new Field("SenderLastName", 
				PreferenceUtility.GetUserFullName(this.getContext()).substring(PreferenceUtility.GetUserFullName(this.getContext()).indexOf(" ") + 1)));
		fields.add(new Field("Token", this.getToken()));
		
		HttpEntity responseEntity = null;
		try 
		{
			responseEntity = PostData("Pay", fields);
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (URISyntaxException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		}
		
		// Only info and result are kept from the response; nothing is returned to the caller.
		BillPayAddPaymentResponse parser = new BillPayAddPaymentResponse(responseEntity,
				getContext());
		this.setInfo(parser.getInfo());
		this.setResult(parser.getResult());
	}
	
	/**
	 * Records acceptance of the EULA with today's date in yyyy-mm-dd form, taken from the device
	 * clock in its default time zone, and asks for verbose logging. The response is read with the
	 * same parser type that CancelPayment uses.
	 */
	public void EULAAccepted() throws NetworkConnectionException
	{
		Date date = new Date(System.currentTimeMillis());
		ArrayList<Field> fields = new ArrayList<Field>();
		fields.add(new Field("AcceptDate", date.toString()));
		fields.add(new Field("Token", getToken()));
		fields.add(new Field("LogLevel", "VERBOSE"));
		
		HttpEntity responseEntity = null;
		try 
		{
			responseEntity = PostData("AcceptEULA", fields);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
	
		BillPayCancelPaymentResponse parser =
				new BillPayCancelPaymentResponse(responseEntity, getContext());
		setInfo(parser.getInfo());
		setResult(parser.getResult());
	}

	public void CancelPayment(PayPalPayment _payment)
			throws NetworkConnectionException
	{
		HttpEntity responseEntity = null;

		ArrayList<Field> fields = new ArrayList<Field>();
		// Only the payment id, sent as its decimal string, and the token identify the payment to
		// cancel.
		fields.add(new Field("PaymentId", String.valueOf(_payment.getId())));
		fields.add(new Field("Token", this.getToken()));
		
		try
		{
			responseEntity = PostData("Cancel", fields);
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		
		BillPayCancelPaymentResponse parser =
				new BillPayCancelPaymentResponse(responseEntity, this.getContext());
		
		this.setInfo(parser.getInfo());
		this.setResult(parser.getResult());
	}
}
