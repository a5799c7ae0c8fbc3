/*
 * Checked exception whose message lives in its own field; getMessage returns that text, or a fixed
 * default when built without arguments.
 */
package org.bravovan.mobilecommon.data;

public class NetworkConnectionException extends Exception {

	
	private static final long serialVersionUID = 1L;
	private String _message = "";

	public NetworkConnectionException() {
		super();
		_message = "A network connection error has occurred.";
	}
	
	/**
	 * The message isn't passed to super, so only the overridden getMessage returns it.
	 */
	public NetworkConnectionException(String message) {
		_message = message;
	}
	
	@Override
	public String getMessage() {
		return _message;
	}

}
