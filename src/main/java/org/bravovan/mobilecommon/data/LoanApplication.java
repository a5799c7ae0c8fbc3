/*
 * Mutable holder for one loan application: the applicant, a reference person, the chosen loan type
 * and rate term, amounts, and current employment details. It implements IAdapter only with
 * placeholders: every text getter returns null, the image getters return 0 and the setters ignore
 * their argument. Its copy returns null.
 */
package org.bravovan.mobilecommon.data;

import org.bravovan.mobilecommon.adapters.IAdapter;

public class LoanApplication implements IData, IAdapter  {
	
	private ApplicantInfo applicant;
	private ApplicantInfo referenceInfo;
	
	private LoanType loanType;
	/**
	 * Stored apart from requestedAmount; no setter links the float amount with the int requested
	 * amount.
	 */
	private float amount;
	
	private String currentEmployerName;
	private String currentEmployerPosition;
	/**
	 * Kept as a plain string; no date parsing or format check happens here.
	 */
	private String currentEmployerStartDate;
	private int monthlyIncome; 
	
	private int requestedAmount;
	private RateTermInfo loanTerm;

	
	
	public ApplicantInfo getApplicant() {
		return applicant;
	}

	public void setApplicant(ApplicantInfo applicant) {
		this.applicant = applicant;
	}
	
	public ApplicantInfo getReferenceInfo() {
		return referenceInfo;
	}

	public void setReferenceInfo(ApplicantInfo loanRefAppInfo) {
		this.referenceInfo = loanRefAppInfo;
	}
	
	/**
	 * Returns the reference's relationship to the applicant. It gives an empty string when no
	 * reference is set or its relationship is null, so callers never get null here.
	 */
	public String getLoanReferenceType() {
		if(referenceInfo!=null && referenceInfo.getRelationshipToApplicant()!=null)
			return referenceInfo.getRelationshipToApplicant();
		else
			return "";
	}

	public LoanType getLoanType() {
		return loanType;
	}

	public void setLoanType(LoanType loanType) {
		this.loanType = loanType;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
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
	
	public String getCurrentEmployerStartDate() {
		return currentEmployerStartDate;
	}

	public void setCurrentEmployerStartDate(String currentEmployerStartDate) {
		this.currentEmployerStartDate = currentEmployerStartDate;
	}
	
	public int getMonthlyIncome() {
		return monthlyIncome;
	}

	public void setMonthlyIncome(int monthlyIncome) {
		this.monthlyIncome = monthlyIncome;
	}
	
	public int getRequestedAmount() {
		return requestedAmount;
	}

	public void setRequestedAmount(int requestedAmount) {
		this.requestedAmount = requestedAmount;
	}

	public RateTermInfo getLoanTerm() {
		return loanTerm;
	}

	public void setLoanTerm(RateTermInfo loanTerm) {
		this.loanTerm = loanTerm;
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
	public String getBodyTextAlternative1() {
		return null;
	}

	@Override
	public String getBodyTextAlternative2() {
		return null;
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

}
