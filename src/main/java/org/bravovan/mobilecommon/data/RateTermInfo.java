/*
 * Holds a term, a rate and a minimum and maximum amount as plain values and renders them as two
 * lines of list text. Every other IAdapter and IData method returns null or 0, or does nothing.
 */
package org.bravovan.mobilecommon.data;

import org.bravovan.mobilecommon.adapters.IAdapter;

public class RateTermInfo implements IData, IAdapter {

	public RateTermInfo() {
		
	}

	private int maxAmount = 0;
	public int getMaxAmount() {
		return maxAmount;
	}
	public void setMaxAmount(int maxAmount) {
		this.maxAmount = maxAmount;
	}
	
	private int minAmount = 0;
	public int getMinAmount() {
		return minAmount;
	}
	public void setMinAmount(int minAmount) {
		this.minAmount = minAmount;
	}
	
	private float rate = 0;
	public float getRate() {
		return rate;
	}
	public void setRate(float rate) {
		this.rate = rate;
	}
	
	private int term = 0;
	public int getTerm() {
		return term;
	}
	public void setTerm(int term) {
		this.term = term;
	}
	
	/**
	 * Returns null rather than a new instance, so callers get no copy from it.
	 */
	@Override
	public IData copy() {
		return null;
	}

	@Override
	public String getHeaderText() {
		return null;
	}

	/**
	 * Term 12, rate 3.5, minimum 1000 and maximum 5000 yield "12 Months - 3.5%\n[$1000 - $5000]";
	 * the defaults yield "0 Months - 0.0%\n[$0 - $0]".
	 */
	@Override
	public String getBodyText() {
		String result = "";
		result = Integer.toString(this.term) + " Months - " + Float.toString(this.rate) + "%\n";
		result += "[$" + Integer.toString(this.minAmount) + " - $" + Integer.toString(this.maxAmount) + "]";
		return result;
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
	public void setAdapterItemId(String id) {
	}

	@Override
	public String getAdapterItemId() {
		return null;
	}

	@Override
	public String getGroupName() {
		return null;
	}
	


}
