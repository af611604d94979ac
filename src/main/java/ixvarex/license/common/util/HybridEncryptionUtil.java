/*
 * Static one-shot wrappers: each call builds a new HybridEncryption, so no AES key carries over
 * between calls.
 */
package ixvarex.license.common.util;

import java.security.PrivateKey;
import java.security.PublicKey;

import ixvarex.license.common.model.LicensingException;

public class HybridEncryptionUtil {
 
	public static String encrypt(PublicKey key, String plaintext) throws LicensingException {
		return new HybridEncryption(key).encrypt(plaintext);
	}

	public static String decrypt(PrivateKey key, String cipherText) throws Exception {
		return new HybridEncryption(key).decrypt(cipherText);
	}
}
