/*
 * Parses a comma-separated geocoding reply from the response stream into a GeoCode, keeping the
 * third and fourth values as latitude and longitude. Any failure surfaces from parse as a
 * NetworkConnectionException, including a read error that ConvertStreamToString rethrows as a
 * RuntimeException.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.GeoCode;
import org.bravovan.mobilecommon.data.NetworkConnectionException;

public class GeoCodingResponseParser extends XmlResponseParserBase
{
	private GeoCode _geo = null;

	public GeoCodingResponseParser(Context context) { super(context); }

	public GeoCodingResponseParser(HttpEntity entity, Context context)
	{
		super(entity, context);
	}

	/**
	 * Returns null when the body splits into fewer than four values and no earlier call succeeded.
	 * _geo is only replaced on success, so a later short reply returns the GeoCode from an earlier
	 * call.
	 */
	public GeoCode parse() throws NetworkConnectionException
    {
        try
        {
            String[] values = ConvertStreamToString(getInputStream()).split(",");
            if(values.length >= 4)
            {
                _geo = new GeoCode();
                _geo.setLat(values[2]);
                _geo.setLong(values[3]);
            }
        }
        catch(Exception e)
        {
            throw new NetworkConnectionException();
        }
        return _geo;
    }

    private String ConvertStreamToString(InputStream is)
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 4096);
        StringBuilder sb = new StringBuilder();

        String line;
        try
        {
            // Lines are appended without separators, so line breaks are dropped before the comma
            // split.
            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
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
