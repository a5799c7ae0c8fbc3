package org.bravovan.mobilecommon.shared;

import com.google.gson.Gson;

import org.bravovan.mobilecommon.data.ConfigurationInfo;

public class ConfigurationInfoUtility {
	/**
	 * Returns "" instead of throwing when Gson cannot serialize the object.
	 */
	public static String SerializeConfigurationInfo(ConfigurationInfo configInfo)
	{
		Gson gson = new Gson();
		String thisJSON = "";
		try{thisJSON = gson.toJson(configInfo);}catch(Exception ex){}
		return thisJSON;
	}

	/**
	 * Null or unreadable input gives null.
	 */
	public static ConfigurationInfo DeserializeConfigurationInfo(String configInfo)
	{
		Gson gson = new Gson();
		ConfigurationInfo thisConfig = null;
		try{thisConfig = gson.fromJson(configInfo, ConfigurationInfo.class);}catch(Exception ex){}
		return thisConfig;
	}
}
