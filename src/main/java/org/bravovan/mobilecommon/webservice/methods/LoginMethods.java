/*
 * Sends login and logout requests to the web service and carries the session token between them.
 * Login posts encrypted credentials with device details, then stores the returned token both on
 * this object and on the Login, along with the user's profile data. Logout later posts that stored
 * token.
 */
package org.bravovan.mobilecommon.webservice.methods;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.Enums;
import org.bravovan.mobilecommon.data.Login;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.shared.Crypto;
import org.bravovan.mobilecommon.webservice.Field;
import org.bravovan.mobilecommon.webservice.LoginResponseParser;
import org.bravovan.mobilecommon.webservice.WebServiceBase;

public class LoginMethods extends WebServiceBase 
{

	public LoginMethods(Context context, String Url) 
	{
		super(context, Url);
	}

	public LoginMethods(Context context) 
	{
		super(context, null);
	}

	/**
	 * Every field is built inside the try, so a failure in Crypto.encrypt or in reading a setting
	 * is caught just like a failed post. It is printed, and the still-null response goes to the
	 * parser.
	 */
	public void Login(Login login) throws NetworkConnectionException 
	{
		ArrayList<Field> fields = new ArrayList<Field>();
		HttpEntity response = null;
		try 
		{
			fields.add(new Field("DeviceId", Settings.Secure.getString(getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)));
			fields.add(new Field("IPAddress", login.getIpAddress()));
			fields.add(new Field("Location", login.getLocation()));
			fields.add(new Field("Number", login.getPhoneNumber()));
			fields.add(new Field("OSType", getContext().getString(R.string.osType)));
			fields.add(new Field("Password", Crypto.encrypt(login.getPassword())));
			fields.add(new Field("Pin", Crypto.encrypt(login.getPin())));
			fields.add(new Field("Username", Crypto.encrypt(login.getUserName())));
			response = PostData("Login", fields);	
		} 
		
		catch (Exception e) 
		{
			e.printStackTrace();	
		} 

		LoginResponseParser resp = new LoginResponseParser(response, getContext());
		resp.parse();
		String token = resp.getToken();
		setToken(token);
		this.setResult(resp.getResult());
		this.setInfo(resp.getInfo());
		
		//If a token was created and passback, we need to store it.
		login.setToken(token);
		login.setFullName(resp.getFullName());
		login.setEmail(resp.getEmail());
		login.setConfigurationInformation(resp.getConfigurationInformation());
		login.setAccounts(resp.getAccounts());
		login.setRemoteDepositInformation(resp.getRemoteDepositInformation());
		
		// The MFA flag is only ever set to true here and never cleared, so a Login object reused
		// after an MFA challenge keeps it set.
		if(getResult().equalsIgnoreCase(Enums.Login.GetLoginCode(getContext(), "MFARequired"))) {
			login.setMFARequired(true);
		}
	}
	
	/**
	 * Posts the current token and ignores both the reply and any failure; the token held by this
	 * object is not cleared.
	 */
	public void Logout()
	{
		ArrayList<Field> fields = new ArrayList<Field>();
		fields.add(new Field("Token", getToken()));
		try
		{
			PostData("Logout", fields);	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
}
