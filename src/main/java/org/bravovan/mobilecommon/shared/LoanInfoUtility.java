/*
 * Converts the loan data types to and from JSON with Gson, using one serialize and one deserialize
 * method per type, so they can be passed along or cached as strings. Each method builds its own
 * Gson instance and shares no state. Every exception is swallowed: serializers then return an
 * empty string and deserializers return null, so callers must check for both instead of catching.
 */
package org.bravovan.mobilecommon.shared;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.bravovan.mobilecommon.data.ApplicantInfo;
import org.bravovan.mobilecommon.data.LoanApplication;
import org.bravovan.mobilecommon.data.LoanReferenceInfo;
import org.bravovan.mobilecommon.data.LoanType;
import org.bravovan.mobilecommon.data.RateTermInfo;

public class LoanInfoUtility {

	public static String SerializeLoanReferenceInfo(LoanReferenceInfo loanreferenceInfo) {
		// Stays empty if toJson throws, which is how a caller can tell the conversion failed.
		String serialized ="";
		Gson gson = new Gson();
		try
		{
			serialized= gson.toJson(loanreferenceInfo); 
		}
		catch (Exception e)
		{}
		finally
		{
			
		}
		return serialized;
	}
	
	public static LoanReferenceInfo DeserializeLoanReferenceInfo(String serializedLoanReferenceInfo)
	{
		// Stays null when the input is null or is not valid JSON for this type.
		LoanReferenceInfo loanReferenceInfo = null;
		Gson gson = new Gson();
		try
		{
			// Gson matches fields by name. JSON members with no matching field are ignored, and
			// missing ones keep their defaults.
			loanReferenceInfo = gson.fromJson(serializedLoanReferenceInfo, LoanReferenceInfo.class);
		}
		catch (Exception e)
		{
		}
		finally
		{
		}
		return loanReferenceInfo;
	}
	
	public static String SerializeLoanType(LoanType loanType) {
		String serialized ="";
		Gson gson = new Gson();
		try
		{
			// Follows the same contract as SerializeLoanReferenceInfo: it returns JSON text, or an
			// empty string on failure.
			serialized= gson.toJson(loanType); 
		}
		catch (Exception e)
		{}
		finally
		{
			
		}
		return serialized;
	}
	
	public static LoanType DeserializeLoanType(String serializedLoanType)
	{
		LoanType loanType = null;
		Gson gson = new Gson();
		try
		{
			loanType = gson.fromJson(serializedLoanType, LoanType.class);
		}
		catch (Exception e)
		{
		}
		finally
		{
		}
		return loanType;
	}	
	
	public static String SerializeLoanTypeTerms(ArrayList<RateTermInfo> loanTypeTerms) {
		String serialized ="";
		Gson gson = new Gson();
		try
		{
			// The whole list is written as one JSON array, in list order.
			serialized= gson.toJson(loanTypeTerms); 
		}
		catch (Exception e)
		{}
		finally
		{
			
		}
		return serialized;
	}
	
	public static ArrayList<RateTermInfo> DeserializeLoanTypeTerms(String serializedLoanTypeTerms)
	{
		ArrayList<RateTermInfo> loanTypeTerms = null;
		Gson gson = new Gson();
		try
		{
			// An anonymous TypeToken subclass captures ArrayList<RateTermInfo>. A class literal
			// cannot carry the element type, and without it the entries would not become
			// RateTermInfo objects.
			Type listType = new TypeToken<ArrayList<RateTermInfo>>() {}.getType();
			// Malformed text leaves the result null, while a JSON "[]" yields an empty list.
			loanTypeTerms = gson.fromJson(serializedLoanTypeTerms, listType);
		}
		catch (Exception e)
		{
		}
		finally
		{
		}
		return loanTypeTerms;
	}
	
	public static String SerializeRateTerminfo(RateTermInfo rateTerminfo) {
		String serialized ="";
		Gson gson = new Gson();
		try
		{
			serialized= gson.toJson(rateTerminfo); 
		}
		catch (Exception e)
		{}
		finally
		{
			
		}
		return serialized;
	}
	
	public static RateTermInfo DeserializeRateTerminfo(String serializedRateTerminfo)
	{
		RateTermInfo rateTerminfo = null;
		Gson gson = new Gson();
		try
		{
			rateTerminfo = gson.fromJson(serializedRateTerminfo, RateTermInfo.class);
		}
		catch (Exception e)
		{
		}
		finally
		{
		}
		return rateTerminfo;
	}

	public static String SerializeApplicantInfo(ApplicantInfo applicantInfo) {
		String serialized ="";
		Gson gson = new Gson();
		try
		{
			serialized= gson.toJson(applicantInfo); 
		}
		catch (Exception e)
		{}
		finally
		{
			
		}
		return serialized;
	}
	
	public static ApplicantInfo DeserializeApplicantInfo(String serializedApplicantInfo)
	{
		ApplicantInfo applicantInfo = null;
		Gson gson = new Gson();
		try
		{
			applicantInfo = gson.fromJson(serializedApplicantInfo, ApplicantInfo.class);
		}
		catch (Exception e)
		{
		}
		finally
		{
		}
		return applicantInfo;
	}
	

	public static String SerializeLoanApplication(LoanApplication loanApplication) {
		String serialized ="";
		Gson gson = new Gson();
		try
		{
			serialized= gson.toJson(loanApplication); 
		}
		catch (Exception e)
		{}
		finally
		{
			
		}
		return serialized;
	}
	
	public static LoanApplication DeserializeLoanApplication(String serializedLoanApplication)
	{
		LoanApplication loanApplication = null;
		Gson gson = new Gson();
		try
		{
			// Returns null on failure like the other deserializers, so a caller reading a saved
			// application must handle a missing value.
			loanApplication = gson.fromJson(serializedLoanApplication, LoanApplication.class);
		}
		catch (Exception e)
		{
		}
		finally
		{
		}
		return loanApplication;
	}
	
}
