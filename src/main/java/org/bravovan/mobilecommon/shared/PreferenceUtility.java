/*
 * Reads and writes user settings and session values in one private SharedPreferences file whose
 * name comes from a string resource. The values are the save-username flag, username, full name,
 * email, stored MFA code, token, and the ATM/branch search type and radius. Each setter writes one
 * key and commits synchronously, and getters fall back to an empty string or a resource-defined
 * default. GetUserToken works differently: it decrypts the stored token, stamps its first field
 * with the current server-zone time and encrypts it again, so each call can return a different
 * string.
 */
package org.bravovan.mobilecommon.shared;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.bravovan.mobilecommon.R;

public class PreferenceUtility {

	public static void SetSaveUN(Context context, boolean saveuser)
	{
		// Every method reopens the same file by this resource name, so a key written here is
		// visible to the matching getter.
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putBoolean("SAVEUN", saveuser);
		// commit writes before returning, so a getter called right after sees the value.
		editor.commit();

	}
	
	public static void SetUserName(Context context, String username)
	{
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("USERNAME", username);
		editor.commit();
		
	}
	
	public static String GetUserName(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		return prefs.getString("USERNAME", "");
	}
	
	public static String GetFindATMBranch(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		// With nothing stored, the default selection comes from a string resource.
		return prefs.getString("FINDATMBRANCH", context.getString(R.string.pref_FindATMDefaultSelect));
	}
	
	public static void SetFindATMBranch(Context context, String type)
	{
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("FINDATMBRANCH", type);
		editor.commit();
	}
	
	public static int GetFindATMBranchRadius(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		// The default radius is kept as a string resource and parsed here; a value that is not a
		// plain integer makes Integer.valueOf throw NumberFormatException.
		int defaultradius = Integer.valueOf(context.getResources().getString(R.string.ui_DefaultFindATMRadius));
		return prefs.getInt("FINDATMBRANCHRADIUS", defaultradius);
	}
	
	public static void SetFindATMBranchRadius(Context context, int radius)
	{
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("FINDATMBRANCHRADIUS", radius);
		editor.commit();
	}
	
	public static boolean GetSaveUN(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		// Boolean.parseBoolean yields true only for "true" in any letter case, so any other
		// resource text defaults to false.
		return prefs.getBoolean("SAVEUN", Boolean.parseBoolean(context.getString(R.string.pref_SaveUserName)));
	}
	
	public static void SetUserFullName(Context context, String fullname)
	{
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("FULLNAME", fullname);
		editor.commit();
	}
	
	public static String GetUserFullName(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		return prefs.getString("FULLNAME", "");
	}
	
	public static void SetUserToken(Context context, String token)
	{
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		// The token is stored exactly as passed in; GetUserToken expects it in the encrypted form
		// that Crypto.decrypt accepts.
		editor.putString("TOKEN", token);
		editor.commit();
	}
	
	public static String GetUserToken(Context context)
	{
		// Ten null slots. If no token is stored, this array is what gets joined and encrypted;
		// if decryption fails, the stored token is returned as it is.
		String[] pieces = new String[10];
		// Crypto is given the context before any decrypt or encrypt call below.
		Crypto.SetContext(context);
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		String rawToken = prefs.getString("TOKEN", "");
		String newToken = rawToken;
		
		TimeZone thisTimeZone = TimeZone.getDefault();
		// This is the same shift as NetworkUtility.getServerTime: subtract the local offset and
		// add the server offset, so formatting in the default zone yields server wall time.
		TimeZone serverTimeZone = TimeZone.getTimeZone(context.getResources().getString(R.string.webservice_ServerTimeZone));
		Date thisDate = new Date();
		int offsetRemoved = thisTimeZone.getOffset(thisDate.getTime());
		long thisTime = thisDate.getTime() - offsetRemoved;
		int offsetAdded = serverTimeZone.getOffset(thisDate.getTime());
		thisTime = thisTime + offsetAdded;
		thisDate.setTime(thisTime);
		SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy h:mm:ss a");
		
		String adjustedTime = new String(sdf.format(thisDate));
		
		//decrypt a stored token if one exists and replace timestamp with current timestamp
		if (rawToken != null)
		{
			if(rawToken.equalsIgnoreCase("") == false)
			{			
				try
				{
					String decryptedToken = Crypto.decrypt(rawToken);
					// For a decrypted value "A;B;C", split gives three pieces and the first
					// becomes the new timestamp, so "<time>;B;C" is what gets encrypted again;
					// split drops trailing empty fields.
					pieces = decryptedToken.split(";");
					pieces[0] = adjustedTime;
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					// A token that cannot be decrypted is handed back unchanged rather than
					// re-stamped.
					return rawToken;
				}
			}
		}
		//create the out token
		try
		{
			newToken = Crypto.encrypt(StringUtility.ArrayToString(pieces, ";"));
		}catch(Exception ex)
		{
			// If encryption fails, newToken still holds the raw stored token, and that is what
			// gets returned.
			ex.printStackTrace();
		}
		return newToken;
	}

	public static String GetStoredMFACode(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		// Empty string when no MFA code has been saved.
		return prefs.getString("MFACODE", "");
	}
	
	public static void SetStoredMFACode(Context context, String mfacode)
	{
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("MFACODE", mfacode);
		editor.commit();
	}
	public static void SetEmail(Context context, String email)
	{
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("EMAIL", email);
		editor.commit();
	}
	
	public static String GetEmail(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		return prefs.getString("EMAIL", "");
	}  
}
