package com.bc.avm.utils;

import java.util.Vector;

public class StringUtils {

	/**
	 * Break up a String into separate sub-strings using the specified delimiter
	 * character.
	 * 
	 * @param s
	 *            The String to split up.
	 * @param delim
	 *            The delimiter.
	 * @param honor_escapes
	 *            If this parameter is true then we do not use the delimiter
	 *            if/when it is preceded by a '/' character. This can allow
	 *            for single field strings that contain the delimiter as a
	 *            value in them. Note we do not strip the escape character
	 *            for this!
	 * @return An array (potentially of size 1) of the resultant substrings,
	 *         or null if s is null or blank.
	 */
	public static String[] getTokens(String s, String delim, boolean honor_escapes)
	{
		return getTokens(s, delim, honor_escapes, Integer.MAX_VALUE);
	}

	/**
	 * Break up a String into separate sub-strings using the specified delimiter
	 * character.
	 *
	 * @param s
	 *            The String to split up.
	 * @param delim
	 *            The delimiter.
	 * @param honor_escapes
	 *            If this parameter is true then we do not use the delimiter
	 *            if/when it is preceded by a '/' character. This can allow
	 *            for single field strings that contain the delimiter as a
	 *            value in them. Note we do not strip the escape character
	 *            for this!
	 * @param maxTokens
	 *            The maximum number of tokens to return.
	 * @return An array (potentially of size 1) of the resultant substrings,
	 *         or null if s is null or blank.
	 */
	public static String[] getTokens(String s, String delim, boolean honor_escapes, int maxTokens)
	{
		// Raw Vector of tokens; empty and whitespace-only tokens are kept.
		Vector sa = new Vector();
		if(s == null || s.trim().length() == 0)
		{
			return null;
		}
		s = s.trim();
		if(delim == null)
		{
			return new String[] {s};
		}
		// A newline delimiter is replaced with the two-character text backslash-n, so real line
		// breaks in s are not split on.
		delim = normalizedDelimeter(delim);
		int offset = 0;
		int endPos = s.indexOf(delim);
		if(endPos == -1)
		{
			return new String[] {s};
		}
		do
		{
			if(!honor_escapes)
			{
				sa.addElement(s.substring(offset, endPos).trim());
				offset = endPos + delim.length();
				endPos = s.indexOf(delim, offset);
			}
			else
			{
				// An escaped delimiter is skipped without moving offset, so the next token runs
				// across it, keeping the '/'.
				if(endPos > 0 && s.charAt(endPos - 1) == '/')
				{
					// This delimiter is escaped!
					endPos = s.indexOf(delim, endPos + delim.length());
				}
				else
				{
					sa.addElement(s.substring(offset, endPos).trim());
					offset = endPos + delim.length();
					endPos = s.indexOf(delim, offset);
				}
			}
		}
		while((endPos != -1) && (sa.size() != (maxTokens-1)));
		sa.addElement(s.substring(offset).trim());
		String withoutemptyStrings[] = new String[sa.size()];
		sa.copyInto(withoutemptyStrings);
		return withoutemptyStrings;

	}

	private static String normalizedDelimeter(String delim){
		if(delim.equals("\n")) {
			new String();
			return "\\n";
		}
		return delim;
	}
}
