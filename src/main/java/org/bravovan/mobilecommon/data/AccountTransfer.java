/*
 * Holds the state of one transfer being set up: source and destination accounts, the list to
 * choose them from, and the amount as entered text. The two public selection fields start at
 * TransferAccountTypes.Null and are read and written directly rather than through accessors.
 */
package org.bravovan.mobilecommon.data;

import java.util.ArrayList;

public class AccountTransfer {
	private AccountInfo _fromAccount = null;
	private AccountInfo _toAccount = null;
	private ArrayList<AccountInfo> _accounts = null;
	/**
	 * Kept as the raw string with no parsing or checks; it stays null until setAmount is called.
	 */
	private String _amount;

	public TransferAccountTypes SelectedAccountType = TransferAccountTypes.Null;
	public TransferAccountTypes AccountToSkip = TransferAccountTypes.Null;

	public void setToAccount(AccountInfo account) {
		_toAccount = account;
	}

	public AccountInfo getToAccount() {
		return _toAccount;
	}

	public void setFromAccount(AccountInfo account) {
		_fromAccount = account;
	}

	public AccountInfo getFromAccount() {
		return _fromAccount;
	}

	public void setAccounts(ArrayList<AccountInfo> accounts) {
		_accounts = accounts;
	}

	public ArrayList<AccountInfo> getAccounts() {
		return _accounts;
	}

	public void setAmount(String amount) {
		_amount = amount;
	}

	public String getAmount() {
		return _amount;
	}
}
