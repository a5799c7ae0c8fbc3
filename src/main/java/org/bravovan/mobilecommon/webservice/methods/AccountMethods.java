/*
 * Fetches the account list from the web service's AccountList call and sorts accounts into the
 * share, credit card, loan and retirement categories. GetAccounts posts the session token and
 * hands the reply to AccountListResponseParser. It then copies the parser's info and result onto
 * the shared base state before returning the list. The filtering and lookup methods compare each
 * account's upper-cased type against category type lists held in string resources. They therefore
 * need a Context whose resources hold those strings.
 */
package org.bravovan.mobilecommon.webservice.methods;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.webservice.AccountListResponseParser;
import org.bravovan.mobilecommon.webservice.Field;
import org.bravovan.mobilecommon.webservice.WebServiceBase;

public class AccountMethods extends WebServiceBase {
	public AccountMethods(Context context, String session_token) {
		super(context, session_token);
	}
	
	public AccountMethods(Context context) {
		super(context, null);
	}
	
	/**
	 * Posts a single Token field to AccountList and returns whatever list the parser produces. If
	 * PostData throws, the stack trace is printed and the parser receives a null entity instead of
	 * the call failing here.
	 */
	public ArrayList<AccountInfo> GetAccounts() throws NetworkConnectionException {
		HttpEntity en = null;
		
		ArrayList<Field> postData = new ArrayList<Field>();
		
		postData.add(new Field("Token", getToken()));
		
		try {
			en = PostData("AccountList", postData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		AccountListResponseParser parser = new AccountListResponseParser(en, getContext());
		ArrayList<AccountInfo> accountList = parser.parse();
		
		// Info and result are stored on the base after each call, so callers read them to learn
		// how the request went; the result text is also written to the error log.
		setInfo(parser.getInfo());
		Log.e("Bravovan account response", parser.getResult());
		setResult(parser.getResult());
		
		return accountList;
	}
	
	/**
	 * Fetches the full list and narrows it with FilterAccounts, so that method's category rules
	 * apply; a blank category returns the unfiltered list.
	 */
	public ArrayList<AccountInfo> GetAccounts(String accountType) throws NetworkConnectionException {
		return FilterAccounts(GetAccounts(), accountType);
	}
	
	/**
	 * Reports whether at least one account in the list belongs to the named category, stopping at
	 * the first match. A category name that equals none of the four resource labels yields false.
	 */
	public boolean hasAccountType(ArrayList<AccountInfo> accountInfo, String accountType) {
		boolean retVal = false;
		
        // A blank category returns false at once, before any resources are read.
        if(accountType.equalsIgnoreCase("")) {
        	return retVal;
        }

		String shareTypes = getContext().getResources().getString(R.string.shareType);
 		String ccTypes = getContext().getResources().getString(R.string.creditCardType);
 		String lnTypes = getContext().getResources().getString(R.string.loanType);
 		String retirementTypes = getContext().getResources().getString(R.string.retirementType);

        for (int i = 0; i < accountInfo.size(); i++) {
            AccountInfo t = accountInfo.get(i);
            
            if(accountType.equalsIgnoreCase(getContext().getResources().getString(R.string.AccountCategories_Share))) {
	            // Matching is a substring test: the upper-cased account type only has to appear
	            // somewhere inside the resource text. For an account of type "sv", the test asks
	            // whether "SV" occurs anywhere in the share type string.
	            if (shareTypes.contains(t.getType().toUpperCase())) {
	            	return true;
	            }
            } else if (accountType.equalsIgnoreCase(getContext().getResources().getString(R.string.AccountCategories_CreditCard))) {
	            if (ccTypes.contains(t.getType().toUpperCase())) {
	            	return true;
	            }
            } else if (accountType.equalsIgnoreCase(getContext().getResources().getString(R.string.AccountCategories_Loan))) {
            	if (lnTypes.contains(t.getType().toUpperCase())) {
            		return true;
            	}
            } else if (accountType.equalsIgnoreCase(getContext().getResources().getString(R.string.AccountCategories_Retirement))) {
            	if (retirementTypes.contains(t.getType().toUpperCase())) {
            		return true;
            	}
            }
        }
                
		return retVal;
	}
	
	/**
	 * Returns the accounts whose type falls in the named category, in their original order, in a
	 * new list.
	 */
	public ArrayList<AccountInfo> FilterAccounts(ArrayList<AccountInfo> accountInfo, String accountType) {
        // Checked before the null test, so a blank category hands back the input as is, even when
        // it is null.
        if(accountType.equalsIgnoreCase("")) {
        	return accountInfo;
        }
		
        // A null list with a non-blank category is returned as null, not as an empty list.
        if(accountInfo == null) {
        	return accountInfo;
        }
        
		ArrayList<AccountInfo> retVal = new ArrayList<AccountInfo>();

		String shareTypes = getContext().getResources().getString(R.string.shareType);
 		String ccTypes = getContext().getResources().getString(R.string.creditCardType);
 		String lnTypes = getContext().getResources().getString(R.string.loanType);
 		String retirementTypes = getContext().getResources().getString(R.string.retirementType);

        // An unrecognised category name matches no branch and adds nothing, giving an empty list.
        for (int i = 0; i < accountInfo.size(); i++) {
            AccountInfo t = accountInfo.get(i);
            
            if(accountType.equalsIgnoreCase(getContext().getResources().getString(R.string.AccountCategories_Share))) {
	            if (shareTypes.contains(t.getType().toUpperCase())) {
	            	retVal.add(t);
	            }
            } else if (accountType.equalsIgnoreCase(getContext().getResources().getString(R.string.AccountCategories_CreditCard))) {
	            if (ccTypes.contains(t.getType().toUpperCase())) {
	            	retVal.add(t);
	            }
            } else if (accountType.equalsIgnoreCase(getContext().getResources().getString(R.string.AccountCategories_Loan))) {
            	if (lnTypes.contains(t.getType().toUpperCase())) {
            		retVal.add(t);
            	}
            } else if (accountType.equalsIgnoreCase(getContext().getResources().getString(R.string.AccountCategories_Retirement))) {
            	if (retirementTypes.contains(t.getType().toUpperCase())) {
            		retVal.add(t);
            	}
            }
        }
                
		return retVal;
	}
	
}
