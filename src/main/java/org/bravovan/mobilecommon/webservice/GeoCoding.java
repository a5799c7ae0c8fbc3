/*
 * Looks up an address with a web geocoding request that asks for comma-separated output, sent
 * through PostUrl from the base class. The nested GeocodingResponse reads the whole reply body,
 * splits it on commas and keeps the third and fourth values as latitude and longitude text.
 */
package org.bravovan.mobilecommon.webservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.bravovan.mobilecommon.data.GeoCode;

public class GeoCoding extends WebServiceBase {
	/**
	 * Returns null if the request throws ClientProtocolException or IOException; other runtime
	 * exceptions reach the caller.
	 */
	public GeocodingResponse GetGeoCode(String searchAddress) {
		HttpEntity rsp = null;
		GeocodingResponse rr = null;
		try 
		{
			rsp = PostUrl("http://maps.google.com/maps/geo?q=%1$s&output=csv" +  // CSV output
					         "&oe=utf8" + 
							 "&sensor=false" +     // Indicates whether the request has come from a device with a location sensor
							 "&key=YOUR_API_KEY", searchAddress);
			rr = new GeocodingResponse(rsp);
		}
		catch(ClientProtocolException e)
		{
			rr = null;
		}
		catch(IOException e)
		{
			rr = null;
		}
		return rr; 
	}
	
	
	public class GeocodingResponse extends XmlResponseParserBase 
	{ 
		private GeoCode _geo = null;
	    private ArrayList<Error> _errors = null;

        /**
         * A null entity, a read error or fewer than four comma-separated values leave getGeoCode
         * returning null. For example, the body "a,b,12.5,-3.25" stores latitude "12.5" and
         * longitude "-3.25".
         */
        public GeocodingResponse(HttpEntity entity) 
		{
			super();
			if(entity != null)
			{
			    try
			    {
                    String[] values = ConvertStreamToString(entity.getContent()).split(",");
                    if(values.length >= 4)
                    {
						_geo = new GeoCode();
                        _geo.setLat(values[2]);
                        _geo.setLong(values[3]);
                    }
                }
                catch (IllegalStateException | IOException ignored) {
			    }
            }
		}
		
		public GeoCode getGeoCode() {
			return _geo;
		}

        public ArrayList<Error> getErrors()
        {
            return _errors;
        }

		/**
		 * Joins lines without separators. On a read error it prints the stack trace and returns
		 * what was read so far.
		 */
		private String ConvertStreamToString(InputStream is) 
		 {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is), 4096);
		    StringBuilder sb = new StringBuilder();
		 
		    String line = null;
		    try
		    {
		        while ((line = reader.readLine()) != null) 
		        {
		            sb.append(line);
		        }
		    } 
		    catch (IOException e) 
		    {
		        e.printStackTrace();
		    } 
		    finally 
		    {
		        try 
		        {
		            reader.close();
		        } 
		        catch (IOException e) 
		        {
		 
		        }
		    }
		 
		    return sb.toString();
		}
	}
}
