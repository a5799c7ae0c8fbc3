/*
 * Bean carrying the choices and answers used to build a loan reference: the list of loan types
 * offered, status and relationship value strings, employment details and an ApplicantInfo. As in
 * the other loan classes, its IAdapter methods are placeholders returning null or 0, its adapter
 * setters do nothing, and copy returns null.
 */
package org.bravovan.mobilecommon.data;

import java.util.ArrayList;

import org.bravovan.mobilecommon.adapters.IAdapter;

public class LoanReferenceInfo implements IData, IAdapter {

	/**
	 * Starts as an empty list, so getLoanTypes returns null only after setLoanTypes is given null.
	 * The getter hands out the stored list itself, so callers adding to it change this object.
	 */
	private ArrayList<LoanType> loanTypes = new ArrayList<LoanType>();
	/**
	 * Each of these value fields is one string; this class does not split or parse it.
	 */
	private String addressStatusValues;
	private String maritalStatusValues; 
	private String primaryRelationshipValues;
	private String currentEmployerName;
	private String currentEmployerPosition;
	private String jobStartDate;
	private int monthlyIncome;
	private ApplicantInfo applicantInfo;
	
	public ArrayList<LoanType> getLoanTypes() {
		return loanTypes;
	}
	/**
	 * Stores the given list reference as is, replacing the default list.
	 */
	public void setLoanTypes(ArrayList<LoanType> loanTypes) {
		this.loanTypes = loanTypes;
	}
	public String getAddressStatusValues() {
		return addressStatusValues;
	}
	public void setAddressStatusValues(String addressStatusValues) {
		this.addressStatusValues = addressStatusValues;
	}
	public String getMaritalStatusValues() {
		return maritalStatusValues;
	}
	public void setMaritalStatusValues(String maritalStatusValues) {
		this.maritalStatusValues = maritalStatusValues;
	}
	public String getPrimaryRelationshipValues() {
		return primaryRelationshipValues;
	}
	public void setPrimaryRelationshipValues(String primaryRelationshipValues) {
		this.primaryRelationshipValues = primaryRelationshipValues;
	}
	public String getCurrentEmployerName() {
		return currentEmployerName;
	}
	public void setCurrentEmployerName(String currentEmployerName) {
		this.currentEmployerName = currentEmployerName;
	}
	public String getCurrentEmployerPosition() {
		return currentEmployerPosition;
	}
	public void setCurrentEmployerPosition(String currentEmployerPosition) {
		this.currentEmployerPosition = currentEmployerPosition;
	}
	public int getMonthlyIncome() {
		return monthlyIncome;
	}
	public void setMonthlyIncome(int monthlyIncome) {
		this.monthlyIncome = monthlyIncome;
	}
	public String getJobStartDate() {
		return jobStartDate;
	}
	public void setJobStartDate(String jobStartDate) {
		this.jobStartDate = jobStartDate;
	}
	@Override
	public String getHeaderText() {
		return null;
	}
	@Override
	public String getBodyText() {
		return null;
	}
	@Override
	public String getBodyTextAlternative1() {
		return null;
	}
	@Override
	public String getBodyTextAlternative2() {
		return null;
	}
	@Override
	public void setIconImage(int image) {
		
	}
	@Override
	public int getIconImage() {
		return 0;
	}
	@Override
	public void setBodyImage(int image) {
		
	}
	@Override
	public int getBodyImage() {
		return 0;
	}
	@Override
	public void setAdapterItemId(String adapterItemId) {
	
	}
	@Override
	public String getAdapterItemId() {
		return null;
	}
	@Override
	public String getGroupName() {
		return null;
	}
	@Override
	public IData copy() {
		return null;
	}
	public ApplicantInfo getApplicantInfo() {
		return applicantInfo;
	}
	public void setApplicantInfo(ApplicantInfo applicantInfo) {
		this.applicantInfo = applicantInfo;
	}
}
