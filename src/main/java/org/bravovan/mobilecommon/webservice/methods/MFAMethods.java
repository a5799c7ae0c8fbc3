/*
 * Drives the multi-factor step: listing the available channels, asking the service to send a code
 * over a chosen channel, and checking the code the user typed. Each request sends the device's
 * Android id and the session token. Unlike the other service classes here, each method parses and
 * records result and info only when a response came back. After a failed post those values keep
 * whatever an earlier call left.
 */
package org.bravovan.mobilecommon.webservice.methods;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.MFAChannel;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.webservice.Field;
import org.bravovan.mobilecommon.webservice.MFAChannelListResponseParser;
import org.bravovan.mobilecommon.webservice.MFACheckCodeResponseParser;
import org.bravovan.mobilecommon.webservice.MFASendCodeResponseParser;
import org.bravovan.mobilecommon.webservice.MFAWebServiceBase;

public class MFAMethods extends MFAWebServiceBase {

	public MFAMethods(Context context, String url) {
		super(context, url);
	}
	
	public MFAMethods(Context context) {
		super(context);
	}

	/**
	 * Returns null, not an empty list, when the post fails.
	 */
	public ArrayList<MFAChannel> GetMFAChannels()
			throws NetworkConnectionException {
		ArrayList<MFAChannel> results = null;
		ArrayList<Field> fields = new ArrayList<Field>();
		fields.add(new Field("DeviceId", Settings.Secure.getString(getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)));
		fields.add(new Field("Token", getToken()));
		fields.add(new Field("Type", "Android"));
		HttpEntity response = null;
		try {
			response = PostData("MFAChannels", fields);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(response != null) {
			MFAChannelListResponseParser resp = new MFAChannelListResponseParser(response, getContext());
			results = resp.parse();
			this.setResult(resp.getResult());
			this.setInfo(resp.getInfo());
		}
		return results;
	}
	
	/**
	 * Returns true only when the parsed result equals success while ignoring case, so Success or
	 * SUCCESS also pass. Any other result, or no response at all, gives false.
	 */
	public boolean isMFACodeValid(String MFACode) throws NetworkConnectionException {
		ArrayList<Field> fields = new ArrayList<Field>();
		fields.add(new Field("Code", MFACode));
		fields.add(new Field("DeviceId", Settings.Secure.getString(getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)));
		fields.add(new Field("Token", getToken()));
		HttpEntity response = null;
		try {
			response = PostData("MFACheckCode", fields);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(response != null) {
			MFACheckCodeResponseParser parser = new MFACheckCodeResponseParser(response, getContext());
			parser.parse();
			this.setResult(parser.getResult());
			this.setInfo(parser.getInfo());
			if(parser.getResult().equalsIgnoreCase("success")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The channel contributes its own field through toField, placed ahead of the device id and
	 * token. The return value is empty in every case except a successful send in a debuggable
	 * build, so release callers cannot rely on it.
	 */
	public String SendMFAChannelSelection(MFAChannel channel)
			throws NetworkConnectionException {
		String results = "";
		ArrayList<Field> fields = new ArrayList<Field>();
		fields.add(channel.toField());
		fields.add(new Field("DeviceId", Settings.Secure.getString(getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)));
		fields.add(new Field("Token", getToken()));
		HttpEntity response = null;
		try {
			response = PostData("MFASendCode", fields);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(response != null) {
			MFASendCodeResponseParser resp = new MFASendCodeResponseParser(response, getContext());
			results = resp.parse();
			this.setResult(resp.getResult());
			this.setInfo(resp.getInfo());
			
			// The sent code is only handed back in debuggable builds
			if((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
				if(resp.getResult().equalsIgnoreCase("success")) {
					return results;
				}
			}
		}
		return "";
	}
}
