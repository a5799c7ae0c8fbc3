/*
 * Pairs a frequency code with its display text. The no-argument form uses ONETIME and asks
 * BillPayFrequencyUtility for the description, while the two-argument form stores both values
 * unchecked.
 */
package org.bravovan.mobilecommon.data;

import org.bravovan.mobilecommon.shared.BillPayFrequencyUtility;

public class BillPayFrequencyItem {
	private String _code = "";
	private String _desc = "";

	public BillPayFrequencyItem() {
		_code = BillPayFrequency.Once;
		_desc = BillPayFrequencyUtility.GetFrequencyCodeDescription(_code);
	}

	public BillPayFrequencyItem(String code, String description) {
		_code = code;
		_desc = description;
	}

	public String getDescription() {
		return _desc;
	}

	public String getCode() {
		return _code;
	}
}
