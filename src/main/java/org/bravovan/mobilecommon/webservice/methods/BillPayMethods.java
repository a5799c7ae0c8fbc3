/*
 * Builds and posts the bill-pay requests to the web service's BillPay call and parses each reply
 * with a matching response parser. These requests cover the enrollment check, payee and payment
 * listing, and adding, editing or cancelling a payment. Every request is the same set of twelve
 * fields held in the shared fields list. Each public method first rebuilds that set from the
 * current token, then fills in RequestType, BPToken and the sub-fields of the one request block it
 * needs, and posts the whole list. IsEnrolled stores the bill-pay token the server returns, and
 * later calls read it back through getToken() when they rebuild the Token field.
 */
package org.bravovan.mobilecommon.webservice.methods;

import android.content.Context;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.Payee;
import org.bravovan.mobilecommon.data.Payment;
import org.bravovan.mobilecommon.webservice.BillPayAddPaymentResponse;
import org.bravovan.mobilecommon.webservice.BillPayCancelPaymentResponse;
import org.bravovan.mobilecommon.webservice.BillPayEditPaymentResponse;
import org.bravovan.mobilecommon.webservice.BillPayEnrollResponseParser;
import org.bravovan.mobilecommon.webservice.BillPayPayeeListResponse;
import org.bravovan.mobilecommon.webservice.BillPayPaymentListResponse;
import org.bravovan.mobilecommon.webservice.Field;
import org.bravovan.mobilecommon.webservice.WebServiceBase;
import org.xml.sax.SAXException;

public class BillPayMethods extends WebServiceBase {
	//Private fields
	private Field _addPayee = null;
	/**
	 * Request-block fields, one per operation. All of them are posted with every request, but a
	 * method attaches sub-fields only to the block for its own operation.
	 */
	private Field _addPayment = null;
	private Field _cancelPayment = null;
	private Field _deletePayee = null;
	private Field _editPayee = null;
	private Field _editPayment = null;
	private Field _enroll = null;
	private Field _listPayees = null;
	private Field _listPayments = null;
	/**
	 * Plain value fields: BPToken and RequestType start empty and are set per call, while Token
	 * starts with the token passed to InitializeFields.
	 */
	private Field _bpToken = null;
	private Field _requestType = null;
	private Field _token = null;
	
	/**
	 * The list that is actually posted. Its order follows the add calls in InitializeFields, and
	 * it is cleared and refilled on each request rather than appended to.
	 */
	private ArrayList<Field> fields = new ArrayList<Field>();
	
	/////////////////
	//CONSTRUCTORS
	/////////////////
	public BillPayMethods(Context context, String bpToken) {
		// The given bill-pay token becomes the base token, so getBPToken() and each later
		// InitializeFields(getToken()) start from it.
		super(context, bpToken);
		InitializeFields(bpToken);
	}

	///////////////     
    //PROPERTIES
	///////////////
	public String getBPToken() {
		return getToken();	
	}

	/////////////////////////////////
    //INITIALIZATION
	/////////////////////////////////
	private void InitializeFields(String bpToken) {
		fields.clear();
		
		// Request blocks are built with an extra true argument that the plain value fields below
		// do not get.
		_addPayee = new Field("BPAddPayeeRQ", "", true);
		_addPayment = new Field("BPAddPaymentRQ", "", true);
		_cancelPayment = new Field("BPCancelPaymentRQ", "", true);
		_deletePayee = new Field("BPDeletePayeeRQ", "", true);
		_editPayee = new Field("BPEditPayeeRQ", "", true);
		_editPayment = new Field("BPEditPaymentRQ", "", true);
		_enroll = new Field("BPEnrollRQ", "", true);
		_listPayees = new Field("BPListPayeesRQ", "", true);
		_listPayments = new Field("BPListPaymentsRQ", "", true);
		_bpToken = new Field("BPToken", "");
		_requestType = new Field("RequestType", "");
		_token = new Field("Token", bpToken);
		
		// Every top-level field carries prefix "b", while the sub-fields added by the operation
		// methods use "c".
		_addPayee.setPrefix("b");
		_addPayment.setPrefix("b");
		_cancelPayment.setPrefix("b");
		_deletePayee.setPrefix("b");
		_editPayee.setPrefix("b");
		_editPayment.setPrefix("b");
		_enroll.setPrefix("b");
		_listPayees.setPrefix("b");
		_listPayments.setPrefix("b");
		_bpToken.setPrefix("b");
		_requestType.setPrefix("b");
		_token.setPrefix("b");
		
		fields.add(_addPayee);
		fields.add(_addPayment);
		fields.add(_cancelPayment);
		fields.add(_deletePayee);
		fields.add(_editPayee);
		fields.add(_editPayment);
		fields.add(_enroll);
		fields.add(_listPayees);
		fields.add(_listPayments);
		fields.add(_bpToken);
		fields.add(_requestType);
		fields.add(_token);
	}
	
