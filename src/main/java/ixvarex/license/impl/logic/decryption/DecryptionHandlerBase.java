/*
 * Base class for artifact decryption handlers: subclasses supply a byte-array entry point and a
 * stream entry point. The base supplies a key chain that ends with the artifact's symmetric key.
 * The chain derives an AES key, uses it to unwrap a second key held in the product licence, then
 * uses that key to unwrap an RSA private key held in the node activation.
 */
package ixvarex.license.impl.logic.decryption;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import ixvarex.license.client.model.DecryptedArtifact;
import ixvarex.license.common.crypt.DynamicKeyFactory;
import ixvarex.license.common.model.ArtifactInfo;
import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.model.NodeActivation;
import ixvarex.license.common.model.NodeBoundProductLicense;

public abstract class DecryptionHandlerBase {
	// PROTECTED REGION ID(DecryptionHandlerBase-class) ENABLED START
	/** Internal constant to denote that decryption shall use the product key from the license */
	protected final String INFER_KEY_FROM_PRODUCT_LICENSE;

	public DecryptionHandlerBase(String inferKeyFromProductLicense) {
		INFER_KEY_FROM_PRODUCT_LICENSE = inferKeyFromProductLicense;
	}

	public abstract DecryptedArtifact decryptBinaryArtefact(String productKey, byte[] licencedArtefact)
			throws LicensingException;

	public abstract ArtifactInfo decryptBinaryArtefact(String productKey, InputStream inputStream, OutputStream output) throws LicensingException;


	/**
	 * Infer the decryption key using the provided information
	 */
	protected byte[] inferDecryptionKey(NodeActivation nodeActivation,byte[] userSecret,NodeBoundProductLicense productLicence)
			throws LicensingException {
		try {
			// get dynamic Key
			byte[] aesKey = DynamicKeyFactory.createDynamicAESKey(128,userSecret,
					new String[] { productLicence.getCustomerIdentifier(), nodeActivation.getNodeIdentifier() });

			Cipher aesCipher = Cipher.getInstance("AES");
			aesCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
			// reconstruct the private key
			byte[] keyForPrivateKey = aesCipher.doFinal(productLicence.getLicenseSecret());
			aesCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyForPrivateKey, "AES"));
			byte[] rsaPrivateKey = aesCipher.doFinal(nodeActivation.getDecryptionKey());
			KeyFactory kf = KeyFactory.getInstance("RSA");
			// The unwrapped bytes must be a PKCS#8 encoding; anything else makes generatePrivate
			// throw, which the catch below wraps.
			PrivateKey privateKey = kf.generatePrivate(new PKCS8EncodedKeySpec(rsaPrivateKey));
			// decrypt the artefact symmetric Key
			Cipher rsaCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
			rsaCipher.init(Cipher.DECRYPT_MODE,privateKey);
			byte[] decryptionKey = rsaCipher.doFinal(productLicence.getDecryptionKey());
			return decryptionKey;

		} catch (Exception pException) {
			throw new LicensingException("Failed to decrypt artefact",pException);
		}
	}

	// PROTECTED REGION END
}
