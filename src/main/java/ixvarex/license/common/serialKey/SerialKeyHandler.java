/*
 * Turns a dashed hexadecimal product key into raw bytes.
 */
package ixvarex.license.common.serialKey;

public class SerialKeyHandler {

	public static byte[] decodeProductKey(String productKey) {

		if(productKey.startsWith("ActKey:")) {
			productKey = productKey.substring("ActKey:".length()).trim();
		}
		
		productKey = productKey.replace("-", "");
		
		byte[] result = new byte[productKey.length() / 2];
		
		// Two hex digits make one byte: "ActKey: 0A-FF" becomes "0AFF", then {0x0A, (byte)0xFF};
		// an odd digit count throws.
		for(int i=0; i<productKey.length(); i+=2) {
			result[i / 2] = (byte)Integer.parseInt(productKey.substring(i, i+2), 16);
		}
		
		return result;
	}
}
