/*
 * Turns a free-text address into a GeoCode by requesting CSV output from a maps geocoding URL and
 * parsing the reply. Unlike the other service calls here, it posts no fields and stores no info or
 * result on the base.
 */
package org.bravovan.mobilecommon.webservice.methods;

import android.content.Context;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.GeoCode;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.webservice.GeoCodingResponseParser;
import org.bravovan.mobilecommon.webservice.WebServiceBase;

public class GeoCodingMethods extends WebServiceBase {
	public GeoCodingMethods(Context context, String session_token) {
		super(context, session_token);
	}
	
	public GeoCodingMethods(Context context) {
		super(context, null);
	}
	
	public GeoCode GetGeoCode(String addr) throws NetworkConnectionException {
		HttpEntity en = null;
		
		// The address is URL-encoded first, so "1 Main St" becomes "1+Main+St". The one-argument
		// encode uses the platform default charset.
		addr = URLEncoder.encode(addr);

		// The URL holds a %1$s slot for the address, and the encoded address is passed to PostUrl
		// separately. The key comes from a string resource.
		String url = "http://maps.google.com/maps/geo?q=%1$s&output=csv&oe=utf8&sensor=false&key=" + getContext().getString(R.string.mapdata_GeoCodeKey);
		
		try {
			en = PostUrl(url, addr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		GeoCodingResponseParser parser = new GeoCodingResponseParser(en, getContext());
		
		GeoCode gc = parser.parse();
		
		return gc;
	}
}
