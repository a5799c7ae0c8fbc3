/*
 * Converts MerchantLogoInfo objects and ArrayLists of them to and from JSON with Gson. Each call
 * builds its own Gson and swallows any exception, so a failure shows up only as an empty string
 * when writing or null when reading.
 */
package org.bravovan.mobilecommon.shared;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.bravovan.mobilecommon.data.MerchantLogoInfo;

public class MerchantLogoInfoUtility {
	public static String SerializeMerchantInfoLogo(MerchantLogoInfo mli)
	{
		Gson gson = new Gson();
		String thisJSON = "";
		try{thisJSON = gson.toJson(mli);}catch(Exception ex){}
		return thisJSON;
	}
	public static MerchantLogoInfo DeserializeAccountInfo(String mli)
	{
		Gson gson = new Gson();
		MerchantLogoInfo thisMLI = null;
		try{thisMLI = gson.fromJson(mli, MerchantLogoInfo.class);}catch(Exception ex){}
		return thisMLI;
	}
	public static String SerializeMerchantLogoInfoList(ArrayList<MerchantLogoInfo> mliList)
	{
		Gson gson = new Gson();
		String thisJSON = "";
		try{thisJSON = gson.toJson(mliList);}catch(Exception ex){}
		return thisJSON;
	}
	public static ArrayList<MerchantLogoInfo> DeserializeMerchantLogoInfoList(String json)
	{
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// MerchantLogoInfo elements rather than generic maps.
		Type thisType = new TypeToken<ArrayList<MerchantLogoInfo>>(){}.getType();
		ArrayList<MerchantLogoInfo> thisList = null;
		try{thisList = gson.fromJson(json, thisType);}catch(Exception ex){}
		return thisList;
	}
}
