package org.bravovan.mobilecommon.data;

/**
 * Pairs the MFA channel chosen to receive a code with the session token; neither has a setter
 * after construction.
 */
public class MFASendCodeInfo {
	private MFAChannel _channel = null;
	private String _token = "";
	
	public MFASendCodeInfo(MFAChannel selectedChannel, String token) {
		_channel = selectedChannel;
		_token = token;
	}
	
	public MFAChannel getSelectedChannel() { return _channel; }
	public String getToken() { return _token; }
}
