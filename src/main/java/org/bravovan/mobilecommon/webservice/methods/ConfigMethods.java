/*
 * Requests the app's configuration from the GetConfig call and returns the parsed
 * ConfigurationInfo. It sends the session token and a user name. The user name comes from the
 * single-sign-on utility when that has one, otherwise from stored preferences. It is sent as an
 * empty string when neither source gives a usable value.
 */
package org.bravovan.mobilecommon.webservice.methods;

import android.content.Context;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.bravovan.mobilecommon.data.ConfigurationInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.shared.Crypto;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.shared.SSOUtility;
import org.bravovan.mobilecommon.webservice.ConfigurationResponseParser;
import org.bravovan.mobilecommon.webservice.Field;
import org.bravovan.mobilecommon.webservice.WebServiceBase;
import org.xml.sax.SAXException;

public class ConfigMethods extends WebServiceBase {
	public ConfigMethods(Context context, String session_token) {
		super(context, session_token);
	}
	
	public ConfigMethods(Context context) {
		super(context, null);
	}
	
	public ConfigurationInfo GetConfig() throws NetworkConnectionException {
		HttpEntity en = null;
		ConfigurationInfo configInfo = null;
		
		ArrayList<Field> postData = new ArrayList<Field>();
		
		postData.add(new Field("Token", getToken()));
		
		// The SSO UID is tried first, and preferences are consulted only when it is null. With no
		// Context both are skipped and an empty Username is sent.
		String UserName = null;
		if(getContext() != null){
			SSOUtility.setContext(getContext());
			UserName = SSOUtility.getUID();
		
			if(UserName == null) {
				UserName = PreferenceUtility.GetUserName(getContext());	
				Crypto.SetContext(getContext());
				if(UserName != null){
					try{
	            		if(UserName != null) {
	            			// A stored name shorter than two characters, for example "a", is
	            			// treated as absent and sent as empty.
	            			if(UserName.length() < 2) {
	            				UserName = null;
	            			}
	                	} else {
	                		UserName = null;
	                	}				
	                } catch(Exception ex) { 
	                	ex.printStackTrace();
	                }
				} else {
					UserName = null;
				} 
        	} 
        }
		
		// The Username field is posted on every call, empty when no name was found.
		postData.add(new Field(new String("Username"), UserName != null ? UserName : new String("")));
		
		try {
			en = PostData("GetConfig", postData);
		} catch(ClientProtocolException cpe) {
			cpe.printStackTrace(); 
		} 
		catch(URISyntaxException use) {
			use.printStackTrace();
		} 
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
		catch(IllegalStateException ise) {
			ise.printStackTrace();
		}
		catch(ParserConfigurationException pce) {
			pce.printStackTrace();
		}
		catch(SAXException sae) {
			sae.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Info and result are copied only when parsing yields a configuration. On a null result,
		// whatever an earlier call stored stays on the base.
		ConfigurationResponseParser parser = new ConfigurationResponseParser(en);

		if(parser != null) {
			configInfo = parser.parse();
			
			if(configInfo != null) {
				setInfo(parser.getInfo());
				setResult(parser.getResult());
			}
		}
		
		return configInfo;
	}
}
