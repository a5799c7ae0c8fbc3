/*
 * Reads an XML account-list reply from an HTTP entity with a SAX handler and builds a list of
 * AccountInfo objects from it. parse() creates the inner handler and runs the parser over the
 * input stream. The handler adds a new AccountInfo to the shared returnInfoList each time an
 * AccountInfo element opens, and fills that object's fields from the text of each child element as
 * it closes. When the document ends, accounts whose type appears in a resource string have their
 * available balance hidden. Any exception during parsing is rethrown as
 * NetworkConnectionException; otherwise the filled list is returned.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AccountListResponseParser extends XmlResponseParserBase
{	
	/**
	 * Created once for each parser instance. The inner handler appends to it and parse returns
	 * this same list object.
	 */
	final ArrayList<AccountInfo> returnInfoList = new ArrayList<AccountInfo>();

	public AccountListResponseParser(Context context) 
	{
		super(context);
	}

	public AccountListResponseParser(HttpEntity entity, Context context) {
		super(entity, context);
	}
	
	/**
	 * Every failure inside the try block, whether malformed XML, a stream error or a parse error
	 * thrown by a field setter, reaches the caller as the same NetworkConnectionException. The
	 * returned list keeps the order in which the accounts appear in the document.
	 */
	public ArrayList<AccountInfo> parse() throws NetworkConnectionException
	{
	    try
        {		    
    		// The handler reads a string resource in its constructor, so the parser's context must
    		// be usable before parsing starts.
    		AccountListResponseHandler accountListHandler = new AccountListResponseHandler();
    	    getParser().parse(getInputStream(), accountListHandler);	    
        }
        catch (Exception ex)
        {
            throw new NetworkConnectionException();
        }
        return returnInfoList;
	}
	
	public class AccountListResponseHandler extends ResponseHandlerBase
	{
	    /**
	     * These tag names are compared against each element's local name with equalsIgnoreCase, so
	     * "balance" and "BALANCE" both match Balance.
	     */
	    final private static String AvailableBalance = "AvailableBalance";
	    final private static String Balance = "Balance";
	    final private static String PaymentAmount = "PaymentAmount";
	    final private static String AvailableCredit = "AvailableCredit";
	    final private static String DisplayName = "DisplayName";
	    final private static String Id = "Id";
	    final private static String Type = "Type";
	    final private static String ValidTransferSource = "ValidTransferSource";
	    final private static String ValidTransferDestination = "ValidTransferDestination";
	    final private static String HasPendingTransactions = "HasPendingTransactions";
	    final private static String ShowAvailableBalance = "ShowAvailableBalance";
	    final private static String ShowBalance = "ShowBalance";
	    final private static String TransactionHistoryAvailable = "TransactionHistoryAvailable";
	    final private static String MICR = "MICR";
	    final private static String PaymentDueDate = "PaymentDueDate";
	    final private static String BillPayEnabled = "BillPayEnabled";
	    final private static String RemoteDepositEnabled = "RemoteDepositEnabled";
	    final private static String RemoteDepositLimit = "RemoteDepositLimit";
	    
		/**
		 * Stays null until the first AccountInfo element opens and is never set back to null, so
		 * later elements keep going to the most recent account.
		 */
		private AccountInfo _accountInfo = null;
		/**
		 * Holds the account types whose available balance must be hidden. An empty string turns
		 * that override off.
		 */
		private String _accountTypesNoAvailableBalance = "";
		
		public AccountListResponseHandler()
		{
			// Reads the context through the enclosing parser instance, which is why the handler is
			// an inner class and not a static nested one.
			_accountTypesNoAvailableBalance = AccountListResponseParser.this.getContext().getString(R.string.AccountTypesAvailableBalanceNotAllowed);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);

			// After any AccountInfo has opened, every end tag is sent only to SetAccountInfoData.
			// The Result and Info branches below apply only to elements that close before the
			// first account starts.
			if (_accountInfo != null)
			{
				SetAccountInfoData(_accountInfo, localName, getData());
			}
			else if (localName.equalsIgnoreCase("Result"))
			{
				setResult(getData());
			}
            else if (localName.equalsIgnoreCase("Info"))
            {
                setInfo(getData());
            }
            // Called after every end tag, whether or not a branch matched, so that each element
            // reads only its own text.
            clearData();
		}
		
	    @Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// The account is added to the list as soon as its element opens, so the fields set
			// later show through the list reference.
			if (localName.equalsIgnoreCase("AccountInfo"))
            {
			    _accountInfo =  new AccountInfo();
			    // Boolean.parseBoolean gives true only for "true" in any letter case. Any other
			    // resource value, such as "yes", leaves the due date hidden.
			    _accountInfo.setShowCreditCardDueDate(Boolean.parseBoolean(_context.getResources().
                        getString(R.string.appdata_ShowCreditCardDueDate)));
                returnInfoList.add(_accountInfo);
            }
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			
			// Runs once, after every account's Type has been read. Running it earlier could miss
			// types that had not been parsed yet.
			SetShowAvailableBalanceOverride(returnInfoList);
		}



		/**
		 * Empty element text is skipped, so an element such as <Balance/> leaves that field at its
		 * default. The first branch that matches wins, and names that match no branch are ignored.
		 * Boolean fields go through parseBoolean, so "True" sets true and "1" sets false.
		 */
		public void SetAccountInfoData(AccountInfo accountInfo, String localName, String data) 
	    {
	        if (!data.equalsIgnoreCase(""))
	        {
	            if (localName.equalsIgnoreCase(AvailableBalance))
	            {
	                accountInfo.setAvailableBalance(data);
	            }
	            else if (localName.equalsIgnoreCase(Balance))
	            {
	                accountInfo.setBalance(data);
	            }
	            else if (localName.equalsIgnoreCase(PaymentAmount))
                {
                    accountInfo.setPaymentAmount(data);
                }
	            else if (localName.equalsIgnoreCase(AvailableCredit))
                {
                    accountInfo.setAvailableCredit(data);
                }
	            else if (localName.equalsIgnoreCase(DisplayName))
	            {
	                accountInfo.setDisplayName(data);
	            }
	            else if (localName.equalsIgnoreCase(Id))
	            {
	                accountInfo.setId(data);
	            }
	            else if (localName.equalsIgnoreCase(Type))
	            {
	                accountInfo.setType(data);
	            }
	            else if (localName.equalsIgnoreCase(ValidTransferSource))
	            {
	                accountInfo.setValidTransSource(Boolean.parseBoolean(data));
	            }
	            else if (localName.equalsIgnoreCase(ValidTransferDestination))
	            {
	                accountInfo.setValidTransDestination(Boolean.parseBoolean(data));
	            }
                else if (localName.equalsIgnoreCase(HasPendingTransactions))
                {
                    accountInfo.setHasPendingTransactions(Boolean.parseBoolean(data));
                }
                else if (localName.equalsIgnoreCase(ShowAvailableBalance))
                {
                    accountInfo.setShowAvailableBalance(Boolean.parseBoolean(data));
                }
                else if (localName.equalsIgnoreCase(ShowBalance))
                {
                    accountInfo.setShowBalance(Boolean.parseBoolean(data));
                }
                else if (localName.equalsIgnoreCase(TransactionHistoryAvailable) 
                        && (!Boolean.parseBoolean(_context.getResources().
                                getString(R.string.appdata_IgnoreTransactionHistoryAvailable))))
                {
                    accountInfo.setShowTransactions(Boolean.parseBoolean(data));
                }
                else if (localName.equalsIgnoreCase(MICR))
                {
                    accountInfo.setMICR(data);
                }
                else if (localName.equalsIgnoreCase(PaymentDueDate))
                {
                    accountInfo.setPaymentDueDate(data);
                }
                else if (localName.equalsIgnoreCase(BillPayEnabled))
                {
                    accountInfo.setBillPayEnabled(Boolean.parseBoolean(data));
                }
                else if (localName.equalsIgnoreCase(RemoteDepositEnabled))
                {
                    accountInfo.setRemoteDepositEnabled(Boolean.parseBoolean(data));
                }
                else if (localName.equalsIgnoreCase(RemoteDepositLimit))
                {
                    accountInfo.setRemoteDepositLimit(data);
                }

	        }
	    }
	    
        /**
         * The check is a substring test on the whole resource string. For example, with a resource
         * of "Loan,Mortgage", an account of type "Loan" gets ShowAvailableBalance set to false,
         * and so would an account of type "Mort".
         */
        public void SetShowAvailableBalanceOverride(ArrayList<AccountInfo> returnInfoList) 
        {
            // An empty resource string means no account is changed.
            if (!_accountTypesNoAvailableBalance.equalsIgnoreCase(""))
            {
                for (int i = 0; i < returnInfoList.size(); i++)
                {
                    AccountInfo ai = returnInfoList.get(i);
                    if (_accountTypesNoAvailableBalance.contains(ai.getType()))
                    {
                        ai.setShowAvailableBalance(false);
                    }
                }
            }
        }
	}
}
