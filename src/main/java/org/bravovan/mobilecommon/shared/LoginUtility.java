/*
 * Tracks a login session's timeout in static state and adds helpers for a zero-padded user ID, a
 * formatted current time and JSON conversion of Login. SetStartTime stamps the start in
 * milliseconds. GetTimeOut and HasSessionTimedOut compare that stamp with the clock against a
 * length held in seconds, and ForceTimeOut clears the stamp so the session reads as expired.
 */
package org.bravovan.mobilecommon.shared;

import android.content.Context;

import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.bravovan.mobilecommon.data.Login;

public class LoginUtility {

	/**
	 * Zero means no active session: HasSessionTimedOut then reports true, while GetTimeOut returns
	 * the full length.
	 */
	private static long _startTime=0;
	private static int _timeOutLength=86400;//in seconds
	
	public static void SetStartTime()
	{
		_startTime = System.currentTimeMillis();
	}
	
	public static void SetTimeOutLength(int seconds)
	{
		_timeOutLength = seconds;
	}
	
	public static int GetTimeOut()
	{
		int timeOut =_timeOutLength;
		long expiredTime = System.currentTimeMillis();
		int timeDiff=0;
		if (_startTime >0)
		{
			// Start minus now is negative, so adding it shortens the remainder. A length of 86400
			// and a start 30000 ms ago give 86400 - 30 = 86370 seconds. The result goes negative
			// once the length has passed.
			timeDiff = (int) (_startTime-expiredTime) ;
			//add because negative number if (_startTime-expiredTime)
			if (timeDiff!=0){
				timeOut += (timeDiff)/1000;
			}
		}
		return timeOut;
	}
	
	
	public static boolean HasSessionTimedOut()
	{
		boolean isTimedOut = false;
		long expriedTime = System.currentTimeMillis();
		int ellapsedTime =0;
		
		if (_startTime >0)
		{
			// These are elapsed milliseconds, and integer division by 1000 below means 90500 ms
			// counts as 90 seconds against the limit.
			ellapsedTime = (int) (expriedTime-_startTime) ;
		}
		
		//convert to seconds
		if (_startTime <=0 || (ellapsedTime/1000) >= _timeOutLength)
		{
			isTimedOut=true;
		}

		return isTimedOut;
	}
	
	public static void ForceTimeOut()
	{
		_startTime = 0;
	}
	
	public static String GetUserID(Context context) {
		String getUserID = null;

		// Get user cached information
		//Given as a string but it is really from 0 to 9999999999
		int userIDSize = 10;

		// Returns null unless SSOUtility is initialized and has a UID.
		if (SSOUtility.isInitialized() && SSOUtility.getUID() != null) 
		{
			String uid = new String(SSOUtility.getUID());
			if (uid !=null)
			{
				getUserID = new String("");
				// Left-pads to 10 characters, so UID "4521" becomes "0000004521". A UID of 10 or
				// more characters gets no padding.
				for (int i = uid.length(); i < userIDSize; ++i) 
				{
					getUserID += "0";
				}
			}
			getUserID += uid;
		}

		return getUserID;

	}
	///Get the current date formatted as MM/dd/yyyy h:mm:ss a in the given time zone, GMT if none.
	public static String GetFormattedDate(Context context,String localTimeZone) 
	{
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
		if (localTimeZone!=null)
		{
			// An unrecognized zone ID makes TimeZone fall back to GMT.
			dateFormat.setTimeZone(TimeZone.getTimeZone(localTimeZone));
		}
		else
		{
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		}

		Date date = Calendar.getInstance().getTime();
		String formattedDate = dateFormat.format(date);

		return formattedDate;
	}
	
	public static String SerializeLoginInfo(Login loginInfo) {
		String serialized ="";
		Gson gson = new Gson();
		try
		{
			serialized= gson.toJson(loginInfo); 
		}
		catch (Exception e)
		{}
		return serialized;
	}
	
	public static Login DeserializeLoginInfo(String serializedLoginInfo)
	{
		Login loginInfo = null;
		Gson gson = new Gson();
		try
		{
			loginInfo = gson.fromJson(serializedLoginInfo, Login.class);
		}
		catch (Exception e)
		{
		}
		finally
		{
		}
		return loginInfo;
	}
}
