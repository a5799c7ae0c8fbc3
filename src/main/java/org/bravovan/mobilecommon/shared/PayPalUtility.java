/*
 * Gson JSON round trips for three types: PayPal history data, a payment and a payment type. Every
 * method makes a fresh Gson and discards any exception, so a serializer falls back to an empty
 * string and a deserializer to null. Callers must check for those values, since nothing is thrown.
 */
package org.bravovan.mobilecommon.shared;

import com.google.gson.Gson;

import org.bravovan.mobilecommon.data.PayPalPayment;
import org.bravovan.mobilecommon.data.PayPalPaymentType;
import org.bravovan.mobilecommon.tasks.PayPalHistoryData;

public class PayPalUtility {
	
	public static String SerializePayPalHistoryData(PayPalHistoryData paypalData)
	{
		Gson gson = new Gson();
		String thisJSON = "";
		
		// The JSON produced here is what DeserializePayPalHistoryData reads back, since both use
		// default Gson settings.
		try{thisJSON = gson.toJson(paypalData);}catch(Exception ex){}
		return thisJSON;
	}
	public static PayPalHistoryData DeserializePayPalHistoryData(String json)
	{
		Gson gson = new Gson();
		PayPalHistoryData thisData = null;
		try{thisData = gson.fromJson(json, PayPalHistoryData.class);}catch(Exception ex){}
		return thisData;
	}
	public static String SerializePayPalInfo(PayPalPayment ppi)
	{
		Gson gson = new Gson();
		String thisJSON = "";
		try{thisJSON = gson.toJson(ppi);}catch(Exception ex){}
		return thisJSON;
	}
	public static PayPalPayment DeserializePayPalInfo(String json)
	{
		Gson gson = new Gson();
		PayPalPayment thisPPI = null;
		// Malformed JSON or a type mismatch ends in null, the same as empty input.
		try{thisPPI = gson.fromJson(json, PayPalPayment.class);}catch(Exception ex){}
		return thisPPI;
	}
	public static String SerializePayPalPaymentType(PayPalPaymentType ppi)
	{
		Gson gson = new Gson();
		String thisJSON = "";
		try{thisJSON = gson.toJson(ppi);}catch(Exception ex){}
		return thisJSON;
	}
	public static PayPalPaymentType DeserializePayPalPaymentType(String json)
	{
		Gson gson = new Gson();
		PayPalPaymentType thisPPI = null;
		try{thisPPI = gson.fromJson(json, PayPalPaymentType.class);}catch(Exception ex){}
		return thisPPI;
	}
}
