/*
 * Signs and checks SignedElement objects. The TypeHandler for the element's class streams its
 * signable bytes through a callback into either a SHA1withRSA Signature or a SHA-256
 * MessageDigest, and the result is stored as Base64 in the element's signature string. Every check
 * returns false for a null or empty signature before any cryptography runs, and cryptographic
 * failures are rethrown as LicensingException.
 */
package ixvarex.license.common.util;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.model.SignedElement;

public class SignatureBuilder {

	public static void createCryptographicValue(CrypthographicCallback callback,
			SignedElement signedElement) throws Exception {
		// Signing and checking get the same byte stream because both look up the handler by the
		// element's runtime class.
		TypeHandler handler = TypeHandlerFactory.lookupHandler(signedElement.getClass());
		
		handler.getSignatureString(callback, signedElement.getClass(), signedElement);
	}
	
	public static boolean isSignatureValid(SignedElement signedElement, PublicKey publicKey) throws LicensingException {
		
		if(signedElement.getSignature() == null || signedElement.getSignature().length() == 0) {
			return false;
		}
		try {
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initVerify(publicKey);

		createCryptographicValue( (byte[] data ) -> sig.update(data), signedElement);

		// Plain Base64, matching the encoder used by attachSignature.
		byte[] signature = Base64.getDecoder().decode(signedElement.getSignature());
		// A mismatch returns false rather than throwing.
		return sig.verify(signature);
		} catch( Exception e) {
			throw new LicensingException("Failed to verify signature of" , e);
		}
	}

	public static void attachSignature(SignedElement signedElement, PrivateKey privateKey) throws LicensingException {
		
		
		try {
		Signature rsa = Signature.getInstance("SHA1withRSA");
		rsa.initSign(privateKey);

		createCryptographicValue( (byte[] data ) -> rsa.update(data), signedElement);

		byte[] signature = rsa.sign();

		String sigBase64= Base64.getEncoder().encodeToString(signature);
		// Replaces any signature already on the element.
		signedElement.setSignature(sigBase64);
		} catch( Exception e) {
			throw new LicensingException("Failed to verify signature of" , e);
		}
	}

	/**
	 * Hashes the element with SHA-256, RSA-encrypts the digest with the given PublicKey and stores
	 * the ciphertext as Base64 in the signature.
	 */
	public static void attachSignature(SignedElement signedElement, PublicKey privateKey) throws LicensingException {
		

		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			createCryptographicValue( (byte[] data ) -> messageDigest.update(data), signedElement);

			// Bare "RSA" uses the provider's default padding, which is randomized for encryption,
			// so the stored value changes on each call for the same content.
			Cipher encrypt = Cipher.getInstance("RSA");
			encrypt.init(Cipher.ENCRYPT_MODE, privateKey);
			byte[] encryptedMessage = encrypt.doFinal(messageDigest.digest());

			String sigBase64= Base64.getEncoder().encodeToString(encryptedMessage);
			signedElement.setSignature(sigBase64);
		} catch( Exception e) {
			throw new LicensingException("Failed to verify signature of" , e);
		}
	}

	
	public static boolean isSignatureValid(SignedElement signedElement, PrivateKey privateKey) throws LicensingException {

		if(signedElement.getSignature() == null || signedElement.getSignature().length() == 0) {
			return false;
		}
		try {
		// only the holder of the private key can sign: verify with its public half
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) privateKey;
		// Rebuilds the public key from the CRT key's modulus and public exponent; a private key
		// that is not an RSAPrivateCrtKey fails the cast and is wrapped in LicensingException.
		return isSignatureValid(signedElement, KeyFactory.getInstance("RSA")
				.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
		} catch( Exception e) {
			throw new LicensingException("Failed to verify signature of" , e);
		}
	}
	
	
	public static boolean isMessageDigestValid(SignedElement signedElement) throws LicensingException {

		if(signedElement.getSignature() == null || signedElement.getSignature().length() == 0) {
			return false;
		}
		try {
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
		createCryptographicValue( (byte[] data ) -> messageDigest.update(data), signedElement);

		byte[] digestOrigin = Base64.getDecoder().decode(signedElement.getSignature());
		
		// digest() finishes the hash; isEqual compares the arrays without returning early on the
		// first differing byte.
		return MessageDigest.isEqual(messageDigest.digest(), digestOrigin);
		} catch( Exception e) {
			throw new LicensingException("Failed to verify signature of" , e);
		}
	}
	

	public static void attachMessageDigest(SignedElement signedElement) throws LicensingException {
		
		try {
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
		createCryptographicValue( (byte[] data ) -> messageDigest.update(data), signedElement);

		String sigBase64= Base64.getEncoder().encodeToString(messageDigest.digest());
		// The stored value is the bare digest, which isMessageDigestValid recomputes and compares.
		signedElement.setSignature(sigBase64);
		} catch( Exception e) {
			throw new LicensingException("Failed to verify signature of" , e);
		}
	}
	
	
	
	public static boolean isEqual(SignedElement source, SignedElement target) {
		if(source == null || target == null ) {
			return false;
		}
		// Compares signature strings only; a null source signature yields false even when the
		// target's is also null.
		return source.getSignature() != null && source.getSignature().equals(target.getSignature());
	}
}
