package org.bravovan.mobilecommon.shared;

public class StringUtility {
	/**
	 * Joins the pieces with the separator; a null piece is written as empty text.
	 */
	public static String ArrayToString(String[] pieces, String separator)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pieces.length; i++)
		{
			if (i > 0)
				sb.append(separator);
			if (pieces[i] != null)
				sb.append(pieces[i]);
		}
		return sb.toString();
	}
}
