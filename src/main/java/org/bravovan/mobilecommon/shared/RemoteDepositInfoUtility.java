/*
 * Converts a RemoteDepositInfo to JSON and back with a fresh Gson per call. Any exception is
 * swallowed, leaving an empty string from SerializeInfo or null from DeserializeInfo.
 */
package org.bravovan.mobilecommon.shared;

import com.google.gson.Gson;

import org.bravovan.mobilecommon.data.RemoteDepositInfo;

public class RemoteDepositInfoUtility {
	
	public static String SerializeInfo(RemoteDepositInfo rdi)
	{
		Gson gson = new Gson();
		String thisJSON = "";
		
		try{thisJSON = gson.toJson(rdi);}catch(Exception ex){}
		return thisJSON;
	}
	public static RemoteDepositInfo DeserializeInfo(String json)
	{
		Gson gson = new Gson();
		RemoteDepositInfo thisRDI = null;
		try{thisRDI = gson.fromJson(json, RemoteDepositInfo.class);}catch(Exception ex){}
		return thisRDI;
	}
	
}
