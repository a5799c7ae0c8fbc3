/*
 * Named loan product with its list of rate and term options, usable as a list item through
 * IAdapter.
 */
package org.bravovan.mobilecommon.data;

import java.util.ArrayList;

import org.bravovan.mobilecommon.adapters.IAdapter;

public class LoanType implements IData, IAdapter{

	private String name = "";
	/**
	 * Starts empty and is returned as the live list, so callers may fill it through getRates.
	 */
	private ArrayList<RateTermInfo> rates = new ArrayList<RateTermInfo>();
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}	
	
	public ArrayList<RateTermInfo> getRates() {
		return rates;
	}

	public void setRates(ArrayList<RateTermInfo> rates) {
		this.rates = rates;
	}
	

	@Override
	public String getHeaderText() {
		return null;
	}

	/**
	 * The only adapter getter that returns data: the name, so a list shows each loan type by name
	 * while the other text getters return null.
	 */
	@Override
	public String getBodyText() {
		return name;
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
