package org.bravovan.mobilecommon.data;

/**
 * The account, amount and routing number of a check deposit request.
 */
public class RemoteDepositDetail {
	private String _account;
	private String _amount;
	private String _routingNumber;

	public RemoteDepositDetail(String account, String amount, String routingNumber) {
		_account = account;
		_amount = amount;
		_routingNumber = routingNumber;
	}

	public String getAccount() { return _account; }
	public String getAmount() { return _amount; }
	public String getRoutingNumber() { return _routingNumber; }
}
