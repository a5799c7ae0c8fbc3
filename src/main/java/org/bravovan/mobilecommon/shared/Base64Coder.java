package org.bravovan.mobilecommon.shared;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Coder {
	/**
	 * Base64 text in lines of 76 characters.
	 */
	public static String encodeLines(byte[] data)
	{
		return Base64.getMimeEncoder().encodeToString(data);
	}

	/**
	 * Line breaks and other characters outside the alphabet are skipped.
	 */
	public static byte[] decode(String text)
	{
		return Base64.getMimeDecoder().decode(text);
	}

	public static String decodeString(String text)
	{
		return new String(decode(text), StandardCharsets.UTF_8);
	}
}
