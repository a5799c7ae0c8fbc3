/*
 * Reads a login web-service XML reply with a SAX parser and keeps the outcome in fields that
 * callers read through the getters once parse() returns. The inner handler tracks element depth
 * and a set of section flags, so one pass picks out the token, full name, email, lock status and
 * top-level result. Account, configuration and remote-deposit sections are passed, one field at a
 * time, to the mapping methods of the account-list, configuration and remote-deposit handlers. Any
 * exception during parsing surfaces as a NetworkConnectionException.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.ConfigurationInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.RemoteDepositInfo;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoginResponseParser extends XmlResponseParserBase {
    private String _token = "IDG;100;0000000000;1/1/2010 2:20:48 PM;00000000-0000-0000-0000-000000000000";
    private String _fullName = "";
    private boolean _isLockedOut = false;
    private String _email = "";

    /**
     * Accounts are appended here as soon as each AccountInfo element opens, so the list keeps
     * document order and also holds entries whose children were empty.
     */
    private ArrayList<AccountInfo> _returnAccounts = new ArrayList<AccountInfo>();
    /**
     * Stays a blank ConfigurationInfo unless a ConfigRS section is parsed, in which case the
     * handler replaces it with its own object.
     */
    private ConfigurationInfo _configInfo = new ConfigurationInfo();
    private RemoteDepositInfo _rdcInfo = new RemoteDepositInfo();

	   public LoginResponseParser(HttpEntity responseEntity, Context context) {
	        super(responseEntity, context);
	    }

	 /**
	  * Nothing is returned; after this call the results are read through getToken, getFullName,
	  * IsLockedOut, getAccounts and the other getters.
	  */
	 public void parse() throws NetworkConnectionException {
	        try {
	            LoginResponseHandler _loginResponseHandler = new LoginResponseHandler();
	            getParser().parse(getInputStream(), _loginResponseHandler);
	        }
	        catch (Exception ex){
	        	throw new NetworkConnectionException();
	        }

	 }

	public class LoginResponseHandler extends ResponseHandlerBase{
		private static final String TokenItem = "Token";
		private static final String FullNameItem = "FullName";
		private static final String LogonNotificationEmail = "LogonNotificationEmail";

		/**
		 * Depth of the element now open, counting 1 for the root; it rises on each start tag and
		 * falls only after endElement has finished its checks.
		 */
		private int currentLevel = 0;
		private int loginResultLevel = 0;
		private AccountInfo _accountInfo = null;
		private ConfigurationInfo _configInfo = null;
		private RemoteDepositInfo _rdcInfo = null;
		private AccountListResponseParser.AccountListResponseHandler _accountsResponseHandler = null;
		private ConfigurationResponseParser.ConfigurationResponseHandler _configResponseHandler = null;
		private RemoteDepositResponseParser.RemoteDepositResponseHandler _rdcResponseHandler = null;

		private boolean _loadingAccounts = false;
		private boolean _loadingConfigs = false;
		private boolean _loadingLockStatus = false;
		private boolean _loadingRDC = false;

		public LoginResponseHandler(){
			super();
            // These parsers are built only to get their inner handlers, whose field-mapping
            // methods fill the AccountInfo, ConfigurationInfo and RemoteDepositInfo objects for
            // the sections embedded in this reply.
            AccountListResponseParser accountListResponseParser = new AccountListResponseParser(getContext());
            _accountsResponseHandler = accountListResponseParser.new AccountListResponseHandler();
            ConfigurationResponseParser configResponseParser = new ConfigurationResponseParser();
            _configResponseHandler = configResponseParser.new ConfigurationResponseHandler();
            RemoteDepositResponseParser rdcResponseParser = new RemoteDepositResponseParser();
			_rdcResponseHandler = rdcResponseParser.new RemoteDepositResponseHandler();
		}

		@Override
		public void startElement(String uri, String localName,
				 String qName, Attributes attrs) throws SAXException {
			super.startElement(uri, localName, qName, attrs);

			currentLevel++;

			if (localName.equalsIgnoreCase("AcctListRS")){ // Account List
				_loadingAccounts = true;
            } else if (localName.equalsIgnoreCase("ConfigRS")){
				_loadingConfigs = true;
            	// Each ConfigRS section gets a fresh object, which endElement fills and hands to
            	// the outer parser on every closing tag inside the section.
            	_configInfo = new ConfigurationInfo();
            } else if (localName.equalsIgnoreCase("LockRS")){
				_loadingLockStatus = true;
            } else if (localName.equalsIgnoreCase("AccountInfo")){
            	_accountInfo = new AccountInfo();
            	// The flag is read from the app's string resources with Boolean.parseBoolean, so
            	// any text other than true, ignoring case, gives false.
            	_accountInfo.setShowCreditCardDueDate(Boolean.parseBoolean(_context.getResources().getString(R.string.appdata_ShowCreditCardDueDate)));
            	getAccounts().add(_accountInfo);
            }
            else if (localName.equalsIgnoreCase("RemoteDeposit")) {
            	_loadingRDC = true;
            	_rdcInfo = new RemoteDepositInfo();
            }
            else if (localName.equalsIgnoreCase("LoginResult")) {
            	loginResultLevel = currentLevel;
            }
		}

		   @Override
		    public void endElement(String uri, String localName, String qName) throws SAXException {
		        super.endElement(uri, localName, qName);

				if (localName.equalsIgnoreCase("AcctListRS")){ // Account List
					_loadingAccounts = false;
	            } else if (localName.equalsIgnoreCase("ConfigRS")){
	            	_loadingConfigs = false;
	            } else if (localName.equalsIgnoreCase("LockRS")){
	            	_loadingLockStatus = false;
	            } else if (localName.equalsIgnoreCase(TokenItem)) {
		            setToken(getData());
		        } else if (localName.equalsIgnoreCase(FullNameItem)) {
			            setFullName(getData());

		        } else if (localName.equalsIgnoreCase(LogonNotificationEmail)) {
		            setEmail(getData());

		        } else if (localName.equalsIgnoreCase("RemoteDeposit")) {
	            	_loadingRDC = false;
	            } else if (localName.equalsIgnoreCase("Result") && currentLevel == loginResultLevel + 1){
					setResult(getData());
				}

				// This chain runs as well as the one above, and only the first set flag is used,
				// in the order lock, config, accounts, remote deposit. A section's flag is already
				// cleared when its own closing tag reaches this point, so that tag is not
				// forwarded.
				if (_loadingLockStatus){
					if (localName.equalsIgnoreCase("Result")){
						// Only the text ACCOUNTUNLOCKED, in any case, clears the lock; any other
						// value, including an empty one, marks the user as locked out.
						if (getData().equalsIgnoreCase("ACCOUNTUNLOCKED")){
							setIsLockedOut(false);
						}
						else {
							setIsLockedOut(true);
						}
					}
				}
				else if (_loadingConfigs){
					if (_configInfo != null) {
						_configResponseHandler.SetConfigurationInfoData(_configInfo, localName, getData());
						setConfigurationInformation(_configInfo);
					}
				}
				else if (_loadingAccounts){
					if (_accountInfo != null) {
						 _accountsResponseHandler.SetAccountInfoData(_accountInfo, localName, getData());
					}
				}
				else if (_loadingRDC){
					if (_rdcInfo != null) {
						_rdcResponseHandler.SetRemoteDepositInfoData(_rdcInfo, localName, getData());
						setRemoteDepositInformation(_rdcInfo);
					}
				}

				// The depth drop and clearData come last so that the checks above still see this
				// element's depth and text.
				currentLevel--;
		        clearData();
		    }

		   @Override
		    public void endDocument() throws SAXException {
		    	super.endDocument();

				// Runs once after the whole reply, so the available-balance override is applied to
				// every parsed account together.
				if (_accountsResponseHandler != null)
					_accountsResponseHandler.SetShowAvailableBalanceOverride(getAccounts());
		    }

	}

    private void setToken(String token) {
           _token = token;
    }

    public String getToken(){
           return _token;
    }

    private void setFullName(String fullname) {
        _fullName = fullname;
    }

    public String getFullName(){
        return _fullName;
    }

    public boolean IsLockedOut() {
        return _isLockedOut;
    }

    private void setIsLockedOut(boolean isLockedOut) {
        _isLockedOut = isLockedOut;
    }

    public ArrayList<AccountInfo> getAccounts() {
    	return _returnAccounts;
    }

    public ConfigurationInfo getConfigurationInformation() {
    	return _configInfo;
    }

    private void setConfigurationInformation(ConfigurationInfo configInfo) {
    	_configInfo = configInfo;
    }

    private void setRemoteDepositInformation(RemoteDepositInfo rdcInfo) {
    	_rdcInfo = rdcInfo;
    }

    public RemoteDepositInfo getRemoteDepositInformation() {
    	return _rdcInfo;
    }

    public void setEmail(String email) {
    	_email = email;
    }

    public String getEmail() {
    	return _email;
    }

}
