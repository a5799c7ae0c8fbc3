/*
 * Submits remote check deposit commands to the web service as a hand-built SOAP envelope. One
 * reusable field list holds account, amount, command, routing number and token Field objects.
 * Every submit method rebuilds that list with InitializeFields, fills in values and posts it as
 * "RemoteDeposit", and the overridden CreateSoapData turns it into XML. Check images are not
 * passed as fields but read from the static RemoteDepositGlobal.base64Back and base64Front
 * strings, which must be set before a submit call and are cleared once written. Parsed info and
 * result go to the base class, while the deposit limit and registration info are kept here for the
 * getters.
 */
package org.bravovan.mobilecommon.webservice.methods;

import android.content.Context;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.RemoteDepositDetail;
import org.bravovan.mobilecommon.data.RemoteDepositInfo;
import org.bravovan.mobilecommon.shared.EscapeChars;
import org.bravovan.mobilecommon.webservice.Field;
import org.bravovan.mobilecommon.webservice.RemoteDepositBackResponseParser;
import org.bravovan.mobilecommon.webservice.RemoteDepositEUAResponseParser;
import org.bravovan.mobilecommon.webservice.RemoteDepositFrontResponseParser;
import org.bravovan.mobilecommon.webservice.RemoteDepositResponseParser;
import org.bravovan.mobilecommon.webservice.WebServiceBase;
import org.bravovan.mobilecommon.webservices.utilities.RemoteDepositGlobal;
import org.xml.sax.SAXException;

public class RemoteDepositMethods extends WebServiceBase
{
	/**
	 * The Field members below are the same objects held in this list, so setting a value on one of
	 * them changes what gets posted.
	 */
	private ArrayList<Field> fields;
	private Field account;
	private Field command;
	private Field amount;
	private Field routingNumber;
	private Field token;
	/**
	 * Empty until a front or back image submission stores the limit from its response.
	 */
	private String depositLimit;
	/**
	 * Null until submitInfoRequest stores the parsed registration info.
	 */
	private RemoteDepositInfo rdcInfo;

	public RemoteDepositMethods(Context _context, String _token)
	{
		super(_context, _token);
		
		this.fields = new ArrayList<Field>();
		this.depositLimit = "";
		this.rdcInfo = null;
		InitializeFields(_token);
	}
	
	/**
	 * Clears the list and creates new Field objects, so no value or flag from an earlier call
	 * carries into the next request. The list order is fixed, and CreateSoapData writes elements
	 * in this order. Each field gets the prefix "b", the same letter as the xmlns:b namespace
	 * declared on the request element in CreateSoapData.
	 */
	private void InitializeFields(String _token)
	{
		this.fields.clear();
		
		this.account = new Field("AccountId", "", false);
		this.amount = new Field("Amount", "", false);
		this.command = new Field("Command", "", false);
		this.routingNumber = new Field("RoutingNumber", "", true, true);
		this.token = new Field("Token", _token);
		this.account.setPrefix("b");
		this.amount.setPrefix("b");
		this.command.setPrefix("b");
		this.routingNumber.setPrefix("b");
		this.token.setPrefix("b");
		
		this.fields.add(this.account);
		this.fields.add(this.amount);
		this.fields.add(this.command);
		this.fields.add(this.routingNumber);
		this.fields.add(this.token);
	}
	
