package org.bravovan.mobilecommon.shared;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.bravovan.mobilecommon.data.MFAChannel;

/**
 * Gson round trips for MFA channels kept in DataCache. Serialize methods return an empty string
 * when Gson throws. Deserialize methods return null for a null or malformed string.
 */
public class MFAUtility {
	/**
	 * Used to serialize mfa channel list to cache
	 * @param mfaChannelList to be serialized to DataCache
	 * @return serialized
	 */
	public static String SerializeMFAChannelList(ArrayList<MFAChannel> mfaChannelList) {
		String serialized ="";
		Gson gson = new Gson();
		try
		{
			serialized= gson.toJson(mfaChannelList); 
		}
		catch (Exception e)
		{}
		finally
		{
		}
		return serialized;
	}
	
	/**
	 * Used to deserialized mfa channel list from DataCache
	 * @param cache serialized MFA Channel List
	 * @return the deserialized channel list
	 */
	public static ArrayList<MFAChannel> DeserializeAccountInfoList(String cache)
	{
		ArrayList<MFAChannel> channels = null;
		Gson gson = new Gson();
		try
		{
			
			// This reads the output of SerializeMFAChannelList. The TypeToken keeps MFAChannel as
			// the element type instead of Gson's generic maps.
			Type listType = new TypeToken<ArrayList<MFAChannel>>() {}.getType();
			channels = gson.fromJson(cache, listType);
		}
		catch (Exception e)
		{
		}
		finally
		{
		}
		return channels;
	}
	/**
	 * Used to serialize mfa channel to cache.
	 * @param mfaChannel the MFAChannel to be serialized
	 * @return serialized
	 */
	public static String SerializeMFAChannel(MFAChannel mfaChannel) {
		String serialized ="";
		Gson gson = new Gson();
		try
		{
			serialized= gson.toJson(mfaChannel); 
		}
		catch (Exception e)
		{}
		finally
		{
		}
		return serialized;
	}

	
	/**
	 * Used to deserialized mfa channel from DataCache
	 * @param mfaChannel the serialized string
	 * @return the deserialized channel
	 */
	public static MFAChannel DeserializeMFAChannel(String mfaChannel)
	{
		MFAChannel channel = null;
		Gson gson = new Gson();
		try
		{
			channel = gson.fromJson(mfaChannel, MFAChannel.class);
		}
		catch (Exception e)
		{
		}
		finally
		{
		}
		return channel;
	}
	
	
}
