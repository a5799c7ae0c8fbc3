/*
 * Holds one error: a number, message, extra info, priority and an optional ProviderError, each
 * settable after construction.
 */
package org.bravovan.mobilecommon.data;

public class Error {
	private long _num = 0;
	private String _info = "";
	private String _message = "";
	/**
	 * Starts empty; no constructor sets it, only setPriority.
	 */
	private String _priority = "";
	/**
	 * Null unless the four-argument constructor or setProviderError supplies one.
	 */
	private ProviderError _providerError = null;
	
	public Error(){ }
	public Error(long lNum, String sMessage, String sInfo) {
		_num = lNum;
		_message = sMessage;
		_info = sInfo;
	}
	public Error(long lNum, String sMessage, String sInfo, ProviderError providerError) {
		_num = lNum;
		_message = sMessage;
		_providerError = providerError;
		_info = sInfo;
	}
	public long getNumber(){ return _num; }
	public void setNumber(long lNum){ _num = lNum; }	 
	
	public String getInfo(){ return _info; }
	public void setInfo(String sInfo){ _info = sInfo; }	

	public String getMessage(){ return _message; }
	public void setMessage(String sMessage){ _message = sMessage; }	

	public String getPriority(){ return _priority; }
	public void setPriority(String sPriority){ _priority = sPriority; }	

	public ProviderError getProviderError(){ return _providerError; }
	public void setProviderError(ProviderError providerError){ _providerError = providerError; }	
	
}
