/*
 * Signs a licence with a fresh RSA private key, stores and reloads it, and checks which later
 * changes break verification. The signature must survive persistence and verify with either key of
 * the pair. A signature made with the public key is refused. A product key set after signing is
 * outside the signed fields, while the customer identifier is inside them.
 */
package ixvarex.license.common.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

import ixvarex.license.common.model.NodeBoundProductLicense;
import ixvarex.license.common.model.NodeType;

class SignatureBuilderTest {

	@Test
	void signatureCoversSignedFieldsOnly() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();

		NodeBoundProductLicense license = new NodeBoundProductLicense();
		license.setProductIdentifier("product");
		license.setCustomerIdentifier("customer");
		license.setValidTo(new Date(4102444800000L));
		license.setFloatingLicenses(Collections.singletonMap(NodeType.PRODUCTION, 3L));
		// A byte array field is included so the signature also covers binary data through
		// persistence.
		license.setDecryptionKey(new byte[] { 1, 2, 3 });
		SignatureBuilder.attachSignature(license, keyPair.getPrivate());

		// The signature is checked on the reloaded copy, not on the object that was signed.
		NodeBoundProductLicense stored = PersistenceHandler.readFromString(NodeBoundProductLicense.class,
				PersistenceHandler.writeToString(license));
		assertTrue(SignatureBuilder.isSignatureValid(stored, keyPair.getPublic()));
		assertTrue(SignatureBuilder.isSignatureValid(stored, keyPair.getPrivate()));

		// the public key, which every client holds, makes no signature that the private key's check accepts
		NodeBoundProductLicense forged = PersistenceHandler.readFromString(NodeBoundProductLicense.class,
				PersistenceHandler.writeToString(license));
		SignatureBuilder.attachSignature(forged, keyPair.getPublic());
		assertFalse(SignatureBuilder.isSignatureValid(forged, keyPair.getPrivate()));

		stored.setProductKey("1a2b-3c4d");
		// Setting the product key after signing keeps the signature valid, so that field is not
		// signed.
		assertTrue(SignatureBuilder.isSignatureValid(stored, keyPair.getPublic()));

		stored.setCustomerIdentifier("other customer");
		// Changing the customer identifier breaks verification, so that field is signed.
		assertFalse(SignatureBuilder.isSignatureValid(stored, keyPair.getPublic()));
	}
}