	/////////////////////
	//METHODS
	/////////////////////

 	//Billpay
    
	public boolean IsEnrolled() throws NetworkConnectionException {
		boolean response = false;
		
	    HttpEntity en = null;
		
		// Rebuilds from the current token. Only the enroll block is altered: it is marked as not
		// allowed to be null and as an empty field, and no sub-fields are attached.
		InitializeFields(getToken());
		_enroll.setCanBeNull(false);
		_enroll.setIsEmptyField(true);
		
		_requestType.setFieldValue("ISENROLLED");
		
		// Each listed exception is printed and swallowed, leaving en null for the parser.
		// Exceptions not listed here, such as NetworkConnectionException, are not caught in this
		// method.
		try {
			en = PostData("BillPay",fields);
		} catch(ClientProtocolException cpe) {
			cpe.printStackTrace(); 
		}
		catch(URISyntaxException use) {
			use.printStackTrace();
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
		catch(IllegalStateException ise) {
			ise.printStackTrace();
		}		
		catch(ParserConfigurationException pce) {
			pce.printStackTrace();
		}
		catch(SAXException sae){
			sae.printStackTrace();
		}		
		
		BillPayEnrollResponseParser parser = new BillPayEnrollResponseParser(en, getContext());
		setInfo(parser.getInfo());
		setResult(parser.getResult());
		// The returned bill-pay token replaces the base token, so the Token field of each later
		// request built by InitializeFields(getToken()) carries it.
		setToken(parser.getBPToken());
		response = parser.getIsEnrolled();
		
		return response;
	}

	/**
	 * The bpToken argument fills the BPToken field, separately from the Token field taken from
	 * getToken(). The payee block gets two empty sub-fields, ModuleCode and Payee.
	 */
	public ArrayList<Payee> GetPayeeList(String bpToken) throws NetworkConnectionException  {
		ArrayList<Payee> response = null;
		
	    HttpEntity en = null;
		
		InitializeFields(getToken());
		_requestType.setFieldValue("LISTPAYEES");
		_bpToken.setFieldValue(bpToken);
		
		Field moduleCode = new Field("ModuleCode", "", true);
		Field payee = new Field("Payee", "", true);
		
		moduleCode.setPrefix("c");
		payee.setPrefix("c");

		_listPayees.InitializeSubFields();
		_listPayees.getSubFields().add(moduleCode);
		_listPayees.getSubFields().add(payee);
		
		try {
			en = PostData("BillPay",fields);
		} catch(ClientProtocolException cpe) {
			cpe.printStackTrace(); 
		}
		catch(URISyntaxException use) {
			use.printStackTrace();
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
		catch(IllegalStateException ise) {
			ise.printStackTrace();
		}		
		catch(ParserConfigurationException pce) {
			pce.printStackTrace();
		}
		catch(SAXException sae){
			sae.printStackTrace();
		}		
		
		BillPayPayeeListResponse parser = new BillPayPayeeListResponse(en, getContext());
		parser.parse();
		setInfo(parser.getInfo());
		setResult(parser.getResult());
		response = parser.getPayees();

		return response;
	}
	
	/**
	 * Lists payments with IncludePaid "false" and IncludePending "true", the reverse of
	 * GetPaymentHistory. startDate is sent unchanged as the StartDate text.
	 */
	public ArrayList<Payment> GetPendingPayments(String bpToken, String startDate) throws NetworkConnectionException {
		ArrayList<Payment> response = null;
		
	    HttpEntity en = null;
		
		InitializeFields(getToken());
		_requestType.setFieldValue("LISTPAYMENTS");
		_bpToken.setFieldValue(bpToken);
		
		Field includePaid = new Field("IncludePaid", "false");
		includePaid.setPrefix("c");
		Field includePending = new Field("IncludePending", "true");
		includePending.setPrefix("c");
		Field startDt = new Field("StartDate", startDate);
		startDt.setPrefix("c");
		Field moduleCode = new Field("ModuleCode", "", true);
		moduleCode.setPrefix("c");

		// A fresh sub-field list is set up on the payments block before the four "c"-prefixed
		// flags are added to it.
		_listPayments.InitializeSubFields();
		_listPayments.getSubFields().add(includePaid);
		_listPayments.getSubFields().add(includePending);
		_listPayments.getSubFields().add(moduleCode);
		_listPayments.getSubFields().add(startDt);
		
		try {
			en = PostData("BillPay",fields);
		} catch(ClientProtocolException cpe) {
			cpe.printStackTrace(); 
		}
		catch(URISyntaxException use) {
			use.printStackTrace();
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
		catch(IllegalStateException ise) {
			ise.printStackTrace();
		}		
		catch(ParserConfigurationException pce) {
			pce.printStackTrace();
		}
		catch(SAXException sae){
			sae.printStackTrace();
		}		
		
		// This parser receives an extra true argument that the history call does not pass;
		// otherwise both calls handle the reply the same way.
		BillPayPaymentListResponse parser = new BillPayPaymentListResponse(en, getContext(), true);
		parser.parse();
		setInfo(parser.getInfo());
		setResult(parser.getResult());
		response = parser.getPayments();

		return response;
	}
	
	/**
	 * Same request as GetPendingPayments with the two flags swapped, so paid payments are included
	 * and pending ones left out.
	 */
	public ArrayList<Payment> GetPaymentHistory(String bpToken, String startDate) throws NetworkConnectionException  {
		ArrayList<Payment> response = null;
		
	    HttpEntity en = null;
		
		InitializeFields(getToken());
		_requestType.setFieldValue("LISTPAYMENTS");
		_bpToken.setFieldValue(bpToken);
		
		Field includePaid = new Field("IncludePaid", "true");
		includePaid.setPrefix("c");
		Field includePending = new Field("IncludePending", "false");
		includePending.setPrefix("c");
		Field startDt = new Field("StartDate", startDate);
		startDt.setPrefix("c");
		Field moduleCode = new Field("ModuleCode", "", true);
		moduleCode.setPrefix("c");

		_listPayments.InitializeSubFields();
		_listPayments.getSubFields().add(includePaid);
		_listPayments.getSubFields().add(includePending);
		_listPayments.getSubFields().add(moduleCode);
		_listPayments.getSubFields().add(startDt);
		
		try {
			en = PostData("BillPay",fields);
		} catch(ClientProtocolException cpe) {
			cpe.printStackTrace(); 
		}
		catch(URISyntaxException use) {
			use.printStackTrace();
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
		catch(IllegalStateException ise) {
			ise.printStackTrace();
		}		
		catch(ParserConfigurationException pce) {
			pce.printStackTrace();
		}
		catch(SAXException sae){
			sae.printStackTrace();
		}		
		
		BillPayPaymentListResponse parser = new BillPayPaymentListResponse(en, getContext());
		parser.parse();
		setInfo(parser.getInfo());
		setResult(parser.getResult());
		response = parser.getPayments();

		return response;
	}
	
	/**
	 * Nests the payment one level deeper than edit or cancel do. The block holds ModuleCode plus a
	 * Payments container whose only sub-field is payment.toField(), and that field keeps whatever
	 * prefix toField() gave it.
	 */
	public void AddPayment(String bpToken, Payment payment) throws NetworkConnectionException {
		HttpEntity en = null;
		
		InitializeFields(getToken());
		_requestType.setFieldValue("ADDPAYMENT");
		_bpToken.setFieldValue(bpToken);
		
		_addPayment.InitializeSubFields();
		Field moduleCode = new Field("ModuleCode", "", true);
		moduleCode.setPrefix("c");
		Field paymentList = new Field("Payments", "");
		paymentList.setPrefix("c");
		paymentList.InitializeSubFields();
		paymentList.getSubFields().add(payment.toField());
		
		_addPayment.getSubFields().add(moduleCode);
		_addPayment.getSubFields().add(paymentList);
		
		try {
			en = PostData("BillPay",fields);
		} catch(ClientProtocolException cpe) {
			cpe.printStackTrace(); 
		}
		catch(URISyntaxException use) {
			use.printStackTrace();
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
		catch(IllegalStateException ise) {
			ise.printStackTrace();
		}		
		catch(ParserConfigurationException pce) {
			pce.printStackTrace();
		}
		catch(SAXException sae){
			sae.printStackTrace();
		}		 
		
		// Nothing is returned; callers learn the outcome from the info and result stored on the
		// base. These are read from the parser straight after construction, with no parse() call.
		BillPayAddPaymentResponse parser = new BillPayAddPaymentResponse(en, getContext());
		setInfo(parser.getInfo());
		setResult(parser.getResult());
	}
	
	/**
	 * Puts the payment field directly inside the edit block next to ModuleCode, setting its prefix
	 * to "c" over whatever toField() assigned.
	 */
	public void EditPayment(String bpToken, Payment payment) throws NetworkConnectionException {
		HttpEntity en = null;
		
		InitializeFields(getToken());
		_requestType.setFieldValue("EDITPAYMENT");
		_bpToken.setFieldValue(bpToken);
		
		_editPayment.InitializeSubFields();
		Field moduleCode = new Field("ModuleCode", "", true);
		Field payment2 = payment.toField();
		moduleCode.setPrefix("c");
		payment2.setPrefix("c");
		_editPayment.getSubFields().add(moduleCode);
		_editPayment.getSubFields().add(payment2);
		
		try {
			en = PostData("BillPay",fields);
		} catch(ClientProtocolException cpe) {
			cpe.printStackTrace(); 
		}
		catch(URISyntaxException use) {
			use.printStackTrace();
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
		catch(IllegalStateException ise) {
			ise.printStackTrace();
		}		
		catch(ParserConfigurationException pce) {
			pce.printStackTrace();
		}
		catch(SAXException sae){
			sae.printStackTrace();
		}		 
		
		BillPayEditPaymentResponse parser = new BillPayEditPaymentResponse(en, getContext());
		setInfo(parser.getInfo());
		setResult(parser.getResult());
	}
	
	/**
	 * Built the same way as EditPayment, but in the cancel block and with RequestType
	 * CANCELPAYMENT.
	 */
	public void CancelPayment(String bpToken, Payment payment) throws NetworkConnectionException {
		HttpEntity en = null;
		
		InitializeFields(getToken());
		_requestType.setFieldValue("CANCELPAYMENT");
		_bpToken.setFieldValue(bpToken);
		
		_cancelPayment.InitializeSubFields();
		Field moduleCode = new Field("ModuleCode", "", true);
		Field payment2 = payment.toField();
		moduleCode.setPrefix("c");
		payment2.setPrefix("c");
		_cancelPayment.getSubFields().add(moduleCode);
		_cancelPayment.getSubFields().add(payment2);
		
		try {
			en = PostData("BillPay",fields);
		} catch(ClientProtocolException cpe) {
			cpe.printStackTrace(); 
		}
		catch(URISyntaxException use) {
			use.printStackTrace();
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
		catch(IllegalStateException ise) {
			ise.printStackTrace();
		}		
		catch(ParserConfigurationException pce) {
			pce.printStackTrace();
		}
		catch(SAXException sae){
			sae.printStackTrace();
		}		 
		
		BillPayCancelPaymentResponse parser = new BillPayCancelPaymentResponse(en, getContext());
		setInfo(parser.getInfo());
		setResult(parser.getResult());
	}
	
}
