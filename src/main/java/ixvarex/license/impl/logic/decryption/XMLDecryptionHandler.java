/*
 * Decrypts licensed artifacts delivered as signed XML documents. The byte-array method does all
 * the work. It checks the node activation, parses the XML into an EncryptedArtifact and verifies
 * its signature against the product owner's public key. It then requires a valid licence for the
 * artifact's product, derives the artifact key through the base class chain and AES-decrypts the
 * payload. The stream method buffers the whole input, delegates to it and writes the plaintext to
 * the caller's stream.
 */
package ixvarex.license.impl.logic.decryption;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import ixvarex.license.client.exception.LicensingMissingProductLicenseException;
import ixvarex.license.client.model.DecryptedArtifact;
import ixvarex.license.client.model.ProductLicenseState;
import ixvarex.license.common.model.ArtifactInfo;
import ixvarex.license.common.model.EncryptedArtifact;
import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.model.NodeActivation;
import ixvarex.license.common.model.NodeBoundProductLicense;
import ixvarex.license.common.serialKey.SerialKeyHandler;
import ixvarex.license.common.util.PersistenceHandler;
import ixvarex.license.common.util.SignatureBuilder;
import ixvarex.license.impl.logic.LicensingClientCoreImpl;
import ixvarex.license.impl.model.LicenseContainer;
import ixvarex.license.util.io.StreamHelper;
import ixvarex.license.util.transaction.TransactionRequired;

public class XMLDecryptionHandler extends DecryptionHandlerBase{
	/**
	 * Supplies the activation check, the licence state and the product owner's public key used for
	 * signature verification.
	 */
	private LicensingClientCoreImpl clientCore;
	/**
	 * Source of the node activation and the product licences read during decryption.
	 */
	private LicenseContainer container;

	public XMLDecryptionHandler(String inferKeyFromProductLicense, LicensingClientCoreImpl clientCore,
			LicenseContainer container) {
		super(inferKeyFromProductLicense);
		this.clientCore = clientCore;
		this.container = container;
	}

	@Override
	public ArtifactInfo decryptBinaryArtefact(String productKey, InputStream inputStream,
			OutputStream output)
			throws LicensingException {
		try {
			ArtifactInfo result = new ArtifactInfo();
			// The whole stream is read into memory because the XML is parsed as one document, so
			// heap use grows with the artifact's size.
			byte[] content = StreamHelper.readContent(inputStream);
			DecryptedArtifact artifact = decryptBinaryArtefact(productKey, content);
			// The output stream is written but neither flushed nor closed here; the caller owns
			// it.
			output.write(artifact.getArtifactContent());
			result.setProductIdentifier(artifact.getProductIdentifier());
			result.setArtifactProperties(artifact.getArtifactProperties());
			result.setArtifactName(artifact.getArtifactName());

			return result;
		} catch (Exception pException) {
			throw new LicensingException("Failed to decrypt artefact",pException);
		}
	}

	@Override
	@TransactionRequired
	public DecryptedArtifact decryptBinaryArtefact(String productKey, byte[] licencedArtefact)
			throws LicensingException {
		// Read before the activation check; if it is null, the derivation step below fails inside
		// its try block and surfaces as LicensingException.
		NodeActivation nodeActivation = container.getNodeActivation();
		NodeBoundProductLicense productLicence = null;
		byte[] userSecret = null;
		// Called before any parsing, so whatever it throws takes precedence over errors in the
		// artifact format.
		clientCore.checkActivationStateOfNode();
		EncryptedArtifact encryptedArtefact = null;
		try {
			// get data from argument
			encryptedArtefact = PersistenceHandler.readFromXML(EncryptedArtifact.class,
					new ByteArrayInputStream(licencedArtefact));
		} catch (Exception decodeException) {
			throw new LicensingException("Decryption failed. The provided artefact couldn't be loaded",
					decodeException);
		}
		// The signature is verified before the artifact's product identifier is used for the
		// licence lookup below.
		if (!SignatureBuilder.isSignatureValid(encryptedArtefact, clientCore.getProductOwnerPublicKey()))
			throw new LicensingException(
					"Artifact has been modified. Decryption is only possible signatures are identical.");

		// try to find product licence
		productLicence = container.getProductLicense(encryptedArtefact.getProductIdentifier());
		// The product identifier is passed into the exception so callers can tell which licence is
		// missing.
		if (productLicence == null) {
			throw new LicensingMissingProductLicenseException("No product licence available for the required product.",
					encryptedArtefact.getProductIdentifier());
		}

		ProductLicenseState licenceState = clientCore.getStateOfLicense(encryptedArtefact.getProductIdentifier());

		// Every state other than LICENSE_VALID is rejected before any key material is touched.
		if (licenceState != ProductLicenseState.LICENSE_VALID) {
			throw new LicensingException("Decryption not possible. Product licence is not valid");
		}

		// the sentinel instance selects the product key stored in the licence
		if (productKey == INFER_KEY_FROM_PRODUCT_LICENSE)
			productKey = productLicence.getProductKey();
		// A null product key leaves userSecret null, and that null is still passed on to key
		// derivation.
		if (productKey != null) {
			userSecret = SerialKeyHandler.decodeProductKey(productKey);
		}

		try {
			// infer Decryption Key dynamically
			byte[] decryptionKey = inferDecryptionKey(nodeActivation,
					userSecret,
					productLicence);
			// decrypt the artefact
			Cipher aesCipher = Cipher.getInstance("AES");
			aesCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(decryptionKey, "AES"));
			byte[] decryptedArtefact = aesCipher.doFinal(encryptedArtefact.getEncryptedArtifact());
			// DECRYPTION COMPLETED

			DecryptedArtifact decryptedArtifact = new DecryptedArtifact();
			decryptedArtifact.setArtifactContent(decryptedArtefact);
			decryptedArtifact.setArtifactName(encryptedArtefact.getArtifactName());
			decryptedArtifact.setProductIdentifier(encryptedArtefact.getProductIdentifier());
			decryptedArtifact.setArtifactProperties(encryptedArtefact.getArtifactProperties());
			return decryptedArtifact;
		} catch (Exception pException) {
			throw new LicensingException("Failed to decrypt artefact",pException);
		}
	}
}
