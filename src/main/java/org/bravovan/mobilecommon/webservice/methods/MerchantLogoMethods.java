/*
 * Fetches the merchant logo list with a plain HTTP GET to a URL held in the app's string
 * resources, sending no token or fields, and parses the reply into MerchantLogoInfo objects.
 */
package org.bravovan.mobilecommon.webservice.methods;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.MerchantLogoInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.webservice.MerchantLogoResponseParser;
import org.bravovan.mobilecommon.webservice.WebServiceBase;

public class MerchantLogoMethods extends WebServiceBase {

	public MerchantLogoMethods(Context context, String Url) {
		super(context, Url);
	}

	public MerchantLogoMethods(Context context) {
		super(context, null);
	}
	
    public ArrayList<MerchantLogoInfo> GetMerchantLogos() throws NetworkConnectionException
    {
    	ArrayList<MerchantLogoInfo> Results = null;

		Resources res = getContext().getApplicationContext().getResources();
		String merchantListUrl = res.getString(R.string.webservice_MerchantLogoCSVUrl);

    	HttpEntity response = null;
		try 
		{
			// A failed GET is only printed, and the null response still reaches the parser.
			response = this.GetUrl(merchantListUrl);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		MerchantLogoResponseParser remoteDepositInfoParser = new MerchantLogoResponseParser(response, getContext());
		Results = remoteDepositInfoParser.GetMerchantLogos();
		// Info holds the HTTP status code as text, such as "200", and result holds the status
		// message; neither is parsed from the reply body.
		this.setInfo(String.valueOf(this.getHttpResponseCode()));
		this.setResult(this.getHttpResponseMessage());

    	return Results;
    }
}
