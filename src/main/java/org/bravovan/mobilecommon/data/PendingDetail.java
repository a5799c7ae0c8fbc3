/*
 * Pairs an account with a pending transaction; both references are set once in the constructor and
 * exposed only through getters.
 */
package org.bravovan.mobilecommon.data;

public class PendingDetail {

	private AccountInfo _account = null;
	public AccountInfo getAccount() {
		return _account;
	}

	private TransactionInfo _pendingTransaction = null;
	public TransactionInfo getPendingTransaction() {
		return _pendingTransaction;
	}
	
	public PendingDetail(AccountInfo account, TransactionInfo pending) {
		_account = account;
		_pendingTransaction = pending;
		
	}
}
