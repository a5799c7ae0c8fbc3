/*
 * Builds loan requests for the web service and turns its replies into results. CreateSoapData
 * overrides the base envelope builder: it wraps a fixed header of client, logging, session and
 * handset values around the request fields, and GenerateSubfieldData writes nested fields into it
 * recursively. GetLoanReferenceInfo and SendLoanApplication each assemble a list of Field objects
 * and send it with PostData under an operation name. Each then hands the reply to a matching
 * parser and copies the parser's info and result onto this object, so callers can read them after
 * the call returns.
 */
package org.bravovan.mobilecommon.webservice.methods;

import android.content.Context;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.LoanApplication;
import org.bravovan.mobilecommon.data.LoanReferenceInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.shared.EscapeChars;
import org.bravovan.mobilecommon.webservice.Field;
import org.bravovan.mobilecommon.webservice.LoanApplicationResponseParser;
import org.bravovan.mobilecommon.webservice.LoanReferenceInfoResponseParser;
import org.bravovan.mobilecommon.webservice.WebServiceBase;

public class LoanMethods extends WebServiceBase {

	public LoanMethods(Context context, String Url) {
		super(context, Url);
	}

	@Override
	protected String CreateSoapData(String methodName, ArrayList<Field> fields) {
		StringBuilder soapData = new StringBuilder();

		soapData.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		soapData.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
		soapData.append("<soap:Body>");
		soapData.append(String.format("<%1$s xmlns=\"%2$s\">", methodName,
		 NameSpace));
		soapData.append("<_oInboundMessageRQ xmlns:b=\"http://wrg.com/SMSGateway/MobileMessage\" xmlns:c=\"http://wrg.com/BillPay\" xmlns:d=\"http://schemas.datacontract.org/2004/07/Data.Global.Product.Payments\" xmlns:e=\"http://wrg.com/Product/Common\"  xmlns:f=\"http://wrg.com/SMSGateway/Security\">");
		soapData.append(String.format("<%1$s xmlns=\"http://wrg.com/global/data\">%2$s</%1$s>", "ClientInfo", HeaderClientInfo));
		soapData.append(String.format("<%1$s xmlns=\"http://wrg.com/global/data\">%2$s</%1$s>", "LogLevel", "VERBOSE"));
		// A fresh random UUID is drawn for every envelope, so two requests built by the same
		// object never share a SessionId.
		String sessionId = UUID.randomUUID().toString();
		soapData.append(String.format("<%1$s xmlns=\"http://wrg.com/global/data\">%2$s</%1$s>", "SessionId", sessionId));
		soapData.append(String.format("<%1$s xmlns=\"http://wrg.com/SMSGateway/Handset\">%2$s</%1$s>", "GUID", AccessGuid));
		soapData.append(String.format("<%1$s xmlns=\"http://wrg.com/SMSGateway/Handset\">%2$s</%1$s>", "Language", AccessLanguage));
		soapData.append(String.format("<%1$s xmlns=\"http://wrg.com/SMSGateway/Handset\">%2$s</%1$s>", "User", AccessUserName));
		soapData.append(String.format("<%1$s xmlns=\"http://wrg.com/SMSGateway/Handset\">%2$s</%1$s>", "AccessId", AccessAccessId));
		soapData.append(String.format("<%1$s xmlns=\"http://wrg.com/SMSGateway/Handset\">%2$s</%1$s>", "HostId", AccessHostId));
		if (fields != null) {
			for (Field f : fields) {
				String name = f.getFieldName();
				String value = f.getFieldValue();
				// A leaf field becomes one element whose tag is the field's prefix joined directly
				// to its name.
				if (f.getSubFields() == null) {
					// The empty check runs on the raw value. An empty value on a field that may be
					// null is marked xsi:nil, which relies on the xsi namespace declared on the
					// envelope. Any other value, including an empty one on a field that may not be
					// null, is written as plain text.
					if (f.getCanBeNull()
							&& value.equalsIgnoreCase("")) {
						soapData.append(String
								.format("<%1$s%2$s xsi:nil=\"true\">%3$s</%1$s%2$s>",
										f.getPrefix(), name,
										EscapeChars.forXML(value)));
					} else {
						soapData.append(String.format("<%1$s%2$s>%3$s</%1$s%2$s>",
								f.getPrefix(), name, EscapeChars.forXML(value)));
					}
				} else {
					// A field with sub-fields ignores its own value and becomes a wrapper around
					// its children. Only this top-level tag carries the prefix, because
					// GenerateSubfieldData writes bare names.
					soapData.append(String.format("<%1$s%2$s>",
							f.getPrefix(), name));
					for (Field sf : f.getSubFields()) {
						GenerateSubfieldData(soapData, sf);
					}
					soapData.append(String.format("</%1$s%2$s>",
							f.getPrefix(), name));
				}
			}
		}
		soapData.append("</_oInboundMessageRQ>");
		soapData.append(String.format("</%1$s>", methodName));
		soapData.append("</soap:Body>");
		soapData.append("</soap:Envelope>");
		return soapData.toString();
	}

