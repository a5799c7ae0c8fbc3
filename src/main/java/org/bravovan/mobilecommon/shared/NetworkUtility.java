/*
 * Answers two device-side questions: whether the active network reports a connection, and what the
 * wall-clock time is in the server's time zone, which a string resource names, as formatted text.
 */
package org.bravovan.mobilecommon.shared;

import android.content.Context;
import android.net.ConnectivityManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.bravovan.mobilecommon.R;

public class NetworkUtility {
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivityManager
              = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline.
        if(connectivityManager.getActiveNetworkInfo() != null)
        {
        	return  connectivityManager.getActiveNetworkInfo().isConnected();
        }
        else
        {
        	return false;
        }
    }
    
    public static String getServerTime(Context context)
    {
    	TimeZone thisTimeZone = TimeZone.getDefault();
    	TimeZone serverTimeZone = TimeZone.getTimeZone(context.getResources().getString(R.string.webservice_ServerTimeZone));
		Date thisDate = new Date();
		int offsetRemoved = thisTimeZone.getOffset(thisDate.getTime());
		// Shifting the instant back by the local offset and then forward by the server offset
		// makes the default-zone formatter print server wall time; local UTC-5 and server UTC-8
		// give now minus three hours.
		long thisTime = thisDate.getTime() - offsetRemoved;
		int offsetAdded = serverTimeZone.getOffset(thisDate.getTime());
		thisTime = thisTime + offsetAdded;
		thisDate.setTime(thisTime);
		SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy h:mm:ss a");
		return new String(sdf.format(thisDate));
    }
}
