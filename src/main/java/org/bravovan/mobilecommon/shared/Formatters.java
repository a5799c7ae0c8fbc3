/*
 * Converts dates, currency amounts and decimal numbers to display strings using SimpleDateFormat
 * and DecimalFormat. When a date can't be parsed, the input is returned instead of an error.
 */
package org.bravovan.mobilecommon.shared;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Formatters {

	/**
	 * The formatter is created on first use and shared across calls, with its pattern switched
	 * back and forth during each call.
	 */
	private static SimpleDateFormat dateFormatter = null;
	
	public static String FormatDate(String strInputDate) {
		String strOutputDate = "";
		
		// Anything from "T" on is dropped and dashes become dots. For example,
		// "yyyy-MM-ddThh:mm:ss" input becomes "yyyy.MM.dd" form before parsing. A null input
		// throws here.
		if (strInputDate.contains("T")) {
			strOutputDate = strInputDate.substring(0, strInputDate.indexOf("T")).replace("-", ".");
		} else {
			strOutputDate = strInputDate;
		}
		
		if (dateFormatter == null) {
			dateFormatter = new SimpleDateFormat("yyyy.MM.dd");
		}
		
		
		try {
			Date dtDestinationDate = dateFormatter.parse(strOutputDate);
			dateFormatter.applyPattern("MM/dd/yyyy");
			
			strOutputDate =  dateFormatter.format(dtDestinationDate);
			// restore the input pattern for the next call
			dateFormatter.applyPattern("yyyy.MM.dd");
		} catch (ParseException pex) {
			// unparseable dates are returned unformatted
		}
		
		return strOutputDate;
	}

	/**
	 * Any failure returns strInputDate unchanged, whether from parsing or from an invalid pattern
	 * string.
	 */
	public static String FormatDate(String strInputDate, String strInputDateFormat, String strOutputDateFormat) {
		String strOutputDate = "";
		Date dtDestinationDate = null;
		
		try {
			SimpleDateFormat inputFormat = new SimpleDateFormat(strInputDateFormat);

			dtDestinationDate = inputFormat.parse(strInputDate);
			SimpleDateFormat outputFormat = new SimpleDateFormat(strOutputDateFormat);
			
			strOutputDate = outputFormat.format(dtDestinationDate);
		} catch (ParseException ex) {
			strOutputDate = strInputDate; 
		} catch (Exception ex) {
			strOutputDate = strInputDate;
		}
		
		return strOutputDate;
	}
	
	
	public static String FormatCurrency(double dCurrency) {
		// The "0" before the decimal point forces at least one integer digit, and grouping uses
		// commas. For example, 1234.5 formats as "$1,234.50".
		DecimalFormat dcFormat = new DecimalFormat("$###,###,###,##0.00");
		Pattern pat = Pattern.compile("\\$\\.\\d\\d");
		String strRetVal = "";
		
		strRetVal = dcFormat.format(dCurrency);
		
		String strMatch = new String("");
		strMatch = strRetVal;
		Matcher mat = pat.matcher(strMatch);
		
		// A result shaped like "$.dd" is given a leading zero, so "$.50" becomes "$0.50".
		if (mat.matches()) {
			strRetVal = "$0" + strMatch.substring(1);
		} else {
			strRetVal = strMatch;
		}
		
		return new String(strRetVal);
	}
	
	public static String FormatDecimal(double dNumber) {
		// There is no grouping, and the integer part is blank for values below 1. For example, 0.5
		// gives ".50", 3.14159 gives "3.14" and 1234.5 gives "1234.50".
		DecimalFormat decFormat = new DecimalFormat("###.00");
		
		return decFormat.format(dNumber);
	}
}