	// Back Image
	// Routing #
	// DEPOSITCHECK
	public void submitBackImage(RemoteDepositDetail _detail)
			throws NetworkConnectionException
	{
		HttpEntity responseEntity = null;
		InitializeFields(this.getToken());
		
		this.account.setFieldValue(_detail.getAccount());
		this.amount.setFieldValue(_detail.getAmount());
		this.command.setFieldValue("DEPOSITCHECK");
		// Only this method clears the routing number's empty flag and gives it a value; the other
		// submit methods post it in its initialized state.
		this.routingNumber.setIsEmptyField(false);
		this.routingNumber.setFieldValue(_detail.getRoutingNumber());
		
		try
		{
			responseEntity = PostData("RemoteDeposit", fields);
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

		// Both the back and front image responses carry a deposit limit, which replaces any
		// earlier value.
		RemoteDepositBackResponseParser parser =
				new RemoteDepositBackResponseParser(responseEntity, getContext());
		this.setInfo(parser.getInfo());
		this.setResult(parser.getResult());
		this.depositLimit = parser.getDepositLimit();
	}
	
	// Account #
	// Amount
	// DEPOSITCHECK
	public void submitFrontImage(RemoteDepositDetail _detail)
			throws NetworkConnectionException
	{
		HttpEntity responseEntity = null;
		InitializeFields(this.getToken());
		
		this.account.setFieldValue(_detail.getAccount());
		this.amount.setFieldValue(_detail.getAmount());
		// Same command as the back submission but without a routing number; which images are
		// attached depends only on what RemoteDepositGlobal holds when the envelope is built.
		this.command.setFieldValue("DEPOSITCHECK");
		
		try
		{
			responseEntity = PostData("RemoteDeposit", fields);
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

		RemoteDepositFrontResponseParser parser =
				new RemoteDepositFrontResponseParser(responseEntity, getContext());
		this.setInfo(parser.getInfo());
		this.setResult(parser.getResult());
		this.depositLimit = parser.getDepositLimit();
	}

	// ACCEPTREGISTRATION
	public void submitEUA(RemoteDepositDetail _detail)
			throws NetworkConnectionException
	{
		HttpEntity responseEntity = null;
		InitializeFields(this.getToken());
		
		this.account.setFieldValue(_detail.getAccount());
		this.amount.setFieldValue(_detail.getAmount());
		// The EULA response parser yields only info and result, so depositLimit and rdcInfo keep
		// their earlier values.
		this.command.setFieldValue("ACCEPTREGISTRATION");
		
		try
		{
			responseEntity = PostData("RemoteDeposit", fields);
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

		RemoteDepositEUAResponseParser parser =
				new RemoteDepositEUAResponseParser(responseEntity, getContext());
		this.setInfo(parser.getInfo());
		this.setResult(parser.getResult());
	}

	// CHECKREGISTRATION
	public void submitInfoRequest(RemoteDepositDetail _detail)
			throws NetworkConnectionException
	{
		HttpEntity responseEntity = null;
		InitializeFields(this.getToken());
		
		this.account.setFieldValue(_detail.getAccount());
		this.amount.setFieldValue(_detail.getAmount());
		// The parsed RemoteDepositInfo is stored for getDepositInfo and replaces any earlier value
		// with whatever this parser returns.
		this.command.setFieldValue("CHECKREGISTRATION");
		
		try
		{
			responseEntity = PostData("RemoteDeposit", fields);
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

		RemoteDepositResponseParser parser =
				new RemoteDepositResponseParser(responseEntity, getContext());
		this.setInfo(parser.getInfo());
		this.setResult(parser.getResult());
		this.rdcInfo = parser.getDepositInfo();
	}
	
	/**
	 * @return the depositLimit
	 */
	public String getDepositLimit()
	{
		return this.depositLimit;
	}
	
	/**
	 * @return the rdcInfo
	 */
	public RemoteDepositInfo getDepositInfo()
	{
		return this.rdcInfo;
	}
	
	/**
	 * Builds the RemoteDeposit envelope. With the initialized field order, the request holds the
	 * header elements, then AccountId, Amount, BackImage, Command, FrontImage, RoutingNumber and
	 * Token, each named with its field's prefix. The builder starts at 60000 characters to limit
	 * regrowth when base64 images are appended.
	 */
	protected String CreateSoapData(String methodName, ArrayList<Field> fields)
	{
		final StringBuilder sb = new StringBuilder(60000);

		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append(
				"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/" +
						"XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
        sb.append("<soap:Body>");
        sb.append(String.format("<%1$s xmlns=\"%2$s\">", methodName, this.NameSpace));
        sb.append("<_oInboundMessageRQ xmlns:b=\"http://vendor.example/SMSGateway/MobileMessage\" xmlns:c=\"http://vendor.example/BillPay\" xmlns:d=\"http://sc" +
                "hemas.datacontract.org/2004/07/Data.Global.Product.Payments\" " +
        		"xmlns:e=\"http://vendor.example/Product/Common\"" +
                "  xmlns:f=\"http://vendor.example/SMSGateway/Security\">");
        sb.append(String.format("<%1$s xmlns=\"http://vendor.example/global/data\">%2$s</%1$s>", "ClientInfo", this.HeaderClientInfo));
        sb.append(String.format("<%1$s xmlns=\"http://vendor.example/global/data\">%2$s</%1$s>", "LogLevel", this.HeaderLogLevel));
        // Each envelope gets its own random UUID as its SessionId.
        sb.append(String.format("<%1$s xmlns=\"http://vendor.example/global/data\">%2$s</%1$s>", "SessionId", UUID.randomUUID().toString()));
        sb.append(String.format("<%1$s xmlns=\"http://vendor.example/SMSGateway/Handset\">%2$s</%1$s>", "GUID", this.AccessGuid));
        sb.append(String.format("<%1$s xmlns=\"http://vendor.example/SMSGateway/Handset\">%2$s</%1$s>", "Language", this.AccessLanguage));
        sb.append(String.format("<%1$s xmlns=\"http://vendor.example/SMSGateway/Handset\">%2$s</%1$s>", "User", this.AccessUserName));
        sb.append(String.format("<%1$s xmlns=\"http://vendor.example/SMSGateway/Handset\">%2$s</%1$s>", "AccessId", this.AccessAccessId));
        sb.append(String.format("<%1$s xmlns=\"http://vendor.example/SMSGateway/Handset\">%2$s</%1$s>", "HostId", this.AccessHostId));
        
        // Loop through fields; images are attached after Amount and Command.
        String fieldname, fieldvalue;
		// A null field list yields an envelope with only the header elements.
		if (fields != null)
		{
			for (Field f : fields)
			{
				fieldname = f.getFieldName();
				// fieldvalue must not be null: it is escaped with EscapeChars.forXML, and for a
				// field that can be null an empty value is sent as an xsi:nil element instead of
				// an empty one.
				fieldvalue = f.getFieldValue();

				// Names are compared ignoring case, so a field named "amount" would also trigger
				// the back image.
				if (fieldname.equalsIgnoreCase("Amount"))
				{
					// Add the Amount field
					sb.append(String.format("<%1$s%2$s>%3$s</%1$s%2$s>", f.getPrefix(), fieldname,
						EscapeChars.forXML(fieldvalue)));
					
					// Add the BackImage field, or empty if null
					if (RemoteDepositGlobal.base64Back == null)
		            	sb.append(String.format("<%1$s%2$s xsi:nil=\"true\">%3$s</%1$s%2$s>", f.getPrefix(),
		            			"BackImage", ""));
					else
					{
					    // The static image string is written without escaping, since base64
					    // contains no XML-special characters. It is then set to null, so the next
					    // envelope sends nil unless a new image is stored, and System.gc requests
					    // collection of the released string.
					    sb.append(String.format("<%1$s%2$s>", f.getPrefix(), "BackImage"));
						sb.append(RemoteDepositGlobal.base64Back);
						RemoteDepositGlobal.base64Back = null;
						System.gc();
						sb.append(String.format("</%1$s%2$s>", f.getPrefix(), "BackImage"));
					}
				}
				else if(fieldname.equalsIgnoreCase("Command"))
				{
					// Add the Command field
					sb.append(String.format("<%1$s%2$s>%3$s</%1$s%2$s>", f.getPrefix(), fieldname,
						EscapeChars.forXML(fieldvalue)));

					// Add the FrontImage field, or empty if null
					if (RemoteDepositGlobal.base64Front == null)
		            	sb.append(String.format("<%1$s%2$s xsi:nil=\"true\">%3$s</%1$s%2$s>", f.getPrefix(),
		            			"FrontImage", ""));
					else
					{
					    // The front image follows the same rule as the back image: it is written
					    // once and then cleared, so it is attached to at most one request.
					    sb.append(String.format("<%1$s%2$s>", f.getPrefix(), "FrontImage"));
						sb.append(RemoteDepositGlobal.base64Front);
						RemoteDepositGlobal.base64Front = null;
						System.gc();
						sb.append(String.format("</%1$s%2$s>", f.getPrefix(), "FrontImage"));
					}
				}
				else if (f.getCanBeNull() && fieldvalue.equalsIgnoreCase(""))
					sb.append(String.format("<%1$s%2$s xsi:nil=\"true\">%3$s</%1$s%2$s>", f.getPrefix(),
		            		fieldname, EscapeChars.forXML(fieldvalue)));
		        else
					sb.append(String.format("<%1$s%2$s>%3$s</%1$s%2$s>", f.getPrefix(),
							fieldname, EscapeChars.forXML(fieldvalue)));
			}
		}
		    
        // Closing tags mirror the opening order: request element, method element, body, then
        // envelope.
        sb.append("</_oInboundMessageRQ>");
        sb.append(String.format("</%1$s>", methodName));
		sb.append("</soap:Body>");
		sb.append("</soap:Envelope>");

        return sb.toString();
	}
}
