/*
 * Holds a single static, stateless phone-number normaliser.
 */
package com.galmera.util;

public final class SuperUtil {

	private SuperUtil() {
	}

	/**
	 * Normalises a phone number for filter and contact matching: null gives "", white space and
	 * the separators - ( ) . are removed, and an MMS address is cut at "/TYPE=". Digits keep their
	 * order, so "139-0000-1234" and "13900001234" share their last eight characters; letters and
	 * + * # stay, so an alphanumeric sender keeps its name. Applying it twice changes nothing.
	 */
	public static String processCellphone(String number) {
		if (number == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(number.length());
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			// One pass strips every separator, so "+86 (139) 0000.1234" becomes "+8613900001234".
			if (Character.isWhitespace(c) || c == '-' || c == '(' || c == ')' || c == '.') {
				continue;
			}
			sb.append(c);
		}
		String s = sb.toString();
		// The marker is searched for after stripping and is case-sensitive. "123 /TYPE=PLMN"
		// becomes "123", while a lower-case "/type=" stays in the result.
		int typePos = s.indexOf("/TYPE=");
		if (typePos >= 0) {
			s = s.substring(0, typePos);
		}
		return s;
	}
}
