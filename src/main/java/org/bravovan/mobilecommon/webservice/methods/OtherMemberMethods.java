/*
 * Fetches the members the logged-in user can transfer to, sending the user name saved in
 * preferences as the source account along with the session token. The transfer-to-anyone settings
 * from the same reply are kept for the getters below.
 */
package org.bravovan.mobilecommon.webservice.methods;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.MemberInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.Field;
import org.bravovan.mobilecommon.webservice.OtherMemberResponseParser;
import org.bravovan.mobilecommon.webservice.WebServiceBase;

public class OtherMemberMethods extends WebServiceBase 
{
	/**
	 * These stay false and 0 until GetOtherMembers runs. Afterwards they reflect only the most
	 * recent call, including one whose post failed and left the parser with a null response.
	 */
	private boolean _transferToAnyEnabled = false;
	private float _anyMemberLimit =0;
	public OtherMemberMethods(Context context)  
	{
		super(context, null);
	}

	public OtherMemberMethods(Context context, String Url) 
	{
		super(context, Url);
	}

	public ArrayList<MemberInfo> GetOtherMembers() throws NetworkConnectionException 
	{
		ArrayList<MemberInfo> results = null;
		ArrayList<Field> fields = new ArrayList<Field>();
		HttpEntity response = null;

		try 
		{
			fields.add(new Field("SourceAccount", PreferenceUtility.GetUserName(getContext())));
			fields.add(new Field("Token", getToken()));
			response = PostData("TransferInformation", fields);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		OtherMemberResponseParser resp = new OtherMemberResponseParser(response, getContext());
		results = resp.parse();
		this.setInfo(resp.getInfo());
		this.setResult(resp.getResult());
		// Copied from the parser's public fields, so the getters below work without keeping the
		// parser.
		_transferToAnyEnabled = resp.TransferToAnyEnabled;
		_anyMemberLimit = resp.AnyMemberLimit;
		return results;
	}

	public boolean isTransferToAnyEnabled(){return _transferToAnyEnabled;}
	
	public float getAnyMemberLimit(){return _anyMemberLimit;}
	
	
	
}
