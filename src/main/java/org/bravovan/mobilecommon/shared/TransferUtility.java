/*
 * Converts an AccountTransfer to and from JSON with Gson. Serializing returns "" and deserializing
 * returns null when Gson throws, for example on malformed JSON.
 */
package org.bravovan.mobilecommon.shared;

import com.google.gson.Gson;

import org.bravovan.mobilecommon.data.AccountTransfer;

public class TransferUtility {
	
	public static String SerializeAccountTransfer(AccountTransfer transfer){
		Gson gson = new Gson();
		String ret = "";
		try{
			ret = gson.toJson(transfer);
		}
		catch(Exception ex){
			
		}
		return ret;
	}
	
	public static AccountTransfer DeserializeAccountTransfer(String serializedData){
		Gson gson = new Gson();
		AccountTransfer ret = null;
		try{
			ret = gson.fromJson(serializedData, AccountTransfer.class);
		}
		catch(Exception ex){
			
		}
		return ret;
	}
	
}
