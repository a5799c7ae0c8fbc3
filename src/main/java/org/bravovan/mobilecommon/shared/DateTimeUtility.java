package org.bravovan.mobilecommon.shared;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class DateTimeUtility {
	/**
	 * The Calendar day of the week named by the text ("Saturday" gives Calendar.SATURDAY), ignoring
	 * case; -1 when the text names no day.
	 */
	public static int GetDayOfWeekAsInteger(String day)
	{
		String[] names = DateFormatSymbols.getInstance(Locale.US).getWeekdays();
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++)
		{
			if (names[i].equalsIgnoreCase(day.trim()))
				return i;
		}
		return -1;
	}
}
