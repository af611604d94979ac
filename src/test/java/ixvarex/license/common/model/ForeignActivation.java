package ixvarex.license.common.model;

import java.security.KeyPairGenerator;

import ixvarex.license.common.util.PersistenceHandler;
import ixvarex.license.common.util.SignatureBuilder;

/**
 * An activation response signed by a key of the test's own, not by the licence owner: the client must refuse it.
 */
public class ForeignActivation {

	/**
	 * Only the private half of this fresh key pair is used and the public half is discarded, so no
	 * caller holds a key that verifies this signature.
	 */
	public static String signedResponse() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		NodeActivationResponse response = new NodeActivationResponse();
		response.setNodeActivation("<NodeActivation/>");
		SignatureBuilder.attachSignature(response, generator.generateKeyPair().getPrivate());
		return PersistenceHandler.writeToString(response);
	}
}
