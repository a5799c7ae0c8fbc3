/*
 * Builds request parameter lists for two transaction web service calls, posts each through the
 * inherited PostData, and hands the response to a matching parser. GetTransactions maps the
 * account's type to a category string from resources and wraps the account in a nested Account
 * field. It adds count, date and pending fields and returns the parsed transaction list.
 * SetTransactionCheckImageData requests check images for one transaction and stores the front and
 * back image data on that TransactionInfo. Both calls copy the parser's info and result into
 * inherited state, and the caller reads the outcome there after the call returns.
 */
package org.bravovan.mobilecommon.webservice.methods;

import android.content.Context;

import java.sql.Date;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.Enums;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.TransactionInfo;
import org.bravovan.mobilecommon.shared.EscapeChars;
import org.bravovan.mobilecommon.webservice.Field;
import org.bravovan.mobilecommon.webservice.TransactionHistoryResponseParser;
import org.bravovan.mobilecommon.webservice.TransactionInformationResponseParser;
import org.bravovan.mobilecommon.webservice.WebServiceBase;

public class TransactionMethods extends WebServiceBase
{
	public TransactionMethods(Context context, String token)
	{
		super(context, token);
	}
	
	public TransactionMethods(Context context)
	{
		super(context, null);
	}
	
	public ArrayList<TransactionInfo> GetTransactions(AccountInfo accountInfo, int numberOfTransactions, Date startDate, Date endDate, boolean includePending) throws NetworkConnectionException
	{
		// Stays empty when the type is in none of the four sets, and the empty string is then sent
		// as both Type and AccountType.
		String accountCategory = "";
		
		// The type is upper-cased before each lookup and the sets are tried in order, so a type
		// found in more than one set takes the first category; a null type throws here.
		if (Enums.AccountType.ShareTypes.contains(accountInfo.getType().toUpperCase()))
		{
    		accountCategory = getContext().getApplicationContext().getResources().getString(R.string.AccountCategories_Share);
		}
		else if (Enums.AccountType.CreditCardTypes.contains(accountInfo.getType().toUpperCase()))
		{
    		accountCategory = getContext().getApplicationContext().getResources().getString(R.string.AccountCategories_CreditCard);
		}
		else if (Enums.AccountType.LoanTypes.contains(accountInfo.getType().toUpperCase()))
		{
    		accountCategory = getContext().getApplicationContext().getResources().getString(R.string.AccountCategories_Loan);
		}
		else if (Enums.AccountType.MortgageTypes.contains(accountInfo.getType().toUpperCase()))
		{
    		accountCategory = getContext().getApplicationContext().getResources().getString(R.string.AccountCategories_Mortgage);
		}
			
    	// Top-level parameters are added in alphabetical name order; keep that order when adding
    	// one.
    	ArrayList<Field> parms = new ArrayList<Field>();

		Field field = new Field("Account", "", true);
		field.InitializeSubFields();
    	field.getSubFields().add(new Field("AvailableBalance", accountInfo.getAvailableBalance()));
    	field.getSubFields().add(new Field("AvailableCredit", accountInfo.getAvailableCredit()));
    	field.getSubFields().add(new Field("Balance", accountInfo.getBalance()));
    	// Only the display name and id pass through XML escaping; the other account values are
    	// sent as the getters return them.
    	field.getSubFields().add(new Field("DisplayName", EscapeChars.forXML(accountInfo.getDisplayName())));
    	field.getSubFields().add(new Field("Id", EscapeChars.forXML(accountInfo.getId())));
    	field.getSubFields().add(new Field("PaymentAmount", accountInfo.getPaymentAmount()));
    	field.getSubFields().add(new Field("PaymentDueDate", accountInfo.getPaymentDueDate()));
    	field.getSubFields().add(new Field("Type", accountCategory));
    	// Sent as the text true or false.
    	field.getSubFields().add(new Field("HasPendingTransactions", Boolean.toString(accountInfo.hasPendingTransactions())));
    	parms.add(field);
    	parms.add(new Field("AccountType", accountCategory));
    	if (Enums.AccountType.CreditCardTypes.contains(accountInfo.getType().toUpperCase()))
    	{
    		// Credit card accounts always request a fixed count of 100
    		parms.add(new Field("Count", String.valueOf(100)));
    	}
    	else
    	{
    		// Other account types send the caller's count unchanged, so 25 goes out as "25".
    		parms.add(new Field("Count", String.valueOf(numberOfTransactions)));
    	}
		// java.sql.Date.toString gives yyyy-mm-dd; a null start or end date throws
		// NullPointerException here, before any request is sent.
		parms.add(new Field("EndDate", endDate.toString()));			
		parms.add(new Field("Pending", String.valueOf(includePending)));			
		parms.add(new Field("StartDate", startDate.toString()));			
		// Always starts at the first result; no offset is taken from the caller.
		parms.add(new Field("StartLocation", "0"));			
    	parms.add(new Field("Token", this.getToken()));
    	
		HttpEntity response = null;

		try
		{
			// If the post throws, the exception is only printed, response stays null, and the
			// parser below is still built on it.
			response = PostData("TransactionHistory", parms);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		
		TransactionHistoryResponseParser parser = new TransactionHistoryResponseParser(response);
		ArrayList<TransactionInfo> theTransactions = parser.parse();
		// The returned list does not carry success or failure, so the caller reads those through
		// the inherited info and result.
		setInfo(parser.getInfo());
    	setResult(parser.getResult());
    	
		return theTransactions;
	}

	/**
	 * Does nothing when either argument is null. Otherwise it posts a CHECKIMAGE
	 * TransactionInformation request that identifies the check by amount, date, number, trace
	 * number and transaction id. It then writes the returned front and back image data into
	 * transactionInfo, replacing what it held.
	 */
	public void SetTransactionCheckImageData(AccountInfo accountInfo, TransactionInfo transactionInfo) throws NetworkConnectionException
	{

		if ((accountInfo != null) && (transactionInfo != null))
		{
			HttpEntity response = null;
			ArrayList<Field> parms = new ArrayList<Field>();
			
			// The absolute value is sent, so amounts of -150 and 150 go out as the same positive
			// value.
			parms.add(new Field("CheckAmount", String.valueOf(Math.abs(transactionInfo.getAmount()))));
			parms.add(new Field("CheckDate", transactionInfo.getDate()));			
			parms.add(new Field("CheckNumber", String.valueOf(transactionInfo.getCheckNumber())));			
			parms.add(new Field("InformationType", "CHECKIMAGE"));
			
			Field field = new Field("SourceAccount", "", true);
			field.InitializeSubFields();
			field.getSubFields().add(new Field("AvailableBalance", accountInfo.getAvailableBalance()));
			field.getSubFields().add(new Field("Balance", accountInfo.getBalance()));
			field.getSubFields().add(new Field("DisplayName", accountInfo.getDisplayName()));
			// With this check imaging option enabled, the id is sent without its first character
			if (Boolean.parseBoolean(getContext().getResources().getString(R.string.appdata_EnableSuncoastCheckImaging)))
			{
				// An id of "X123" is sent as "123"; an empty id throws
				// StringIndexOutOfBoundsException.
				field.getSubFields().add(new Field("Id", accountInfo.getId().substring(1)));
			}
			else
			{
				field.getSubFields().add(new Field("Id", accountInfo.getId()));
			}
			field.getSubFields().add(new Field("MICR", accountInfo.getMICR()));
			field.getSubFields().add(new Field("Type", accountInfo.getType()));
			parms.add(field);
			parms.add(new Field("Token", getToken()));
			parms.add(new Field("TraceNumber", transactionInfo.getTraceNumber()));
			parms.add(new Field("TransactionId", transactionInfo.getId()));
			
			try
			{
				// As in GetTransactions, a thrown exception is printed and leaves response null.
				response = PostData("TransactionInformation", parms);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
				
			TransactionInformationResponseParser parser = new TransactionInformationResponseParser(response);
			parser.parse();
			setInfo(parser.getInfo());
			this.setResult(parser.getResult());
			// These run even after a failed post, overwriting any images already on the
			// transaction with whatever the parser returns.
			transactionInfo.setFrontImage(parser.getFrontImageData());
			transactionInfo.setBackImage(parser.getBackImageData());
		}
	}
}
