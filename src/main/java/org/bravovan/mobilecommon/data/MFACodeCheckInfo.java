package org.bravovan.mobilecommon.data;

/**
 * Holds, with no setters, an entered MFA code and the token it is checked against.
 */
public class MFACodeCheckInfo {
	private String _mfaCode = "", _token = "";
	
	public MFACodeCheckInfo(String mfaCode, String token) {
		_mfaCode = mfaCode;
		_token = token;
	}
	
	public String getMFACode() { return _mfaCode; }
	public String getToken() { return _token; }
}
