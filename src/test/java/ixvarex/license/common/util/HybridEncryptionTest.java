/*
 * A HybridEncryption on the public key encrypts a request that one on the private key decrypts.
 * The server side then answers with encryptSymmetric, which the client side decrypts.
 */
package ixvarex.license.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.jupiter.api.Test;

class HybridEncryptionTest {

	@Test
	void requestAndAnswerRoundTrip() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		// The newline and the non-ASCII character check that text survives the round trip
		// unchanged.
		String request = "registerNode\n<?xml version=\"1.0\"?><a>\u00e4</a>";

		HybridEncryption client = new HybridEncryption(keyPair.getPublic());
		HybridEncryption server = new HybridEncryption(keyPair.getPrivate());
		assertEquals(request, server.decrypt(client.encrypt(request)));
		// The answer is made after the request was decrypted, the same order the floating server
		// test uses.
		assertEquals("answer", client.decryptSymmetric(server.encryptSymmetric("answer")));
	}
}
