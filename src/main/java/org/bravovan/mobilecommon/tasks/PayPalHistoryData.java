package org.bravovan.mobilecommon.tasks;

import java.util.ArrayList;

import org.bravovan.mobilecommon.data.PayPalPayment;

/**
 * Holds the inputs for a PayPal history request, either a month and year or a page number, and
 * later the payments returned for it. PayPalHistoryListTask fills the history and hands this same
 * object back to its listener.
 */
public class PayPalHistoryData
{
	/**
	 * The chosen month for the payment request and the month/year of the payment list
	 */
	private int TransactionMonth = 0;
	/**
	 * The chosen year for the payment request and the month/year of the payment list
	 */
	private int TransactionYear = 0;
	/**
	 * Private Int for the Page Number
	 * Set to -1 to use the month and year instead
	 */
	private int _pageNumber = -1;
	
	/**
	 * Private List of PayPal Payments
	 */
	private ArrayList<PayPalPayment> _history = null;

	/**
	 * Gets the chosen month for the payment request and the month/year of the payment list
	 */
	public int getTransactionMonth()
	{
		return TransactionMonth;
	}
	/**
	 * Sets the chosen month for the payment request and the month/year of the payment list
	 */
	public void setTransactionMonth(int transMonth)
	{
		TransactionMonth = transMonth;
	}
	/**
	 * Gets the chosen year for the payment request and the month/year of the payment list
	 */
	public int getTransactionYear()
	{
		return TransactionYear;
	}
	/**
	 * Sets the chosen year for the payment request and the month/year of the payment list
	 */
	public void setTransactionYear(int transYear)
	{
		TransactionYear = transYear;
	}
	
	/**
	 * Gets the Page Number
	 */
	public int getPageNumber()
	{
		return _pageNumber;
	}
	
	/**
	 * Sets the Page Number
	 */
	public void sePageNumber(int pageNumber)
	{
		// Any value of one or more makes the task compute its date range from the page number and
		// ignore the month and year.
		_pageNumber = pageNumber;
	}
	
	/**
	 * Sets the List of PayPal Payments
	 */
	public void setHistory(ArrayList<PayPalPayment> transList)
	{
		_history = transList;
	}
	/**
	 * Gets the List of PayPal Payments
	 */
	public ArrayList<PayPalPayment> getHistory()
	{
		// Stays null until the task has fetched a list.
		return _history;
	}
}
