/*
 * Carries a signed-in user's session state: token, credentials, contact details, PIN, MFA flag,
 * configuration, account list and remote-deposit info. The constructor always supplies a
 * configuration object and an empty account list, while the remote-deposit info stays null until
 * set. copy builds a new Login field by field. Only the configuration is duplicated through its
 * own copy, so the account list and remote-deposit object end up shared between the original and
 * the copy.
 */
package org.bravovan.mobilecommon.data;

import java.util.ArrayList;

public class Login implements IData {
	/**
	 * These fields start with fixed non-empty or empty strings rather than null, and keep them
	 * unless a setter replaces them.
	 */
	private String _token = "IDG;100;0000000000;1/1/2010 2:20:48 PM;00000000-0000-0000-0000-000000000000",
			_userName = "", _password = "", _fullName = "", _email = "", _ipAddress = "127.0.0.1", _location = "Denver", _phoneNumber = "7195551212";
	private String _pin = "";
	private boolean _mfaRequired = false;
	private ConfigurationInfo _configInfo = null;
	private ArrayList<AccountInfo> _accounts = null;
	private RemoteDepositInfo _rdcInfo = null;
	
	public Login() {
		// Because a configuration is always created here, copy can call copy on it unless a caller
		// later sets it to null.
		_configInfo = new ConfigurationInfo();
		_accounts = new ArrayList<AccountInfo>();
	}
	
	public String getToken() { return _token; }
	public void setToken(String token) { _token = token; }
	
	public void setUserName(String userName) {_userName = userName; }
	public String getUserName() { return _userName; }
	
	public void setPassword(String password) { _password = password; }
	public String getPassword() { return _password; }
	
	public void setFullName(String fullName) {_fullName = fullName; }
	public String getFullName() { return _fullName; }
	
	public void setEmail(String email) { _email = email; }
	public String getEmail() { return _email; }
	
	public String getIpAddress() { return _ipAddress; }
	public void setIpAddress(String ipAddress) { _ipAddress = ipAddress; }
	
	public String getLocation() { return _location; }
	public void setLocation(String location) { _location = location;}
	
	public String getPhoneNumber() { return _phoneNumber; }
	public void setPhoneNumber(String phoneNumber) { _phoneNumber = phoneNumber; }
	
	public String getPin() { return _pin; }
	public void setPin(String pin) { _pin = pin; }
	
	public void setMFARequired(boolean required) { _mfaRequired = required; }
	public boolean getMFARequired() { return _mfaRequired; }
	
	public ConfigurationInfo getConfigurationInformation() { return _configInfo; }
	public void setConfigurationInformation(ConfigurationInfo configInfo) { _configInfo = configInfo; }
	
	public RemoteDepositInfo getRemoteDepositInformation() { return _rdcInfo; }
	public void setRemoteDepositInformation(RemoteDepositInfo rdcInfo) { _rdcInfo = rdcInfo; }
	
	public void setAccounts(ArrayList<AccountInfo> accounts) { _accounts = accounts; }
	public ArrayList<AccountInfo> getAccounts() { return _accounts; }
	
	public IData copy() {
		Login ret = new Login();
		ret.setToken(_token);
		ret.setUserName(_userName);
		ret.setPassword(_password);
		ret.setFullName(_fullName);
		ret.setEmail(_email);
		ret.setIpAddress(_ipAddress);
		ret.setLocation(_location);
		ret.setPhoneNumber(_phoneNumber);
		ret.setPin(_pin);
		ret.setMFARequired(_mfaRequired);
		// The configuration must be non-null here, since copy is called on it; after
		// setConfigurationInformation(null), this line throws a NullPointerException.
		ret.setConfigurationInformation((ConfigurationInfo)_configInfo.copy());
		// The same list object is handed over, so adding or removing accounts through either Login
		// changes both.
		ret.setAccounts(_accounts);
		ret.setRemoteDepositInformation(_rdcInfo);
		return ret;
	}
}