	@Override
	protected void GenerateSubfieldData(StringBuilder sb, Field sf) {
		if (sf.getSubFields() == null) {
			String name = sf.getFieldName();
			String value = EscapeChars.forXML(sf.getFieldValue());
			// The branches differ only in the nil marker: a field that cannot be null is written
			// as a plain element even when its value is empty.
			if(!sf.getCanBeNull()) {
				sb.append(String.format("<%1$s>%2$s</%1$s>", name, value));
			} else if(value.equalsIgnoreCase("")) {
				sb.append(String.format("<%1$s xsi:nil=\"true\">%2$s</%1$s>", name, value));
			} else {
				sb.append(String.format("<%1$s>%2$s</%1$s>", name, value));
			}
		} else {
			sb.append(String.format("<%1$s>", sf.getFieldName()));
			for (Field subField : sf.getSubFields()) {
				GenerateSubfieldData(sb, subField);
			}
			sb.append(String.format("</%1$s>", sf.getFieldName()));
		}
	}

	public LoanMethods(Context context) {
		super(context, null);
	}

	/**
	 * Sends only the session token under the LoanReferenceInfo operation. A failure while posting
	 * is printed and swallowed, leaving response null, and that null is still handed to the
	 * parser.
	 */
	public LoanReferenceInfo GetLoanReferenceInfo()
			throws NetworkConnectionException {
		LoanReferenceInfo results = null;
		ArrayList<Field> fields = new ArrayList<Field>();
		fields.add(new Field("Token", getToken()));
		HttpEntity response = null;
		try {
			response = PostData("LoanReferenceInfo", fields);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LoanReferenceInfoResponseParser resp = new LoanReferenceInfoResponseParser(
				response, getContext());
		results = resp.parse();
		this.setInfo(resp.getInfo());
		this.setResult(resp.getResult());
		return results;
	}

	/**
	 * Turns a LoanApplication into a nested field tree. It holds an Applicant block, a Reference
	 * block, a Collateral block and flat loan terms, and the order of the adds below is the order
	 * of elements in the request.
	 */
	public String SendLoanApplication(LoanApplication loanApp)
			throws NetworkConnectionException {
		String returnValue = "";

		// java.sql.Date prints in year-month-day form, so both DisbursementDate and FirstDueDate
		// are sent as the current day.
		Date currentDate = new Date(Calendar.getInstance().getTimeInMillis());

		// Both this applicant address and AddressTwoField for the reference use the tag Address,
		// but they sit under different parents.
		Field AddressOneField = new Field("Address", "");
		AddressOneField.InitializeSubFields();
		AddressOneField.getSubFields().add(
				new Field("City", loanApp.getApplicant().getAddress().city));
		AddressOneField.getSubFields().add(
				new Field("State", loanApp.getApplicant().getAddress().state));
		AddressOneField.getSubFields().add(
				new Field("StreetAddress", loanApp.getApplicant().getAddress().streetAdress));
		AddressOneField.getSubFields().add(
				new Field("Type", loanApp.getApplicant().getAddress().type));
		AddressOneField.getSubFields().add(
				new Field("ZipCode", loanApp.getApplicant().getAddress().zipCode));

		Field ApplicantField = new Field("Applicant", "");
		ApplicantField.InitializeSubFields();
		ApplicantField.getSubFields().add(AddressOneField);
		ApplicantField.getSubFields().add(
				new Field("EMail", loanApp.getApplicant().getEmail()));
		ApplicantField.getSubFields().add(
				new Field("FirstName", loanApp.getApplicant().getFirstName()));
		ApplicantField.getSubFields().add(new Field("HomePhone", loanApp
				.getApplicant().getHomePhone(), true));
		ApplicantField.getSubFields().add(
				new Field("LastName", loanApp.getApplicant().getLastName()));
		ApplicantField.getSubFields().add(
				new Field("MaritalStatus", loanApp.getApplicant().getMaritalStatus()));
		ApplicantField.getSubFields().add(
				new Field("MiddleName", loanApp.getApplicant().getMiddleName(), true));
		ApplicantField.getSubFields().add(
				new Field("MobilePhone", loanApp.getApplicant().getMobilePhone(), true));
		ApplicantField.getSubFields().add(
				new Field("PreferredContact", loanApp.getApplicant().getPreferredContact()));
		ApplicantField.getSubFields().add(
				new Field("SSN", loanApp.getApplicant().getSSN()));
		ApplicantField.getSubFields().add(new Field("WorkPhone", loanApp.getApplicant().getWorkPhone() , true));
		
		// All eight Collateral entries are empty strings with the extra true argument, so the
		// block always goes out with every child present and none holding a value.
		Field CollateralField = new Field("Collateral", "");
		CollateralField.InitializeSubFields();
		CollateralField.getSubFields().add(new Field("AutoMake", "", true));
		CollateralField.getSubFields().add(new Field("AutoModel", "", true));
		CollateralField.getSubFields().add(new Field("Code", "", true));
		CollateralField.getSubFields().add(new Field("Description", "", true));
		CollateralField.getSubFields().add(new Field("REId", "", true));
		CollateralField.getSubFields().add(new Field("RELegalDescription", "", true));
		CollateralField.getSubFields().add(new Field("REOwner", "", true));
		CollateralField.getSubFields().add(new Field("Type", "", true));

		Field AddressTwoField = new Field("Address", "");
		AddressTwoField.InitializeSubFields();
		AddressTwoField.getSubFields().add(
				new Field("City", loanApp.getReferenceInfo().getAddress().city));
		AddressTwoField.getSubFields().add(
				new Field("State", loanApp.getReferenceInfo().getAddress().state));
		AddressTwoField.getSubFields().add(
				new Field("StreetAddress", loanApp.getReferenceInfo().getAddress().streetAdress));
		AddressTwoField.getSubFields().add(
				new Field("Type", loanApp.getReferenceInfo().getAddress().type));
		AddressTwoField.getSubFields().add(
				new Field("ZipCode", loanApp.getReferenceInfo().getAddress().zipCode));

		// Every reference entry carries the extra true argument, whereas among the applicant
		// entries only the phones and MiddleName do.
		Field ReferenceField = new Field("Reference", "");
		ReferenceField.InitializeSubFields();
		ReferenceField.getSubFields().add(AddressTwoField);
		ReferenceField.getSubFields().add(
				new Field("EMail", loanApp.getReferenceInfo().getEmail(), true));
		ReferenceField.getSubFields().add(
				new Field("FirstName", loanApp.getReferenceInfo().getFirstName(), true));
		ReferenceField.getSubFields().add(
				new Field("HomePhone", loanApp.getReferenceInfo().getHomePhone(), true));
		ReferenceField.getSubFields().add(new Field("LastName", loanApp.getReferenceInfo().getLastName(), true));
		ReferenceField.getSubFields().add(
				new Field("MaritalStatus", loanApp.getReferenceInfo().getMaritalStatus(), true));
		ReferenceField.getSubFields().add(
				new Field("MiddleName", loanApp.getReferenceInfo().getMiddleName(), true));
		ReferenceField.getSubFields().add(
				new Field("MobilePhone", loanApp.getReferenceInfo().getMobilePhone(), true));
		ReferenceField.getSubFields().add(
				new Field("PreferredContact", loanApp.getReferenceInfo().getPreferredContact(), true));
		ReferenceField.getSubFields().add(
				new Field("SSN", loanApp.getReferenceInfo().getSSN(), true));
		ReferenceField.getSubFields().add(
				new Field("WorkPhone", loanApp.getReferenceInfo().getWorkPhone(), true));

		// Only these top-level entries get their prefix when written. Branch, Frequency,
		// PurposeCode and ReferenceType are fixed values rather than values taken from loanApp.
		ArrayList<Field> fields = new ArrayList<Field>();
		fields.add(ApplicantField);
		fields.add(new Field("Branch", "2", true));
		fields.add(CollateralField);
		fields.add(new Field("CurrentEmployerName", loanApp.getCurrentEmployerName()));
		fields.add(new Field("CurrentEmployerPosition", loanApp.getCurrentEmployerPosition()));
		fields.add(new Field("DisbursementDate", currentDate.toString()));
		fields.add(new Field("FirstDueDate", currentDate.toString()));
		fields.add(new Field("Frequency", "12"));
		fields.add(new Field("JobStartDate", loanApp.getCurrentEmployerStartDate()));
		fields.add(new Field("LoanType", loanApp.getLoanType().getBodyText()));
		fields.add(new Field("MonthlyIncome", Integer.toString(loanApp.getMonthlyIncome())));
		fields.add(new Field("PurposeCode", "0", true));
		fields.add(ReferenceField);
		fields.add(new Field("ReferenceType", "0", true));
		fields.add(new Field("RelationshipToApplicant", loanApp.getLoanReferenceType(), true));
		// The amount is formatted with Float.toString, so 1500 goes out as 1500.0, while
		// MonthlyIncome and Term are sent as integer text.
		fields.add(new Field("RequestedAmount",Float.toString(loanApp.getAmount())));
		fields.add(new Field("Term", Integer.toString(loanApp.getLoanTerm().getTerm())));
		
		fields.add(new Field("Token", getToken()));
		HttpEntity response = null;
		try 
		{
			response = PostData("LoanApplication", fields);
		} 
		catch (Exception e) 
		{
			// On a failed post the method returns the empty string at once and, unlike
			// GetLoanReferenceInfo, leaves info and result as they were.
			return returnValue;
		}
		
		LoanApplicationResponseParser parser = new LoanApplicationResponseParser(response, getContext());
		parser.parse();
		this.setInfo(parser.getInfo());
		this.setResult(parser.getResult());

		// For example, application id 42 and code 0 give "42_0".
		returnValue = parser.getApplicationId() + "_" + parser.getCode();
		return returnValue;
	}
}
