/*
 * Makes text usable inside XML element bodies by replacing each reserved character with its
 * entity.
 */
package org.bravovan.mobilecommon.shared;

public class EscapeChars {
	/**
	 * Escapes the five characters that XML reserves; null gives "".
	 */
	public static String forXML(String text)
	{
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder(text.length());
		// Each character is mapped on its own, so a<b & c becomes a&lt;b &amp; c.
		for (char c : text.toCharArray())
		{
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#039;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
