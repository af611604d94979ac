package ixvarex.license.common.util;

import java.util.Base64;
import java.util.regex.Pattern;

public class Base64Util {

	/**
	 * Only the standard alphabet matches, with at most two '=' at the end. URL-safe '-' and '_'
	 * fail.
	 */
	private static final Pattern BASE64 = Pattern.compile("[A-Za-z0-9+/]*={0,2}");

	/**
	 * @return the data as Base64 on one line
	 */
	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * @return the data as Base64 split into lines
	 */
	public static String encodeWithMime(byte[] data) {
		return Base64.getMimeEncoder().encodeToString(data);
	}

	/**
	 * @return the decoded data, line breaks are ignored; null for null
	 */
	public static byte[] decode(String data) {
		if (data == null) {
			return null;
		}
		// The MIME decoder skips characters outside the alphabet, such as line breaks.
		return Base64.getMimeDecoder().decode(data);
	}

	/**
	 * @return true if the value holds nothing but Base64 (line breaks and blanks aside)
	 */
	public static boolean isValidBase64String(String value) {
		if (value == null || value.isEmpty()) {
			return false;
		}
		// Only CR, LF and spaces are stripped. A tab leaves the value invalid.
		String compact = value.replaceAll("[\\r\\n ]", "");
		// The length must be a multiple of 4. For example, 8 characters pass and 6 fail.
		if (compact.isEmpty() || compact.length() % 4 != 0 || !BASE64.matcher(compact).matches()) {
			return false;
		}
		try {
			Base64.getDecoder().decode(compact);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
