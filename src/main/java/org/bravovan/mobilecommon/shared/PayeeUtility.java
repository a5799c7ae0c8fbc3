/*
 * Serializes Payee objects and ArrayLists of them to JSON with Gson and reads them back; errors
 * are swallowed, giving an empty string or null.
 */
package org.bravovan.mobilecommon.shared;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.bravovan.mobilecommon.data.Payee;

public class PayeeUtility {
	public static String SerializePayeeList(ArrayList<Payee> payees)
	{
		Gson gson = new Gson();
		String thisJSON = "";
		// Each call makes its own Gson, so no state is shared between calls.
		try{thisJSON = gson.toJson(payees);}catch(Exception ex){}
		return thisJSON;
	}
	
	public static ArrayList<Payee> DeserializePayeeList(String json)
	{
		Gson gson = new Gson();
		// A plain ArrayList.class would lose the element type; the TypeToken lets Gson build a
		// Payee object for each array entry.
		Type thisType = new TypeToken<ArrayList<Payee>>(){}.getType();
		ArrayList<Payee> thisList = null;
		try{thisList = gson.fromJson(json, thisType);}catch(Exception ex){}
		return thisList;
	}
	public static String SerializePayee(Payee payee)
	{
		Gson gson = new Gson();
		String thisJSON = "";
		try{thisJSON = gson.toJson(payee);}catch(Exception ex){}
		return thisJSON;
	}
	public static Payee DeserializePayee(String json)
	{
		Gson gson = new Gson();
		Payee thisPayee = null;
		try{thisPayee = gson.fromJson(json, Payee.class);}catch(Exception ex){}
		return thisPayee;
	}
}
