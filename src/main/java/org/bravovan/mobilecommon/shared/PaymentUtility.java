/*
 * JSON conversion for Payment objects and ArrayLists of them through Gson. Any exception is caught
 * and turned into an empty string on writing or null on reading.
 */
package org.bravovan.mobilecommon.shared;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.bravovan.mobilecommon.data.Payment;

public class PaymentUtility {
	public static String SerializePaymentList(ArrayList<Payment> payments)
	{
		Gson gson = new Gson();
		String thisJSON = "";
		try{thisJSON = gson.toJson(payments);}catch(Exception ex){}
		return thisJSON;
	}
	
	public static ArrayList<Payment> DeserializePaymentList(String json)
	{
		// Only the list reader checks for null up front, returning null before any Gson work.
		if (json == null)
			return null;
		
		Gson gson = new Gson();
		// The TypeToken carries ArrayList<Payment>, so array entries become Payment objects.
		Type thisType = new TypeToken<ArrayList<Payment>>(){}.getType();
		ArrayList<Payment> thisList = null;
		try{thisList = gson.fromJson(json, thisType);}catch(Exception ex){}
		return thisList;
	}
	public static String SerializePayment(Payment payment)
	{
		Gson gson = new Gson();
		String thisJSON = "";
		try{thisJSON = gson.toJson(payment);}catch(Exception ex){}
		return thisJSON;
	}
	public static Payment DeserializePayment(String json)
	{
		Gson gson = new Gson();
		Payment thisPayment = null;
		try{thisPayment = gson.fromJson(json, Payment.class);}catch(Exception ex){}
		return thisPayment;
	}
}
