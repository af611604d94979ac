package ixvarex.licensing.util.string;

public class StringFormatter {
	/**
	 * Pads with spaces or cuts input to exactly length chars, e.g. fixed("ab", 4) gives "ab  ".
	 */
	public static String fixed( String input, int length ) {
		StringBuffer result = new StringBuffer();
		result.append(input);
		while( result.length() < length ) {
			result.append("          ");
		}
		result.setLength(length);
		return result.toString();
	}
}
