package ixvarex.license.common.crypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class DynamicKeyFactory {

	/**
	 * A zero byte goes before each additional string, so ("ab","c") and ("a","bc") give different
	 * keys. A null entry adds only its separator.
	 */
	private static final byte[] SEPARATOR = { 0 };

	/**
	 * Derives a symmetric key from a secret and additional data. The same inputs always give the same key.
	 * @param keySizeBits size of the key in bits (at most 256)
	 * @param secret the secret; null counts as empty
	 * @param additionalData strings mixed into the key
	 * @return the key, keySizeBits / 8 bytes
	 */
	public static byte[] createDynamicAESKey(int keySizeBits, byte[] secret, String... additionalData) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		if (secret != null) {
			digest.update(secret);
		}
		if (additionalData != null) {
			for (String data : additionalData) {
				digest.update(SEPARATOR);
				if (data != null) {
					digest.update(data.getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		// SHA-256 yields 32 bytes, which are cut to keySizeBits / 8. 128 gives 16 bytes, 130 also
		// gives 16, and a value above 256 pads with zero bytes.
		return Arrays.copyOf(digest.digest(), keySizeBits / 8);
	}
}
