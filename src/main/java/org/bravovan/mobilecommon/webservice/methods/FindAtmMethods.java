/*
 * Looks up locations near a point by posting coordinates, a radius, the session token and a
 * location type to the ATMInfo call. It then stores the parser's info and result on the base and
 * returns the parser's location list.
 */
package org.bravovan.mobilecommon.webservice.methods;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.LocationInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.webservice.Field;
import org.bravovan.mobilecommon.webservice.FindAtmResponseParser;
import org.bravovan.mobilecommon.webservice.WebServiceBase;

public class FindAtmMethods extends WebServiceBase {
	public FindAtmMethods(Context context, String session_token) {
		super(context, session_token);
	}
	
	public FindAtmMethods(Context context) {
		super(context, null);
	}
	
	public ArrayList<LocationInfo> getLocations(double lat, double lng, int radius, String type) throws NetworkConnectionException {
		ArrayList<Field> postData = new ArrayList<Field>();
		
		// Numbers go out as text through String.valueOf, so a latitude of 40.5 is sent as "40.5"
		// and a radius of 5 as "5".
		postData.add(new Field("Latitude", String.valueOf(lat)));
		postData.add(new Field("Longitude", String.valueOf(lng)));
		postData.add(new Field("Radius", String.valueOf(radius)));
		postData.add(new Field("Token", getToken()));
		postData.add(new Field("Type", type));

		HttpEntity en = null;
		
		// Any failure in PostData is printed and leaves en null, and the parser still runs on it.
		try {
			en = PostData("ATMInfo", postData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		FindAtmResponseParser parser = new FindAtmResponseParser(en, getContext());		
		parser.parse();
		
		setInfo(parser.getInfo());
		setResult(parser.getResult());
		
		return parser.getLocations();
	}
}
