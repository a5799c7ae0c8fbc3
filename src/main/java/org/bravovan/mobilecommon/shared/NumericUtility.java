/*
 * Checks whether a string is made only of ASCII digits: "123" is true, while "", "-1" and "1.5"
 * are false.
 */
package org.bravovan.mobilecommon.shared;

import java.text.NumberFormat;
import java.text.ParseException;

public class NumericUtility {
	public static boolean isNumeric(String value)
	{
		boolean isNumber = true;
		try{isNumber = value.matches("^\\d+$");}
		catch(Exception ex){
			// Reached only if matches throws.
			try
			{
				NumberFormat thisNF = NumberFormat.getInstance();
				thisNF.parse(value);
			}
			catch(ParseException pex)
			{
				isNumber = false;
			}
		}
		return isNumber;
	}
}
