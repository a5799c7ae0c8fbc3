/*
 * Sends a funds transfer between two accounts to the Transfer web service call. TransferFunds
 * builds nested DestAccount and SourceAccount fields from the two AccountInfo objects. It adds the
 * amount and token and, for another member's account, that member's last name and id, then posts
 * the list through the inherited PostData. A TransferResponseParser reads the response, and its
 * info and result go into inherited state. The method returns nothing, so callers learn the
 * outcome from that state.
 */
package org.bravovan.mobilecommon.webservice.methods;

import android.content.Context;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.shared.EscapeChars;
import org.bravovan.mobilecommon.webservice.Field;
import org.bravovan.mobilecommon.webservice.TransferResponseParser;
import org.bravovan.mobilecommon.webservice.WebServiceBase;
import org.xml.sax.SAXException;

public class TransferMethods extends WebServiceBase
{
	public TransferMethods(Context context, String token)
	{
		super(context, token);
	}
	
	public void TransferFunds(AccountInfo sourceAccount, AccountInfo destAccount, String amount) throws NetworkConnectionException
	{
    	ArrayList<Field> parms = new ArrayList<Field>();
		HttpEntity response = null;

		
		// The amount string is passed through as given, with no parsing or range check.
		parms.add(new Field("Amount", amount));

		Field field = new Field("DestAccount", "");
    	field.InitializeSubFields();
    	field.getSubFields().add(new Field("AvailableBalance", destAccount.getAvailableBalance()));
    	field.getSubFields().add(new Field("AvailableCredit", destAccount.getAvailableCredit()));
    	field.getSubFields().add(new Field("Balance", destAccount.getBalance()));
    	// Display name and id are XML-escaped; the other values go as the getters return them.
    	field.getSubFields().add(new Field("DisplayName", EscapeChars.forXML(destAccount.getDisplayName())));
    	field.getSubFields().add(new Field("Id", EscapeChars.forXML(destAccount.getId())));
    	field.getSubFields().add(new Field("PaymentAmount", destAccount.getPaymentAmount()));
    	field.getSubFields().add(new Field("PaymentDueDate", destAccount.getPaymentDueDate()));
    	field.getSubFields().add(new Field("Type", destAccount.getType()));
    	parms.add(field);
    	// add to message if an other member account
    	if(destAccount.getIsOtherMemberAccount()){
    		parms.add(new Field("DestLastName",destAccount.getOtherMember().getLastName()));
    		parms.add(new Field("DestMemberId",destAccount.getOtherMember().getMemberID()));
    	}
    	
    	// Only the local variable is rebound; the DestAccount field object is already in parms.
    	field = new Field("SourceAccount", "");
    	field.InitializeSubFields();
    	field.getSubFields().add(new Field("AvailableBalance", sourceAccount.getAvailableBalance()));
    	field.getSubFields().add(new Field("AvailableCredit", sourceAccount.getAvailableCredit()));
    	field.getSubFields().add(new Field("Balance", sourceAccount.getBalance()));
    	field.getSubFields().add(new Field("DisplayName", EscapeChars.forXML(sourceAccount.getDisplayName())));
    	field.getSubFields().add(new Field("Id", EscapeChars.forXML(sourceAccount.getId())));
    	field.getSubFields().add(new Field("PaymentAmount", sourceAccount.getPaymentAmount()));
    	field.getSubFields().add(new Field("PaymentDueDate", sourceAccount.getPaymentDueDate()));
    	field.getSubFields().add(new Field("Type", sourceAccount.getType()));
    	parms.add(field);
    	
    	parms.add(new Field("Token", this.getToken()));

		// Each listed exception is only printed, leaving response null, and the parser still runs;
		// exceptions of other types propagate to the caller.
		try
		{
			response = PostData("Transfer", parms);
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
		
		TransferResponseParser parser = new TransferResponseParser(response, getContext());
		parser.parse();
		setInfo(parser.getInfo());
		setResult(parser.getResult());
	}
}
