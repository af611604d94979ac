/*
 * Encrypts text for the holder of an RSA private key: a fresh 128-bit AES key encrypts the UTF-8
 * text, and RSA-OAEP wraps that key with the public key. encrypt emits Base64 of the wrapped key,
 * a newline, then MIME Base64 of the ciphertext; decrypt splits this, unwraps the key with the
 * private key and decrypts the rest. An instance holds only the key given to its constructor, plus
 * symmetricKey, which encrypt and decrypt set and the symmetric methods reuse.
 */
package ixvarex.license.common.util;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import ixvarex.license.common.model.LicensingException;

public class HybridEncryption {

	/**
	 * decrypt splits at the first occurrence, so the wrapped-key Base64 before it must contain no
	 * newline.
	 */
	static final String SEPARATOR_CHAR = "\n";
	private PublicKey publicKey;
	private PrivateKey privateKey;
	private SecretKey symmetricKey;


	public HybridEncryption( PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public HybridEncryption( PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	private void generateSymmetricKey(  ) throws NoSuchAlgorithmException
	{
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128); // The AES key size in number of bits
		symmetricKey = generator.generateKey();
	}


	public String encrypt(String plaintext ) throws LicensingException
	{
		try {
		// Each call makes a new AES key and overwrites symmetricKey, so a later encryptSymmetric
		// on this instance uses this key.
		generateSymmetricKey();

		//Generate the encrypted AES Key with the rsaPublicKey
		Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] encryptedKey = cipher.doFinal(symmetricKey.getEncoded());
		
		//Encrypt Data with AES Key
		byte[] encryptedData = encryptWithAES(plaintext);
		
		return Base64Util.encode(encryptedKey) + SEPARATOR_CHAR  + Base64Util.encodeWithMime(encryptedData);
		} catch(Exception e) {
			throw new LicensingException("Failed to encrypt data string", e);
		}
	}
	
	/**
	 * Uses the symmetricKey left by an earlier encrypt or decrypt on this instance; no key is
	 * generated here.
	 */
	public String encryptSymmetric(String plaintext ) throws LicensingException
	{
		try {
		//Encrypt Data with AES Key
		byte[] encryptedData = encryptWithAES(plaintext);
		
		return Base64Util.encodeWithMime(encryptedData);
		} catch(Exception e) {
			throw new LicensingException("Failed to encrypt data string", e);
		}
	}

	private byte[] encryptWithAES(String plainText) throws Exception
	{
		//Make the AES symmetric cipher
		Cipher aesCipher = Cipher.getInstance("AES");
		// Bare "AES" takes mode and padding from the provider default, so the decrypting side must
		// name the same transformation.
		aesCipher.init(Cipher.ENCRYPT_MODE, symmetricKey);

		return aesCipher.doFinal(plainText.getBytes("UTF-8"));
	}
	
	public String decryptSymmetric(String data) throws LicensingException {
		
		try {
		byte[] aesEncData = Base64Util.decode(data);
		Cipher aesCipher = Cipher.getInstance("AES");
		aesCipher.init(Cipher.DECRYPT_MODE, symmetricKey);
		
		return new String(aesCipher.doFinal(aesEncData), "UTF-8");
		} catch(Exception e) {
			throw new LicensingException("Failed to encrypt data string", e);
		}
	}

	public String decrypt( String cipherText) throws Exception
	{
		int index = cipherText.indexOf(SEPARATOR_CHAR);
		// -1 means no separator and 0 means an empty key part; both are rejected before any Base64
		// decoding.
		if(index <= 0) {
			throw new LicensingException("Invalid cipher text found");
		}
		
		String aesKey = cipherText.substring(0, index);
		String data = cipherText.substring(index+1);
		byte[] aesKeyData = Base64Util.decode(aesKey);
		byte[] aesEncData = Base64Util.decode(data);
		
		//Decrypt SECRET key with private RSA key
		Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		byte[] aesKeyEncoded = cipher.doFinal(aesKeyData);

		//Create an AES symmetric key from the raw key bytes
		symmetricKey = new SecretKeySpec(aesKeyEncoded, "AES");

		//Make the AES symmetric cipher
		Cipher aesCipher = Cipher.getInstance("AES");
		aesCipher.init(Cipher.DECRYPT_MODE, symmetricKey);

		return new String ( aesCipher.doFinal(aesEncData), "UTF-8");
	}

}
