/*
 * Parses the transfer-member entries of an XML reply with SAX, together with the TransferToAny
 * flag and the member limit. The handler builds MemberInfo objects and their AccountInfo lists as
 * tags open and close. Before returning the list, parse() merges entries that share a member ID.
 * Any parse failure surfaces as NetworkConnectionException.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.MemberInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OtherMemberResponseParser extends XmlResponseParserBase{

	/**
	 * Set from the TransferToAny element; Boolean.parseBoolean gives true only for the text true
	 * in any case, and false otherwise.
	 */
	public boolean TransferToAnyEnabled = false;
	/**
	 * Set from AnyMemberLimit; text such as 250.00 gives 250.0. Text that is not a float, such as
	 * an empty value, is ignored and the previous value is kept.
	 */
	public float AnyMemberLimit = 0;

	private final  ArrayList<MemberInfo> returnInfoList = new ArrayList<MemberInfo>();


	   public OtherMemberResponseParser(HttpEntity responseEntity, Context context) {
	        super(responseEntity, context);
	    }

	   public ArrayList<MemberInfo> parse() throws NetworkConnectionException {
	        try {
	               OtherMembersListResponseHandler _memberInfoListResponseHandler = new OtherMembersListResponseHandler();
	               getParser().parse(getInputStream(), _memberInfoListResponseHandler);
	        }
	        catch (Exception ex){
	        	throw new NetworkConnectionException();
	        }

	        mergeDuplicates();
	        return returnInfoList;
	    }

	   /**
	    * Folds later entries with the same member ID, compared ignoring case, into the first such
	    * entry, adding only accounts whose ID is not already there. For example, [A(1: x, y),
	    * B(2), C(1: y, z)] becomes [A(1: x, y, z), B(2)]: at i=0, j=2 matches, z is added, y is
	    * skipped and C is removed.
	    */
	   public void mergeDuplicates(){
		   boolean safeToAdd = false;
		   for(int i = 0; i < returnInfoList.size(); i++){
			   for(int j = i; j < returnInfoList.size(); j++){
				   if (j != i){
					   if(returnInfoList.get(i).getMemberID().equalsIgnoreCase(returnInfoList.get(j).getMemberID())){
						   ArrayList<AccountInfo> combinedAccounts = returnInfoList.get(i).getAccounts();
						   for (int k=0; k < returnInfoList.get(j).getAccounts().size(); k++){
							   //check to see if we already have this account in our combined list
							   safeToAdd = true;
							   for(int duplicateCheck=0; duplicateCheck < combinedAccounts.size(); duplicateCheck++){
								   if (combinedAccounts.get(duplicateCheck).getId().equalsIgnoreCase(returnInfoList.get(j).getAccounts().get(k).getId())){
									   safeToAdd = false;
									   break;
								   }
							   }
							   if (safeToAdd) combinedAccounts.add(returnInfoList.get(j).getAccounts().get(k));
							}
						   returnInfoList.get(i).setAccounts(combinedAccounts);
						   returnInfoList.remove(j);
						   // the next entry has shifted into position j
						   j--;
					   }
				   }
			   }
		   }
	   }

	   public class OtherMembersListResponseHandler extends ResponseHandlerBase{
		    private ArrayList<AccountInfo> accountList;
			/**
			 * This starts as an object that is not in any list, so Description, Id or Type tags
			 * that arrive before any TransferAccountInfo never change a listed account.
			 */
			private AccountInfo account = new AccountInfo();
		    private MemberInfo _memberInfo;

		    public OtherMembersListResponseHandler(){
		    }

			@Override
		    public void endElement(String uri, String localName, String qName) throws SAXException {
		        super.endElement(uri, localName, qName);
		        if (localName.equalsIgnoreCase("TransferToAny")){
		        	try{
		        		TransferToAnyEnabled = Boolean.parseBoolean(getData());
		        	}catch (Exception ex) {

		        	}

		        }
		        else if (localName.equalsIgnoreCase("AnyMemberLimit")){
		        	try{
		        		AnyMemberLimit = Float.parseFloat(getData());
		        	}catch (Exception ex) {

		        	}

		        }
		        else if (localName.equalsIgnoreCase("Result")){
		        	setResult(getData());
		        } else if (localName.equalsIgnoreCase("Info")){
		            setInfo(getData());
		        }
		        else {
		        	SetMemberInfoData(_memberInfo, localName, getData());
		        }

		        clearData();
		    }

			@Override
		    public void startElement(String uri, String localName,
		                             String qName, Attributes attrs) throws SAXException {
		        super.startElement(uri, localName, qName, attrs);
		        if (localName.equalsIgnoreCase("TransferMemberInfo")){
		        	_memberInfo = new MemberInfo();
		        	returnInfoList.add(_memberInfo);
		        } else if (localName.equalsIgnoreCase("Accounts")) {
	            	// Each Accounts section gets a new list, which is attached to the current
	            	// member only when the section closes.
	            	accountList = new ArrayList<AccountInfo>();
	            } else if (localName.equalsIgnoreCase("TransferAccountInfo")) {
	            	account = new AccountInfo();
	            	account.setIsOtherMemberAccount(true);
	            }
		    }

		    /**
		     * Writes to the handler's current member and account rather than to the memberInfo
		     * argument. Container tags are handled when they close: TransferAccountInfo appends
		     * the finished account to the open list, and Accounts hands that list to the member.
		     * The member's name comes from DisplayName, while an account's name comes from
		     * Description.
		     */
		    public void SetMemberInfoData(MemberInfo memberInfo, String qName, String currentData){
		    	if (qName.equalsIgnoreCase("Accounts")) {
		    		_memberInfo.setAccounts(accountList);
		    	} else if (qName.equalsIgnoreCase("TransferAccountInfo")) {
		    		accountList.add(account);
		    	} else if (qName.equalsIgnoreCase("DisplayName")) {
		            _memberInfo.setDisplayName(currentData);
		        } else if (qName.equalsIgnoreCase("MemberId")) {
		            _memberInfo.setMemberID(currentData);
		        } else if (qName.equalsIgnoreCase("FirstName")) {
		            _memberInfo.setFirstName(currentData);
		        } else if (qName.equalsIgnoreCase("LastName")) {
		            _memberInfo.setLastName(currentData);
		        } else if (qName.equalsIgnoreCase("Description")){
		        	account.setDisplayName(currentData);
		        } else if (qName.equalsIgnoreCase("Id")){
		        	account.setId(currentData);
		        } else if (qName.equalsIgnoreCase("Type")){
		        	account.setType(currentData);
		        }

		    }

	   }

}
