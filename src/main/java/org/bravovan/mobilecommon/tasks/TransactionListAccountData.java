package org.bravovan.mobilecommon.tasks;

import java.util.ArrayList;

import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.TransactionInfo;

/**
 * TransactionListAccountData is a small class used to pass information
 * through the TransactionListTask.  Clients can set the selected account,
 * the month and year of transactions (current available transactions),
 * the current page, and an optional param for 
 * pending transactions.
 *
 */

public class TransactionListAccountData
{
	private AccountInfo _selectedAccount = null;
	/**
	 * Zero-based like Calendar, so 0 is January. The month and year are used only when the page
	 * number is negative.
	 */
	private int _transactionMonth = 0;
	private int _transactionYear = 0;
	/**
	 * -1 selects month/year mode. Any value of 0 or more makes TransactionListTask page back from
	 * the current time instead.
	 */
	private int _pageNumber = -1;
	private boolean _getPendingTransactions = false;
	
	/**
	 * Stays null until TransactionListTask stores the fetched list here.
	 */
	private ArrayList<TransactionInfo> _transactions = null;
	
	public TransactionListAccountData()
	{
		
	}
	
	public TransactionListAccountData(AccountInfo ai)
	{
		_selectedAccount = ai;
	}
	
	public void setSelectedAccount(AccountInfo ai)
	{
		_selectedAccount = ai;
	}
	
	public AccountInfo getSelectedAccount()
	{
		return _selectedAccount;
	}
	
	public void setPageNumber(int pageNumber)
	{
		_pageNumber = pageNumber;
	}
	
	public int getPageNumber()
	{
		return _pageNumber;
	}
	
	public void setTransactionMonth(int month)
	{
		_transactionMonth = month;
	}
	
	public int getTransactionMonth()
	{
		return _transactionMonth;
	}
	
	public void setTransactionYear(int year)
	{
		_transactionYear = year;
	}
	
	public int getTransactionYear()
	{
		return _transactionYear;
	}
	
	public ArrayList<TransactionInfo> getTransactions()
	{
		return _transactions;
	}
	
	public void setTransactions(ArrayList<TransactionInfo> transactions)
	{
		_transactions = transactions;
	}
	
	public void setGetPendingTransactions(boolean getPendingTransactions)
	{
		_getPendingTransactions = getPendingTransactions;
	}
	
	/**
	 * Returns the pending flag that is passed to GetTransactions.
	 */
	public boolean getPendingTransactions()
	{
		return _getPendingTransactions;
	}
}
