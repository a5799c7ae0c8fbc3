/*
 * Fixed string codes for how often a bill payment repeats, kept as constants so callers compare
 * and send the same spelling.
 */
package org.bravovan.mobilecommon.data;

/**
 * BillPayFrequencyItem defaults to Once and looks up its description through
 * BillPayFrequencyUtility.
 */
public class BillPayFrequency {

	/**
	 * Once
	 */
	public static final String Once = "ONETIME";

	/**
	 * Weekly
	 */
	public static final String Weekly = "WEEKLY";

	/**
	 * Bi-Weekly
	 */
	public static final String BiWeekly = "BIWEEKLY";

	/**
	 * Four Weeks
	 */
	public static final String FourWeeks = "FOURWEEKS";

	/**
	 * Monthly
	 */
	public static final String Monthly = "MONTHLY";

	/**
	 * Bi-Monthly
	 */
	public static final String BiMonthly = "BIMONTHLY";

	/**
	 * Quarterly
	 */
	public static final String Quarterly = "QUARTERLY";

	/**
	 * Semi-Annually
	 */
	public static final String SemiAnnually = "SEMIANNUALLY";

	/**
	 * Annually
	 */
	public static final String Annually = "ANNUALLY";

}
