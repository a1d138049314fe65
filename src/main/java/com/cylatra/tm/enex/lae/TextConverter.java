package com.cylatra.tm.enex.lae;

import com.cylatra.tm.enex.pt.NLPUtil;

/**
 * Gives one character out for each character in, so offsets found in the result hold in the input.
 */
public class TextConverter {
	/**
	 * Full-width ASCII forms and the ideographic space become their half-width forms.
	 */
	public static String convertToUnified(String s) {
		return NLPUtil.convertFullCaseToHalfCase(s);
	}
}
