/*
 * Converts LocationInfo lists, single LocationInfo objects and Android Location objects to and
 * from JSON with Gson. The methods are independent and keep no state. On any exception a
 * serializer returns an empty string and a deserializer returns null.
 */
package org.bravovan.mobilecommon.shared;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.bravovan.mobilecommon.data.LocationInfo;

public class LocationInfoUtility {

	public static String SerializeLocationInfoList(ArrayList<LocationInfo> locationInfoList) {
		String serializedLocationInfoList="";
		Gson gson = new Gson();
		try
		{
			// An empty string here signals that toJson threw.
			serializedLocationInfoList =gson.toJson(locationInfoList); 
		}
		catch (Exception e)
		{
		}
		return serializedLocationInfoList;
		
	}
	
	public static ArrayList<LocationInfo> DeserializeLocationInfoList(String serializedLocationInfoList)
	{
		ArrayList<LocationInfo> locationInfoList = null;
		Gson gson = new Gson();
		try
		{
			// The TypeToken keeps the LocationInfo element type, so each array entry becomes a
			// LocationInfo and not a generic map.
			Type listLocationInfoType = new TypeToken<ArrayList<LocationInfo>>() {}.getType();
			locationInfoList = gson.fromJson(serializedLocationInfoList, listLocationInfoType);
		}
		catch (Exception e)
		{
		}
		return locationInfoList;
	}
	
	public static String SerializelocationInfo(LocationInfo locationinfo) {
		String serializedLocationInfo="";
		Gson gson = new Gson();
		try
		{
			serializedLocationInfo =gson.toJson(locationinfo); 
		}
		catch (Exception e)
		{
		}
		finally
		{
		}
		return serializedLocationInfo;
		
	}
	
	public static LocationInfo DeserializelocationInfo(String serializedLocationInfo)
	{
		LocationInfo locationinfo = null;
		Gson gson = new Gson();
		try
		{
			// Null input gives null, the same result as a parse failure, so a caller cannot tell
			// the two apart.
			locationinfo = gson.fromJson(serializedLocationInfo, LocationInfo.class);
		}
		catch (Exception e)
		{}
		finally
		{
		}
		return locationinfo;
	}
	
	public static String Serializelocation(Location location) {
		String serializedLocation="";
		Gson gson = new Gson();
		try
		{
			serializedLocation =gson.toJson(location); 
		}
		catch (Exception e)
		{
		}
		finally
		{
		}
		return serializedLocation;
		
	}
	
	public static Location Deserializelocation(String serializedLocation)
	{
		Location location = null;
		Gson gson = new Gson();
		try
		{
			// Expects text produced by Serializelocation. Any parse failure yields null.
			location = gson.fromJson(serializedLocation, Location.class);
		}
		catch (Exception e)
		{}
		finally
		{
		}
		return location;
	}
}
